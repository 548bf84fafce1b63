/*
 * Builds user-centre requests as JSON, sends them DES-encrypted as form parameters to user_url
 * plus /uMember/userLoginMgr.do, and decrypts the reply back into JSON. Every failure along the
 * way, from missing init data to no reply or an unreadable body, collapses to a null result.
 * IsSuccess treats null as failure and GetCode maps it to CODE_NET_ERROR. The implicit register
 * and login paths write a successful reply into the shared userInfo and report to
 * Brasaria_Statics.mImplicitLogon, and Brasaria_GetUserName reports to mGetSystemUserName, so
 * those listeners must be set before these calls.
 */
package brasaria.android.account;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Requests of the user centre (uMember/userLoginMgr.do) and the implicit logon of console games.
 * All calls are synchronous: call them from a worker thread.
 */
public class Brasaria_Account_Interface {

	private static final String TAG = "Brasaria_Account_Interface";

	public static final String INTERFACE_REGIST = "0101";
	public static final String INTERFACE_LOGIN = "0102";
	public static final String INTERFACE_QUICK_LOGIN = "0103";
	public static final String INTERFACE_BIND_PHONE = "0104";
	public static final String INTERFACE_BIND_EMAIL = "0105";
	public static final String INTERFACE_BIND_ACCOUNT = "0106";
	public static final String INTERFACE_GET_USERNAME = "0107";
	public static final String INTERFACE_BIND_GAME = "0110";

	/** No reply, or a reply that could not be read. */
	public static final int CODE_NET_ERROR = -1;

	/**
	 * Sends one user-centre request to user_url; returns the decrypted reply, null on any failure.
	 */
	public static JSONObject Request(JSONObject body) {
		// The catch also covers netInitData still being null before init, returning null instead
		// of throwing.
		try {
			return Request(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do", body);
		} catch (Exception e) {
			Logs.e(TAG, "Request error, e == " + e);
			return null;
		}
	}

	/**
	 * Sends one user-centre request (DES body) to url; returns the decrypted reply, null on any failure.
	 */
	public static JSONObject Request(String url, JSONObject body) {
		try {
			Logs.i(TAG, "Request url == " + url + ", body == " + body.toString());
			// The body goes out as jsonStr, DES-encrypted with SecretKey, together with the dk
			// value; the reply is decrypted with the same key.
			String params = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(body.toString(), Brasaria_Statics.SecretKey)
					+ "&dk=" + Brasaria_Statics.SecretDK;
			String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url, params, false, true, Brasaria_Statics.getHeader(), 0);
			// No reply is passed on as null without trying to decrypt it.
			if (res == null) {
				return null;
			}
			String data = DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey);
			Logs.i(TAG, "Request res == " + data);
			// A body that does not decrypt is treated like no reply.
			if (data == null) {
				return null;
			}
			// Text that is not a JSON object throws here and is caught below, which also gives
			// null.
			return new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "Request error, e == " + e);
			return null;
		}
	}

	public static boolean IsSuccess(JSONObject res) {
		// Both fields must match: e.g. status "0" with reset "1003" is a failure, and optString
		// turns a missing key into "", which fails too.
		return res != null && "0".equals(res.optString("status")) && "1000".equals(res.optString("reset"));
	}

	/** The reset code of a failed reply, CODE_NET_ERROR when there was none. */
	public static int GetCode(JSONObject res) {
		if (res == null) {
			return CODE_NET_ERROR;
		}
		try {
			// The reset field is the error code, e.g. "1003" gives 1003; a missing reset reads as
			// "" and, like any non-numeric text, ends as CODE_NET_ERROR.
			return Integer.parseInt(res.optString("reset"));
		} catch (NumberFormatException e) {
			return CODE_NET_ERROR;
		}
	}

	public static JSONObject UserRequest(String interfaceId, String userName, String userPwd) {
		JSONObject body = new JSONObject();
		// On org.json, putting a null value removes the key, so a null userName or password is
		// simply left out of the body, which is still sent.
		try {
			body.put("interfaceId", interfaceId);
			body.put("userName", userName);
			body.put("password", userPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Request(body);
	}

	public static JSONObject BindRequest(String interfaceId, String key, String value, String token, String userId) {
		JSONObject body = new JSONObject();
		try {
			body.put("interfaceId", interfaceId);
			body.put("tokenId", token);
			body.put("userId", userId);
			// The caller picks the key, e.g. "phone" or "email", so one method serves every
			// binding interface.
			body.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Request(body);
	}

	// 获取系统生成的用户名和密码
	public static void Brasaria_GetUserName() {
		JSONObject body = new JSONObject();
		try {
			body.put("interfaceId", INTERFACE_GET_USERNAME);
			// The request names no account, only the device udid.
			body.put("udid", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceUdid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on the calling thread, and the listener is called on that same thread.
		JSONObject res = Request(body);
		if (IsSuccess(res)) {
			Brasaria_Statics.mGetSystemUserName.Brasaria_Success(res);
		} else {
			Logs.e(TAG, "Brasaria_GetUserName fail");
			Brasaria_Statics.mGetSystemUserName.Brasaria_Fail(GetCode(res));
		}
	}

	// 隐性注册
	public static void Brasaria_Regist_Implicit(String userName, String userPwd) {
		// Register and login share ImplicitResult; the plain password is passed on because it is
		// stored in userInfo after a success.
		ImplicitResult(UserRequest(INTERFACE_REGIST, userName, userPwd), userPwd);
	}

	// 隐性登录
	public static void Brasaria_login_Implicit(String userName, String userPwd) {
		ImplicitResult(UserRequest(INTERFACE_LOGIN, userName, userPwd), userPwd);
	}

	private static void ImplicitResult(JSONObject res, String userPwd) {
		if (IsSuccess(res)) {
			// Cleared first, so no field of an earlier account survives unless this reply sets it
			// again.
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(res);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userPwd);
			// The listener gets only the reply's userInfo object, which is null when the reply has
			// none.
			Brasaria_Statics.mImplicitLogon.Brasaria_Success(res.optJSONObject("userInfo"));
		} else {
			Logs.e(TAG, "Implicit logon fail, code == " + GetCode(res));
			Brasaria_Statics.mImplicitLogon.Brasaria_Fail(GetCode(res));
		}
	}
}
