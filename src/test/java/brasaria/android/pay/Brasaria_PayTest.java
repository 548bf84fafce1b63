/*
 * Runs the SDK's pay flows against a backend server started for each test, through the Xiaomi
 * channel's classes. Brasaria_Init fetches the net init data, and for game type "2" also the
 * offline fee table. Console pay looks up the price, opens a route chooser when two routes match,
 * gets an order from the server and calls the platform pay; an unfinished order is kept as a
 * "0-brasaria-" file until it is reissued. Online pay, game type "1", opens a cashier web dialog.
 * The SDK's singletons outlive each test, so setUp resets what carries over, and background work
 * is awaited by polling the main looper.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.m4c.Brasaria_4C_3rd;
import brasaria.android.channels.m4c.Brasaria_4C_ChoosePay;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import stubs.backend.BackendData;
import stubs.backend.BackendServer;

/** Net init, the console pay through the Xiaomi channel (offline fee table, routes, order files), online pay, update and statistics. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_PayTest {
	private Activity activity;
	private BackendServer server;
	private final List<String> events = new ArrayList<>();

	private final Brasaria_CallBackListener listener = new Brasaria_CallBackListener() {
		public void Brasaria_InitSuccess() { events.add("init"); }
		public void Brasaria_InitFail(int code) { events.add("initFail " + code); }
		public void Brasaria_LoginSuccess(String token, String user) { events.add("login"); }
		public void Brasaria_LoginFail(int code) { events.add("loginFail " + code); }
		public void Brasaria_LogoutSuccess() { }
		public void Brasaria_LogoutFail(int code) { }
		public void Brasaria_SwitchingAccount(boolean ok, String token, String user) { }
		public void Brasaria_ExitGame() { events.add("exit"); }
	};

	private final Brasaria_PaymentCallBack payResult = new Brasaria_PaymentCallBack() {
		public void Brasaria_PaymentSuccess(int code, String orderId, String propId) { events.add("paid " + code + " " + orderId + " " + propId); }
		// Leaves the order id out, so a failure reads the same whatever order the server gave,
		// e.g. "payFail 102 02".
		public void Brasaria_PaymentFail(int code, String orderId, String propId) { events.add("payFail " + code + " " + propId); }
		public void Brasaria_OrderSuccess(int code, String orderId, String propId) { events.add("ordered " + code + " " + orderId + " " + propId); }
	};

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the game's own switch: no implicit account logon in these tests
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("useImplicitLogon", "NO");
		// the Xiaomi account is kept for the whole process: each test starts logged out
		java.lang.reflect.Field uid = Brasaria_4C_3rd.class.getDeclaredField("mUserId");
		uid.setAccessible(true);
		uid.set(null, null);
		// Channel spread results are recorded as the code and the comma-joined args, e.g. "10002
		// 10000001" after a login.
		Brasaria_Entry.getInstance(activity).Brasaria_SetSpreadsCallBack((code, args) -> events.add(code + " " + String.join(",", args)));
	}

	private void init(String gameType) {
		Brasaria_Entry.getInstance(activity).Brasaria_Init(gameType, "1.0", "1", listener);
		// Done when the user URL is set and no update is pending; for game type "2" the fee table
		// must also be loaded, while type "1" does not wait for it.
		waitFor(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())
				&& !Brasaria_Statics.Brasaria_IsUpdate && (!"2".equals(gameType) || Brasaria_OfflineManager.getInstance().mMap.size() > 0));
	}

	/**
	 * Polls for up to 15 seconds, running the main looper before each check and sleeping 20 ms
	 * between tries; the timeout message lists the events so far.
	 */
	private void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out; events: " + events);
	}

	private void waitForEvent(String prefix) {
		waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
	}

	private String event(String prefix) {
		// Gives the first match only, or null; a later event with the same prefix is not seen.
		return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null);
	}

	private void xiaomiLogin() {
		Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("login");
		// The trailing space makes the prefix match code 10002 only, not a longer code that begins
		// with it.
		waitForEvent("10002 ");
	}

	private void payConsole(String propId, String price) {
		// events is cleared first, so only this pay's callbacks are seen.
		events.clear();
		Brasaria_Entry.getInstance(activity).Brasaria_Pay_Console(propId, price, "1", "desc", "1", "desc", "ext", payResult);
	}

	private void payOnline(String propId, String price) {
		events.clear();
		Brasaria_Entry.getInstance(activity).Brasaria_Pay(propId, price, "1", "item", "1", "desc", null, "ext", payResult, "1", "0");
	}

	private File[] orderFiles() {
		// Unfinished orders are kept as files named "0-brasaria-" plus the order id.
		return activity.getFilesDir().listFiles((dir, name) -> name.startsWith("0-brasaria-"));
	}

	@Test
	public void initFillsNetInitDataFromTheServer() {
		init("2");
		assertEquals("http://localhost", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
		assertEquals("http://localhost", Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url());
		assertEquals("http://localhost", Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());
		assertFalse(Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame());
		assertTrue(Brasaria_Entry.getInstance(activity).Brasaria_ShowAdvertisement());
		assertEquals("0", Brasaria_Statics.Brasaria_Authority_BindingMode);
		assertTrue(events.contains("init"));
	}

	@Test
	public void initFailsWhenTheServerDoesNotAnswerAndLoginFails() {
		server.stop();
		// An empty map lets the later wait show that the table was loaded again while offline.
		Brasaria_OfflineManager.getInstance().mMap = new HashMap<>();
		try {
			Brasaria_Entry.getInstance(activity).Brasaria_Init("2", "1.0", "1", listener);
			Brasaria_Entry.getInstance(activity).Brasaria_Login();
			waitForEvent("loginFail");
			// With no net init data the login fails with code 0, and IsExecute is left clear.
			assertEquals("loginFail 0", event("loginFail"));
			assertNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
			assertFalse(Brasaria_Statics.IsExecute);
			// offline: the fee table is still read
			waitFor(() -> Brasaria_OfflineManager.getInstance().mMap.size() > 0);
		} finally {
			// The field holds a running server again whatever the test's outcome.
			server = BackendServer.start();
		}
	}

	@Test
	public void twoRoutesOpenTheChooserAndClosingItFailsThePay() {
		init("2");
		// a host app with no meta-data keeps the layout's label for the other route
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		// Price 100 for "02" matches two routes, so the chooser opens instead of a pay.
		payConsole("02", "100");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_4C_ChoosePay);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(Brasaria_GetResId.GetString(activity, "brasaria_pay_other"),
				((TextView) chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_other_btn_text", "id"))).getText().toString());
		assertTrue(chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_title_img", "id")).getBackground() != null); // the app's icon
		// The SMS row is hidden while the other and weixin rows are shown.
		assertEquals(View.GONE, chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_sms", "id")).getVisibility());
		assertEquals(View.VISIBLE, chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_other", "id")).getVisibility());
		assertEquals(View.VISIBLE, chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_weixin", "id")).getVisibility());
		// Closing the chooser fails the pay with 102 and clears IsExecute.
		chooser.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_title_close", "id")).performClick();
		assertEquals("payFail 102 02", event("payFail"));
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void weChatRouteFromTheChooserPaysThroughHyDJ() {
		init("2");
		payConsole("02", "100");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_4C_ChoosePay);
		// The next HyDJ pay is queued to succeed before the weixin button is pressed.
		com.xiaomi.hy.dj.HyDJ.setNextPaySucceeds();
		ShadowDialog.getLatestDialog().findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_weixin_btn", "id")).performClick();
		waitForEvent("paid");
		// The order id is whatever the server gave, so it is matched as any non-space text.
		assertTrue(event("paid").matches("paid 101 \\S+ 02"));
		assertEquals("pay_xiaomi_wx", Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().optString("payType"));
		// A finished pay leaves no order file.
		assertEquals(0, orderFiles().length);
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void priceMissingFromTheFeeTableFails106() {
		init("2");
		// 999 has no entry in the fee table, so the pay fails with 106.
		payConsole("02", "999");
		waitForEvent("payFail");
		assertEquals("payFail 106 02", event("payFail"));
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void oneRoutePaysWithTheServersOrderAndDeletesTheOrderFile() {
		init("2");
		// Logs in through the channel first; the spread reports code 10002 with the user id.
		xiaomiLogin();
		assertEquals("10002 10000001", event("10002"));
		// Pay code 0 makes the platform pay succeed; this price has one route, so no chooser
		// opens.
		MiCommplatform.setNextPayCode(0);
		payConsole("hsw_gems_330", "3000");
		waitForEvent("paid");
		String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		assertEquals("paid 101 " + orderId + " hsw_gems_330", event("paid"));
		// The charge info keeps the price passed in, 3000.
		assertEquals("3000", Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
		assertEquals(0, orderFiles().length);
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void cancelledXiaomiPayFails103() {
		init("2");
		xiaomiLogin();
		payConsole("hsw_gems_330", "3000");
		waitForEvent("payFail");
		assertEquals("payFail 103 hsw_gems_330", event("payFail"));
		assertEquals(0, orderFiles().length);
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void unfinishedOrderIsKeptThenReissuedOncePaid() throws Exception {
		init("2");
		xiaomiLogin();
		// This code leaves the order unfinished: the pay is reported as ordered with 104 and the
		// order file is kept.
		MiCommplatform.setNextPayCode(-18006);
		payConsole("hsw_gems_330", "3000");
		waitForEvent("ordered");
		String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		assertEquals("ordered 104 " + orderId + " hsw_gems_330", event("ordered"));
		assertEquals("0-brasaria-" + orderId, orderFiles()[0].getName());
		assertFalse(Brasaria_Statics.IsExecute);

		// Once the server marks the order paid, "ReissueOrder" reports it under code 10000 and
		// deletes the file.
		server.data.markPaid(orderId);
		events.clear();
		Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("ReissueOrder");
		waitForEvent("10000");
		// substring(6) drops "10000 ", five digits and a space, leaving the JSON array.
		JSONArray reissued = new JSONArray(event("10000 ").substring(6));
		assertEquals(orderId, reissued.getJSONObject(0).getString("orderId"));
		assertEquals("hsw_gems_330", reissued.getJSONObject(0).getString("propId"));
		assertEquals(0, orderFiles().length);
	}

	@Test
	public void paidSavedOrderOfTheSameItemIsDeliveredInsteadOfPayingAgain() {
		init("2");
		xiaomiLogin();
		MiCommplatform.setNextPayCode(-18006);
		payConsole("hsw_gems_330", "3000");
		waitForEvent("ordered");
		String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		// The saved order of the same prop is now paid, so the second pay delivers it as paid 101
		// with an empty order id, the two spaces in the string below, and deletes its file.
		server.data.markPaid(orderId);
		payConsole("hsw_gems_330", "3000");
		waitForEvent("paid");
		assertEquals("paid 101  hsw_gems_330", event("paid"));
		assertEquals(0, orderFiles().length);
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void onlinePayOpensTheCashierOrReportsTheServerCode() throws Exception {
		init("1");
		Brasaria_Entry.getInstance(activity).Brasaria_SetGameInfo(2, "zone", "1", "role", "r1", "1", "0");
		payOnline("02", "100");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_GW_ShowDialog);
		// Online pay gives charge type "2", and the cashier URL carries the order id.
		assertEquals("2", Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType());
		assertTrue(Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().getString("driver_url").contains(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId()));
		ShadowDialog.getLatestDialog().dismiss();

		// Cleared by hand before the second pay, since the first was only dismissed and not ended.
		Brasaria_Statics.IsExecute = false;
		// At 150 the server answers with its own code, 21002, which comes back as the failure
		// code.
		payOnline("02", "150");
		waitForEvent("payFail");
		assertEquals("payFail 21002 02", event("payFail"));
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void cashiersDoneLinkReportsThePaidOrder101AndAnUnpaidOne104() throws Exception {
		init("1");
		Brasaria_Entry.getInstance(activity).Brasaria_SetGameInfo(2, "zone", "1", "role", "r1", "1", "0");
		// The same steps run once with the order paid on the server and once unpaid.
		for (boolean paid : new boolean[] {true, false}) {
			payOnline("02", "100");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_GW_ShowDialog && ShadowDialog.getLatestDialog().isShowing());
			String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
			if (paid) {
				server.data.markPaid(orderId);
			}
			// the web view's part: the cashier page, its "支付完成" link pressed, the server's redirect followed
			ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
			// The web view sits in the dialog's content view, inside the first child of its first
			// child.
			WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			URL cashier = new URL(shadowOf(web).getLastLoadedUrl());
			// The cashier page is fetched over HTTP here, as the web view would load it.
			String page = new String(cashier.openStream().readAllBytes(), "UTF-8");
			Matcher link = Pattern.compile("<a href=\"([^\"]+)\">支付完成</a>").matcher(page);
			assertTrue(link.find());
			WebViewClient client = shadowOf(web).getWebViewClient();
			// The href is HTML-escaped, so &amp; is turned back into & and the link is resolved
			// against the cashier URL before the client is asked to load it.
			client.shouldOverrideUrlLoading(web, new URL(cashier, link.group(1).replace("&amp;", "&")).toString());
			// The connection follows the server's redirect: getResponseCode sends the request, and
			// getURL then gives the final address, which goes to onPageFinished as the page that
			// loaded.
			HttpURLConnection answer = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
			answer.getResponseCode();
			client.onPageFinished(web, answer.getURL().toString());
			// A paid order is reported as 101, an unpaid one as 104, and either way the dialog
			// closes.
			assertEquals(paid ? "paid 101 " + orderId + " 02" : "ordered 104 " + orderId + " 02", event(paid ? "paid" : "ordered"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void offSaleItemShowsTheServerTextAndConfirmFailsMinus4() {
		init("1");
		Brasaria_Entry.getInstance(activity).Brasaria_SetGameInfo(2, "zone", "1", "role", "r1", "1", "0");
		payOnline("starter", "100");
		// The server treats "starter" as off sale, and a Brasaria_Tip with its text opens.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof brasaria.android.view.Brasaria_Tip);
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(Brasaria_GetResId.GetId(activity, "brasaria_tip_confirm_btn", "id")).performClick();
		// Confirm fails the pay with -4 and an empty prop id, hence the trailing space.
		assertEquals("payFail -4 ", event("payFail"));
		assertFalse(Brasaria_Statics.IsExecute);
	}

	@Test
	public void forcedUpdateEndsTheGameAndOptionalUpdateReplaysTheParkedLogin() {
		// A minimum version of 9.0 is above the game's 1.0, so init shows a forced update dialog.
		synchronized (server.data) { server.data.minGameVersion = "9.0"; }
		try {
			Brasaria_Entry.getInstance(activity).Brasaria_Init("2", "1.0", "1", listener);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			assertTrue(Brasaria_Statics.Brasaria_IsUpdate);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// After its negative button, the idle runs the exit callback.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(events.contains("exit"));
		} finally {
			// Restored so the optional-update half below starts from a normal minimum version.
			synchronized (server.data) { server.data.minGameVersion = "0"; }
		}
		// A newer latest version only offers an update.
		synchronized (server.data) { server.data.latestGameVersion = "9.0"; }
		try {
			Brasaria_Entry.getInstance(activity).Brasaria_Init("2", "1.0", "1", listener);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			Dialog update = ShadowDialog.getLatestDialog();
			// A login during the update dialog is parked: Brasaria_IsUpdate_Login is set and
			// IsExecute stays clear.
			Brasaria_Entry.getInstance(activity).Brasaria_Login();
			assertTrue(Brasaria_Statics.Brasaria_IsUpdate_Login);
			assertFalse(Brasaria_Statics.IsExecute);
			((AlertDialog) update).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Dismissing the offer clears both update flags and runs the parked login, which sets
			// IsExecute and shows a new dialog.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(Brasaria_Statics.Brasaria_IsUpdate);
			assertFalse(Brasaria_Statics.Brasaria_IsUpdate_Login);
			// the parked login runs now: the platform login is in progress
			assertTrue(Brasaria_Statics.IsExecute);
			assertTrue(ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			synchronized (server.data) { server.data.latestGameVersion = "0"; }
		}
	}

	@Test
	public void statisticsLogsReachTheServerAndUnsentOnesAreResent() throws Exception {
		init("2");
		HashMap<String, Object> value = new HashMap<>();
		value.put("roleLevel", "3");
		Brasaria_Entry.getInstance(activity).Brasaria_SendGameInfoLog("1001", "role-task", value);
		// The first log reaches the server once.
		waitFor(() -> loggedCount("1001") == 1);

		server.stop();
		// With the server down the log is not delivered and is saved to brasaria_statistics_logs
		// in the app's files.
		Brasaria_Entry.getInstance(activity).Brasaria_SendGameInfoLog("1002", "role-stage", value);
		File unsent = new File(activity.getFilesDir(), "brasaria_statistics_logs");
		waitFor(() -> { // the failed log is saved before the server comes back
			try { return new String(java.nio.file.Files.readAllBytes(unsent.toPath())).contains("role-stage"); } catch (java.io.IOException e) { return false; }
		});
		server = BackendServer.start();
		// A new init with the server back resends the saved log exactly once, with its value
		// intact.
		init("2");
		waitFor(() -> loggedCount("1002") == 1);
		synchronized (server.data) {
			for (JSONObject log : server.data.logs) {
				if (log.optString("logId").equals("1002")) assertEquals("3", log.getJSONObject("value").getString("roleLevel"));
			}
		}
	}

	private int loggedCount(String logId) {
		synchronized (server.data) {
			// Counts the logs with the given id, holding the data's lock as every access here
			// does.
			return (int) server.data.logs.stream().filter(l -> l.optString("logId").equals(logId)).count();
		}
	}

	@Test
	public void paidOrdersOfTheImplicitAccountAreReissuedAfterItsLogon() throws Exception {
		// The backend gets an account and a paid order of it before init.
		BackendData.Account account = new BackendData.Account();
		account.userId = "90000001";
		account.userName = "implicit_ssid";
		account.password = "pw123456";
		BackendData.Order order = new BackendData.Order();
		order.orderId = "BR-SSID-1";
		order.userId = account.userId;
		order.propId = "hsw_gems_60";
		order.paid = true;
		synchronized (server.data) {
			server.data.accounts.add(account);
			server.data.orders.add(order);
		}
		// Removing the meta-data key turns the implicit logon back on.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("useImplicitLogon");
		// The saved credentials are read at init for the implicit logon.
		Brasaria_Statics.SaveDataToPhone(activity, "{\"uname\":\"implicit_ssid\",\"upwd\":\"pw123456\"}".getBytes(), "ImplicitLogon");
		init("2");
		waitForEvent("10000");
		// After the implicit logon the paid order is reissued as a one-element array of orderId
		// and propId, and the login callback fires.
		assertEquals("10000 [{\"orderId\":\"BR-SSID-1\",\"propId\":\"hsw_gems_60\"}]", event("10000"));
		assertTrue(events.contains("login"));
	}

	@Test
	public void idCardNeedsRegionBirthDateAndCheckDigit() {
		// An 18-character number passes with its last character X or x.
		assertTrue(Brasaria_IDCardUtil.isIDCard("11010519491231002X"));
		assertTrue(Brasaria_IDCardUtil.isIDCard("11010519491231002x"));
		assertFalse(Brasaria_IDCardUtil.isIDCard("11010519491231002"));   // 17 digits
		assertFalse(Brasaria_IDCardUtil.isIDCard("99010519491231002X"));  // no such region
		assertFalse(Brasaria_IDCardUtil.isIDCard("110105194902300020"));  // 30 February
		assertFalse(Brasaria_IDCardUtil.isIDCard("110105194912310021"));  // wrong check digit
	}
}
