/*
 * Checks the core rules that login, pay and network code rest on. These include config values read
 * from the bundled asset, and the IsExecute flag that every login and pay end clears. Also covered
 * are ChargeInfo parsing, the exit dialog, and resource lookups that give 0 or null. The rest are
 * stored data, the DES helpers and the HTTP helper against a local server. setUp clears the
 * channel manager's singleton and installs recording listeners in Brasaria_Statics, so each
 * callback shows up as one string in events.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.info.ChargeInfo;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

/** Rules of the SDK core that the login, pay and network jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_CoreTest {
	private Activity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Clearing mInstance by reflection means no channel from an earlier test stays loaded.
		java.lang.reflect.Field channel = brasaria.android.channels.Brasaria_Channels_Manage.class.getDeclaredField("mInstance");
		channel.setAccessible(true);
		channel.set(null, null); // no channel loaded yet
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_Entry_Model.mActivity = activity;
		// Each callback becomes one formatted string; the switch callback records ok and token but
		// not user.
		Brasaria_Statics.mCallBackListener = new Brasaria_CallBackListener() {
			public void Brasaria_InitSuccess() { events.add("init"); }
			public void Brasaria_InitFail(int code) { events.add("initFail " + code); }
			public void Brasaria_LoginSuccess(String token, String user) { events.add("login " + token + " " + user); }
			public void Brasaria_LoginFail(int code) { events.add("loginFail " + code); }
			public void Brasaria_LogoutSuccess() { events.add("logout"); }
			public void Brasaria_LogoutFail(int code) { events.add("logoutFail " + code); }
			public void Brasaria_SwitchingAccount(boolean ok, String token, String user) { events.add("switch " + ok + " " + token); }
			public void Brasaria_ExitGame() { events.add("exit"); }
		};
		Brasaria_Statics.mChargingResult = new Brasaria_PaymentCallBack() {
			public void Brasaria_PaymentSuccess(int code, String orderId, String propId) { events.add("paid " + code + " " + orderId + " " + propId); }
			public void Brasaria_PaymentFail(int code, String orderId, String propId) { events.add("payFail " + code + " " + orderId + " " + propId); }
			public void Brasaria_OrderSuccess(int code, String orderId, String propId) { events.add("ordered " + code + " " + orderId + " " + propId); }
		};
	}

	@Test
	public void sdkConfigComesFromTheAsset() {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(activity);
		// These are the values in the asset config; get_cfg_value gives null for an absent key,
		// and the text from getGameAbout is not stored under "about".
		assertEquals("1001000131012300000", entry.getServiceId());
		assertEquals("xiaomi", entry.getChannelName());
		assertEquals("HSW v1.0", entry.getGameAbout());
		assertEquals("http://localhost", Brasaria_Statics.get_cfg_value("initUserUrl"));
		assertNull(Brasaria_Statics.get_cfg_value("about"));
		assertNull(Brasaria_Statics.get_cfg_value("noSuchKey"));
		// localInitData is read only after parseLocalData has run.
		Brasaria_Entry_Model.getInstance().parseLocalData();
		assertEquals("1013", Brasaria_Entry_Model.getInstance().localInitData.channelId);
	}

	@Test
	public void everyEndOfLoginOrPayClearsIsExecute() throws Exception {
		// Gives the pay ends an order "o1" and prop "p7" to report; the arguments are propId,
		// chargeType and the order JSON.
		Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo("p7", "1",
				new JSONObject("{\"orderId\":\"o1\",\"chargeType\":\"1\",\"currencyPrice\":\"600\",\"channelData\":{}}"));
		Runnable[] ends = {
				() -> Brasaria_Statics.PaymentFail(-4),
				() -> Brasaria_Statics.PaymentSuccess(),
				() -> Brasaria_Statics.PaymentOrderSuccess(),
				() -> Brasaria_Statics.LoginSuccess("t1", "{}"),
				() -> Brasaria_Statics.LoginFail(11, "cancel"),
				() -> Brasaria_Statics.SwitchingLoginSuccess("t2", "{}"),
				() -> Brasaria_Statics.SwitchingLoginFail() };
		for (Runnable end : ends) {
			// Set to true before each end, so each end has to clear it by itself.
			Brasaria_Statics.IsExecute = true;
			end.run();
			assertFalse(Brasaria_Statics.IsExecute);
		}
		// Worked: PaymentFail(-4) reports -4 with o1 and p7, PaymentSuccess uses 101 and
		// PaymentOrderSuccess 104, and SwitchingLoginFail reports false with an empty token, hence
		// the trailing space in "switch false ".
		assertEquals(List.of("payFail -4 o1 p7", "paid 101 o1 p7", "ordered 104 o1 p7", "login t1 {}",
				"loginFail 11", "switch true t2", "switch false "), events);
	}

	@Test
	public void chargeInfoWithoutOrderIdIsRejected() throws Exception {
		// The same JSON without orderId gives null rather than a ChargeInfo.
		assertNull(ChargeInfo.praseToChargeInfo("p7", "1", new JSONObject("{\"chargeType\":\"1\",\"currencyPrice\":\"600\",\"channelData\":{}}")));
	}

	@Test
	public void exitDialogConfirmEndsTheGame() {
		Brasaria_Entry.getInstance(activity).Brasaria_ExitGame(true);
		// The dialog is posted to the main looper, so it exists only after the idle.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_exit_confirm_btn", "id")).performClick();
		assertFalse(dialog.isShowing());
		// The confirm button closes the dialog and calls Brasaria_ExitGame exactly once.
		assertEquals(List.of("exit"), events);
	}

	@Test
	public void missingResourcesGiveZeroOrNull() {
		// An existing name gives a positive id; a missing one gives 0 for the id and null for the
		// string and the drawable.
		assertTrue(Brasaria_GetResId.GetId(activity, "brasaria_tip_loading", "string") > 0);
		assertEquals(0, Brasaria_GetResId.GetId(activity, "brasaria_libao_99999", "string"));
		assertNull(Brasaria_GetResId.GetString(activity, "brasaria_libao_99999"));
		assertNull(Brasaria_GetResId.GetDrawable(activity, "brasaria_no_such_drawable"));
	}

	@Test
	public void phoneDataIsNullUntilSavedAndAfterDelete() {
		assertNull(Brasaria_Statics.GetDataFromPhone(activity, "ImplicitLogon"));
		Brasaria_Statics.SaveDataToPhone(activity, "{\"uname\":\"u\"}".getBytes(), "ImplicitLogon");
		assertArrayEquals("{\"uname\":\"u\"}".getBytes(), Brasaria_Statics.GetDataFromPhone(activity, "ImplicitLogon"));
		// The file is removed from SD storage if it is there, otherwise from the app's own
		// storage, so the check holds wherever the save went.
		if (!Brasaria_Statics.DeleteFileFromSD("ImplicitLogon")) {
			Brasaria_Statics.DeleteFileFromPhone(activity, "ImplicitLogon");
		}
		assertNull(Brasaria_Statics.GetDataFromPhone(activity, "ImplicitLogon"));
	}

	@Test
	public void desIsUppercaseHexRoundTripAndNullOnError() {
		// Non-ASCII text, a space and & + = check that the round trip keeps every character.
		String plain = "{\"interfaceId\":\"0057\",\"name\":\"中文 & +=\"}";
		String sec = DK_CreateSecret.EncryptByDESFromStringKey(plain, "Ab3dE6g8");
		// The cipher text is only upper-case hex digits.
		assertTrue(sec.matches("[0-9A-F]+"));
		assertEquals(plain, DK_CreateSecret.DecryptByDESFromStringKey(sec, "Ab3dE6g8"));
		// A wrong key, text that is not hex and null all give null instead of throwing.
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey(sec, "Zz9yX8w7"));
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey("not hex", "Ab3dE6g8"));
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey(null, "Ab3dE6g8"));
		brasaria_android_SdkJni jni = new brasaria_android_SdkJni();
		// The JNI pair round-trips the same text through its own encrypt and decrypt.
		assertEquals(plain, jni.DecryptByDESFromKey(jni.EncryptToDESFromKey(plain, "brasaria")));
	}

	@Test
	public void httpPostsTheRawBodyAndAnswersNullOnFailure() throws Exception {
		List<String> seen = new ArrayList<>();
		// Port 0 picks a free port; the handler records method, body and the oService header, and
		// answers 200 only on /ok, 404 elsewhere.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				seen.add(ex.getRequestMethod() + " " + new String(in.readAllBytes(), "UTF-8") + " " + ex.getRequestHeaders().getFirst("oService"));
			}
			byte[] out = "reply".getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Brasaria_Go_Http http = new Brasaria_Go_Http(activity);
			HashMap<String, String> header = new HashMap<>();
			header.put("oService", "1001");
			// The body is posted as given: +, / and = arrive without URL encoding.
			assertEquals("reply", http.Get_HttpString(base + "/ok", "jsonStr=AB+/=&dk=CD", false, true, header, 0));
			// A 404 gives null; with no body the request went out as GET, as the recorded "GET
			// 1001" shows with its empty body between two spaces.
			assertNull(http.Get_HttpString(base + "/missing", null, false, false, header, 0));
			server.stop(0);
			// With the server stopped the connection fails, null comes back and nothing more is
			// recorded.
			assertNull(http.Get_HttpString(base + "/ok", "a=b", false, true, header, 0));
			assertEquals(List.of("POST jsonStr=AB+/=&dk=CD 1001", "GET  1001"), seen);
		} finally {
			// Runs even if an assertion fails, so the port is released.
			server.stop(0);
		}
	}
}
