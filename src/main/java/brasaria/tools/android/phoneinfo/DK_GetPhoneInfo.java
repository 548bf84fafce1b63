/*
 * Reads device, network and SIM details through one shared instance that holds the application
 * context. Each reader catches failures, such as a missing permission, and returns "", false or
 * "0" instead of throwing. notNull maps null system values to "". getDeviceUdid is the only method
 * with a side effect: when ANDROID_ID is empty, it creates a random id and saves it in private
 * preferences so that later calls return the same value.
 */
package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

import brasaria.tools.android.logs.Logs;

public class DK_GetPhoneInfo {

	private static final String TAG = "DK_GetPhoneInfo";
	/**
	 * Created lazily under the class lock. Later getInstance calls keep the same object and only
	 * replace its context with the newest caller's application context.
	 */
	private static DK_GetPhoneInfo mInstance;
	private Context mContext;

	private DK_GetPhoneInfo(Context context) {
		// Keeping only the application context means an Activity passed by the caller is not held
		// after it finishes.
		mContext = context.getApplicationContext();
	}

	public static synchronized DK_GetPhoneInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DK_GetPhoneInfo(context);
		} else {
			mInstance.mContext = context.getApplicationContext();
		}
		return mInstance;
	}

	// 网络是否可用
	public boolean NetworkIsAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			Logs.e(TAG, "NetworkIsAvailable is error, e == " + e);
			return false;
		}
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceType() {
		return Build.DEVICE;
	}

	public String getFirmwareOS() {
		return "android" + Build.VERSION.RELEASE;
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// Android 10 以上无权限读取, 返回 ""
	public String getPhoneIMEI() {
		try {
			return notNull(getTelephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneIMSI() {
		try {
			return notNull(getTelephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneNumber() {
		try {
			return notNull(getTelephony().getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public String getSERIAL() {
		try {
			// Build.getSerial exists only from API 26 onward; older releases read the static
			// field.
			return notNull(Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL);
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneMAC() {
		try {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return notNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneBrand() {
		return Build.BRAND;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	// 运营商: 1 移动, 2 联通, 3 电信, 0 未知
	public String getSimType() {
		String op = "";
		try {
			op = notNull(getTelephony().getSimOperator());
		} catch (Exception e) {
			Logs.e(TAG, "getSimType is error, e == " + e);
		}
		// The whole MCC+MNC string must match exactly. An empty string from a failed lookup falls
		// through to "0", and "46006", for example, returns "2".
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")) {
			return "1";
		} else if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return "2";
		} else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return "3";
		}
		return "0";
	}

	public String getPhoneUA() {
		return notNull(System.getProperty("http.agent"));
	}

	// 设备号: ANDROID_ID, 没有时使用本地保存的 UUID
	public String getDeviceUdid() {
		String id = null;
		try {
			id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Logs.e(TAG, "getDeviceUdid is error, e == " + e);
		}
		// A null or empty ANDROID_ID triggers the fallback. The UUID loses its four dashes,
		// leaving 32 hex characters. commit writes synchronously, so an immediate second call
		// reads the same id back.
		if (id == null || id.length() == 0) {
			SharedPreferences sp = mContext.getSharedPreferences("brasaria_udid", Context.MODE_PRIVATE);
			id = sp.getString("udid", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("udid", id).commit();
			}
		}
		return id;
	}

	// 分辨率: 宽*高
	public String getScreenSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// For example, 1080 by 2400 pixels gives "1080*2400".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	private String notNull(String s) {
		return s == null ? "" : s;
	}
}
