/*
 * Opens a server-supplied payment page by handing the URL to a new Brasaria_GW_ShowDialog on every
 * startPay call; a single shared instance is created lazily on first use.
 */
package brasaria.android.pay.gw;

import android.app.Activity;

import brasaria.tools.android.logs.Logs;

/**
 * 网关(收银台)支付: 在 Brasaria_GW_ShowDialog 中打开服务器返回的 driver_url
 */
public class Brasaria_GW_Pay {

	private static Brasaria_GW_Pay mInstance;

	public static synchronized Brasaria_GW_Pay getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_GW_Pay();
		}
		return mInstance;
	}

	public void startPay(Activity act, String url) {
		Logs.i("gw_pay", "startPay, url == " + url);
		Brasaria_GW_ShowDialog dialog = new Brasaria_GW_ShowDialog(act);
		dialog.showDialog(url);
	}
}
