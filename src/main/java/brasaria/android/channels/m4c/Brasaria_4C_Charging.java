/*
 * Runs one payment channel for the SDK: it sets up a third-party payment module, picks a pay route
 * for the current product, and re-delivers earlier orders that were paid but not delivered.
 * Everything specific to that module is reached by reflection on the class Brasaria_4C_3rd: init,
 * starting a payment, lifecycle forwarding, exit, login and order reporting. Before a third-party
 * payment starts, reSubmittedOrder scans local order files on a worker thread and asks the billing
 * server about each one. The result goes back through mHandler, which either reports success or
 * continues with pay_3rd. Pending orders live in two places, files named "0-brasaria-"+orderId and
 * the SharedPreferences stores "orderFile" and "orderIdFile", and reSubmittedOrderForGame reports
 * both to the game's spreads callback.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_Channels_Application;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_4C_Charging extends Brasaria_Base_Charging {

	/**
	 * Message codes sent from the query worker thread to mHandler; both stop the loading indicator
	 * shown by reSubmittedOrder.
	 */
	private static final int mQueryOrderSuccess = 1000;
	private static final int mQueryOrderFail = 1001;
	
	/**
	 * Selects the branch in pay_sms. It starts at 0 and matches none of the PayType_ constants, so
	 * pay_sms reaches no case unless it is set elsewhere.
	 */
	private int mPayType = 0;
	/**
	 * Keys returned by the third-party channelInit; null when that reflective call failed.
	 * Analysis_ChargrInfo_v3 uses each key as a lookup into the offline fee table.
	 */
	private String[] shortNameKey;	
	/**
	 * Static because pay_3rd and mHandler are static. m3rd_chargeunitId must be set before
	 * reSubmittedOrder runs, since pay_3rd reads it later on the handler's thread.
	 */
	private static String chargeunitId;
	private static String m3rd_chargeunitId;
	private boolean enable_pay = true;
	/**
	 * Charge unit ids found for the current product, under only two keys, "weixin" and "other"; it
	 * is rebuilt on every Analysis_ChargrInfo_v3 call.
	 */
	private static HashMap<String, String> mChargeunitIdMap;
	private boolean useSMS;
	private boolean useWeChat;
	private boolean useOther;
	/**
	 * Counts every matching short-name key rather than distinct routes, so two keys that contain
	 * "_wx" give 2 while the map keeps only the last id.
	 */
	private int mPayTypeCount;
	
	private static final int PayType_cum = 2;
	private static final int PayType_ctm = 3;
	private static final int PayType_jscmcc = 4;
	

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * messages posted from the worker threads below are handled there rather than on the worker.
	 */
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so each path of reSubmittedOrder must end with exactly one
			// message, or the loading dialog stays open.
			Brasaria_Loading.stop_Loading();
			switch (msg.what) {
			// 查询成功，之前成功的订单将被补发
			case mQueryOrderSuccess:
				Brasaria_Toast.makeText_ex("即将补发之前成功订单，请查收！本次无需再进行支付！", Toast.LENGTH_LONG);
				Brasaria_Statics.PaymentSuccess();
				break;

			// No earlier successful order matched this product, so the real payment starts with
			// the id held in m3rd_chargeunitId.
			case mQueryOrderFail:
				pay_3rd();
				break;
			}
		}		
	};
	
	
	
	@Override
	public void Init()
	{
		try
		{
			enable_pay = true;
			// In third-party mode no init callback is sent from this method; the only one sent
			// here in that case is InitFail, when an exception escapes.
			if(Brasaria_Channels_Application.is3rd)
			{
				//初始化短代，银联等接口
				shortNameKey = channelInit(Brasaria_Entry_Model.mActivity);
			}
			else
			{
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			}
		}
		catch (Exception e)
		{
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
			Logs.e("info", "3rd sdk init fail, e == " + e);
		}
	}
	
	//channelInit，初始化短代，银联等接口
	//return：可用的支付接口类型
	private String[] channelInit(Activity act){
		try{
			Logs.i("msg", "channelInit");
			// Loaded by name, so this class has no compile-time reference to Brasaria_4C_3rd; a
			// missing class or method ends up in the catch, which logs and returns null.
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_init = channel.getDeclaredMethod("channelInit", Activity.class);
			return (String[]) channel_init.invoke(null, act);
		}
		catch(Exception e){
			Logs.e("msg", "channelInit is error, e == " + e);
		}
		return null;
	}
	
	@Override
	public boolean Pay()
	{
		// enable_pay is false only when the offline analysis found no SIM and no usable route. The
		// call still returns true after reporting failure 102, so the caller counts the payment as
		// handled.
		if(!enable_pay)
		{
			Brasaria_Toast.makeText_ex("该支付暂时无法使用，请检查手机卡状态或切换支付方式。", Toast.LENGTH_LONG);
			Brasaria_Statics.PaymentFail(102);
			return true;
		}
		Logs.i("msg", "4c pay, mPayTypeCount == " + mPayTypeCount + ", useWeChat == " + useWeChat + ", useOther == " + useOther + ", useSMS == " + useSMS);
		// With more than one route, the user chooses in a dialog; otherwise the route is fixed in
		// the order weixin, then other, then SMS, and nothing starts when none is set.
		if(mPayTypeCount > 1)
		{
			String productname = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
			// Price is stored in hundredths; for example "600" parses to 600, divides to 6.0 and
			// shows as "6.0元". A non-numeric price throws NumberFormatException out of Pay.
			float productprice = Float.parseFloat(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice())/100f;
			Brasaria_4C_ChoosePay dialog = new Brasaria_4C_ChoosePay(Brasaria_Entry_Model.mActivity, useSMS, useOther, useWeChat, productname, productprice + "元", new Brasaria_4C_ChoosePay.OnTipClickListener()
			{	
				@Override
				public void onKeyBack()
				{
					//点击返回键，通知SDK支付失败
					Brasaria_Statics.PaymentFail(102);
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_cancel"), Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onClickWechat()
				{
					m3rd_chargeunitId = mChargeunitIdMap.get("weixin");
					reSubmittedOrder();
				}
				
				@Override
				public void onClickSMS()
				{
					pay_sms();
				}
				
				@Override
				public void onClickOther()
				{
					m3rd_chargeunitId = mChargeunitIdMap.get("other");
					reSubmittedOrder();
				}
			});
			dialog.show();
		}
		else
		{
			// Both third-party routes first look for an earlier paid order of the same product;
			// only if none is found does pay_3rd run.
			if(useWeChat)
			{
				m3rd_chargeunitId = mChargeunitIdMap.get("weixin");
				reSubmittedOrder();
			}
			else if(useOther)
			{
				m3rd_chargeunitId = mChargeunitIdMap.get("other");
				reSubmittedOrder();
			}
			else if(useSMS)
			{
				pay_sms();
			}
		}
		return true;
	}
	
	private void pay_sms()
	{
		try
		{
			// Every listed branch only shows a toast and reports failure 102; none sends an SMS.
			switch (mPayType)
			{
			case PayType_cum:
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,"模拟调用联通短信", Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(102);
				break;
			case PayType_ctm:
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,"模拟调用电信短信", Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(102);
				break;
			case PayType_jscmcc:
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,"模拟调用移动基地短信", Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(102);
				break;
			}
		}
		catch(Exception e)
		{
			Logs.e("info", "3rd Pay is error, e == " + e);
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Called only from mHandler, after reSubmittedOrder has finished. Reflection failures, and
	 * exceptions from the invoked StartPay, are reported as failure 102 with a toast.
	 */
	private static void pay_3rd()
	{
		try
		{
			Logs.i("msg", "pay_3rd");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_startPay = channel.getDeclaredMethod("StartPay", String.class);
			channel_startPay.invoke(null, m3rd_chargeunitId);
		}
		catch (Exception e)
		{
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"), Toast.LENGTH_SHORT);
			Logs.e("msg", "pay_3rd is error, e == " + e);
		}
	}
	
	@Override
	public boolean Login()
	{
		return false;
	}

	@Override
	public void SwitchAccount() 
	{
		
	}

	@Override
	public void Goto_UserCenter() 
	{
		
	}

	@Override
	public void logout() 
	{
		
	}

	/**
	 * enable_pay is reset first so that only this analysis can disable payment. When it was
	 * disabled and no route was found, true is returned anyway, so the caller goes on to Pay,
	 * which shows the "unavailable" toast.
	 */
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		enable_pay = true;
		boolean a = Analysis_ChargrInfo_v3(data);
		Logs.i("msg", "enable_pay == " + enable_pay + ", a == " + a);
		if(!enable_pay && !a)
		{
			return true;
		}
		return a;
	}

	/**
	 * Only the offline path, with data == null, can find routes; a non-null JSON object always
	 * gives false. The fee table is looked up as price string, then short-name key, then prop id,
	 * then chargeUnit.
	 */
	private boolean Analysis_ChargrInfo_v3(JSONObject data)
	{
		chargeunitId = null;
		useSMS = false;
		useOther = false;
		useWeChat = false;
		mPayTypeCount = 0;
		
		// A new map per call, so ids from an earlier product never leak into this one.
		mChargeunitIdMap = new HashMap<String, String>();
		if(data == null)
		{
			Logs.i("info", "offine analysis");
			// An empty offline table falls through to the final return false without touching
			// enable_pay.
			if(Brasaria_OfflineManager.getInstance().mMap.size() > 0)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				
				// No entry for this exact price string, so no route and payment stays enabled.
				if (map_payShortNames == null)
				{
					Logs.i("info", "price is not found in offline_fee.cfg");
					return false;
				}
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map_chargeUnits;
				// The SIM-ready and no-SIM branches do the same lookup; only the no-SIM branch
				// disables payment when it finds nothing.
				if(isCanUseSim(Brasaria_Entry_Model.mActivity))
				{//sim卡可用
					if (shortNameKey != null)
					{
						for (int i = 0; i < shortNameKey.length; i++)
						{
							// A key missing from the price entry is skipped; a null or non-HashMap
							// value would throw ClassCastException out of this method instead.
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if (map_chargeUnits != null)
							{
								Brasaria_OfflineManager.chargeUnit mchargeUnit = (Brasaria_OfflineManager.chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if (mchargeUnit != null)
								{
									try
									{
										chargeunitId = mchargeUnit.chargeunitId.trim();
										// The route is chosen by a substring of the key: any key
										// containing "_wx" or "weixin" counts as weixin, and all
										// other keys count as other.
										if (shortNameKey[i].contains("_wx") || shortNameKey[i].contains("weixin"))
										{
											mChargeunitIdMap.put("weixin", chargeunitId);
											useWeChat = true;
											mPayTypeCount ++;
										}
										else
										{
											mChargeunitIdMap.put("other", chargeunitId);
											useOther = true;
											mPayTypeCount ++;
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				else
				{//无sim卡用其他类型
					// Without a ready SIM, SMS is never offered.
					Logs.i("msg", "simcard is not ready, use other pay...");
					if (shortNameKey != null)
					{
						for (int i = 0; i < shortNameKey.length; i++)
						{
							Logs.i("msg", "shortNameKey == " + shortNameKey[i]);
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if (map_chargeUnits != null)
							{
								Brasaria_OfflineManager.chargeUnit mchargeUnit = (Brasaria_OfflineManager.chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if (mchargeUnit != null)
								{
									try
									{
										chargeunitId = mchargeUnit.chargeunitId.trim();
										if (shortNameKey[i].contains("_wx") || shortNameKey[i].contains("weixin"))
										{
											mChargeunitIdMap.put("weixin", chargeunitId);
											useWeChat = true;
											mPayTypeCount ++;
										}
										else
										{
											mChargeunitIdMap.put("other", chargeunitId);
											useOther = true;
											mPayTypeCount ++;
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					}
					// Setting enable_pay false here is what makes Analysis_ChargrInfo return true
					// and Pay refuse with a toast.
					if(!useWeChat && !useOther)
					{
						enable_pay = false;
						return false;
					}
				}
				// useSMS is never set in this method, so the result reflects the weixin and other
				// routes only.
				return (useSMS || useOther || useWeChat) ? true : false;
			}
		}
		return false;
	}

	@Override
	public String GetEnableInterface() 
	{
		// All three flags are false, so whatever Brasaria_Statics builds from them offers none of
		// those features for this channel.
		return Brasaria_Statics.GetEnableInterface(false, false, false);
	}

	@Override
	public void ShowFloatFrame() 
	{
	}

	@Override
	public void CloseFloatFrame() 
	{
	}

	@Override
	public void onStart() 
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onStart");
				// Each lifecycle callback below resolves the class and method again on every call
				// and forwards the current activity. Failures are only logged, so a missing module
				// never breaks the host lifecycle.
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_onStart = channel.getDeclaredMethod("onStart", Activity.class);
				channel_onStart.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "onStart is error, e == " + e);
			}
		}
	}

	@Override
	public void onResume() 
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onResume");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_onResume = channel.getDeclaredMethod("onResume", Activity.class);
				channel_onResume.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "onResume is error, e == " + e);
			}
		}
	}

	@Override
	public void onPause()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onPause");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_onPause = channel.getDeclaredMethod("onPause", Activity.class);
				channel_onPause.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "onPause is error, e == " + e);
			}
		}
	}

	@Override
	public void onStop()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onStop");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_onStop = channel.getDeclaredMethod("onStop", Activity.class);
				channel_onStop.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "onStop is error, e == " + e);
			}
		}
	}

	@Override
	public void onRestart()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onRestart");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_onRestart = channel.getDeclaredMethod("onRestart", Activity.class);
				channel_onRestart.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "onRestart is error, e == " + e);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onConfigurationChanged");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				// The parameter types must match the static method's signature exactly, or
				// getDeclaredMethod throws NoSuchMethodException, which is logged.
				Method channel_onConfigurationChanged = channel.getDeclaredMethod("onConfigurationChanged", Activity.class, Configuration.class);
				channel_onConfigurationChanged.invoke(null, Brasaria_Entry_Model.mActivity, newConfig);
			} catch (Exception e) {
				Logs.e("msg", "onConfigurationChanged is error, e == " + e);
			}
		}
	}

	@Override
	public void onActivityResultBrasariaPay(final int requestCode, final int resultCode, final Intent data)
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "onActivityResultBrasariaPay");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				// Primitive int.class is required here; passing Integer.class would not find a
				// method declared with int parameters.
				Method channel_onActivityResultBrasariaPay = channel.getDeclaredMethod("onActivityResultBrasariaPay", Activity.class, int.class, int.class, Intent.class);
				channel_onActivityResultBrasariaPay.invoke(null, Brasaria_Entry_Model.mActivity, requestCode, resultCode, data);
			} catch (Exception e) {
				Logs.e("msg", "onActivityResultBrasariaPay is error, e == " + e);
			}
		}
	}

	@Override
	public void Destroyed()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "Destroyed");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_Destroyed = channel.getDeclaredMethod("onDestroy", Activity.class);
				channel_Destroyed.invoke(null, Brasaria_Entry_Model.mActivity);
			} catch (Exception e) {
				Logs.e("msg", "Destroyed is error, e == " + e);
			}
		}
	}	

	/**
	 * The third-party Exit returns whether it handled exit itself. On false, or on any reflection
	 * failure, this channel's own exit dialog is shown, and the method always returns true.
	 */
	@Override
	public boolean Exit()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try {
				Logs.i("msg", "Exit");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_Exit = channel.getDeclaredMethod("Exit", Activity.class);
				boolean flag = (Boolean) channel_Exit.invoke(null, Brasaria_Entry_Model.mActivity);
				if(!flag)
				{
					Brasaria_4C_Exit exit = new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0);
					exit.show();
				}
			} catch (Exception e) {
				Logs.e("msg", "Exit is error, e == " + e);
				Brasaria_4C_Exit exit = new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0);
				exit.show();
			}
		}
		else
		{
			Brasaria_4C_Exit exit = new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0);
			exit.show();
		}
		return true;
	}
	
	//待补发保存订单号ID
	static String mPropId;
	static String mPropName;
	static String mPropPrice;
	static String mPropCount;
	/**
	 * Records the current order as a pending file before payment finishes, so reSubmittedOrder can
	 * later query it; the file name carries the order id and the body carries the product data.
	 */
	public static void saveOrderId()
	{
		try
		{
			String orderid = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
			String propname;
			// The count is put before the name unless it is "1"; for example, count "5" and name
			// "gems" give "5gems".
			if ("1".equals(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount()))
				propname = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
			else
				propname = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount() + Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();

			// Written as key=value lines so Properties.load can read them back in
			// reSubmittedOrder; time is the write moment in milliseconds, used for the three-day
			// expiry.
			StringBuffer sb = new StringBuffer();
			sb.append("propId=" + Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId() + "\r\n");
			sb.append("propName=" + propname + "\r\n");
			sb.append("propPrice=" + Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice() + "\r\n");
			sb.append("propCount=" + Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount() + "\r\n");
			sb.append("time=" + System.currentTimeMillis() + "\r\n");
			
			Logs.i("msg", "saveOrderId, [" + orderid + "]\r\n[" + sb.toString() + "]");
			
			// MODE_PRIVATE overwrites any existing file with the same order id.
			FileOutputStream fos = Brasaria_Entry_Model.mActivity.openFileOutput("0-brasaria-" + orderid, Activity.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.write(sb.toString().getBytes());

			dos.close();
			fos.close();
		}
		catch(Exception e)
		{
			Logs.e("info", "SaveDataToPhone is err , e == " + e);
		}
	}
	
	/**
	 * 删除指定订单号的文件
	 * @param orderid
	 */
	public static void deleteOrderId(String orderid)
	{
		try
		{
			// deleteFile returns false when no such file exists; that result is only logged.
			boolean deleted = Brasaria_Entry_Model.mActivity.deleteFile("0-brasaria-" + orderid);
			Logs.i("msg", "delete[" + orderid + "] = " + deleted);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 用订单号补发
	 */
	private void reSubmittedOrder()
	{
		// Non-cancelable loading dialog; mHandler closes it when the worker posts its result.
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "支付准备中...", false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					boolean isquery = false;
					
					// Returns every file in the app files directory, so the name check below
					// filters order files.
					File[] files = getOrderIdFiles();
					if(files != null && files.length > 0)
					{
						for(File f : files)
						{
							String filename = f.getName();
							
							// The id is everything after the 11-character prefix; for example,
							// "0-brasaria-A12" gives "A12".
							if(filename.contains("0-brasaria-"))
							{
								String orderId = filename.substring(11);
								Logs.i("msg", "reSubmittedOrder, orderId == " + orderId);
								
								FileInputStream fis = new FileInputStream(f);
								Properties props = new Properties();
								// Properties reads ISO-8859-1, so getPropertyString re-decodes
								// each value as UTF-8 to recover non-ASCII names.
								props.load(fis);
								
								mPropId = getPropertyString(props, "propId");
								mPropName = getPropertyString(props, "propName");
								mPropPrice = getPropertyString(props, "propPrice");
								mPropCount = getPropertyString(props, "propCount");
								String time = getPropertyString(props, "time");
								Logs.i("msg", "reSubmittedOrder, mPropId == " + mPropId + ", mPropName == " + mPropName + ", mPropPrice == " + mPropPrice + ", mPropCount == " + mPropCount + ", time == " + time);
								
								boolean isdelete = false;
								long t = Long.parseLong(time);
								// 3*24*3600*1000 = 259,200,000 ms, which is three days and fits in
								// an int. A missing time gives null, so parseLong throws and the
								// outer catch posts mQueryOrderFail.
								if(System.currentTimeMillis() - t > 3*24*3600*1000)
								{
									//超过三天，删除该文件
									Logs.i("msg", "[" + orderId + "] is timeout, delete it...");
									deleteOrderId(orderId);
									isdelete = true;
								}

								// Only the first unexpired file for the same prop id is queried,
								// then the loop stops. QuerySSID then posts the handler message
								// itself.
								if(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId().equals(mPropId) && !isdelete)
								{
									isquery = true;
									QuerySSID(orderId, false);
									break;
								}
							}
						}
						// Reached when no file matched this product; the loop can also end after
						// deleting expired files.
						if(!isquery)
						{//未存在需要补发的订单，继续支付
							Logs.i("msg", "it has not orderfiles in datafiles...");
							mHandler.sendEmptyMessage(mQueryOrderFail);
						}
					}
					else
					{
						Logs.i("msg", "it has not files in datafiles...");
						mHandler.sendEmptyMessage(mQueryOrderFail);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(mQueryOrderFail);
				}
			}
		}).start();
	}
	
	/**
	 * Collects the orders confirmed by QuerySSID when isgame is true; it is rebuilt on each
	 * reSubmittedOrderForGame run.
	 */
	private JSONArray mReSubmitArray;
	
	/**
	 * Filled elsewhere and sent once here; after sending it is set to null, so later runs take the
	 * else branch.
	 */
	public static JSONArray mReSubmitArray_vivo = new JSONArray();
	/**
	 * 用订单号补发
	 */
	private void reSubmittedOrderForGame()
	{
		// Unlike reSubmittedOrder, this shows no loading dialog and posts no handler message;
		// results go to the game's spreads callback with code 10000.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{					
					// Set before the scan because QuerySSID with isgame true appends to this field
					// from the same thread.
					mReSubmitArray = new JSONArray();
					
					File[] files = getOrderIdFiles();
					if(files != null && files.length > 0)
					{
						for(File f : files)
						{
							String filename = f.getName();
							
							if(filename.contains("0-brasaria-"))
							{
								String orderId = filename.substring(11);
								Logs.i("msg", "reSubmittedOrder, orderId == " + orderId);
								
								FileInputStream fis = new FileInputStream(f);
								Properties props = new Properties();
								props.load(fis);
								
								mPropId = getPropertyString(props, "propId");
								mPropName = getPropertyString(props, "propName");
								mPropPrice = getPropertyString(props, "propPrice");
								mPropCount = getPropertyString(props, "propCount");
								String time = getPropertyString(props, "time");
								Logs.i("msg", "reSubmittedOrder, mPropId == " + mPropId + ", mPropName == " + mPropName + ", mPropPrice == " + mPropPrice + ", mPropCount == " + mPropCount + ", time == " + time);
								
								long t = Long.parseLong(time);
								if(System.currentTimeMillis() - t > 3*24*3600*1000)
								{
									//超过三天，删除该文件
									Logs.i("msg", "[" + orderId + "] is timeout, delete it...");
									deleteOrderId(orderId);
								}
								else
								{
									// Every unexpired file is queried, not only those matching the
									// current product; QuerySSID blocks on the network for each
									// one.
									QuerySSID(orderId, true);
								}
							}
						}
						// An array is sent only when at least one file order was confirmed; a
						// missing callback drops the result without retry.
						if(mReSubmitArray.length() > 0)
						{
							if(Brasaria_Statics.mSpreadsCallBack != null)
							{
								String[] s = {mReSubmitArray.toString()};
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10000, s);
							}
						}
						else
						{
							Logs.i("msg", "无订单需要补发...");
						}
					}
					else
					{
						Logs.e("msg", "no need re order zq...");
					}
					
					//其他渠道sdk保存在Preferences中的订单
					String order_id = getOrderId(Brasaria_Entry_Model.mActivity);
					if(!Brasaria_Statics.IsNull(order_id))
					{
						// Splits the value saved by saveOrder into four fields. An empty or short
						// value has fewer parts and throws ArrayIndexOutOfBoundsException, which
						// the outer catch logs.
						String[] s = getPropInfo(Brasaria_Entry_Model.mActivity, order_id).split("\\|");
						String _propId = s[0];
						String _propName = s[1];
						String _propPrice = s[2];
						String _propCount = s[3];
						JSONObject j = new JSONObject();
						j.put("orderId", order_id);
						j.put("propId", _propId);
						mReSubmitArray.put(j);
						
						if(Brasaria_Statics.mSpreadsCallBack != null)
						{
							String[] ss = {mReSubmitArray.toString()};
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10000, ss);
							
							// The saved id is cleared only when a callback exists to receive it,
							// so the order stays pending otherwise.
							saveOrderId(Brasaria_Entry_Model.mActivity, "");
							
							int price = Integer.parseInt(_propPrice);
							sendPaymentSuccessLog(order_id, _propId, _propName, price, _propCount);
						}
					}
					else
					{
						Logs.e("msg", "no need re order other channel...");
					}
					
					//vivo接口
					if(mReSubmitArray_vivo != null && mReSubmitArray_vivo.length() > 0)
					{
						// This uses mSpreadsCallBack without the null check used above; a null
						// callback throws, and the outer catch logs it.
						String[] ss = {mReSubmitArray_vivo.toString()};
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10000, ss);
						//上报后，置空
						mReSubmitArray_vivo = null;
					}
					else
					{
						Logs.e("msg", "no need resubmit order for vivo...");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Logs.i("msg", "reSubmittedOrderForGame is error, e == " + e);
				}
			}
		}).start();
	}
	
	/**
	 * 查询订单是否成功
	 * @param orderid
	 */
	private void QuerySSID(final String orderid, final boolean isgame)
	{
		// Request body: "common" holds interface id "0003", pCode and netSource; "options" holds
		// the order id.
		JSONObject jsonStr = new JSONObject();
		JSONObject commonObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try
		{
			commonObject.put("interfaceId", "0003");

			// pCode is the four local init fields joined with no separator.
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
					+ Brasaria_Entry_Model.getInstance().localInitData.channelId
					+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
					+ Brasaria_Entry_Model.getInstance().localInitData.localeId;
			commonObject.put("pCode", isStringNull(pCode));
			commonObject.put("netSource", "1");

			optionsObject.put("orderId", isStringNull(orderid));

			jsonStr.put("common", commonObject);
			jsonStr.put("options", optionsObject);
			Logs.i("msg", "query jsonstr == " + jsonStr.toString());

			String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
			if (url == null)
			{
				url = Brasaria_Statics.get_cfg_value("initBillingUrl");
			}
			url += "/webOffical/main.do";
			// The JSON is encrypted with DES under Brasaria_Statics.SecretKey and sent as the
			// jsonStr form field; the reply is decrypted with the same key.
			String postString = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(jsonStr.toString(), Brasaria_Statics.SecretKey) + "&dk=" + Brasaria_Statics.SecretDK;
			Brasaria_Go_Http m_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			// Blocking network call, so callers must be off the main thread, as both worker
			// threads here are.
			String str = m_http.Get_HttpString(url, postString, false, true, Brasaria_Statics.getHeader(), 0);
			if (str != null)
			{
				String decrypted = DK_CreateSecret.DecryptByDESFromStringKey(str, Brasaria_Statics.SecretKey);
				Logs.i("msg", "result == " + decrypted);
				JSONObject res = new JSONObject(decrypted);
				JSONObject common = res.getJSONObject("common");
				int status = common.getInt("status");
				int reset = common.getInt("reset");
				JSONObject reObject = res.getJSONObject("options");
				int payCode = reObject.getInt("payCode");
				// The order counts as paid only when all three values match; any other reply
				// leaves the file in place for a later attempt.
				if (status == 0 && reset == 21000 && payCode == 1)
				{//服务器返回成功
					deleteOrderId(orderid);
					// On success, mPropId, mPropName, mPropPrice and mPropCount still hold the
					// values of the file just read by the calling loop, which is why the loop
					// fills them before calling here.
					if(isgame)
					{
						JSONObject j = new JSONObject();
						j.put("orderId", orderid);
						j.put("propId", mPropId);
						mReSubmitArray.put(j);
						
						int price = Integer.parseInt(mPropPrice);
						sendPaymentSuccessLog(orderid, mPropId, mPropName, price, mPropCount);
					}
					else
					{
						int price = Integer.parseInt(mPropPrice);
						sendPaymentSuccessLog(orderid, mPropId, mPropName, price, mPropCount);
						mHandler.sendEmptyMessage(mQueryOrderSuccess);
					}
				}
				else
				{
					// For the game path, failures are silent: the file stays and the loop moves on
					// to the next one.
					if(!isgame)
						mHandler.sendEmptyMessage(mQueryOrderFail);
				}
			}
			else
			{
				if(!isgame)
					mHandler.sendEmptyMessage(mQueryOrderFail);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if(!isgame)
				mHandler.sendEmptyMessage(mQueryOrderFail);
		}
	}
	
	/**
	 * Maps null to an empty string so JSONObject.put stores a string instead of dropping the key.
	 */
	private String isStringNull(String arg)
	{
		if (arg == null)
		{
			return "";
		}
		return arg;
	}
	
	private String getPropertyString(Properties props, String key)
	{
		String value = props.getProperty(key);
		try
		{
			// Recovers UTF-8 text that Properties decoded as ISO-8859-1. A missing key gives null,
			// the resulting NullPointerException is caught, and null is returned.
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 获取所有文件
	 */
	private File[] getOrderIdFiles()
	{
		try
		{
			// Returns null when the directory is missing or listing fails; callers treat null like
			// an empty directory.
			File dir = Brasaria_Entry_Model.mActivity.getFilesDir();
			if (dir.exists())
			{
				return dir.listFiles();
			}
		}
		catch(Exception e)
		{
			Logs.e("msg", "getOrderIdFiles is error, e == " + e);
		}
		return null;
	}
	
	/**
	 * 获取sim卡状态
	 * return：判断是否可以使用短信
	 */
	public boolean isCanUseSim(Context con)
	{
        try
        {
            // True only in SIM_STATE_READY; a missing service, or any exception, gives false.
            TelephonyManager mgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * 发送角色支付成功日志
	 * @param orderId
	 * @param propId
	 * @param propName
	 * @param propPrice
	 * @param propCount
	 */
	public static void sendPaymentSuccessLog(String orderId, String propId, String propName, int propPrice, String propCount)
	{
		 HashMap<String, Object> logValue = new HashMap<String, Object>();
		 
		// Levels default to 1 when the game value is empty or not an integer.
		int roleLv = 1;
		int roleVipLv = 1;
		try
		{
			if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()))
				roleLv = Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv());
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		try
		{
			if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()))
				roleVipLv = Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		// The order id, item id, name and count come from the caller, and currencyType is always
		// "1".
		logValue.put("orderNo", orderId);
		logValue.put("roleLevel", roleLv);
		logValue.put("roleVipLevel", roleVipLv);
		logValue.put("currencyType", "1");//游戏货币类型
		logValue.put("currencyAmount", propPrice);
		logValue.put("itemId", propId);
		logValue.put("itemName", propName);
		logValue.put("itemCount", propCount);
		
		 // Sent under log id "16" and action "role-notice-item" to the statistics module.
		 Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("16", "role-notice-item", logValue);
	}

	@Override
	public String Channel_Spreads(String... data)
	{
		// Dispatches on data[0], which must exist. "reportOrderComplete" also reads data[1];
		// unknown commands are ignored, and "OK" is always returned.
		if("ReissueOrder".equals(data[0]))
		{
			reSubmittedOrderForGame();
		}
		else if("GetIdCardInfo".equals(data[0]))
		{
			getIdCardInfo();
		}
		else if("login".equals(data[0]))
		{
			login();
		}
		else if("reportOrderComplete".equals(data[0]))
		{
			reportOrderComplete(data[1]);
		}
		return "OK";
	}
	
	/**
	 * Forwarded only in third-party mode; reflection failures are logged.
	 */
	private void login()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try
			{
				Logs.i("msg", "Brasaria_4C_Charging 3rd login");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_login = channel.getDeclaredMethod("login_3rd", Activity.class);
				channel_login.invoke(null, Brasaria_Entry_Model.mActivity);
			}
			catch (Exception e)
			{
				Logs.e("msg", "Brasaria_4C_Charging 3rd login is error, e == " + e);
			}
		}
	}
	
	private void getIdCardInfo()
	{
		if(Brasaria_Channels_Application.is3rd)
		{
			try
			{
				Logs.i("msg", "Brasaria_4C_Charging getIdCardInfo");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_getIdCardInfo = channel.getDeclaredMethod("getIdCardInfo", Activity.class);
				channel_getIdCardInfo.invoke(null, Brasaria_Entry_Model.mActivity);
			}
			catch (Exception e)
			{
				Logs.e("msg", "Brasaria_4C_Charging getIdCardInfo is error, e == " + e);
			}
		}
	}
	
	//上报各渠道自己的订单
	private void reportOrderComplete(String resubmit)
	{
		// Hands the caller's resubmit string unchanged to the third-party module.
		if(Brasaria_Channels_Application.is3rd)
		{
			try
			{
				Logs.i("msg", "Brasaria_4C_Charging reportOrderComplete");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
				Method channel_reportOrderComplete = channel.getDeclaredMethod("reportOrderComplete", Activity.class, String.class);
				channel_reportOrderComplete.invoke(null, Brasaria_Entry_Model.mActivity, resubmit);
			}
			catch (Exception e)
			{
				Logs.e("msg", "Brasaria_4C_Charging reportOrderComplete is error, e == " + e);
			}
		}
	}
	
	//保存订单信息到Preferences
	public static void saveOrder(Activity act, String orderid, String propid, String propname, String propprice, String propcount)
	{
		Log.i("msg", "saveOrder orderid == " + orderid + ", propid == " + propid + ", propname == " + propname + ", propprice == " + propprice + ", propcount == " + propcount);
		SharedPreferences preference = act.getSharedPreferences("orderFile", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// One entry per order id, value "propId|propName|propPrice|propCount"; a name containing
		// "|" would shift the fields that reSubmittedOrderForGame splits.
		editor.putString(orderid, propid + "|" + propname + "|" + propprice + "|" + propcount);
		editor.commit();
	}
	
	//获取订单所对应的物品信息（物品id，物品名，物品价格，物品数量）
	public static String getPropInfo(Context act, String orderid)
	{
		SharedPreferences preference = act.getSharedPreferences("orderFile", Activity.MODE_PRIVATE);
		// Returns an empty string when the order id is unknown.
		String propinfo = preference.getString(orderid, "");
		Log.i("msg", "getPropId propinfo == " + propinfo);
		return propinfo;
	}
	
	//移除保存的订单
	public static void removeOrder(Context con, String orderid)
	{
		Log.i("msg", "removeOrder, orderid == " + orderid);
		SharedPreferences preference = con.getSharedPreferences("orderFile", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// commit writes synchronously, so the removal is on disk when this returns.
		editor.remove(orderid);
		editor.commit();
	}
	
	//保存订单号，空字符串表示没有待补发的订单
	public static void saveOrderId(Context con, String orderid)
	{
		Logs.i("msg", "saveOrderId, orderid == " + orderid);
		SharedPreferences preference = con.getSharedPreferences("orderIdFile", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Holds one pending id under the single key "orderid", so saving a new id replaces the
		// previous one.
		editor.putString("orderid", orderid);
		editor.commit();
	}
	
	//获取保存的订单号
	public static String getOrderId(Context con)
	{
		SharedPreferences preference = con.getSharedPreferences("orderIdFile", Activity.MODE_PRIVATE);
		// Returns an empty string when no id has been saved.
		String orderid = preference.getString("orderid", "");
		Log.i("msg", "getOrderId, orderid == " + orderid);
		return orderid;
	}
}
