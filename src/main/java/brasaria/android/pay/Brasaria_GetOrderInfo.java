/*
 * Queries the current user's orders from the billing server, either all of them or those between
 * two given times. Both public getOrderInfo overloads go to getorderinfo, which stores the
 * callback in a static field and sends the request from a new thread. The worker posts 1000 after
 * storing the data object, or 1001 on any failure, to a static Handler that then calls the
 * callback. Unlike the other requests in this package, the JSON is sent as plain text and the
 * reply is parsed without decryption.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GetOrderInfo {
	
	private static GetOrderInfoCallback mGetOrderInfoCallback;
	private static JSONObject j_data = new JSONObject();
	/**
	 * Built at class load with no Looper argument, so complete runs on that thread's looper; a
	 * success message with an empty data object still reports false.
	 */
	private static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			case 1000:
				
				if(mGetOrderInfoCallback != null && j_data.length() > 0){
					mGetOrderInfoCallback.complete(true, j_data);
				}else if(mGetOrderInfoCallback != null){
					mGetOrderInfoCallback.complete(false, null);
				}
				break;
				
			case 1001:
				if(mGetOrderInfoCallback != null){
					mGetOrderInfoCallback.complete(false, null);
				}
				break;
				
					default:
					break;
			}
		}
		
	};
	
	/**
	 * 查询订单
	 * @param context
	 * @param callback
	 */
	public static void getOrderInfo(final Context context, GetOrderInfoCallback callback){
		
		// Null times make getorderinfo request the full order list.
		getorderinfo(context, null, null, callback);
		
	}
	
	/**
	 * 指定区间查询订单
	 * @param context
	 * @param starttime	开始时间
	 * @param endtime	结束时间
	 * @param callback
	 */
	public static void getOrderInfo(final Context context, String starttime, 
			String endtime, GetOrderInfoCallback callback){
		
		getorderinfo(context, starttime, endtime, callback);
		
	}
	
	private static void getorderinfo(final Context context, final String starttime, 
			final String endtime, GetOrderInfoCallback callback){
		
		mGetOrderInfoCallback = callback;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				try {

					/** 请求的数据 **/
					String pCode = Brasaria_Entry_Model.getInstance().localInitData.getPCode();

					JSONObject j = new JSONObject();
					
					// Both times must be non-null to query a range; if either is null the full
					// list is requested and the other time is ignored.
					if(starttime != null && endtime != null){
						
						j.put("interface", "getUserOrdersByTime");
						j.put("startTime", starttime);
						j.put("endTime", endtime);
						
					}else{
						
						j.put("interface", "getUserOrders");
						
					}
					
					
					// A missing user ID is sent as an empty string rather than left out.
					String uid = "";
					if(Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null){
						
						uid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
						
					}
					Logs.i("info", "getorderinfo, uid == " + uid);
					
					j.put("userId", uid);
					j.put("pCode", pCode);
					j.put("gameVersion", Brasaria_Statics.getAppVersion(context));
					
					String Url = "https://pay.billing.example/billingBusiness/order.do";
					/** 如果是指定的serviceId, 调用新的URL **/
					if("31033300000".equals(Brasaria_Entry_Model.getInstance().localInitData.serviceId.substring(8))){
						Url = "https://pay03.billing.example/billingBusiness/order.do";
					}
					
					Brasaria_Go_Http go_http = new Brasaria_Go_Http(context);
					String res = go_http.Get_HttpString(Url,"jsonStr=" + j.toString(), 
							false, true, Brasaria_Statics.getHeader(), 0);
					if(res != null){
						
						Logs.i("info", "Brasaria_GetOrderInfo, res == " + res);
						
						JSONObject j_res = new JSONObject(res);
						String status = j_res.getString("errorCode");
						// Only errorCode "0" counts as success; a missing errorCode or data object
						// throws and is reported as failure.
						if("0".equals(status)){
							
							j_data = j_res.getJSONObject("data");
							mHandler.sendEmptyMessage(1000);
							
						}else{
							mHandler.sendEmptyMessage(1001);
						}
						
					}else{
						mHandler.sendEmptyMessage(1001);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e("info", "Brasaria_GetOrderInfo is error, e == " + e);
					mHandler.sendEmptyMessage(1001);
				}
			}
			
		}).start();
		
	}
	
	/**
	 * complete receives true with the data object, or false with null.
	 */
	public interface GetOrderInfoCallback{
		public void complete(boolean isOK, JSONObject j);
	}
	
}
