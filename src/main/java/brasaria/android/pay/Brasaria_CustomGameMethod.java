/*
 * Fetches server-side configuration parameters for the game. A worker thread sends a DES-encrypted
 * request holding the package code and app version to the user server, decrypts the reply and
 * posts message 1000 or 1001 to a static Handler. The Handler then calls the stored
 * CustomGameMethodCallback with the paramJson object, or reports failure. Callback and result live
 * in static fields, so a newer call replaces the callback that an earlier call will report to.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_CustomGameMethod {
	
	private static CustomGameMethodCallback mCustomGameMethodCallback;
	private static JSONObject j_data = new JSONObject();
	/**
	 * Built at class initialization with no Looper argument, so it delivers on the looper of the
	 * thread that first loads this class; the callback runs there, not on the worker thread.
	 */
	private static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			case 1000:
				// Even a success message yields complete(false, null) when paramJson was empty.
				if(mCustomGameMethodCallback != null && j_data.length() > 0){
					mCustomGameMethodCallback.complete(true, j_data);
				}else if(mCustomGameMethodCallback != null){
					mCustomGameMethodCallback.complete(false, null);
				}
				break;
				
			case 1001:
				if(mCustomGameMethodCallback != null){
					mCustomGameMethodCallback.complete(false, null);
				}
				break;
				
					default:
					break;
			}
		}
		
	};
	
	/**
	 * 获取厂商服务器配置参数
	 * @param context
	 * @param callback
	 */
	public static void getCustomGameData(final Context context, CustomGameMethodCallback callback){
		
		mCustomGameMethodCallback = callback;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				try {

					/** 请求的数据 **/
					String pCode = Brasaria_Entry_Model.getInstance().localInitData.getPCode();

					JSONObject j = new JSONObject();
					j.put("interfaceId", "0059");
					j.put("pCode", pCode);
					j.put("gameVersion", Brasaria_Statics.getAppVersion(context));
					String sec = DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey);
					String Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
					Brasaria_Go_Http go_http = new Brasaria_Go_Http(context);
					String encrypted = go_http.Get_HttpString(Url,"jsonStr=" + sec + "&dk=" + Brasaria_Statics.SecretDK, false, true,Brasaria_Statics.getHeader(), 0);
					if(encrypted != null){
						
						String res = DK_CreateSecret.DecryptByDESFromStringKey(encrypted,Brasaria_Statics.SecretKey);
						Logs.i("info", "getCustomGameData, res == " + res);
						
						JSONObject j_res = new JSONObject(res);
						String status = j_res.getString("status");
						String reset = j_res.getString("reset");
						// Only status "0" together with reset "1000" counts as success; any other
						// pair, a null reply or any exception, including a reply without
						// paramJson, posts 1001.
						if("0".equals(status) && "1000".equals(reset)){
							
							j_data = j_res.getJSONObject("paramJson");
							mHandler.sendEmptyMessage(1000);
							
						}else{
							mHandler.sendEmptyMessage(1001);
						}
						
					}else{
						mHandler.sendEmptyMessage(1001);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e("info", "getCustomGameData is error, e == " + e);
					mHandler.sendEmptyMessage(1001);
				}
			}
			
		}).start();
	}
	
	public interface CustomGameMethodCallback{
		public void complete(boolean isOK, JSONObject j);
	}
	
}
