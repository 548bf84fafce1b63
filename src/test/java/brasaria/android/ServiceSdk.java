/*
 * Test helpers that start the BackendServer and initialise the SDK with game type "2" and a
 * listener that ignores every callback. start returns only once the init data supplies a user URL.
 * await pumps the Robolectric main looper so that work posted there runs. webViewIn and bridge let
 * tests find a dialog's WebView and build the URL a page loads to call the SDK.
 */
package brasaria.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import stubs.backend.BackendServer;

/** Starts the SDK as the game does (Brasaria_Init against the backend stand-in) for the service tests. */
public class ServiceSdk {

	public static Activity start() {
		BackendServer.start();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_CallBackListener quiet = (Brasaria_CallBackListener) Proxy.newProxyInstance(
				ServiceSdk.class.getClassLoader(), new Class<?>[] {Brasaria_CallBackListener.class}, (p, m, a) -> null);
		Brasaria_Entry.getInstance(act).Brasaria_Init("2", "1.0", "1", quiet);
		await(() -> Brasaria_Entry_Model.getInstance().netInitData.getUser_url() != null);
		return act;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before checking means work already queued on the main thread can satisfy the
			// condition without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static WebView webViewIn(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first search that returns the first WebView in child order, or null if the
				// tree has none.
				WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** The address a page uses to call the SDK: opbridge://sdk1/#urlencode(base64(json)). */
	public static String bridge(String handler, Object data) throws Exception {
		// The callbackId is fixed to "c1", which the notice tests expect to find in the SDK's
		// answer.
		String j = new JSONObject().put("handler", handler).put("data", data).put("callbackId", "c1").toString();
		// Base64 output can contain +, / and =, so it is URL-encoded before being placed in the
		// fragment.
		return "opbridge://sdk1/#" + java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(j.getBytes("UTF-8")), "UTF-8");
	}
}
