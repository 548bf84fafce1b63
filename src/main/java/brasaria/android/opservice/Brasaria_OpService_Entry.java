/*
 * Process-wide singleton that outlives the service screen and holds what several callbacks must
 * share: the last service item, the open reply dialog, the service page's WebView and a pending
 * file-input callback. Brasaria_OpService_Activity registers and clears the WebView and passes
 * bridge calls and activity results in. reloadWebView lets other code send the registered page to
 * a new address while the screen is open.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * State of the customer-service screen: the service item (with its "reasonList"), the open reply
 * dialog, the service page's WebView and the attachment picker the page opened.
 */
public class Brasaria_OpService_Entry {

	private static final String Log_Tag = "OpService_Entry ==>";
	/** requestCode of the picker started for a file input of the service page. */
	public static final int REQUEST_CODE_FILE_CHOOSER = 158100;

	private static Brasaria_OpService_Entry mInstance;

	/**
	 * Replaced on each successful service-item reply; it stays null until the first one.
	 */
	private JSONObject mServiceItem;
	private Dialog mReplyDialog;
	private WebView mWebView;
	private ValueCallback<Uri[]> mFilePathCallback;

	private Brasaria_OpService_Entry() {
	}

	public static synchronized Brasaria_OpService_Entry getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Entry();
		}
		return mInstance;
	}

	public JSONObject getServiceItem() {
		return mServiceItem;
	}

	public void setServiceItem(JSONObject serviceItem) {
		mServiceItem = serviceItem;
	}

	public void setWebView(WebView webView) {
		mWebView = webView;
	}

	/**
	 * Shows the service's reply to one question, with a button that opens its evaluation.
	 */
	public void showReplyDialog(final Activity act, String reply, final String qid, final String childId, final String reloadUrl) {
		Logs.i("info", Log_Tag + "showReplyDialog qid = " + qid + ", childId = " + childId);
		// Closing any earlier dialog first keeps mReplyDialog pointing at the only reply dialog on
		// screen.
		hideReplyDialog();

		// The same theme id is also handed to the evaluation dialog.
		final int theme = Brasaria_GetResId.GetId(act, "brasaria_dialog_style_notitle", "style");
		final Dialog dialog = new Dialog(act, theme);
		dialog.setContentView(Brasaria_GetResId.GetId(act, "brasaria_service_reply", "layout"));
		((TextView) dialog.findViewById(Brasaria_GetResId.GetId(act, "brasaria_service_reply_text", "id"))).setText(reply);
		dialog.findViewById(Brasaria_GetResId.GetId(act, "brasaria_service_reply_evaluate_btn", "id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new evaluation dialog, and the reply dialog stays open beneath
				// it.
				new Brasaria_OpService_Question_Reply_Evaluate(act, theme, qid, childId, reloadUrl).show();
			}
		});
		dialog.findViewById(Brasaria_GetResId.GetId(act, "brasaria_service_reply_close_btn", "id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideReplyDialog();
			}
		});
		mReplyDialog = dialog;
		dialog.show();
	}

	public void hideReplyDialog() {
		if (mReplyDialog != null) {
			mReplyDialog.dismiss();
			mReplyDialog = null;
		}
	}

	/** Reloads the service page, e.g. the question after its evaluation (UI thread). */
	public void reloadWebView(String url) {
		Logs.i("info", Log_Tag + "reloadWebView url = " + url);
		if (mWebView != null) {
			mWebView.loadUrl(url, Brasaria_Statics.getHeader());
		}
	}

	/** Keeps the page's file input waiting for the picker started with REQUEST_CODE_FILE_CHOOSER. */
	public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
		// A still-pending callback is answered with null first, so the page's earlier file input
		// is not left waiting.
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;
	}

	/**
	 * Results of activities started by the service screen: the picked file goes to the page's
	 * file input (null when cancelled). Other request codes are not the service's.
	 */
	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		// Has no effect for other request codes, or when no file input is waiting, such as on a
		// second result for the same picker.
		if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
			return;
		}
		Logs.i("info", Log_Tag + "serviceActivityResult resultCode = " + resultCode);
		Uri[] result = null;
		// Only a successful result that carries a data URI yields a one-element array; a cancelled
		// picker or an empty intent passes null.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			result = new Uri[] {data.getData()};
		}
		mFilePathCallback.onReceiveValue(result);
		// Cleared so that each callback receives exactly one value.
		mFilePathCallback = null;
	}
}
