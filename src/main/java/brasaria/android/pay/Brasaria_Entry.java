/*
 * Provides the one facade a game calls into the SDK, covering init, login, logout, payment,
 * account switching, exit, lifecycle forwarding, statistics and gift-code exchange. Almost all
 * state is shared through static fields of Brasaria_Entry_Model (the current Activity, game info,
 * network init data, charge info) and Brasaria_Statics (listeners, the IsExecute busy flag).
 * Brasaria_Init must run first because it builds those model objects and starts network
 * initialisation. The init callback then runs the update check, statistics, offline handling and
 * any login that was queued while init was pending. Login and payment share IsExecute so that only
 * one of them runs at a time, and most public calls hop to the UI thread and may emit an
 * "sdk-debug" check log.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.account.Brasaria_Authority;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.activitynotice.Brasaria_Notice_Webview;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_ShowIDCard;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry {

	/**
	 * Records which path handled the last login. Brasaria_Logout and Brasaria_GoCenter read it to
	 * choose between the SDK's own account module and the channel manager. It is static, so it
	 * outlives any one instance.
	 */
	public static int LoginFlag = 0;
	public final static int LOGINFLAG_BRASARIA = 0;	// ourpalm平台登录
	public final static int LOGINFLAG_OTHER = 1;	// 第三方平台登录	
	private static final String TAG = "info";
	private static Brasaria_Entry mBrasaria_Entry;

	/**
	 * Defaults used by ImplicitLogon until SetRoleInfo replaces them. mRoleId and mRoleName start
	 * null, which makes implicit logon fall back to the account's user ID and user name.
	 */
	private String mServerId ="1";
	private String mServerName = "zone one";
	private String mRoleId;
	private String mRoleName;
	private String mRoleLv="1";
	private String mRoleVipLv ="1";
	/**
	 * Starts true and becomes false only when the manifest meta-data useCheckLog is exactly "NO".
	 * Every sendCheckLog call in this class is gated on it.
	 */
	private boolean useCheckLog = true;
	private UpdateManager mUpdateManager;
	/**
	 * Created in Brasaria_Init. Brasaria_CheckLogin dereferences it, so Brasaria_Init must have
	 * run before any login call.
	 */
	private Brasaria_Init_Net mBrasaria_Init_Net;
	/**
	 * Holds the credentials passed to Brasaria_Login_SupportPreApi so that InitSuccess can replay
	 * that call with the same values once network init finishes with INIT_NET_LOGIN_USERINFO.
	 */
	private String UserName;
	private String UserPwd;
	
	/**
	 * Overwrites the model's Activity on every call, even when the instance already exists, so the
	 * most recent caller's Activity is the one used by all later dialogs, toasts and runOnUiThread
	 * calls. The lazy creation is not synchronized.
	 */
	public static Brasaria_Entry getInstance(Activity act) {
		Brasaria_Entry_Model.mActivity = act;
		if (mBrasaria_Entry == null)
			mBrasaria_Entry = new Brasaria_Entry();
		return mBrasaria_Entry;
	}

	// 设置游戏信息至SDK
	public void SetRoleInfo(String roleid, String rolename, String rolelv,
			String roleviplv, String serverid, String servername) {
		// Only caches the values in this instance; nothing is pushed to GameInfo or logged here.
		// ImplicitLogon reads these fields later when it reports role registration and login.
		mRoleId = roleid;
		mRoleName = rolename;
		mRoleLv = rolelv;
		mRoleVipLv = roleviplv;
		mServerId = serverid;
		mServerName = servername;
	}
	
	public void SetLogs(boolean log) {
		// Enabling logs also shows a long toast; disabling only clears the flag.
		Logs.isShowLog = log;
		if (log) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setlog_true"), Toast.LENGTH_LONG);
		}
	}
	
	// 设置游戏角色信息至SDK
	public void Brasaria_SetGameInfo(int type, String gameservername, String gameserverid, String rolename, String roleid, String rolelv, String roleviplv) {
		
		Logs.i(TAG, "Brasaria_SetGameInfo, " + "gameservername == " + gameservername + ", " + "gameserverid == " + gameserverid + ", " + "rolename == " + rolename + ", " + "roleid == " + roleid + ", " + "rolelv == " + rolelv + ", " + "roleviplv == " + roleviplv);
		// The type drives the side effects: 1 logs "role-register" (id 6), 2 logs "role-login" (id
		// 7) and binds the game account, and any other value only stores the data.
		// Brasaria_Pay_FormSdk later requires GameRoleLoginType to be 2 before it allows
		// online-game payment.
		Brasaria_Statics.GameRoleLoginType = type;
		// mGameInfo is created in Brasaria_Init, so calling this method before init has no object
		// to write to.
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerName(gameservername);
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(gameserverid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
		
		// Only the two levels go into the statistics payload; server and role identity travel in
		// the stored GameInfo instead.
		HashMap<String, Object> logVal = new HashMap<String, Object>();
		try {
			logVal.put("roleLevel", rolelv);
			logVal.put("roleVipLevel", roleviplv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (type == 1) {
			getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("6", "role-register", logVal);
		} else if (type == 2) {
			getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("7", "role-login", logVal);
			new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();
		}
		
		// The channel is informed for every type, including 0, after the local logs are sent.
		Brasaria_Channels_Manage.getInstance().SendRoleInfo(type, gameserverid, rolename, roleid);
	}
	
	// 初始化接口
	public void Brasaria_Init(String gameType, String gameVer, String gameResVer, Brasaria_CallBackListener listener) {
		// The dialog-closing helper is only called on API level 28 and up.
		if (android.os.Build.VERSION.SDK_INT >= 28) { Brasaria_Statics.closeAndroidPDialog(); }
		// A null listener stops init completely, so no model objects are built and
		// mBrasaria_Init_Net stays null.
		if (listener == null) {
			Logs.e(TAG, "Brasaria_Init " + " mCallBackListener == null");
			return;
		}
		ApplicationInfo appInfo = null;
        // Reads the app's own manifest meta-data. If the lookup fails, appInfo stays null and the
        // meta-data reads below fall into their catch blocks.
        try { appInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA); } 
        catch (PackageManager.NameNotFoundException e1) { e1.printStackTrace(); }
        if (appInfo != null) {
        	try {
        		// Only the exact value "show" turns on meta-data logging; any other value leaves
        		// the flag unchanged.
        		String useShowLog = appInfo.metaData.getString("useShowLog");
        		Logs.i(TAG, "useShowLog == " + useShowLog);
        		if ("show".equals(useShowLog)) {
        			Logs.isShowLogByMetaData = true;
        		}
			} catch (Exception e) { e.printStackTrace();}
        }
        // Stored for InitSuccess, which skips implicit logon only when the value is exactly "NO".
        // A missing key gives null, and then implicit logon still runs. Each meta-data read has
        // its own try block, so a failure in one does not stop the others.
        try { useImplicitLogon = appInfo.metaData.getString("useImplicitLogon");
		Logs.i(TAG, "useImplicitLogon == " + useImplicitLogon); } catch (Exception e1) { e1.printStackTrace(); }
        try { String usechecklog = appInfo.metaData.getString("useCheckLog");
		Logs.i(TAG, "useCheckLog == " + usechecklog);
		if (usechecklog != null && "NO".equals(usechecklog)) {
			useCheckLog = false;
		}  } catch (Exception e1) { e1.printStackTrace(); }
        
        // 全局变量赋值开始
		Brasaria_Statics.mCallBackListener = listener;
		// GameType "1" makes payment require full role info, and "2" enables the offline and
		// implicit-logon paths used elsewhere in this class.
		GameInfo.GameType = gameType;
		// Resetting the type means that after every init the game must call Brasaria_SetGameInfo
		// with type 2 again before an online-game payment is allowed.
		Brasaria_Statics.GameRoleLoginType = 0; //0:普通，1：创建角色(日志上报角色注册)，2：登录角色(日志上报角色登录，并且绑定)
		// Clears the shared busy flag so that a login or payment left unfinished by an earlier
		// session cannot block this one.
		Brasaria_Statics.IsExecute = false;
		// 获取SIM卡类型
		Brasaria_Statics.mSimType = Brasaria_Statics.getSimType(Brasaria_Entry_Model.mActivity);
		// 全局变量赋值结束
		
		initMapPhoneInfo();
		
		// 签名
		brasaria_jni = new brasaria_android_SdkJni();
		// The native signing step runs before the public key is read, and UpdateSecretKey runs
		// only after Brasaria_kkey is set, so it sees this session's key. The native libraries are
		// loaded by the static block when the class loads.
		brasaria_jni.RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
		Brasaria_Statics.Brasaria_kkey = brasaria_jni.getPublicKey();
		Brasaria_Statics.UpdateSecretKey();
		
		// 实例化用户信息类
		Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();

		// 实例化心跳保活类
		Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();
		
		// 实例化游戏信息存储类
		Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVer);
		// The installed app version wins over the game's argument. For example, a versionName of "
		// 1.2.0 " becomes "1.2.0", and only when IsNull reports it blank is gameVer used instead.
		String ver = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
		if (Brasaria_Statics.IsNull(ver)) {
			ver = gameVer;
		}
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(ver);
		
		// 解析本地缓存参数
		Brasaria_Entry_Model.getInstance().parseLocalData();
		
		// 统计日志初始化
		Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);
		
		// 实例化联网初始化数据类
		Brasaria_Entry_Model.getInstance().netInitData = new NetInitData();
		// mInit_Net_callback is a field initialised when the instance is constructed, so it
		// already exists here.
		mBrasaria_Init_Net = new Brasaria_Init_Net(mInit_Net_callback);
		
		// 联网初始化
		if (DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
			// Without network, no init request is made. Only games of type "2" get offline
			// handling, run on a background thread with false. For other types the user URL stays
			// empty, so a later login starts network init through Brasaria_CheckLogin.
			mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
		} else {
			// 单机游戏离线处理
			if ("2".equals(GameInfo.GameType)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Brasaria_OfflineManager.getInstance().ManageOffline(false);
					}}).start();
			}
		}
		
		// 获取用户身份证信息
		Brasaria_ShowIDCard.getIdCardInfo(Brasaria_Entry_Model.mActivity);
		
		// 执行渠道SDK初始化
		Brasaria_Channels_Manage.getInstance().init();
		
		// 日志记录
		if (useCheckLog) {
			// The check-log payload records the three init arguments as a JSON string.
			JSONObject j = new JSONObject();
			try {
				j.put("gameType", gameType);
				j.put("gameVer", gameVer);
				j.put("gameResVer", gameResVer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCheckLog("Brasaria_Init", j.toString());
		}
	}
	
	/**
	 * Called from InitSuccess, so every successful init replaces the previous UpdateManager. Its
	 * exit callback forwards to the game's exit only when a listener is registered.
	 */
	private void initUpdateManager() {
		mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity, new UpdateManager.UpdateCallback() {
			@Override
			public void exit() {
				if (Brasaria_Statics.mCallBackListener != null) {
					Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
				}
			}
		});
	}
	
	/**
	 * Returns true only when no login or payment holds IsExecute and network init has already
	 * produced a user URL. In every other non-busy case it sets IsExecute, shows the loading view,
	 * and either starts network init with this flag or retargets a running init to it. InitSuccess
	 * or InitFail later clear the flag and replay or fail the login. When it returns true,
	 * IsExecute stays set, and the caller's flow must clear it.
	 */
	private boolean Brasaria_CheckLogin(int flag) {
		boolean islogin = false;
		if (Brasaria_Statics.IsExecute) {
			Logs.i(TAG, "Brasaria_Login IsExecute == true");
		} else {
			Brasaria_Statics.IsExecute = true;
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
				
				// 需要启动联网
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

				// Reports whether a network init is already in progress. Starting a second one is
				// avoided, and the running init is told to finish with a login instead.
				if (!mBrasaria_Init_Net.getStart_Stype()) {
					// 联网状态为关闭，启动联网
					mBrasaria_Init_Net.start(flag);	
				} else {
					// 联网状态为开启，设置此次联网操作进行登录流程
					mBrasaria_Init_Net.setflag(flag);
				}
			} else {
				islogin = true;
			}
		}
		return islogin;
	}
	
	// 登陆接口调用
	public void Brasaria_Login() {
		// During an update the request is only recorded in Brasaria_IsUpdate_Login, and the method
		// returns without logging in; nothing in this class replays it.
		if (Brasaria_Statics.Brasaria_IsUpdate) {// 目前更新状态
			Logs.i(TAG, "Brasaria_Login Brasaria_IsUpdate == true");
			Brasaria_Statics.Brasaria_IsUpdate_Login = true;
		} else {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: a first login before init finishes gets false here and shows
					// loading. InitSuccess(INIT_NET_LOGIN) then clears IsExecute and calls
					// Brasaria_Login again, which now finds a user URL and proceeds.
					if (Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
						// 获取渠道管理类里的登录接口
						if (Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame()) {
							// When network init asks for an exit notice, login is blocked behind a
							// tip. Confirm exits the game, and cancel releases IsExecute so that
							// login can be retried.
							new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_exitgame"), null,
									Brasaria_Entry_Model.getInstance().netInitData.getTipExitGameText(), new Brasaria_Tip.OnTipClickListener() {
								@Override
								public void onClickConfirm() { Brasaria_Statics.exitGame(); }
								@Override
								public void onClickCancel() { Brasaria_Statics.IsExecute = false; }}).show();
							return;
						} else {
							// The channel manager returns true when a channel SDK handles login;
							// otherwise the SDK's own account module does, and LoginFlag records
							// which one.
							boolean channel = Brasaria_Channels_Manage.getInstance().Login();
							if (channel) {
								LoginFlag = LOGINFLAG_OTHER;
							} else {
								LoginFlag = LOGINFLAG_BRASARIA;
								Brasaria_Authority.Login(Brasaria_Entry_Model.mActivity);
							}
						}
					}
				}});
			// The check log is sent immediately on the calling thread, before the posted runnable
			// has necessarily run.
			if (useCheckLog) { sendCheckLog("Brasaria_Login", ""); }
		}
	}
	
	// 登陆接口调用，兼容老用户
	public void Brasaria_Login_SupportPreApi(String name, String pwd) {
		// 联网初始化..成功回调中进行登录操作 
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The credentials are stored before the check so that a deferred
				// InitSuccess(INIT_NET_LOGIN_USERINFO) can replay them unchanged.
				UserName = name; UserPwd = pwd;
				if (Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
					boolean channel = Brasaria_Channels_Manage.getInstance().Login();
					if (channel) {
						LoginFlag = LOGINFLAG_OTHER;
					} else {
						LoginFlag = LOGINFLAG_BRASARIA;
						// Only this path passes the supplied name and password to the account
						// module; a channel login ignores them.
						Brasaria_Authority.Login(Brasaria_Entry_Model.mActivity, name, pwd);
					}
				}
			}});
	}
	
	// 注销接口调用
	public void Brasaria_Logout() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Routes by the path recorded in LoginFlag at the last login.
				if (LoginFlag == LOGINFLAG_BRASARIA) {
					Brasaria_Authority.logout();
				} else {
					Brasaria_Channels_Manage.getInstance().logout();
				}
			}});
		if (useCheckLog) { sendCheckLog("Brasaria_Logout", ""); }
	}
	
	// 充值接口调用
	public void Brasaria_Pay(String propId,String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String ExtendParams, Brasaria_PaymentCallBack callBack, String rolelv, String roleviplv) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable () {
			public void run() {
				// The public entry passes null for both virtual-coin fields, so ChargeInfo
				// receives null for them.
				Brasaria_Pay_FormSdk(propId, chargeCash,currencyType,propName,propCount, propDes, Gameurl, null, null, ExtendParams, callBack, rolelv, roleviplv);
			}
		});
		// Logs every payment argument as JSON, but not the callback.
		if (useCheckLog) {
			JSONObject json = new JSONObject();
			try {
				json.put("propId", propId);
				json.put("chargeCash", chargeCash);
				json.put("currencyType", currencyType);
				json.put("propName", propName);
				json.put("propCount", propCount);
				json.put("propDes", propDes);
				json.put("Gameurl", Gameurl);
				json.put("ExtendParams", ExtendParams);
				json.put("rolelv", rolelv);
				json.put("roleviplv", roleviplv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCheckLog("Brasaria_Pay", json.toString());
		}
	}
	
	public void Brasaria_Pay_Console(String propId,String chargeCash, String currencyType, String propName, String propCount, String propDes, String ExtendParams, Brasaria_PaymentCallBack callBack) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String extra = "";
				// Appends the ID-card name and number only when both are set. For example,
				// ExtendParams "abc" becomes "abc,<name>,<id>", and Gameurl and the role levels
				// are sent as null.
				if (!Brasaria_Statics.IsNull(Brasaria_ShowIDCard.mCardId) && !Brasaria_Statics.IsNull(Brasaria_ShowIDCard.mName)) {
					extra = "," + Brasaria_ShowIDCard.mName + "," + Brasaria_ShowIDCard.mCardId;
				}
				Brasaria_Pay_FormSdk(propId, chargeCash,currencyType,propName,propCount, propDes, null, null, null, ExtendParams + extra, callBack, null, null);
			}});
	}
	
	private void Brasaria_Pay_FormSdk(String propId,String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String virtualCoinUnit, String virtualCoin, String ExtendParams, Brasaria_PaymentCallBack callBack, String rolelv, String roleviplv) {
		// Must run on the UI thread, because it shows toasts, dialogs and loading views; both
		// public pay methods post it with runOnUiThread.
		Logs.i(TAG, "Brasaria_Pay_FormSdk " + " propName == " + propName + ", " + "propCount == " + propCount + ", " + "propId == " + propId);
		
		// This busy guard returns without calling any callback while another login or payment
		// holds IsExecute.
		if (Brasaria_Statics.IsExecute) {
			Logs.e(TAG, "Brasaria_Pay IsExecute == true");
			return;
		}
		Brasaria_Statics.IsExecute = true;
		
		// The callback is stored globally in mChargingResult, where later channel, gateway and
		// dialog results find it; each new order replaces the previous callback.
		if (callBack == null) {
			Logs.e(TAG, " " + " Brasaria_Pay callBack = null");
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.IsExecute = false;
			return;
		} else {
			Brasaria_Statics.mChargingResult = callBack;
		}
		// Clears the previous order so that a failed preview never leaves stale charge data for
		// the channel.
		Brasaria_Entry_Model.getInstance().mChargeInfo = null;
		
		// A blank prop ID or name fails with code 100 before any network or channel work.
		if (Brasaria_Statics.IsNull(propId) || Brasaria_Statics.IsNull(propName)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pbiderror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", "");
			Brasaria_Statics.IsExecute = false;
			return;
		}
		
		// An offline game with an offline_fee.cfg asset builds ChargeInfo locally from the
		// arguments, and the channel parses it with null channel data. If parsing succeeds and Pay
		// starts, IsExecute is left set here.
		if ("2".equals(GameInfo.GameType) && Brasaria_Statics.FileIsExist_Assets("offline_fee.cfg")) {
				// 离线充值走渠道扣费
				Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo();
				// 设置ChargeInfo相关参数
				Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(propName);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(propCount);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(propDes);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit(virtualCoinUnit);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin(virtualCoin);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice(chargeCash);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setPropId(propId);
				Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyType(currencyType);
				// Analysis_ChargrInfo
				boolean res = Brasaria_Channels_Manage.getInstance().Analysis_ChargrInfo(null);
				if (res) {
					// 真正执行充值
					Brasaria_Channels_Manage.getInstance().Pay();
				} else {
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", propId);
					Brasaria_Statics.IsExecute = false;
					return;
				}
		} else {
			// Without network, the flag is released at once and the dialog reports -5 to the
			// payment callback whichever button is pressed.
			if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) { OpennetworkTip(propId); Brasaria_Statics.IsExecute = false; return; }
			// Online games must first have set role ID, role name and server ID, and must have
			// reported a role login (type 2). Both checks fail with code 100.
			if ("1".equals(GameInfo.GameType)) {
				if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId())
					|| Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName())
					|| Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId())) {
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setgameinfoerror"), Toast.LENGTH_SHORT);
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", propId);
					Brasaria_Statics.IsExecute = false;
					return;
				}
				if (Brasaria_Statics.GameRoleLoginType != 2) {
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_gameinfologin_noset"), Toast.LENGTH_SHORT);
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", propId);
					Brasaria_Statics.IsExecute = false;
					return;
				}
			}
			// 获取预览协议
			new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity).start_getChargeInfo_new(propId, propName, propCount, chargeCash, currencyType, ExtendParams, Gameurl, virtualCoinUnit, virtualCoin,
					new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
				// start() runs when the preview request begins and shows a non-cancelable loading
				// view that GetChargeInfo_Res always stops.
				@Override
				public void start() { Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_prepareing"), false); }
		
				@Override
				public void GetChargeInfo_Res(int status, int code, JSONObject res) {
					// Only code 21000 with status 0 counts as a usable preview; every other pair
					// goes to the failure branch and is reported with the server code.
					Brasaria_Loading.stop_Loading();
					if (code == 21000 && status == 0) {
						// A null parse result means the response lacked usable charge data and
						// fails with 106.
						Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo(propId, currencyType, res);
						if (Brasaria_Entry_Model.getInstance().mChargeInfo == null) {
							Brasaria_Statics.IsExecute = false;
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
							Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", propId);
							return;
						}
						
						// 按照预览协议设置ChargeInfo相关参数
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(propName);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(propCount);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(propDes);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit(virtualCoinUnit);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin(virtualCoin);
						
						// Charge type "1" hands the server's channel data to the channel SDK. Any
						// other type opens the gateway payment at the response's driver_url.
						if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType().equals("1")) {
							// 渠道支付协议
							// Analysis_ChargrInfo
							boolean res_ = Brasaria_Channels_Manage.getInstance().Analysis_ChargrInfo(Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData());
							if (res_) {
								// 真正执行充值
								Brasaria_Channels_Manage.getInstance().Pay();
							} else {
								Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
								try {
									JSONObject json = new JSONObject();
									json.put("channelData", Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData());
									// Records the channel data that failed to parse before
									// reporting 106.
									Brasaria_Statics.sendCheckLog("brasariaAnalysisChargeInfoFail", "SDK解析支付协议失败", json.toString());
								} catch (Exception e) { e.printStackTrace(); }
								Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", propId);
								Brasaria_Statics.IsExecute = false;
								return;
							}
						} else {
							JSONObject channelData =  Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData();
							// 真正执行充值
							try {
								// A missing driver_url throws JSONException, which is reported as
								// 106.
								String gw_payurl = channelData.getString("driver_url");
								Brasaria_GW_Pay.getInstance().startPay(Brasaria_Entry_Model.mActivity, gw_payurl);
							} catch (JSONException e) {
								e.printStackTrace();
								Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
								Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", propId);
								Brasaria_Statics.IsExecute = false;
							}
						}
					} else {
						// The toast shows the server code appended to the message, and the same
						// code is passed to the payment callback.
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror") + code, Toast.LENGTH_SHORT);
						try {
							JSONObject json = new JSONObject();
							json.put("code", code);
							json.put("status", status);
							Brasaria_Statics.sendCheckLog("brasariaGetChargeInfoFail", "SDK获取支付协议失败", json.toString());
						} catch (Exception e) { e.printStackTrace(); }
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", propId);
					}
					// Runs after every response outcome, so IsExecute is released even when a
					// channel or gateway payment was just launched and is still in progress.
					Brasaria_Statics.IsExecute = false;
				}}, rolelv, roleviplv);
		}
	}
	
	// 切换帐号接口
	public void Brasaria_SwitchAccount() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable () {
			public void run() {
				// The SDK's own switch-account screen opens when the channel reports "brasaria" or
				// when LoginUseBrasaria is set, even if a channel also handled the switch.
				String type = Brasaria_Channels_Manage.getInstance().SwitchAccount();
				if (type.equals("brasaria") || Brasaria_Statics.LoginUseBrasaria) {
					Brasaria_Authority.SwitchAccount(Brasaria_Entry_Model.mActivity);
				}
			}
		});
		if (useCheckLog) { sendCheckLog("Brasaria_SwitchAccount", ""); }
	}
	
	
	// 进入平台帐号管理界面
	public void Brasaria_GoCenter() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				// Uses the same LoginFlag routing as Brasaria_Logout.
				if (LoginFlag == LOGINFLAG_BRASARIA) {
					Brasaria_Authority.UserCenter(Brasaria_Entry_Model.mActivity);
				} else {
					Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
				}
			}});
		if (useCheckLog) { sendCheckLog("Brasaria_GoCenter", ""); }
	}
	
	// 发送统计日志
	public void Brasaria_SendGameInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
		// Log ID and key are passed through unchanged. Brasaria_SetGameInfo uses this method for
		// the role-register and role-login events.
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logID, logKey, logValue);
	}
	
	// 设置统计日志的特殊属性
	public void Brasaria_SetSpecAttr(HashMap<String, String> specAttr) {
		// The attributes stay attached to later statistics logs until Brasaria_CleanSpecAttr
		// clears them.
		Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(specAttr);
	}
	
	//清空之前通过setSpecialAttributes 设置的属性
	public void Brasaria_CleanSpecAttr() {
		Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
	}
	
	// 打开浮动按钮
	public void Brasaria_OpenFrame() {
		// Pure delegation to the channel manager; no login or init state is checked here.
		Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
	}
	
	// 关闭浮动按钮
	public void Brasaria_CloseFrame() {
		Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
	}
	
	/**
	 * @param thirdType 分享的社交平台
	 * @param shareData 分享数据，包含 message_title, message_content, local_img_path, net_url
	 */
	public void Brasaria_GoSnsShare(final int thirdType, final Bundle shareData) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				// Each missing Bundle key reads as null, and the null is passed on to the channel
				// unchanged.
				final String shareTitle = shareData.getString("message_title");  
    	        final String shareContent = shareData.getString("message_content");  
    	        final String shareLocalImgPath = shareData.getString("local_img_path");  
    	        final String shareNetUrl = shareData.getString("net_url");  
    	        Brasaria_Channels_Manage.getInstance().GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
			}});
	}
	
	
	// Activity生命周期对象: OnRestart()
	public void Brasaria_onRestart() {
		// The game Activity must call each of these lifecycle methods from its own matching
		// callback, because nothing in the SDK forwards them on its own.
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
		Brasaria_Channels_Manage.getInstance().onRestart(); 
		if (useCheckLog) { sendCheckLog("Brasaria_onRestart", ""); }
	}

	// Activity生命周期对象: OnResume()
	public void Brasaria_onResume() {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");
		Brasaria_Channels_Manage.getInstance().onResume();
		if (useCheckLog) { sendCheckLog("Brasaria_onResume", ""); }
	}

	// Activity生命周期对象:OnStart()
	public void Brasaria_onStart() {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
		Brasaria_Channels_Manage.getInstance().onStart();
		if (useCheckLog) { sendCheckLog("Brasaria_onStart", ""); }
	}

	// Activity生命周期对象:OnStop()
	public void Brasaria_onStop() {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
		Brasaria_Channels_Manage.getInstance().onStop();
		if (useCheckLog) { sendCheckLog("Brasaria_onStop", ""); }
	}

	// Activity生命周期对象:OnPause()
	public void Brasaria_onPause() {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
		Brasaria_Channels_Manage.getInstance().onPause();
		if (useCheckLog) { sendCheckLog("Brasaria_onPause", ""); }
	}

	// Activity生命周期对象:OnActivityResult()
	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
		// 服务
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
		// 渠道
		Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
		// The gateway result handler is called last, after the service and channel handlers, so
		// every handler sees every activity result.
		InvokeGW_onActivityResult(requestCode, resultCode, data);
		if (useCheckLog) { sendCheckLog("Brasaria_onActivityResult", ""); }
	}

	private void InvokeGW_onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Logs.i(TAG, "InvokeGW_onActivityResult");
			// Looked up by reflection, so any failure to find or invoke the static
			// onActivityResult is caught and only logged. invoke(null, ...) works only because the
			// method is static.
			Class<?> channel = Class.forName("brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_Result");
			Method channel_onactivityresult = channel.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			channel_onactivityresult.invoke(null, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msg", "InvokeGW_onActivityResult is error, e == " + e);
		}
	}
	
	// Activity生命周期对象:OnNewIntent(Intent)
	public void Brasaria_onNewIntent(Intent intent) {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
		Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
		if (useCheckLog) { sendCheckLog("Brasaria_onNewIntent", ""); }
	}

	// Activity生命周期对象:onSaveInstanceState(Bundle)
	public void Brasaria_onSaveInstanceState(Bundle outState) {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onSaveInstanceState");
		Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
		if (useCheckLog) { sendCheckLog("Brasaria_onSaveInstanceState", ""); }
	}

	// Activity生命周期对象:onDestroy()
	public void Brasaria_onDestroy() {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
		// The check log is sent first, while statistics are still alive; destroyStatistics below
		// would otherwise drop it.
		if (useCheckLog) { sendCheckLog("Brasaria_onDestroy", ""); }
		if (mUpdateManager != null) {
			mUpdateManager.onDestroy();
		}
		Brasaria_Channels_Manage.getInstance().Destroyed();
		Brasaria_Statistics_Entry.getInstance().destroyStatistics();
		
		// The heartbeat object is created only in Brasaria_Init, hence the null check.
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
		}
	}

	// Activity生命周期对象:onConfigurationChanged(Configuration)
	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
		Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
		if (useCheckLog) { sendCheckLog("Brasaria_onConfigurationChanged", ""); }
	}
	
	// 游戏退出接口调用
	public void Brasaria_ExitGame(final boolean usetip) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The logo screen is closed before the exit flow, so it cannot stay on top of an
				// exit dialog.
				Brasaria_LogoScreen_Activity.closeLogoActivity();
				// 调用渠道退出接口 (渠道SDK处理了退出时返回true，否则返回false)
				boolean channel = Brasaria_Channels_Manage.getInstance().Exit();		
				if (!channel) {	//没有执行渠道SDK退出接口				
					if (usetip) {
						Brasaria_Exit exit = new Brasaria_Exit(Brasaria_Entry_Model.mActivity, 0);
						exit.show();
					} else {
						Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
					}
				}
			}});
		if (useCheckLog) { sendCheckLog("Brasaria_ExitGame", ""); }
	}
	
	// 接口聚合获取当前支持的接口
	public String Brasaria_GetEnableInterface() {
		// When the channel gives no list, one is built with all three flags set to true.
		String res = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
		if (Brasaria_Statics.IsNull(res)) {
			res = Brasaria_Statics.GetEnableInterface(true, true, true);
		}
		if (useCheckLog) { sendCheckLog("Brasaria_GetEnableInterface", res); }
		return res;
	}

	// 接口聚合回调,兼容老接口
	public String Brasaria_Channel_Spreads(String ... arg) {
		// A null result means the channel did not handle the request. Only "login" and
		// "GetIdCardInfo" get a fallback here, and only the listed service IDs get the login
		// branch.
		String s = Brasaria_Channels_Manage.getInstance().Channel_Spreads(arg);
		if (s == null) {
			if ("login".equals(arg[0])) {
				if (Brasaria_Entry_Model.getInstance().localInitData.serviceId.contains("31014300000")
					|  Brasaria_Entry_Model.getInstance().localInitData.serviceId.contains("31014377000")) {
					// Reports 10002 with "gw1000" when no ID card prompt is needed or the prompt
					// succeeds, and 10002 with an empty string when it fails. Returning "ok" tells
					// the caller the call was handled.
					if (Brasaria_ShowIDCard.isNeedShow()) {
						new Brasaria_ShowIDCard(Brasaria_Entry_Model.mActivity, 0, new Brasaria_ShowIDCard.ShowIDCard_Callback() {
							@Override
							public void success() {
								if (Brasaria_Statics.mSpreadsCallBack != null) {
									Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, "gw1000");
								}
							}
							@Override
							public void fail() {
								if (Brasaria_Statics.mSpreadsCallBack != null) {
									Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, "");
								}
							}}).show();
					} else {
						if (Brasaria_Statics.mSpreadsCallBack != null) {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10002, "gw1000");
						}
					}
					s = "ok";
				}
			} else if ("GetIdCardInfo".equals(arg[0])){
				// Refreshes ID card data from the cached card ID, but leaves the return value
				// null.
				Brasaria_ShowIDCard.getIdCardInfo(Brasaria_ShowIDCard.mCardId, null);
			}
		}
		return s;
	}
	
	// 接口聚合回调
	public String Brasaria_Channel_Spreads(HashMap<String, Object> value, Object ... arg) {
		// The map-based variant has no fallback; the channel's result is returned as is.
		return Brasaria_Channels_Manage.getInstance().Channel_Spreads(value, arg);
	}
	
	// 聚合回调
	public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callback) {
		// Stored globally; the legacy Brasaria_Channel_Spreads login branch delivers its results
		// through it.
		Brasaria_Statics.mSpreadsCallBack = callback;
	}
	
	public boolean Brasaria_EnableMusic() {
		return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
	}
	
	/**
	 * Assigned in Brasaria_Init, where RunSign and getPublicKey are called on it.
	 */
	public brasaria_android_SdkJni brasaria_jni;
	static {
		// Runs once when the class loads, before any instance exists, so the native methods used
		// during init are available.
		System.loadLibrary("brasaria_sdk_a");
		System.loadLibrary ("dumpcrash");
	}

	/**
	 * Receives the outcome of every network init, whether started by Brasaria_Init or by a
	 * deferred login.
	 */
	private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() {
		@Override
		public void InitSuccess(int flag) {
			// 初始化更新模块
			initUpdateManager();
			// 检查更新
			mUpdateManager.checkUpdate(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do");

			Logs.i(TAG, "start netInitStatistics " + " flag = " + flag);
			
			// 统计数据启动
			Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());
			Brasaria_Channels_Manage.getInstance().Channel_ReplaceOrder();
			
			// 单机是否执行隐形登录
			if ("2".equals(GameInfo.GameType)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!"NO".equals(useImplicitLogon)) {
							Logs.i(TAG, "go to ImplicitLogon");
							ImplicitLogon(flag);
						}
						Brasaria_OfflineManager.getInstance().ManageOffline(true);
					}}).start();
			}
			
			// 登陆执行
			if (flag == Brasaria_Init_Net.INIT_NET_LOGIN) {
				// 终止加载界面
				Brasaria_Loading.stop_Loading();
				// 终止互斥锁
				Brasaria_Statics.IsExecute = false;
				
				Brasaria_Login();
			} else if (flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
				// 终止加载界面
				Brasaria_Loading.stop_Loading();
				// 终止互斥锁
				Brasaria_Statics.IsExecute = false;
				
				Brasaria_Login_SupportPreApi(UserName, UserPwd);
			}
			
			// 尝试重新上报日志
			new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity).ReSendLogs();
		}

		@Override
		public void InitFail(final int flag) {
			Logs.e(TAG, "start netInitData " + " response == null " + " flag = " + flag);
			// Only inits started by a login produce a LoginFail callback, with code 0; an init
			// from Brasaria_Init fails silently towards the game.
			if (flag == Brasaria_Init_Net.INIT_NET_LOGIN || flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
				// 终止互斥锁
				Brasaria_Statics.IsExecute = false;
				// 终止加载界面
				Brasaria_Loading.stop_Loading();
				// 调用loginfail回调
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
				Brasaria_Statics.LoginFail(0, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Init_Fail"));
				// 日志上报
				try {
					JSONObject json = new JSONObject();
					json.put("flag", flag);
					Brasaria_Statics.sendCheckLog("brasariaNetInitFail_LoginFail", "SDK联网初始化失败,登录失败", json.toString());
				} catch (Exception e) { e.printStackTrace(); }
			}
			// 单机游戏离线处理
			if ("2".equals(GameInfo.GameType)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Brasaria_OfflineManager.getInstance().ManageOffline(false);
					}}).start();
			}
			// 日志上报
			try {
				JSONObject json = new JSONObject();
				json.put("flag", flag);
				Brasaria_Statics.sendCheckLog("brasariaNetInitFail", "SDK联网初始化失败", json.toString());
			} catch (Exception e) { e.printStackTrace(); }
		}
	};
	
	/**
	 * Set from manifest meta-data in Brasaria_Init and read only by InitSuccess.
	 */
	private String useImplicitLogon;
	
	/**
	 * Runs on the background thread started by InitSuccess. With stored credentials it logs in
	 * with them; without them it asks for a system user name, registers an implicit account, and
	 * saves the credentials once registration succeeds.
	 */
	private void ImplicitLogon(int flag) {
		String data = null;
		try {
			// Any failure to read the stored data leaves data null and takes the first-run path.
			// The bytes are decoded with the platform default charset.
			data = new String(Brasaria_Statics.GetDataFromPhone(Brasaria_Entry_Model.mActivity, "ImplicitLogon"));
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "ImplicitLogon, e == " + e);
		}

		if (data == null) {
			// 没找到data(第一次隐性登录)
			// 通过系统获取用户名
			Brasaria_Statics.mGetSystemUserName = new Brasaria_ImplicitLogonCallback() {
				@Override
				public void Brasaria_Success(JSONObject res) {
					// 获取登录BODY
					String tem_name = null;
					String tem_pwd = null;
					try {
						tem_pwd = res.getString("password");
						tem_name = res.getString("username");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 隐性登录
					final String username = tem_name;
					final String userpwd = tem_pwd;
					// If either value is blank, nothing further happens and no failure is reported
					// or logged.
					if (!Brasaria_Statics.IsNull(username) && !Brasaria_Statics.IsNull(userpwd)) {
						// Registered before Brasaria_Regist_Implicit so that the registration
						// result reaches it.
						Brasaria_Statics.mImplicitLogon = new Brasaria_ImplicitLogonCallback() {
							@Override
							public void Brasaria_Success(JSONObject res) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// 保存到本地
										JSONObject json = new JSONObject();
										try {
											json.put("uname", username);
											json.put("upwd", userpwd);
										} catch (JSONException e) { e.printStackTrace(); }
										// Saving uname and upwd means the next launch takes the
										// stored-credentials path instead of registering again.
										Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "ImplicitLogon");
										// The game hears of the login on the UI thread. The token
										// is empty when no userInfo exists, and the data is the
										// result JSON as a string.
										Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (Brasaria_Statics.mCallBackListener != null) {
													String token = "";
													String data = "";
													if (Brasaria_Entry_Model.getInstance().userInfo != null) {
														token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
													}
													if (res != null) {
														data = res.toString();
													}
													Brasaria_Statics.mCallBackListener.Brasaria_LoginSuccess(token, data);
												}
											}});
										String roleid = null;
										String rolename = null;
										// Without SetRoleInfo, the account's user ID and name
										// stand in for the role.
										if (mRoleId == null) {
											roleid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
										} else {
											roleid = mRoleId;
										}
										if (mRoleName == null) {
											rolename = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
										} else {
											rolename = mRoleName;
										}
										// Type 1 then type 2 sends the register and login logs in
										// order, binds the game account, and leaves
										// GameRoleLoginType at 2.
										Brasaria_SetGameInfo(1, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
										Brasaria_SetGameInfo(2, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
										new Brasaria_SSID_Info().QuerySSID(Brasaria_Entry_Model.mActivity);
									}}).start();
							}

							@Override
							public void Brasaria_Fail(int code) {
							}};
						// 注册隐性账号
						Brasaria_Account_Interface.Brasaria_Regist_Implicit(username, userpwd);
					}
				}

				@Override
				public void Brasaria_Fail(int code) {
				}};
			Brasaria_Account_Interface.Brasaria_GetUserName();
		} else {
			Logs.i(TAG, "Implicit file found");
			// 有data
			String username = null;
			String userpwd = null;
			try {
				// A stored file missing either key leaves that value null, and the blank check
				// below then skips the login.
				JSONObject json = new JSONObject(data);
				username = json.getString("uname");
				userpwd = json.getString("upwd");
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.e(TAG, "get Implicit file error, e == " + e);
			}
			if (!Brasaria_Statics.IsNull(username) && !Brasaria_Statics.IsNull(userpwd)) {
				Brasaria_Statics.mImplicitLogon = new Brasaria_ImplicitLogonCallback() {
					@Override
					public void Brasaria_Success(JSONObject res) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (Brasaria_Statics.mCallBackListener != null) {
											String token = "";
											String data = "";
											if (Brasaria_Entry_Model.getInstance().userInfo != null) {
												token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
											}
											if (res != null) {
												data = res.toString();
											}
											Brasaria_Statics.mCallBackListener.Brasaria_LoginSuccess(token, data);
										}
									}});
								String roleid = null;
								String rolename = null;
								if (mRoleId == null) {
									roleid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
								} else {
									roleid = mRoleId;
								}
								if (mRoleName == null) {
									rolename = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
								} else {
									rolename = mRoleName;
								}
								// Only a role login is reported, because registration was already
								// logged on the run that saved these credentials.
								Brasaria_SetGameInfo(2, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
								new Brasaria_SSID_Info().QuerySSID(Brasaria_Entry_Model.mActivity);
							}}).start();
					}

					@Override
					public void Brasaria_Fail(int code) {
						Logs.i(TAG, "ImplicitLogonFail, code == " + code);
						// On code 1101 the stored credentials are deleted, first from SD storage
						// and then from phone storage when the SD delete reports false, so the
						// next run registers afresh.
						if (code == 1101) {
							// 清除本地的隐性登录数据
							try {
								boolean res = Brasaria_Statics.DeleteFileFromSD("ImplicitLogon");
								if (!res) {
									Brasaria_Statics.DeleteFileFromPhone(Brasaria_Entry_Model.mActivity, "ImplicitLogon");
								}
							} catch (Exception e) { e.printStackTrace(); }
						}
						try {
							JSONObject json = new JSONObject();
							json.put("code", code);
							// Every implicit login failure is logged with its code, whether or not
							// the file was deleted.
							Brasaria_Statics.sendCheckLog("brasariaImplicitLogonFail", "SDK隐性登录失败", json.toString());
						} catch (Exception e) { e.printStackTrace(); }
					}};
				// Logs in with the stored credentials; the callback registered just above receives
				// the result.
				Brasaria_Account_Interface.Brasaria_login_Implicit(username, userpwd);
			}
		}
	}
	
	private void OpennetworkTip(final String propId) { 
    	// Shown by Brasaria_Pay_FormSdk after it has already released IsExecute, so the dialog
    	// does not block a new order.
    	AlertDialog.Builder builder = new AlertDialog.Builder(Brasaria_Entry_Model.mActivity);
    	builder.setTitle("");
    	builder.setMessage(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"));
    	builder.setPositiveButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_open"),
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// Both buttons report -5. The positive button also opens wireless settings as a
    			// new task with request code 0, and that result comes back through
    			// Brasaria_onActivityResult.
    			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(-5, "", propId);
    			Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Brasaria_Entry_Model.mActivity.startActivityForResult(intent, 0);
			}
		});
    	builder.setNegativeButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(-5, "", propId);
    		}
    	});
    	// Back, menu and search keys are swallowed, and with setCancelable(false) the user must
    	// press a button, so the payment callback always receives -5.
    	builder.setOnKeyListener(new DialogInterface.OnKeyListener() { 
    		public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){ 
    			switch(keyCode){
    			case KeyEvent.KEYCODE_BACK:
    			case KeyEvent.KEYCODE_MENU:
    			case KeyEvent.KEYCODE_SEARCH:
    				return true;
    			}
    			return false; 
    		}          
    	});
    	builder.setCancelable(false);
    	builder.show();
    }
	
	//活动公告功能
	public void Brasaria_ActivityNoticeisNotice(Brasaria_ActivityNotice.ActivityNoticeListener activityNoticeListener) {
		// Activity notices use the model's current Activity, so getInstance must have been called
		// first.
		Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_isNotice(activityNoticeListener);
	}
	public void Brasaria_OpenActivityNoticeWebView() {
		Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_OpenNoticeWebView();
	}
	
	public String getServiceId() {
		// Each getter reads one key from the SDK's configuration through Brasaria_Statics and
		// returns whatever that lookup yields.
		return Brasaria_Statics.get_cfg_value("serviceId");
	}
	public String getChannelId() {
		return Brasaria_Statics.get_cfg_value("channelId");
	}
	public String getChannelName() {
		return Brasaria_Statics.get_cfg_value("channelName");
	}
	public String getDeviceGroupId() {
		return Brasaria_Statics.get_cfg_value("deviceGroupId");
	}
	public String getOpId() {
		return Brasaria_Statics.get_cfg_value("opid");
	}
	public String getGameAbout() {
		// Unlike the other getters, this reads the "about" entry of the "game" section of the info
		// data.
		return Brasaria_Statics.get_info_value("game", "about");
	}
	public String getLocaleId() {
		return Brasaria_Statics.get_cfg_value("localeId");
	}
	
	public void Brasaria_GiftExchange(String GiftCode, String url, final String extendParams, final Brasaria_GiftExchangeCallBack mListener) {
		// With no listener, the toast is the only feedback. Unlike payment, this flow never
		// touches IsExecute, so it can run alongside a login or payment.
		if (mListener == null) {
			Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
			Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork_ex"), Toast.LENGTH_SHORT).show();
			// The checks run in order: network (-5), then a blank code (111). A success response
			// without packageId gives 113.
			mListener.Brasaria_Fail(-5);
			return;
		}
		if (Brasaria_Statics.IsNull(GiftCode)) {
			Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_libao_21185"), Toast.LENGTH_SHORT).show();
			mListener.Brasaria_Fail(111);
			return;
		}
		Brasaria_Charge_GetChargeInfo mGiftExchange = new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity);
		mGiftExchange.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
			@Override
			public void start() { Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false); }
			@Override
			public void GetChargeInfo_Res(int status, int code, JSONObject res) {
				Brasaria_Loading.stop_Loading();
				if (code == 21000 && status == 0) {
					String packageId;
					try {
						packageId = res.getString("packageId");
						// Success passes the server's packageId together with the caller's
						// extendParams unchanged.
						mListener.Brasaria_Success(packageId, extendParams);
					} catch (JSONException e) {
						e.printStackTrace();
						mListener.Brasaria_Fail(113);
					}
				} else {
					// The error text is looked up by code. For example, code 21185 looks for
					// string "brasaria_libao_21185", the same key used for a blank gift code. A
					// resource ID of 0 or less means no such string, and the generic message with
					// the code in brackets is shown instead.
					String s_error = "brasaria_libao_" + code;
					int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, s_error, "string");
					if (ErrorCodeID > 0) {
						Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, s_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_unknownerror") + "[" + code + "]", Toast.LENGTH_SHORT).show();
					}
					mListener.Brasaria_Fail(code);
					try {
						JSONObject json = new JSONObject();
						json.put("code", code);
						Brasaria_Statics.sendCheckLog("brasariaGiftExchange", "SDK礼包码兑换失败", json.toString());
					} catch (Exception e) { e.printStackTrace(); }
					return;
				}
			}}, GiftCode, url, extendParams);
	}
	
	public boolean Brasaria_ShowAdvertisement() {
		// True only when network init reported 1, so netInitData from Brasaria_Init must exist.
		return Brasaria_Entry_Model.getInstance().netInitData.getAdOpen() == 1 ? true : false;
	}
	
	private void initMapPhoneInfo() {
		// A new map is built on every init, replacing the previous one, with one entry per device
		// property read through DK_GetPhoneInfo.
		Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneMAC());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceUdid());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getScreenSize());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial", DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getSERIAL());
	}
	
	private void sendCheckLog(String function, String json) {
		// Every check log is statistics event 114 "sdk-debug", carrying the function name and its
		// parameters as a JSON string.
		Logs.i("sendCheckLog", "function == " + function + ", json == " + json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("function", function);
		map.put("params", json);
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("114", "sdk-debug", map);
	}
	
	public interface Init_NetFromPay_callback {
		void Success();
		void Fail(int code);
	}
	
	public void Brasaria_ShowNotice() {
		// A new web view object is created on each call; no state is kept here.
		new Brasaria_Notice_Webview(Brasaria_Entry_Model.mActivity).showWebView();
	}
	
	//角色自定义方法
	public void Brasaria_CustomGameMethod(Brasaria_CustomGameMethod.CustomGameMethodCallback callback) {
		// The callback is passed through unchanged with the model's current Activity.
		Brasaria_CustomGameMethod.getCustomGameData(Brasaria_Entry_Model.mActivity, callback);
	}
	
	//获取所有订单信息
	public void Brasaria_GetOrderInfo(Brasaria_GetOrderInfo.GetOrderInfoCallback callback) {
		Brasaria_GetOrderInfo.getOrderInfo(Brasaria_Entry_Model.mActivity, callback);
	}
	//获取订单信息
	public void Brasaria_GetOrderInfo(String startTime,String endTime,Brasaria_GetOrderInfo.GetOrderInfoCallback callback) {
		// The start and end time strings are passed through without parsing or validation.
		Brasaria_GetOrderInfo.getOrderInfo(Brasaria_Entry_Model.mActivity, startTime, endTime, callback);
	}
	 
	//违禁词检测
	public void Brasaria_CheckIllegalWords(String word,Brasaria_illegalWordsCheck.Brasaria_illegalWordsCheckCallBack callback) {
		(new Brasaria_illegalWordsCheck()).checkIllegalWord(word,callback);
	}
}
