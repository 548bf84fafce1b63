/*
 * Tests the notice web pages opened through Brasaria_Entry after ServiceSdk.start. The notice test
 * plays the page side of the bridge: it hands a bridge URL to the WebView client, then decodes the
 * JavaScript the SDK evaluates in reply. That reply's single quoted argument is URL-encoded Base64
 * of a JSON answer. The activity test switches the static ServiceHandlers.activityOn to get both
 * answers and restores it in finally so other tests see it on.
 */
package brasaria.android.activitynotice;

import static brasaria.android.ServiceSdk.await;
import static brasaria.android.ServiceSdk.bridge;
import static brasaria.android.ServiceSdk.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.ServiceSdk;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.secret.DK_CreateSecret;
import stubs.backend.ServiceHandlers;

/** The game notice (Android_ShowNotice) and the activity notice, through Brasaria_Entry. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_NoticeTest {

	private static Dialog shown(Class<?> type) {
		// Scans every dialog shown so far, because the latest dialog need not be the one wanted.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	/** Sends a bridge call from the page and returns the SDK's answer to the page. */
	private static JSONObject call(WebView web, String handler, Object data) throws Exception {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge(handler, data));
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// Takes the text between the first "('" and the last "')": for example, cb('abc') gives
		// abc.
		String arg = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
		// The MIME decoder accepts line breaks inside the Base64 text.
		return new JSONObject(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(arg, "UTF-8")), "UTF-8"));
	}

	@Test
	public void noticeDialogShowsAndAnswersThePage() throws Exception {
		Activity act = ServiceSdk.start();
		Brasaria_Entry.getInstance(act).Brasaria_ShowNotice();
		await(() -> shown(Brasaria_Notice_Webview.class) != null);
		Dialog notice = shown(Brasaria_Notice_Webview.class);
		WebView web = webViewIn(notice.getWindow().getDecorView());
		assertEquals("http://localhost/base/notice", shadowOf(web).getLastLoadedUrl());

		JSONObject enc = call(web, "invokeSdkEncryptData", "hello");
		assertEquals("c1", enc.getString("callbackId"));
		// The answer puts the ciphertext in data.value, which must decrypt back under the SDK key,
		// with dk sent alongside it.
		assertEquals("hello", DK_CreateSecret.DecryptByDESFromStringKey(enc.getJSONObject("data").getString("value"), Brasaria_Statics.SecretKey));
		assertEquals(Brasaria_Statics.SecretDK, enc.getJSONObject("data").getString("dk"));

		String secret = DK_CreateSecret.EncryptByDESFromStringKey("abc", Brasaria_Statics.SecretKey);
		// The decode answer carries the plain text directly in data.
		assertEquals("abc", call(web, "invokeSdkDecodeData", secret).getString("data"));

		// The package info in data is itself a JSON string, so it is parsed a second time.
		JSONObject info = new JSONObject(call(web, "invokeSdkGetPackageInfo", "").getString("data"));
		assertEquals("1001000131012300000", info.getJSONObject("sdkData").getString("oService"));
		assertEquals("http://localhost", info.getJSONObject("sdkData").getString("ucenterUrl"));
		// The last two parts match the version and the third argument passed to Brasaria_Init in
		// ServiceSdk.start.
		assertEquals("3.3.4|1.0|1", info.getJSONObject("sdkData").getString("version"));

		// a page of another origin gets no answer
		web.loadUrl("http://other.example/x");
		String before = shadowOf(web).getLastEvaluatedJavascript();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("invokeSdkEncryptData", "x"));
		// The evaluated script is unchanged, so no reply was sent to the other origin. Reloading
		// the notice URL restores an allowed origin for the close call.
		assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());
		web.loadUrl("http://localhost/base/notice");

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("invokeSdkCloseWebiew", ""));
		// The close call dismisses the dialog at once, without idling the looper.
		assertFalse(notice.isShowing());
	}

	@Test
	public void activityNoticeIsAskedAndOpened() throws Exception {
		Activity act = ServiceSdk.start();
		List<String> answers = new ArrayList<>();
		Brasaria_ActivityNotice.ActivityNoticeListener listener = new Brasaria_ActivityNotice.ActivityNoticeListener() {
			public void Brasaria_Success(boolean hasNotice) { answers.add("has " + hasNotice); }
			public void Brasaria_Fail(int code) { answers.add("fail " + code); }
		};
		try {
			Brasaria_Entry.getInstance(act).Brasaria_ActivityNoticeisNotice(listener);
			await(() -> answers.size() == 1);
			assertEquals("has true", answers.get(0));

			Brasaria_Entry.getInstance(act).Brasaria_OpenActivityNoticeWebView();
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog page = ShadowDialog.getLatestDialog();
			WebView web = webViewIn(page.getWindow().getDecorView());
			assertEquals("http://localhost/base/activity", shadowOf(web).getLastLoadedUrl());
			// True means the SDK consumed the close-event URL, and the dialog is already
			// dismissed.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/base/activity?event=close"));
			assertFalse(page.isShowing());

			ServiceHandlers.activityOn = false;
			Brasaria_Entry.getInstance(act).Brasaria_ActivityNoticeisNotice(listener);
			await(() -> answers.size() == 2);
			assertEquals("has false", answers.get(1));
			Brasaria_Entry.getInstance(act).Brasaria_OpenActivityNoticeWebView();
			// With activities switched off, opening shows a toast instead of a page.
			await(() -> "暂无活动公告！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ServiceHandlers.activityOn = true;
		}
	}
}
