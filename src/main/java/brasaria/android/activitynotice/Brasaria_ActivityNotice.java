/*
 * Asks the user centre whether an activity notice is running and shows its page in a full-window
 * translucent dialog that holds a WebView. Brasaria_isNotice queries on a new thread, caches the
 * page address in mNoticeUrl and answers the listener on the UI thread. Brasaria_OpenNoticeWebView
 * uses the cached address when there is one; otherwise it runs the query first. All dialogs and
 * toasts use the activity from the most recent getInstance call.
 */
package brasaria.android.activitynotice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Activity notice: asks the user centre (interface 0060) whether one is running, and shows its
 * page in a web dialog. A link whose address contains "event=close" closes the dialog.
 */
public class Brasaria_ActivityNotice {

	private static final String Log_Tag = "ActivityNotice ==>";

	/** Answer of Brasaria_isNotice, on the UI thread. */
	public interface ActivityNoticeListener {
		/** hasNotice: an activity notice can be opened now. */
		void Brasaria_Success(boolean hasNotice);

		/** code -1: no answer or a bad one; else the server's reset code. */
		void Brasaria_Fail(int code);
	}

	private static Brasaria_ActivityNotice mInstance;
	private Activity mActivity;
	private String mNoticeUrl;			// 活动公告页面, 无活动时为null

	private Brasaria_ActivityNotice() {
	}

	public static synchronized Brasaria_ActivityNotice getInstance(Activity act) {
		if (mInstance == null) {
			mInstance = new Brasaria_ActivityNotice();
		}
		// Replaced on every call, so a query already running answers on the newest activity passed
		// in.
		mInstance.mActivity = act;
		return mInstance;
	}

	/** 查询是否有活动公告 */
	public void Brasaria_isNotice(final ActivityNoticeListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays the fail code when the request or the parsing throws before a server code
				// is read.
				int code = Brasaria_Account_Interface.CODE_NET_ERROR;
				boolean ok = false;
				boolean has = false;
				try {
					JSONObject j = new JSONObject();
					j.put("interfaceId", "0060");
					j.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
					j.put("sdkVersion", Brasaria_Statics.SDKVER);
					j.put("gameVersion", Brasaria_Statics.getAppVersion(mActivity).trim());
					JSONObject j_res = Brasaria_Account_Interface.Request(j);
					if (Brasaria_Account_Interface.IsSuccess(j_res)) {
						ok = true;
						// Only the string "1" means a notice; any other value present clears the
						// cached address.
						has = "1".equals(j_res.getString("hasNotice"));
						mNoticeUrl = has ? j_res.getString("noticeURL") : null;
					} else {
						code = Brasaria_Account_Interface.GetCode(j_res);
					}
				} catch (Exception e) {
					Logs.e("info", Log_Tag + "isNotice is error, e == " + e);
				}

				// Copied into finals so the UI-thread runnable can read this run's results.
				final int fail_code = code;
				final boolean success = ok;
				final boolean hasNotice = has;
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (success) {
							listener.Brasaria_Success(hasNotice);
						} else {
							listener.Brasaria_Fail(fail_code);
						}
					}
				});
			}
		}).start();
	}

	/** 打开活动公告; 未查询过时先查询 */
	public void Brasaria_OpenNoticeWebView() {
		// A cached address skips the query; only an earlier successful query that reported a
		// notice sets it.
		if (mNoticeUrl != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showWebDialog(mNoticeUrl);
				}
			});
			return;
		}
		Brasaria_isNotice(new ActivityNoticeListener() {

			@Override
			public void Brasaria_Success(boolean hasNotice) {
				// Runs on the UI thread, and mNoticeUrl was set before this answer was posted, so
				// it already holds the new page address.
				if (hasNotice) {
					showWebDialog(mNoticeUrl);
				} else {
					Brasaria_Toast.makeText(mActivity, "暂无活动公告！", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void Brasaria_Fail(int code) {
				Brasaria_Toast.makeText(mActivity, "网络异常，无法显示活动公告！", Toast.LENGTH_LONG);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebDialog(String url) {
		Logs.i("info", Log_Tag + "showWebDialog url == " + url);
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages ask to close by navigating to an address containing event=close; returning
				// true stops that address from loading.
				if (url.contains("event=close")) {
					dialog.dismiss();
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logs.i("info", Log_Tag + "onReceivedError, description = " + description);
				// Any load error closes the dialog so that a blank page is not left over the game.
				dialog.dismiss();
				Brasaria_Toast.makeText(mActivity, "打开活动公告失败!", Toast.LENGTH_LONG);
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		// Loaded after the dialog is shown, with the extra request headers from Brasaria_Statics.
		webView.loadUrl(url, Brasaria_Statics.getHeader());
	}
}
