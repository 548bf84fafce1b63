/*
 * Builds leaderboard requests for this install and hands them to Brasaria_RankList_Util, which
 * encrypts and sends them off the main thread. A single instance is created when the class loads,
 * and its constructor reads or creates a per-install id in SharedPreferences. Each public method
 * fills a JSONObject, and the write calls sign it with an MD5 reqkey over the fields plus a
 * millisecond timestamp. The Util listener's outcome is then mapped onto the caller's
 * Brasaria_RankList_CallBack. Results arrive later from the AsyncTask's onPostExecute, after the
 * synchronized method has already returned, so the lock only covers building the request.
 */
package brasaria.android.ranklist;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 描述：排行榜管理类
 */

public class Brasaria_RankList {
	// SAVE DEVICE ID
	private final static String PREFS_FILE = "brasaria_device_id.xml";
	private final static String PREFS_DEVICE_ID = "brasaria_device_id";	
	private Context mContext;
	/**
	 * Fixed when the singleton is built, so every request carries the same userId for the life of
	 * the process.
	 */
	private String udid;
	/**
	 * Static cache filled by getUDID; once it is set, the preferences file is not read again in
	 * this process.
	 */
	private static String uuid = null;
	
	/** Our own instance. */
	private static final Brasaria_RankList brasaria_RankList = new Brasaria_RankList();
	public static Brasaria_RankList getInstance() { return brasaria_RankList; }
	/**
	 * Runs during class initialization through the static field above, so
	 * Brasaria_Entry_Model.mActivity must be non-null before the first getInstance call, because
	 * getUDID dereferences it.
	 */
	private Brasaria_RankList(){
		udid = getUDID( Brasaria_Entry_Model.mActivity);
	}
	
	/**
	 * 提交排行积分<br>
	 * @param context
	 * <br>运用SDK环境的上下文
	 * @param rankListId
	 * <br>排行榜ID（在官网中排行榜列表可查）
	 * @param score
	 * <br>积分
	 * @param level
	 * <br>等级
	 * @param rankList_callBack
	 * <br>Brasaria_RankList_CallBack 回调函数
	 */
	public final synchronized void Brasaria_submitRankScore(Context context,String rankListId ,String score, String level,final Brasaria_RankList_CallBack rankList_callBack) {
		// The context is only used to build the Util; both early returns just log, so the callback
		// is never invoked in those cases.
		mContext = context;
		if (mContext==null) {
			Logs.i("info", "rankList_callBack mContext is null!");
			return;
		}
		if (rankList_callBack == null) {
			Logs.i("info", "rankList_callBack err Parameters!");
			return;
		}
		
		// A new Util per call gives each request its own stored listener, so overlapping requests
		// do not overwrite each other's callbacks.
		Brasaria_RankList_Util rankList_util=new Brasaria_RankList_Util(mContext);
		JSONObject jStr = new JSONObject();
		try {
			jStr.put("rankListId", rankListId);
			jStr.put("userId", udid);
			jStr.put("score", score);
			String time=String.valueOf(System.currentTimeMillis());
			jStr.put("time", time);
			jStr.put("level", level);
			// The signature is the MD5 of the plain concatenation with no separators; for example,
			// id "7" and score "100" hash "7"+udid+"100"+time, and level is sent but not signed.
			String reqkey=md5(rankListId+udid+score+time);
			jStr.put("reqkey", reqkey);
		} catch (JSONException e1) {
			// If a put fails, the request is still sent with whatever fields were added before the
			// failure.
			e1.printStackTrace();
		}
		rankList_util.getData (jStr,new Brasaria_RankList_Util.Lisner() {
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					// The status must be the string "0"; a numeric 0 would not equal it and is
					// reported as a failure.
					if (str.get("status")!=null && str.get("status").equals("0")) {
						// The caller receives the whole response JSON as text, not just its data
						// field.
						rankList_callBack.Brasaria_Success(str.toString());
					}else{
						rankList_callBack.Brasaria_Fail(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					rankList_callBack.Brasaria_Fail(null);
				}
			}
			@Override
			public void GetFail(JSONObject str) {
				// A null value means no response JSON was available; otherwise the server's JSON
				// text is passed on.
				if (str==null) {
					rankList_callBack.Brasaria_Fail(null);
				}else {
					rankList_callBack.Brasaria_Fail(str.toString());
				}
			}
		},Brasaria_ConfigConsts.submitRankScore);
	}
	
	/**
	 * 提交或修改排行昵称<br>
	 * @param context
	 * <br>运用SDK环境的上下文
	 * @param rankListId
	 * <br>排行榜ID（在官网中排行榜列表可查）
	 * @param nickName
	 * <br>昵称
	 * @param rankList_callBack
	 * <br>Brasaria_RankList_CallBack 回调函数
	 */
	public final synchronized void Brasaria_editNickName(Context context,String rankListId ,String nickName,final Brasaria_RankList_CallBack rankList_callBack) {
		mContext = context;
		if (mContext==null) {
			Logs.i("info", "rankList_callBack mContext is null!");
			return;
		}
		if (rankList_callBack == null) {
			Logs.i("info", "rankList_callBack err Parameters!");
			return;
		}
		
		Brasaria_RankList_Util rankList_util=new Brasaria_RankList_Util(mContext);
		JSONObject jStr = new JSONObject();
		try {
			jStr.put("rankListId", rankListId);
			jStr.put("userId", udid);
			// The phone is sent empty, and only nickName enters the reqkey.
			jStr.put("nickName", nickName);
			jStr.put("phone", "");
			String time=String.valueOf(System.currentTimeMillis());
			jStr.put("time", time);
			String reqkey=md5(rankListId+udid+nickName+time);
			jStr.put("reqkey", reqkey);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		rankList_util.getData (jStr,new Brasaria_RankList_Util.Lisner() {
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if (str.get("status")!=null && str.get("status").equals("0")) {
						rankList_callBack.Brasaria_Success(str.toString());
					}else{
						rankList_callBack.Brasaria_Fail(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					rankList_callBack.Brasaria_Fail(null);
				}
			}
			@Override
			public void GetFail(JSONObject str) {
				if (str==null) {
					rankList_callBack.Brasaria_Fail(null);
				}else {
					rankList_callBack.Brasaria_Fail(str.toString());
				}
			}
		},Brasaria_ConfigConsts.editRankUser);
	}
	
	/**
	 * 提交或修改排行手机号码<br>
	 * @param context
	 * <br>运用SDK环境的上下文
	 * @param rankListId
	 * <br>排行榜ID（在官网中排行榜列表可查）
	 * @param phone
	 * <br>手机号码
	 * @param rankList_callBack
	 * <br>Brasaria_RankList_CallBack 回调函数
	 */
	public final synchronized void Brasaria_editPhone(Context context,String rankListId ,String phone,final Brasaria_RankList_CallBack rankList_callBack) {
		mContext = context;
		if (mContext==null) {
			Logs.i("info", "rankList_callBack mContext is null!");
			return;
		}
		if (rankList_callBack == null) {
			Logs.i("info", "rankList_callBack err Parameters!");
			return;
		}
		
		Brasaria_RankList_Util rankList_util=new Brasaria_RankList_Util(mContext);
		JSONObject jStr = new JSONObject();
		try {
			jStr.put("rankListId", rankListId);
			jStr.put("userId", udid);
			// This shares the editRankUser endpoint with Brasaria_editNickName; the two differ
			// only in which of nickName and phone is filled and signed.
			jStr.put("nickName", "");
			jStr.put("phone", phone);
			String time=String.valueOf(System.currentTimeMillis());
			jStr.put("time", time);
			String reqkey=md5(rankListId+udid+phone+time);
			jStr.put("reqkey", reqkey);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		rankList_util.getData (jStr,new Brasaria_RankList_Util.Lisner() {
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if (str.get("status")!=null && str.get("status").equals("0")) {
						// Unlike the nickname call, only the "data" object is returned; a missing
						// or non-object data field throws JSONException and ends in
						// Brasaria_Fail(null).
						rankList_callBack.Brasaria_Success(str.getJSONObject("data").toString());
					}else{
						rankList_callBack.Brasaria_Fail(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					rankList_callBack.Brasaria_Fail(null);
				}
			}
			@Override
			public void GetFail(JSONObject str) {
				if (str==null) {
					rankList_callBack.Brasaria_Fail(null);
				}else {
					rankList_callBack.Brasaria_Fail(str.toString());
				}
			}
		},Brasaria_ConfigConsts.editRankUser);
	}
	
	/**
	 * 获取排行榜信息<br>
	 * @param context
	 * <br>运用SDK环境的上下文
	 * @param rankListId
	 * <br>排行榜ID（在官网中排行榜列表可查）
	 * @param rankList_callBack
	 * <br>Brasaria_RankList_CallBack 回调函数
	 */
	public final synchronized void Brasaria_selectRankList(Context context,String rankListId,final Brasaria_RankList_CallBack rankList_callBack) {
		
		mContext = context;
		if (mContext==null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		
		Brasaria_RankList_Util rankList_util=new Brasaria_RankList_Util(mContext);
		JSONObject jsonStr = new JSONObject();
		try {
			// Only the id is sent here, with no userId, timestamp or reqkey.
			jsonStr.put("rankListId", rankListId);
			rankList_util.getData(jsonStr, new Brasaria_RankList_Util.Lisner() {
				
				@Override
				public void GetSuccess(JSONObject str) {
					try {
						Logs.i("info", "str="+str);
						// Catching Exception turns a missing or non-object data field into
						// Brasaria_Fail(null).
						rankList_callBack.Brasaria_Success(str.getJSONObject("data").toString());
					} catch (Exception e) {
						e.printStackTrace();
						rankList_callBack.Brasaria_Fail(null);
					}					
				}
				
				@Override
				public void GetFail(JSONObject str) {
					if (str==null) {
						rankList_callBack.Brasaria_Fail(null);
					}else {
						rankList_callBack.Brasaria_Fail(str.toString());
					}
				}
			}, Brasaria_ConfigConsts.selectRankList);
		} catch (JSONException e1) {
			e1.printStackTrace();
			rankList_callBack.Brasaria_Fail(null);
		}
	}	
	
	/**
	 * 获取排行榜前N名信息<br>
	 * @param context
	 * <br>运用SDK环境的上下文
	 * @param rankListId
	 * <br>排行榜ID（在官网中排行榜列表可查）
	 * @param rankList_callBack
	 * <br>Brasaria_RankList_CallBack 回调函数
	 */
	public final synchronized void Brasaria_selectRankTopNN(Context context,String rankListId,final Brasaria_RankList_CallBack rankList_callBack) {
		mContext = context;
		if (mContext==null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		Brasaria_RankList_Util rankList_util=new Brasaria_RankList_Util(mContext);
		JSONObject jsonStr = new JSONObject();
		try {
			jsonStr.put("rankListId", rankListId);
			// The userId is included here, unlike in the full-list query.
			jsonStr.put("userId", udid);
			rankList_util.getData(jsonStr, new Brasaria_RankList_Util.Lisner() {
				
				@Override
				public void GetSuccess(JSONObject str) {
					Logs.i("info", "str="+str);
					try {
						// The data field must be a JSON array; otherwise the full response text
						// goes to Brasaria_Fail.
						rankList_callBack.Brasaria_Success(str.getJSONArray("data").toString());
					} catch (JSONException e) {
						rankList_callBack.Brasaria_Fail(str.toString());
						e.printStackTrace();
					}
				}
				
				@Override
				public void GetFail(JSONObject str) {
					if (str==null) {
						rankList_callBack.Brasaria_Fail(null);
					}else {
						rankList_callBack.Brasaria_Fail(str.toString());
					}
				}
			}, Brasaria_ConfigConsts.selectRankTopNN);
		} catch (JSONException e) {
			e.printStackTrace();
			rankList_callBack.Brasaria_Fail(null);
		}
	}
	
	/**
	 * md5加密<br>
	 * @param plaintext
	 * <br>参数
	 * @return
	 * <br>字符串
	 */
	private final static String md5(String plaintext) {
		// Each digest byte becomes two lowercase hex digits, high nibble first, so 16 MD5 bytes
		// give 32 characters; for example, byte 0xA3 sign-extends, yet the ">>> 4 & 0xf" step
		// still yields index 10 ('a'), and the low nibble gives '3'.
		char 	hexDigits[] 	= { '0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'a', 'b', 'c', 'd', 'e', 'f'   };
		int 	j = 0;
		int 	k = 0;
		try {
			// This uses the platform default charset, so non-ASCII input hashes the bytes of that
			// encoding.
			byte[] btInput 	= plaintext.getBytes();
			MessageDigest mdInst 	= MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md 		= mdInst.digest(); //获得摘要
			j  				= md.length;
			char[] str 		= new char[j * 2];
			k  				= 0;
			for (int i = 0; i < j; i++) {
				byte byte0 	= md[i];				
				str[k++] 	= hexDigits[byte0 >>> 4 & 0xf];
				str[k++] 	= hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any failure returns null instead of a hash.
			return null;
		} 
	}
	
	/**
	 * 获取唯一标识
	 * @param context
	 * @return
	 */
	private synchronized String getUDID(Context context) {
		// The method is synchronized and the cache is static, so only the first call touches
		// SharedPreferences.
		if (uuid == null) {
			SharedPreferences prefs = context.getApplicationContext()
					.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			final String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = id;
			} else {
				uuid = UUID.randomUUID().toString();
				// commit writes synchronously, so the random UUID is reused after a process
				// restart until the app's data is cleared.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			}
		}
		return uuid;
	}

}
