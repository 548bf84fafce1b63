/*
 * Holds the logged-in account in memory and saves it to, or restores it from, the private
 * preferences file brasaria_userinfo. Login and register clear it, then parse the server reply
 * into it. save writes every field, and load rebuilds a new object from the file.
 */
package brasaria.android.info;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class Brasaria_UserInfo {

	private static final String FILE = "brasaria_userinfo";

	private String userID;
	private String userName;
	private String userToken;
	private String userPwd;
	private int userLoginFlag;	// 1 记住密码
	private int userType;		// 1 快速登录(游客)

	public String getUserID() { return userID; }
	public String getUserName() { return userName; }
	public String getUserToken() { return userToken; }

	public String getUserPwd() { return userPwd; }
	public void setUserPwd(String userPwd) { this.userPwd = userPwd; }

	public void setUserLoginFlag(int userLoginFlag) { this.userLoginFlag = userLoginFlag; }

	public void setUserType(int userType) { this.userType = userType; }

	/**
	 * Also resets both flags to 0, so a cleared object is saved as neither remembered nor a
	 * tourist.
	 */
	public void cleanUserInfo() {
		userID = null;
		userName = null;
		userToken = null;
		userPwd = null;
		userLoginFlag = 0;
		userType = 0;
	}

	/**
	 * 解析登录/注册返回: {"tokenId":..., "userInfo":{"id":..., "userName":...}}
	 */
	public void praseToBaseInfo(JSONObject res) {
		try {
			// The token is set before userInfo is read, so a reply without userInfo keeps the new
			// token while id and name stay as they were.
			userToken = res.optString("tokenId", null);
			JSONObject user = res.getJSONObject("userInfo");
			userID = user.optString("id", null);
			userName = user.optString("userName", null);
		} catch (Exception e) {
			Logs.e("info", "praseToBaseInfo is error, e == " + e);
		}
	}

	// 保存登录信息, 用于下次登录; 不记住密码时不保存密码
	public static void save(Context context, Brasaria_UserInfo info) {
		SharedPreferences.Editor ed = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		ed.putString("userID", info.userID);
		ed.putString("userName", info.userName);
		ed.putString("userToken", info.userToken);
		// Putting null removes the key, so with the flag off, no password from an earlier save is
		// left behind.
		ed.putString("userPwd", info.userLoginFlag == 1 ? info.userPwd : null);
		ed.putInt("userLoginFlag", info.userLoginFlag);
		ed.putInt("userType", info.userType);
		// commit writes synchronously on the calling thread.
		ed.commit();
	}

	// 读取上次保存的登录信息, 没有时返回 null
	public static Brasaria_UserInfo load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// Keyed on userName, so an object saved with a null name removes that key and loads back
		// as null.
		if (!sp.contains("userName")) {
			return null;
		}
		Brasaria_UserInfo info = new Brasaria_UserInfo();
		info.userID = sp.getString("userID", null);
		info.userName = sp.getString("userName", null);
		info.userToken = sp.getString("userToken", null);
		info.userPwd = sp.getString("userPwd", null);
		info.userLoginFlag = sp.getInt("userLoginFlag", 0);
		info.userType = sp.getInt("userType", 0);
		return info;
	}
}
