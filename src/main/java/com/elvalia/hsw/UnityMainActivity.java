/*
 * Connects a Unity game to the Brasaria payment, promotion and video-ad SDK on Android. onCreate
 * starts the payment entry with a shared purchase listener, registers the promotion callback on
 * the UI thread and sets up the ad callbacks. Each callback turns an SDK event into a JSON string
 * and sends it to a Unity receiver object through UnitySendMessage. Unity starts purchases through
 * Android_doPay, and the results come back through purchaseSuccess and purchaseFailed. Lifecycle,
 * activity-result, new-intent and configuration events go first to Unity's base class, then to the
 * payment entry, then to the ad layer.
 */
package com.elvalia.hsw;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.channels.ad.Brasaria_Base_AD_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;

/**
 * Every override calls super before the SDK calls, so Unity's own handling of an event always
 * comes first.
 */
public class UnityMainActivity extends UnityPlayerActivity {

	// 支付监听对象
	private BrasariaIAPListener mListener;
	/**
	 * 先声明要申请的权限
	 */
	String[] permissions = { Manifest.permission.READ_PHONE_STATE };

	// 动态权限的方法
	private void checkPermissions() {
		// 如果系统版本大于Android 6.0，则进行权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only the first entry of permissions is checked; if it is not granted, the request
			// goes out with code 321.
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					permissions[0]);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// 检测到用户没有赋予指定权限，则还需要进行权限申请
				startRequestPermission();
			}
		}
	}

	/**
	 * 权限申请的方法
	 */
	private void startRequestPermission() {
		// 321 must match the value tested in onRequestPermissionsResult, or the answer would be
		// routed to Unity as if Unity had asked.
		ActivityCompat.requestPermissions(this, permissions, 321);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//---------- 专门处理SDK的权限申请
		if(requestCode == 321) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Denying the request made with code 321 ends the process at once through
				// System.exit(0), so the game does not go on without READ_PHONE_STATE.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					System.exit(0);
				}
			}
		}
		//------------ 这是处理unity端权限申请的部分
		else {
			// Any other request code is treated as Unity's own, and each permission is reported by
			// name on its own. For example, two permissions with only the first granted give one
			// PermissionReceivedSuccess and one PermissionReceivedFailed message.
			for(int i = 0; i < permissions.length; i++){
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "PermissionReceivedSuccess", permissions[i]);
				}
				else {
					UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "PermissionReceivedFailed", permissions[i]);
				}
			}
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrasariaSDKInit();// Brasaria_Android_SDK SDK
	}
	

	/**
	 * 初始化 函数Ourpalm_Init是一个异步函数
	 */

	public void BrasariaSDKInit() {
		// 支付回调接口
		mListener = new BrasariaIAPListener(this);// 后接口调用初始化方法 设置支付监听， 获取支付返回的状态码以及交易码
		// The listener given here and in every Brasaria_Pay_Console call is the same object, so
		// Android_doPay depends on onCreate having run first.
		Brasaria_Entry.getInstance(this).Brasaria_Init("2","1.0","1.0",mListener);
		Brasaria_Entry.getInstance(this).SetLogs(false);
		SetSpreads();

		// 视频广告监听回调
		Brasaria_Base_AD
				.initAD(this, new Brasaria_Base_AD_CallBackListener() {
					@Override
					public void Show() {
						Log.i(ChinaNative.TAG,"Show  播放的广告类型..."+ ChinaNative.m_gameAdType);
						// Each ad callback returns early when m_gameAdType is 1, so that ad type
						// never produces a Unity message.
						if(ChinaNative.m_gameAdType == 1)
							return;
						// Result codes on Unity_ShowVideoAD are 0 for shown, 1 for preparation
						// failed, 2 for video closed and 3 for ad closed, and each is sent with
						// the current m_gameAdType.
						HashMap<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("GameAdType", ChinaNative.m_gameAdType);
						jsonMap.put("Result", "0");
						JSONObject json = new JSONObject(jsonMap);
						UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN",
								"Unity_ShowVideoAD", json.toString());
					}

					@Override
					public void PreparedFailed() {
						Log.i(ChinaNative.TAG,"PreparedFailed  播放的广告类型..."+ ChinaNative.m_gameAdType);
						if(ChinaNative.m_gameAdType == 1)
							return;
						HashMap<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("GameAdType", ChinaNative.m_gameAdType);
						jsonMap.put("Result", "1");
						JSONObject json = new JSONObject(jsonMap);
						UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN",
								"Unity_ShowVideoAD", json.toString());
					}

					@Override
					public void Closed() {
						Log.i(ChinaNative.TAG,"Closed  播放的广告类型..."+ ChinaNative.m_gameAdType);
						if(ChinaNative.m_gameAdType == 1)
							return;
						HashMap<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("GameAdType", ChinaNative.m_gameAdType);
						jsonMap.put("Result", "3");
						JSONObject json = new JSONObject(jsonMap);
						UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN",
								"Unity_ShowVideoAD", json.toString());
					}

					@Override
					public void Clicked() {
						// Clicks are only logged, so Unity gets no message for them with any ad
						// type.
						Log.i(ChinaNative.TAG,"Clicked  播放的广告类型..."+ ChinaNative.m_gameAdType);
						if(ChinaNative.m_gameAdType == 1)
							return;
					}

					@Override
					public void VideoClosed() {
						Log.i(ChinaNative.TAG,"VideoClosed..."+ ChinaNative.m_gameAdType);
						if(ChinaNative.m_gameAdType == 1)
							return;
						HashMap<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("GameAdType", ChinaNative.m_gameAdType);
						jsonMap.put("Result", "2");
						JSONObject json = new JSONObject(jsonMap);
						UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN",
								"Unity_ShowVideoAD", json.toString());
					}
				});

	}

	/**
	 * 设置推广函数 是一个异步任务， 该函数有回调监听， 会告知当前推广类型， UserID等
	 */
	public void SetSpreads() {
		Log.v(ChinaNative.TAG,"SetSpreads start");
		try {
			// The registration is posted to the UI thread, so the surrounding try catches only a
			// failure to post, not an exception thrown inside run.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 游戏方初始化推广接口
					Brasaria_Entry.getInstance(UnityMainActivity.this)
							.Brasaria_SetSpreadsCallBack(
									new Brasaria_SpreadsCallBack() {
										@Override
										public void Brasaria_Spreads(
												int index, String... arg) {

											// index picks the event: 10000 carries a JSON array of
											// promotion entries, 10001 carries identity-check
											// fields and 10002 carries a user ID. Any other index
											// is ignored.
											switch (index) {
											case 10000:
												Log.i(ChinaNative.TAG, "arg[0] == " + arg[0]);
												// A null or empty first argument sends nothing.
												// Otherwise each array element becomes its own
												// Unity_SpreadsInquire message, so an array of three
												// objects gives three calls.
												if (arg[0] != null
														&& !arg[0].equals("")) {
													try {
														JSONArray json = new JSONArray(
																arg[0]);
														for (int i = 0; i < json
																.length(); i++) {
															String strJson = json
																	.getJSONObject(i)
																	.toString();
															Log.i(ChinaNative.TAG, "SetSpreadsCallBack_Handle sucess >>> "
																			+ strJson);

															UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_SpreadsInquire", strJson);
														}
													} catch (JSONException e) {
														// If the array fails to parse, nothing is sent. If a
														// later element is not an object, the elements
														// before it have already been sent, and the error is
														// only printed.
														e.printStackTrace();
													}
												}
												break;
											case 10001:
												Log.i(ChinaNative.TAG,"arg == " + arg.length);
												// These defaults are sent when fewer than three
												// arguments arrive, so Unity always gets a
												// GetIdCardInfo message. Arguments past the third
												// are ignored.
												String status = "0";
												String adult = "0";
												String age = "0";
												if (arg != null && arg.length >= 3) {
													Log.i(ChinaNative.TAG, "Brasaria_SetSpreadsCallBack 10001 Success.");
													status = arg[0].toString();
													adult = arg[1].toString();
													age = arg[2].toString();
												} else {
													Log.e(ChinaNative.TAG,"Brasaria_SetSpreadsCallBack 10001 Error.");
												}
												HashMap<String, Object> jsonMap = new HashMap<String, Object>();
												jsonMap.put("typeKeyHSW", "GetIdCardInfo");
												jsonMap.put("status", status);
												jsonMap.put("adult", adult);
												jsonMap.put("age", age);
												JSONObject json = new JSONObject(jsonMap);
												Log.i(ChinaNative.TAG, "10001 JSON: " + json.toString());
												UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_UserVerified", json.toString());
												break;
											case 10002:
												Log.i(ChinaNative.TAG, "arg == " + arg.length);
												// serverBack is true only for a non-empty user ID.
												// With no arguments, Unity gets an empty UID and
												// false.
												String userID = "";
												boolean isServerBack = false;
												if (arg != null && arg.length >= 1) {
													Log.i(ChinaNative.TAG, "Brasaria_SetSpreadsCallBack 10002 Success.");
													userID = arg[0].toString();
													isServerBack = !userID.equals("") ? true : false;
												} else {
													Log.e(ChinaNative.TAG, "Brasaria_SetSpreadsCallBack 10002 Error.");
												}
												HashMap<String, Object> jsonMap2 = new HashMap<String, Object>();
												jsonMap2.put("typeKeyHSW", "login");
												jsonMap2.put("UID", userID);
												jsonMap2.put("serverBack", isServerBack);
												JSONObject json2 = new JSONObject(jsonMap2);
												Log.i(ChinaNative.TAG, "10002 JSON: " + json2.toString());
												UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_UserVerified", json2.toString());
												break;
											default:
												break;
											}
										}
									});

				}
			});

		} catch (Exception e) {
			Log.e(ChinaNative.TAG, e.toString());
		}
		Log.v(ChinaNative.TAG,"SetSpreads end");
	}

	/**
	 * 支付函数 物品名称和物品名称，物品价格等可根据自己需要修改 产品ID切记不能为中文
	 */

	public void Android_doPay(String productName, String productDesc,
			String price, String nProductId) {
		try {
			// Name and price pass straight through. productDesc fills two argument slots and "1"
			// fills two others, and the result returns through mListener.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 游戏方初始化支付接口，购买物品
					Brasaria_Entry.getInstance(UnityMainActivity.this)
							.Brasaria_Pay_Console(
									productName,
									price, "1", productDesc, "1", productDesc,
									nProductId, mListener);
				}
			});
		} catch (Exception e) {
			Log.e(ChinaNative.TAG, e.toString());
		}
	}

	/**
	 * 支付模拟函数，当一些游戏需要验证支付的时候，需要用到支付模拟函数，正式支付环境不需要
	 */
	public void Android_doPay_Check(String productName, String productDesc,
			String price, String nProductId) {
		// Skips the SDK and reports success at once with status 101. The order ID is the product
		// ID followed by the current milliseconds, so product "gem" at 5000 ms gives "gem5000".
		purchaseSuccess(101,nProductId+String.valueOf(System.currentTimeMillis()),nProductId);
	}

	/**
	 * 支付成功回调接口
	 */
	public void purchaseSuccess(int statusCode, String orderID,
			String customizID) {

		// statusCode stays a number in the JSON, while both IDs are strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", statusCode);
		map.put("orderID", orderID);
		map.put("customizID", customizID);
		JSONObject json = new JSONObject(map);
		Log.d(ChinaNative.TAG, "pay success -> json = " + json.toString());
		UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_purchaseSucceeded", json.toString());
	}
	/**
	 * 支付失败回调接口
	 */
	public void purchaseFailed(int statusCode, String orderID,
			String customizID) {

		// Uses the same keys as purchaseSuccess, so Unity gets one shape for both outcomes; only
		// the method name differs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", statusCode);
		map.put("orderID", orderID);
		map.put("customizID", customizID);
		JSONObject json = new JSONObject(map);
		Log.d(ChinaNative.TAG, "pay fail -> json = " + json.toString());
		UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_purchaseFailed", json.toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The payment entry is told before the ad layer, and every lifecycle override keeps that
		// order.
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
		Brasaria_Base_AD.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
		Brasaria_Base_AD.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
		Brasaria_Base_AD.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
		Brasaria_Base_AD.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
		Brasaria_Base_AD.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
		Brasaria_Base_AD.onDestroy(this);
        // The process is killed only after both SDK layers have torn down, so the next launch
        // starts in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDK layers get every result, and neither call is filtered by request code here.
		Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode,
				resultCode, data);
		Brasaria_Base_AD.onActivityResultBrasariaPay(this, requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(
				newConfig);
		Brasaria_Base_AD.onConfigurationChanged(this, newConfig);

		// Any configuration that is not landscape requests landscape again, so a turn to portrait
		// is reversed.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(ChinaNative.TAG, "current orientation is LANDSCAPE");
		} else {
			Log.e(ChinaNative.TAG, "current orientation not LANDSCAPE");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Built by hand and sent even when the orientation is about to be reset. For example, a
		// 360 by 640 dp screen gives {"screenHeightDp":360,"screenWidthDp":640}.
		String Dp = "{\"screenHeightDp\":" + newConfig.screenHeightDp
				+ ",\"screenWidthDp\":" + newConfig.screenWidthDp + "}";
		Log.v(ChinaNative.TAG, Dp);
		UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN",
				"Unity_onConfigurationChanged", Dp);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the payment entry receives new intents; the ad layer is not called here.
		Brasaria_Entry.getInstance(this).Brasaria_onNewIntent(intent);
	}


}
