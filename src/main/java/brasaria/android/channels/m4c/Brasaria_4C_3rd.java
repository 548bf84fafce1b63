/*
 * Bridges the Brasaria login, exit and payment entry points to the Xiaomi SDKs.
 * channelApplicationInit reads appId and appKey from the manifest, so it has to run before
 * channelInit passes them to HyDJ.init. StartPay checks the network, fetches charge info from the
 * server, and then picks one of four pay routes by payType and whether a productCode is present.
 * Each SDK result becomes a message code that mPayhandler or mLoginhandler turns into
 * Brasaria_Statics success or failure calls. The static mIsRunPay flag tells the login handler
 * whether a login was started by a pay attempt.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.FeePurchase;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;

import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Adapter from the Brasaria entry points to the Xiaomi SDKs: MiCommplatform handles login, exit and
 * unified pay, and HyDJ handles WeChat pay. All state is static, so it lives for the whole
 * process.
 */
public class Brasaria_4C_3rd {

	/**
	 * Null until a login succeeds, then holds the account uid as text; nothing shown clears it, so
	 * one successful login counts for the rest of the process.
	 */
	private static String mUserId;
	/**
	 * Set when pay() or payByCode() finds no user and starts a login instead. It is cleared once a
	 * user is found, once the login handler sees a result, or when channelInit runs.
	 */
	private static boolean mIsRunPay = false;
	/**
	 * Filled by readGameID from manifest meta-data; stays null if that read throws.
	 */
	private static String appId;
	private static String appKey;
	/**
	 * Cleared at the start of each StartPay and set only when the server's channel data has a
	 * productCode, so a code from an earlier order is never reused.
	 */
	private static String productCode;
	/**
	 * Returned unchanged by channelInit as the list of pay type names this channel offers.
	 */
	private final static String[] mPayType = new String[]{"pcxiaomi","pcxiaomi_wx"};
	
	/**
	 * Installs MultiDex on the base context before the application creates anything else; a
	 * failure is only printed, and "main" is returned either way.
	 */
	public static String channelattachBaseContext(Application self, Context base){
        try {
            MultiDex.install(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return "main";
	}
	
	public static void channelApplicationInit(final Application app, Context context){
		readGameID(context);
	}
	
	public static String[] channelInit(Activity act){
		mIsRunPay = false;
		// Uses the appId and appKey that readGameID stored, so HyDJ gets null values if
		// channelApplicationInit did not run first or could not read them.
		HyDJ.init(act, appId, appKey);
		
		MiCommplatform.getInstance().onUserAgreed(act); // 不延迟初始化，请在闪屏页同意隐私政策之后调用
		// Init success is reported as soon as these calls return, without waiting for any SDK
		// callback.
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
		return mPayType;
	}

	public static void onStart(Activity act){

	}

	public static void onResume(Activity act){

	}

	public static void onPause(Activity act){

	}

	public static void onStop(Activity act){

	}

	public static void onRestart(Activity act){

	}
	
	public static void onConfigurationChanged(Activity act,Configuration newConfig){
	}

	public static void onActivityResultBrasariaPay(Activity act, int requestCode, int resultCode, Intent data){
		
	}

	public static void onDestroy(Activity act){

	}
	
	/**
	 * Always returns true straight away; the game exits later and only if the SDK's exit callback
	 * reports 10001, so any other code leaves the game running.
	 */
	public static boolean Exit(final Activity act){
		MiCommplatform.getInstance().miAppExit(act, new OnExitListner() {

			@Override
			public void onExit(int code) {
				//SDK未做相关处理，在这里游戏角色需要退出整个游戏
				if (code == 10001) {
					// Posts exitGame to the activity's UI thread, so it runs there whichever
					// thread delivers the SDK callback.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Brasaria_Statics.exitGame();
						}
					});
				}
				
			}
		});
		return true;
	}
	
	public static void login_3rd(Activity act){
		login(act);
	}
	
	public static void getIdCardInfo(Activity act) {
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			// Reports fixed values to the spreads callback under code 10001 without asking any
			// SDK; nothing is sent when no callback is registered.
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10001, "1", "1", "100");
		}
	}
	
	private static void login(final Activity act){
		// Once a uid is stored, a second login only shows a toast and clears IsExecute, so the SDK
		// login is never repeated in this process.
		if (!Brasaria_Statics.IsNull(mUserId)) {
			Brasaria_Toast.makeText_ex(
					"账号已登录，无需再次登录，如需切换账号请退出游戏从新登录", Toast.LENGTH_LONG);
			Brasaria_Statics.IsExecute = false;
		}else{
			MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {
				
				@Override
				public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
					// Maps SDK results to handler messages: 0 to 30000, -12 to 10000, -102 and any
					// unlisted code to 20000. -18006 sends nothing, so no login result is reported
					// for it. IsExecute is cleared in every case.
					switch (code) {
					case 0:
						Log.i("msg", "login, MI_XIAOMI_PAYMENT_SUCCESS, code == " + code);
						mUserId = String.valueOf(accountInfo.getUid());
						Log.i("msg", "login, mUserId == " + mUserId);
						mLoginhandler.sendEmptyMessage(30000);
						break;
					case -102:
						Log.i("msg", "login, MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL, code == " + code);
						mLoginhandler.sendEmptyMessage(20000);
						break;
					case -12:
						Log.i("msg", "login, MI_XIAOMI_PAYMENT_ERROR_CANCEL, code == " + code);
						mLoginhandler.sendEmptyMessage(10000);
						break;
					case -18006:
						Log.i("msg", "login, MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED, code == " + code);
						break;
					default:
						Log.i("msg", "login, DEFAULT, code == " + code);
						mLoginhandler.sendEmptyMessage(20000);
						break;
					}
					Brasaria_Statics.IsExecute = false;
				}
				
			});
		}
	}
	
	public static void StartPay(String chargeunitId){
		productCode = null;
		// Without a network the pay ends at once with PaymentFail(-5) and no server request is
		// made.
		if(!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()){
			Brasaria_Toast.makeText_ex(
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"),
					Toast.LENGTH_LONG);
			Brasaria_Statics.PaymentFail(-5);
			return ;
		}else {
			Brasaria_GetChargeInfo mGetChargeInfo = new Brasaria_GetChargeInfo(Brasaria_Entry_Model.mActivity);
			final String mPropId = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId();
			final String mPropName = Brasaria_Entry_Model.getInstance().mChargeInfo
					.getPropName();
			final String mPropDes = Brasaria_Entry_Model.getInstance().mChargeInfo
					.getPropDes();
			final String mPropCount = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount();
			final String mCurrencyPrice = Brasaria_Entry_Model.getInstance().mChargeInfo
					.getCurrencyPrice();
			final String mCurrencyType = Brasaria_Entry_Model.getInstance().mChargeInfo
					.getCurrencyType();		
			mGetChargeInfo.start_getChargeInfo_new(mPropId,
					mPropName,
					mPropCount,
							mCurrencyPrice, mCurrencyType,"","",chargeunitId,"",
							new Brasaria_GetChargeInfo.GetChargeInfo_Listener() {
								@Override
								public void start() {
									Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, 
											Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_pay_prepareing"), false);
								}

								@Override
								public void GetChargeInfo_Res(int status, int code, JSONObject res) {
									Brasaria_Loading.stop_Loading();
									// Only status 0 together with code 21000 counts as a good
									// server answer; anything else toasts and fails the order with
									// the server's code.
									if (code == 21000 && status == 0) {
										Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo(mPropId, mCurrencyType, res);
										// A parse result of null fails the order with 106.
										// IsExecute is cleared here because the early return skips
										// the shared clear at the end.
										if(Brasaria_Entry_Model.getInstance().mChargeInfo == null){
											Brasaria_Statics.IsExecute = false;
											Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
													Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
											Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", mPropId);
											return;
										}
										Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(mPropName);
										Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(mPropCount);
										Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(mPropDes);
										// Carries the charge unit id as "brasariaParam=<id>"; for
										// an id "7" the value becomes "brasariaParam=7".
										Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit("brasariaParam="+chargeunitId);
										Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin("");
										Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice(mCurrencyPrice);
										// Only chargeType "1" starts a payment; for any other type
										// only IsExecute is cleared and no result callback fires.
										if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType().equals("1")){
											try {
												// getString throws when payType is missing. The
												// catch then fails the order with the current code,
												// which is always 21000 on this path.
												String paytype = Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().getString("payType");
												if(Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().has("productCode")){// 有productCode，固定档位Code，无productCode，是活价
													productCode = Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().getString("productCode");
												}
												// Routing: "pay_xiaomi" goes to pay() or
												// payByCode(), and "pay_xiaomi_wx" goes to pay_wx()
												// or pay_wx_bycode(). Each pair picks by whether
												// productCode is empty, meaning a free price or a
												// fixed price tier.
												if ("pay_xiaomi".equals(paytype)) {
													if(Brasaria_Statics.IsNull(productCode)){//活价
														pay(Brasaria_Entry_Model.mActivity);
													}else{//固定档位
														payByCode(Brasaria_Entry_Model.mActivity,productCode);
													}
												} else if("pay_xiaomi_wx".equals(paytype)){
													if(Brasaria_Statics.IsNull(productCode)){//活价
														pay_wx(Brasaria_Entry_Model.mActivity);
													}else{//固定档位
														pay_wx_bycode(Brasaria_Entry_Model.mActivity,productCode);
													}
												}else{
													// An unknown payType is treated as a pay error:
													// message 70000 ends in PaymentFail(102).
													mPayhandler.sendEmptyMessage(70000);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Log.e("msg", "Analysis_ChargrInfo, e == " + e);
												Brasaria_Toast
												.makeText(
														Brasaria_Entry_Model.mActivity,
														Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror")+code,
														Toast.LENGTH_SHORT);
												Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", mPropId);
											}
										}
									}else{
										Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
												Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror")+code,Toast.LENGTH_SHORT);
										Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code,"",mPropId);
									}
									// Runs after every path except the early return above, so the
									// next pay request is not blocked by IsExecute.
									Brasaria_Statics.IsExecute = false;
								}						
					});
		}
	}
	
	/**
	 * Charges a free amount through miUniPay. Without a logged-in user it only starts a login, and
	 * the pay is not retried afterwards: the login handler ends it with PaymentFail(-4).
	 */
	private static void pay(final Activity act){
		try {
			mIsRunPay = true;
			if (Brasaria_Statics.IsNull(mUserId)) {
				login(act);
			} else {
				mIsRunPay = false;
				Log.i("msg", "Xiaomi Pay");
				// The order id is saved before the SDK call. The pay handler deletes it on
				// success, cancel or error, but not on 80000.
				Brasaria_4C_Charging.saveOrderId();
				final MiBuyInfo buyinfo = new MiBuyInfo();
				final String orderid = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
				Log.i("msg", "orderid == " + orderid);
				buyinfo.setCpOrderId(orderid);  
				buyinfo.setCpUserInfo("consoleGamePay");
				// Integer division truncates the price, so "600" gives an amount of 6 and "1999"
				// gives 19. Text that is not a number throws and is caught below as message 70000.
				int price = Integer.parseInt(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice()) / 100;
				Log.i("msg", "xiaomi, price == " + price);
				buyinfo.setAmount(price);
				MiCommplatform.getInstance().miUniPay(act, buyinfo, new OnPayProcessListener() {
					
					@Override
					public void finishPayProcess(int code) {
						// 0 goes to success (60000), -18004 to cancel (50000) and -18006 to the
						// order-query path (80000). -18003 and every other code go to the error
						// message 70000.
						switch (code) {
						case 0:
							mPayhandler.sendEmptyMessage(60000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_SUCCESS, code == " + code);
							break;
						case -18004:
							mPayhandler.sendEmptyMessage(50000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL, code == " + code);
							break;
						case -18003:
							mPayhandler.sendEmptyMessage(70000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE, code == " + code);
							break;
						case -18006:
							mPayhandler.sendEmptyMessage(80000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED, code == " + code);
							break;
						default:
							mPayhandler.sendEmptyMessage(70000);
							Log.i("msg", "DEFAULT, code == " + code);
							break;
						}
					}
				});
			}
		} catch (Exception e) {
			mPayhandler.sendEmptyMessage(70000);
			Log.e("msg", "e == " + e);
		}
	}
	
	/**
	 * Same flow as pay(), but the SDK charges a fixed product code times a count of 1 instead of
	 * an amount.
	 */
	private static void payByCode(final Activity act,final String code){
		try {
			mIsRunPay = true;
			if (Brasaria_Statics.IsNull(mUserId)) {
				login(act);
			} else {
				mIsRunPay = false;
				Log.i("msg", "Xiaomi Pay");
				Brasaria_4C_Charging.saveOrderId();
				final MiBuyInfo buyinfo = new MiBuyInfo();
				final String orderid = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
				Log.i("msg", "orderid == " + orderid);
				buyinfo.setCpOrderId(orderid);  
				buyinfo.setCpUserInfo("consoleGamePay");
				Log.i("msg", "productCode == " + code);
				buyinfo.setProductCode(code);
				buyinfo.setCount(1);// count*根据productCode获取的金额，即为该用户需要支付的总金额
				MiCommplatform.getInstance().miUniPay(act, buyinfo, new OnPayProcessListener() {
					
					@Override
					public void finishPayProcess(int code) {
						switch (code) {
						case 0:
							mPayhandler.sendEmptyMessage(60000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_SUCCESS, code == " + code);
							break;
						case -18004:
							mPayhandler.sendEmptyMessage(50000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL, code == " + code);
							break;
						case -18003:
							mPayhandler.sendEmptyMessage(70000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE, code == " + code);
							break;
						case -18006:
							mPayhandler.sendEmptyMessage(80000);
							Log.i("msg", "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED, code == " + code);
							break;
						default:
							mPayhandler.sendEmptyMessage(70000);
							Log.i("msg", "DEFAULT, code == " + code);
							break;
						}
					}
				});
			}
		} catch (Exception e) {
			mPayhandler.sendEmptyMessage(70000);
			Log.e("msg", "e == " + e);
		}
	}
	
	/**
	 * WeChat pay through HyDJ for a free amount; unlike pay(), it does not check or start a Xiaomi
	 * login first.
	 */
	private static void pay_wx(Activity act) {// 微信
		Log.i("msg", "pay_wx...");
		Brasaria_4C_Charging.saveOrderId();
		FeePurchase feePurchase = new FeePurchase();
		feePurchase.setCpOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
		feePurchase.setFeeValue(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());//传分，即一元传100
		HyDJ.getInstance().wxPay(act, feePurchase, new PayResultCallback() {
			@Override
			public void onError(int errCode, String msg) {
				// Shows the SDK's own message with its error code in brackets, for example
				// "msg[12]", before reporting the pay error.
				Brasaria_Toast.makeText_ex(msg + "[" + errCode + "]", Toast.LENGTH_SHORT);
				mPayhandler.sendEmptyMessage(70000);
			}

			@Override
			public void onSuccess(String cpOrderId) {
				Log.i("msg", "cpOrderId == " + cpOrderId);
				mPayhandler.sendEmptyMessage(60000);
			}
		});
	}
	
	/**
	 * WeChat pay for a fixed price tier, charged by the server's productCode instead of an amount.
	 */
	private static void pay_wx_bycode(Activity act,String code) {// 微信
		Log.i("msg", "pay_wx_bycode...");
		Brasaria_4C_Charging.saveOrderId();
		RepeatPurchase repeatPurchase = new RepeatPurchase();
		repeatPurchase.setCpOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
		repeatPurchase.setChargeCode(code);
		HyDJ.getInstance().wxPay(act, repeatPurchase, new PayResultCallback() {
			@Override
			public void onError(int errCode, String msg) {
				Brasaria_Toast.makeText_ex(msg + "[" + errCode + "]", Toast.LENGTH_SHORT);
				mPayhandler.sendEmptyMessage(70000);
			}

			@Override
			public void onSuccess(String cpOrderId) {
				Log.i("msg", "cpOrderId == " + cpOrderId);
				mPayhandler.sendEmptyMessage(60000);
			}
		});
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of whichever thread first
	 * initializes this class, so that thread must have one. Login callbacks only post to it.
	 */
	private static Handler mLoginhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i("msg", "mLoginhandler, msg.what == " + msg.what);
			switch (msg.what) {
			// With mIsRunPay set, a successful login ends the pending pay with PaymentFail(-4)
			// instead of reporting the login. Otherwise the uid is sent as a 10002 spreads event.
			case 30000:
					if(mIsRunPay){
						Brasaria_Statics.PaymentFail(-4);
						mIsRunPay = false;
					}else{
						if (Brasaria_Statics.mSpreadsCallBack != null) {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, mUserId);
						}
					}
				break;
			// Login failure and cancel (10000 below) are handled the same way: the pending pay
			// fails with -4, or an empty uid is reported.
			case 20000:
				if(mIsRunPay){
					Brasaria_Statics.PaymentFail(-4);
					mIsRunPay = false;
				}else{
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, "");
					}
				}
				break;
			case 10000:
				if(mIsRunPay){
					Brasaria_Statics.PaymentFail(-4);
					mIsRunPay = false;
				}else{
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, "");
					}
				}
				break;
			}
		}
	};
	
	private static Handler mPayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("msg", "mPayhandler, msg.what == " + msg.what);
			switch (msg.what) {
			case 60000:// 支付成功
				// Success, cancel and error all delete the saved order id before reporting.
				Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				// A count of "1" uses the name alone; otherwise the count is glued in front of the
				// name, so count "10" and name "Gem" give "10Gem".
				String productname = "1".equals(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount())?
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName() :
							Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount()+Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
				// Logs the full stored price, unlike pay(), which divided it by 100; a non-numeric
				// price throws here inside the handler.
				int price = Integer.parseInt(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				Brasaria_4C_Charging.sendPaymentSuccessLog(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId(), productname, price,
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount());
				Brasaria_Statics.PaymentSuccess();
				break;
			case 50000:// 支付取消
				Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				Brasaria_Statics.PaymentFail(103);
				break;
			case 70000:// 支付异常
				Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				Brasaria_Statics.PaymentFail(102);
				break;
			case 80000:// 查询订单
				// The saved order id is kept on this path and only PaymentOrderSuccess is
				// reported.
				Brasaria_Statics.PaymentOrderSuccess();
				break;
			}
		}
	};
	
	/**
	 * Reads both keys from the application meta-data. The first three characters are dropped and
	 * the rest is trimmed, so a value "abc12345 " becomes "12345".
	 */
	private static void readGameID(Context context) {
		try {
			ApplicationInfo applicationInfo = context
					.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing key, or a value shorter than three characters, throws; the exception is
			// only printed and the fields keep their earlier values.
			appId = applicationInfo.metaData
					.getString("miGameAppId").substring(3).trim();
			appKey = applicationInfo.metaData
					.getString("miGameAppKey").substring(3).trim();
			Log.i("msg", "appId = " + appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
