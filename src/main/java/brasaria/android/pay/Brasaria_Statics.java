/*
 * Static hub of the SDK. It loads the asset configuration and builds the common HTTP headers from
 * configuration and device info. It manages the DES session key and its RSA-wrapped form, reports
 * login and payment results to the game's listeners, and stores files on external or internal
 * storage. All state is static and shared across threads, with loadCfg the only synchronized
 * method. Each result method clears IsExecute before calling its listener.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.info.ChargeInfo;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {

	private static final String TAG = "Brasaria_Statics";

	/**
	 * Sent as the first part of the "version" header and as sdkVersion in network init.
	 */
	public static final String SDKVER = "3.3.4";
	// SDK 配置文件
	private static final String CFG_FILE = "brasaria_config.cfg";
	// SD卡保存目录
	private static final String SD_DIR = "brasaria";

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_PaymentCallBack mChargingResult;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;
	public static Brasaria_ImplicitLogonCallback mImplicitLogon;
	public static Brasaria_ImplicitLogonCallback mGetSystemUserName;
	/**
	 * Device details keyed by names such as "p_info_imei"; getHeader treats a null map as all
	 * values missing.
	 */
	public static HashMap<String, String> mMapPhoneInfo;

	// 登录/充值互斥锁
	public static boolean IsExecute = false;
	// 0:普通, 1:创建角色, 2:登录角色
	public static int GameRoleLoginType = 0;
	public static int mSimType;

	// 公钥
	public static String Brasaria_kkey;
	// 会话密钥 (DES) 与 公钥加密后的会话密钥 (dk)
	public static String SecretKey;
	/**
	 * Both are replaced together by UpdateSecretKey, and SecretDK is null after a failed wrap.
	 */
	public static String SecretDK;

	public static boolean Brasaria_IsUpdate = false;
	public static boolean Brasaria_IsUpdate_Login = false;
	public static boolean LoginUseBrasaria = false;
	// "1" 绑定邮箱, 其他 绑定手机
	public static String Brasaria_Authority_BindingMode;

	// 配置文件内容: 段名 ("" 为不在段中的参数) -> 参数
	private static HashMap<String, HashMap<String, String>> mCfg;

	public static boolean IsNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Looks in the unnamed section, which holds the keys that appear before any "[section]" line.
	 */
	public static String get_cfg_value(String key) {
		return get_info_value("", key);
	}

	public static String get_info_value(String section, String key) {
		// Loads lazily on first use. If loading failed or the activity was not set yet, the lookup
		// returns null and loading is retried on the next call.
		if (mCfg == null) {
			loadCfg();
		}
		if (mCfg == null) {
			return null;
		}
		HashMap<String, String> map = mCfg.get(section);
		return map == null ? null : map.get(key);
	}

	// 读取 assets/brasaria_config.cfg: "key=value" 行, "[段名]" 开始一段, "#" 开头为注释
	private static synchronized void loadCfg() {
		// Re-checked inside the synchronized method, so two threads racing past the null check
		// load the file only once.
		if (mCfg != null || Brasaria_Entry_Model.mActivity == null) {
			return;
		}
		HashMap<String, HashMap<String, String>> cfg = new HashMap<String, HashMap<String, String>>();
		String section = "";
		// The unnamed section exists even for an empty file, and every section header adds its
		// map, so cfg.get(section) below never returns null.
		cfg.put(section, new HashMap<String, String>());
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(Brasaria_Entry_Model.mActivity.getAssets().open(CFG_FILE), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					// A repeated section name continues the earlier section instead of replacing
					// it.
					section = line.substring(1, line.length() - 1).trim();
					if (!cfg.containsKey(section)) {
						cfg.put(section, new HashMap<String, String>());
					}
					continue;
				}
				int i = line.indexOf('=');
				// Splits at the first '=', so values may contain '=', and lines with nothing
				// before the '=' are ignored. For example, "a = b=c" stores key "a" with value
				// "b=c", and a later duplicate key overwrites it.
				if (i > 0) {
					cfg.get(section).put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
			br.close();
			// Published only after the whole file is read, so a read error leaves mCfg null rather
			// than half filled.
			mCfg = cfg;
		} catch (Exception e) {
			Logs.e(TAG, "loadCfg is error, e == " + e);
		}
	}

	// 公共请求头
	public static Map<String, String> getHeader() {
		// Built fresh on each call, so changes to game info, device info or configuration show up
		// in the next request.
		HashMap<String, String> header = new HashMap<String, String>();
		String gameVer = null;
		String resVer = null;
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			gameVer = Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion();
			resVer = Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion();
		}
		// With no game info set, this gives "3.3.4|0|0".
		header.put("version", headerValue(SDKVER) + "|" + headerValue(gameVer) + "|" + headerValue(resVer));
		// The two fields after the MAC are always "0".
		header.put("device", headerValue(phoneInfo("p_info_mac")) + "|0|0");
		header.put("deviceIM", headerValue(phoneInfo("p_info_imei")));
		// 类型|型号|系统|分辨率|设备号|运营商|电话号码|品牌
		header.put("oUa", "0|" + headerValue(phoneInfo("p_info_model")) + "|"
				+ headerValue(phoneInfo("p_info_os")) + "|"
				+ headerValue(phoneInfo("p_info_screensize")) + "|"
				+ headerValue(phoneInfo("p_info_udid")) + "|"
				+ headerValue(phoneInfo("p_info_simtype")) + "|"
				+ headerValue(base64encode(phoneInfo("p_info_number"))) + "|"
				+ headerValue(phoneInfo("p_info_brand")));
		// The "oUa" value above carries the phone number as Base64; a missing number becomes ""
		// there and is then sent as "0".
		header.put("opid", headerValue(get_cfg_value("opid")));
		header.put("oService", headerValue(get_cfg_value("serviceId")));
		header.put("oChannel", headerValue(get_cfg_value("channelId")));
		header.put("deviceGroupId", headerValue(get_cfg_value("deviceGroupId")));
		header.put("localeId", headerValue(get_cfg_value("localeId")));
		return header;
	}

	private static String phoneInfo(String key) {
		return mMapPhoneInfo == null ? null : mMapPhoneInfo.get(key);
	}

	/**
	 * Any missing or empty value becomes "0", so every pipe-separated field keeps its position.
	 */
	private static String headerValue(String value) {
		return IsNull(value) ? "0" : value;
	}

	public static String base64encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// NO_WRAP keeps the encoded value on a single line with no trailing newline.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return ver == null ? "" : ver;
		} catch (Exception e) {
			Logs.e(TAG, "getAppVersion is error, e == " + e);
			return "";
		}
	}

	/**
	 * 生成新的会话密钥 SecretKey (8位字母数字), 并用公钥 Brasaria_kkey 加密得到 SecretDK
	 * (RSA/ECB/PKCS1Padding, 大写十六进制)
	 */
	public static void UpdateSecretKey() {
		// Drawing 8 characters from 62 with SecureRandom gives 62^8 possible keys.
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		SecretKey = sb.toString();
		try {
			// Brasaria_kkey must be Base64 of an X.509 public key. If it is unset or invalid,
			// SecretKey is still replaced but SecretDK becomes null.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(Brasaria_kkey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The RSA output is as long as the key's modulus, for example 128 bytes for a 1024-bit
			// key.
			SecretDK = DK_CreateSecret.toHex(cipher.doFinal(SecretKey.getBytes("UTF-8")));
		} catch (Exception e) {
			Logs.e(TAG, "UpdateSecretKey is error, e == " + e);
			SecretDK = null;
		}
	}

	/**
	 * Returns an empty string when no charge is in progress, so callbacks never receive null ids.
	 */
	private static String currentOrderId() {
		ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
		return info == null || info.getOrderId() == null ? "" : info.getOrderId();
	}

	private static String currentPropId() {
		ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
		return info == null || info.getPropId() == null ? "" : info.getPropId();
	}

	/**
	 * Only the failure path stops the loading indicator here.
	 */
	public static void PaymentFail(int code) {
		Logs.i(TAG, "PaymentFail code == " + code);
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			mChargingResult.Brasaria_PaymentFail(code, currentOrderId(), currentPropId());
		}
	}

	public static void PaymentSuccess() {
		Logs.i(TAG, "PaymentSuccess");
		IsExecute = false;
		if (mChargingResult != null) {
			// A fixed result code of 101 is passed for every success, while failures pass the
			// caller's code.
			mChargingResult.Brasaria_PaymentSuccess(101, currentOrderId(), currentPropId());
		}
	}

	public static void PaymentOrderSuccess() {
		Logs.i(TAG, "PaymentOrderSuccess");
		IsExecute = false;
		if (mChargingResult != null) {
			mChargingResult.Brasaria_OrderSuccess(104, currentOrderId(), currentPropId());
		}
	}

	public static void LoginSuccess(String token, String userJson) {
		Logs.i(TAG, "LoginSuccess token == " + token);
		IsExecute = false;
		// The heartbeat starts before the game hears of the login, on both normal and switched
		// logins.
		startHeartBeat();
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_LoginSuccess(token, userJson);
		}
	}

	public static void SwitchingLoginSuccess(String token, String userJson) {
		Logs.i(TAG, "SwitchingLoginSuccess token == " + token);
		IsExecute = false;
		startHeartBeat();
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_SwitchingAccount(true, token, userJson);
		}
	}

	public static void LoginFail(int code, String msg) {
		Logs.i(TAG, "LoginFail code == " + code + ", msg == " + msg);
		IsExecute = false;
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_LoginFail(code);
		}
	}

	public static void SwitchingLoginFail() {
		Logs.i(TAG, "SwitchingLoginFail");
		IsExecute = false;
		if (mCallBackListener != null) {
			// A failed switch reports an empty token and empty user JSON rather than null.
			mCallBackListener.Brasaria_SwitchingAccount(false, "", "");
		}
	}

	private static void startHeartBeat() {
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
		}
	}

	public static void exitGame() {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_ExitGame();
		}
	}

	// 接口聚合: 当前支持的接口
	public static String GetEnableInterface(boolean userCenter, boolean switchAccount, boolean logout) {
		// For example, (true, false, true) returns
		// {"UserCenter":"Enabled","SwitchAccount":"Disabled","Logout":"Enabled"}, with key order
		// not guaranteed.
		JSONObject json = new JSONObject();
		try {
			json.put("UserCenter", userCenter ? "Enabled" : "Disabled");
			json.put("SwitchAccount", switchAccount ? "Enabled" : "Disabled");
			json.put("Logout", logout ? "Enabled" : "Disabled");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 运营商: 1 移动, 2 联通, 3 电信, 0 未知
	public static int getSimType(Context context) {
		// parseInt throws when the returned text is not a number, and nothing here catches it.
		return Integer.parseInt(DK_GetPhoneInfo.getInstance(context).getSimType());
	}

	// 关闭 Android P 的 "Detected problems with API compatibility" 弹窗
	public static void closeAndroidPDialog() {
		// Makes two independent reflective attempts, each swallowing any Throwable. This first one
		// only looks up a hidden constructor and makes it accessible.
		try {
			Class<?> a = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> c = a.getDeclaredConstructor(String.class);
			c.setAccessible(true);
		} catch (Throwable e) {
			Logs.e(TAG, "closeAndroidPDialog is error, e == " + e);
		}
		// Sets ActivityThread's mHiddenApiWarningShown field to true on the current ActivityThread
		// object.
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method m = cls.getDeclaredMethod("currentActivityThread");
			m.setAccessible(true);
			Object activityThread = m.invoke(null);
			Field f = cls.getDeclaredField("mHiddenApiWarningShown");
			f.setAccessible(true);
			f.setBoolean(activityThread, true);
		} catch (Throwable e) {
			Logs.e(TAG, "closeAndroidPDialog is error, e == " + e);
		}
	}

	// 隐藏虚拟按键, 全屏
	public static void hideBottomUIMenuForActivity(Window window) {
		// Sticky immersive mode: the bars are hidden, reappear briefly on a swipe, and the layout
		// is sized as if they were absent.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up, so 10 dp at density 2.75 gives 27.5 + 0.5 = 28 pixels.
		return (int) (dpValue * scale + 0.5f);
	}

	// 当前是否横屏
	public static boolean IsLANDSCAPE() {
		Activity act = Brasaria_Entry_Model.mActivity;
		// Returns false when no activity is set yet.
		return act != null && act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean FileIsExist_Assets(String name) {
		try {
			// Tests presence by opening the asset, so any failure, including a null activity,
			// reads as absent.
			InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open(name);
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static File getSDFile(String name) {
		// Files live in a "brasaria" folder at the root of external storage.
		return new File(new File(Environment.getExternalStorageDirectory(), SD_DIR), name);
	}

	/**
	 * 读取本地数据: 先读SD卡, 再读手机内部存储
	 * @return 没有时返回 null
	 */
	public static byte[] GetDataFromPhone(Context context, String name) {
		// The external copy wins when both exist, and an unreadable external file falls through to
		// internal storage.
		byte[] data = readFile(getSDFile(name));
		if (data == null) {
			data = readFile(new File(context.getFilesDir(), name));
		}
		return data;
	}

	private static byte[] readFile(File file) {
		// Missing paths and directories return null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			Logs.e(TAG, "readFile is error, e == " + e);
			return null;
		}
	}

	/**
	 * 保存本地数据: 先写SD卡, 失败时写手机内部存储
	 */
	public static boolean SaveDataToPhone(Context context, byte[] data, String name) {
		try {
			File file = getSDFile(name);
			// Creates the folder first; if external storage cannot be written, the exception falls
			// through to the internal copy.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			Logs.e(TAG, "SaveDataToPhone SD is error, e == " + e);
		}
		try {
			// MODE_PRIVATE overwrites any earlier internal file of the same name.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			Logs.e(TAG, "SaveDataToPhone is error, e == " + e);
			return false;
		}
	}

	public static boolean DeleteFileFromSD(String name) {
		// Only the external copy is removed; DeleteFileFromPhone handles the internal one.
		return getSDFile(name).delete();
	}

	public static void DeleteFileFromPhone(Context context, String name) {
		context.deleteFile(name);
	}

	// SDK 调试日志 (统计日志 114 sdk-debug)
	public static void sendCheckLog(String event, String desc, String json) {
		Logs.i("sendCheckLog", "event == " + event + ", desc == " + desc + ", json == " + json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("function", event);
		map.put("desc", desc);
		map.put("params", json);
		// Sent as game-info log type "114" with tag "sdk-debug", with json passed through as the
		// "params" value.
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("114", "sdk-debug", map);
	}
}
