/*
 * Forwards to android.util.Log only while either public flag is set. String.valueOf turns a null
 * message into "null" instead of throwing.
 */
package brasaria.tools.android.logs;

import android.util.Log;

public class Logs {

	// 游戏调用 SetLogs 打开
	public static boolean isShowLog = false;
	// meta-data useShowLog == "show" 打开
	public static boolean isShowLogByMetaData = false;

	public static void i(String tag, String msg) {
		if (isShowLog || isShowLogByMetaData) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isShowLog || isShowLogByMetaData) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
