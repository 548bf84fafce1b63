/*
 * Hosts the customer-service web page in a WebView. On creation it shows a loading tip, asks
 * Brasaria_OpService_Net for the service item, and loads its "serviceUrl" with the common headers;
 * on failure it shows a toast and closes. Bridge URLs from the page are intercepted and decoded in
 * onBridge, and file inputs are routed through the shared Brasaria_OpService_Entry. The WebView is
 * registered there so later reloads reach it, and onDestroy undoes all of that registration.
 */
package brasaria.android.opservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Customer-service screen: fetches the service item, then shows its page ("serviceUrl"). The page
 * talks to the SDK as the notice page does, through opbridge://sdk1/#<urlencoded Base64 of
 * {"handler","data","callbackId"}>: invokeSdkQuestionReply (data {"qid","childId","reply","reloadUrl"})
 * opens the reply dialog, invokeSdkCloseWebiew closes the screen.
 */
public class Brasaria_OpService_Activity extends Activity {

	private static final String Log_Tag = "OpService_Activity ==>";

	/** The running service screen, null when it is closed. */
	public static Activity mOpService_Activity;

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");
		mOpService_Activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(this);
		// JavaScript is needed because the page drives the SDK by navigating to bridge URLs.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", Log_Tag + "shouldOverrideUrlLoading, url == " + url);
				// Bridge URLs are consumed here and never loaded; any other URL returns false so
				// the WebView loads it itself.
				if (url.startsWith("opbridge://sdk1/")) {
					onBridge(url);
					return true;
				}
				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				try {
					// Starts the system picker; its result comes back through onActivityResult to
					// Brasaria_OpService_Entry.serviceActivityResult, which answers
					// filePathCallback.
					startActivityForResult(fileChooserParams.createIntent(), Brasaria_OpService_Entry.REQUEST_CODE_FILE_CHOOSER);
				} catch (ActivityNotFoundException e) {
					Logs.e("info", Log_Tag + "no file chooser, e == " + e);
					// Returning false tells the WebView that no chooser was shown, so the callback
					// is not stored.
					return false;
				}
				// Stored only after the picker has started, so a stored callback always has a
				// picker that will answer it.
				Brasaria_OpService_Entry.getInstance().setFilePathCallback(filePathCallback);
				return true;
			}
		});
		setContentView(mWebView);
		Brasaria_OpService_Entry.getInstance().setWebView(mWebView);

		Brasaria_Loading.show_Loading(this, Brasaria_GetResId.GetString(this, "brasaria_tip_loading"), false);
		Brasaria_OpService_Net.getInstance(this).getServiceItem(new Brasaria_OpServiceCallBack() {

			@Override
			public void Brasaria_Success(JSONObject res) {
				Brasaria_Loading.stop_Loading();
				Brasaria_OpService_Entry.getInstance().setServiceItem(res);
				// The reply arrives later on the UI thread, by which time onDestroy may already
				// have cleared mWebView.
				if (mWebView != null) {
					mWebView.loadUrl(res.optString("serviceUrl"), Brasaria_Statics.getHeader());
				}
			}

			@Override
			public void Brasaria_Fail(JSONObject res) {
				Brasaria_Loading.stop_Loading();
				Brasaria_Toast.makeText(Brasaria_OpService_Activity.this, "客服功能异常，请稍后再试！", Toast.LENGTH_LONG);
				// Without a service item there is no page to show, so the screen closes.
				finish();
			}
		});
	}

	private void onBridge(String url) {
		try {
			String[] temp = url.split("#");
			// The payload is the last '#'-separated piece: it is URL-decoded, then Base64-decoded,
			// then read as UTF-8 JSON text.
			String opbridge = new String(Base64.decode(URLDecoder.decode(temp[temp.length - 1], "UTF-8"), Base64.DEFAULT), "UTF-8");
			Logs.i("info", Log_Tag + "opbridge = " + opbridge);
			JSONObject opbridge_json = new JSONObject(opbridge);
			String handler = opbridge_json.getString("handler");
			// endsWith accepts any prefix before the handler name; handlers that match neither
			// name are ignored.
			if (handler.endsWith("invokeSdkQuestionReply")) {
				JSONObject data = opbridge_json.getJSONObject("data");
				Brasaria_OpService_Entry.getInstance().showReplyDialog(this, data.getString("reply"),
						data.getString("qid"), data.getString("childId"), data.getString("reloadUrl"));
			} else if (handler.endsWith("invokeSdkCloseWebiew")) {
				finish();
			}
		} catch (Exception e) {
			// A malformed URL, bad Base64 or JSON, or a missing key all end here and are only
			// logged.
			Logs.e("info", Log_Tag + "opbridge is error, e == " + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Logs.i("info", Log_Tag + "onDestroy");
		// The reply dialog was created with this activity as its context, so it is dismissed
		// before the activity goes.
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().setWebView(null);
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		if (mOpService_Activity == this) {
			mOpService_Activity = null;
		}
		super.onDestroy();
	}
}
