/*
 * Drives the HSW game and the SDK beneath it in Robolectric. startGame builds UnityMainActivity,
 * attaches a ChinaNative bridge, and waits until init, the offline data and the implicit logon are
 * done. Each test then calls the bridge or Brasaria_Entry, reading what reached Unity from
 * UnityPlayer.messages and what reached BackendServer from server.data. waitFor is the only
 * synchronisation: it keeps idling the main looper until a condition holds. freshProcess and
 * processEnds reset static fields, since SDK state kept in statics would otherwise cross tests.
 */
package com.elvalia.hsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.account.Brasaria_Authority_Account;
import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.activitynotice.Brasaria_Notice_Webview;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.channels.ads.Brasaria_3rd_ad;
import brasaria.android.channels.m4c.Brasaria_4C_3rd;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_OfflineManager;
import stubs.backend.BackendData;
import stubs.backend.BackendServer;

/** Parts A and B: the HSW game started as Android starts it, driven through UnityMainActivity and ChinaNative as Unity's scripts call them, and through Brasaria_Entry as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class HswGameTest {
	/**
	 * Static so the static helpers serverLogs and roles can read its data; replaced in every
	 * freshProcess.
	 */
	static BackendServer server;
	ActivityController<UnityMainActivity> controller;
	UnityMainActivity game;
	ChinaNative unity;

	/**
	 * Writes a static field by reflection on a null receiver, private fields included; used to
	 * reset SDK statics between tests.
	 */
	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** What a new process starts with. */
	@Before
	public void freshProcess() throws Exception {
		server = BackendServer.start();
		// Cleared under the same lock that received takes for every read.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
		// Ad type 1 is the value the ad test shows to mean no report to Unity.
		ChinaNative.m_gameAdType = 1;
		setStatic(Brasaria_Base_AD.class, "isInit", false);
		setStatic(Brasaria_Base_AD.class, "canUseAD", false);
		setStatic(Brasaria_3rd_ad.class, "time_last", 0L);
		setStatic(Brasaria_4C_3rd.class, "mUserId", null);
	}

	/** The process ends: no channel stays loaded for the next test (other tests start without one). */
	@After
	public void processEnds() throws Exception {
		setStatic(Brasaria_Channels_Manage.class, "mInstance", null);
	}

	/** Android starts the game activity (as the prompt does), Unity creates its bridge; returns once init and the implicit logon are through. */
	void startGame(Intent intent) {
		controller = Robolectric.buildActivity(UnityMainActivity.class, intent).setup();
		game = controller.get();
		unity = new ChinaNative(game);
		// Three signs that start-up is through: the init reply set user_url, the offline map was
		// filled, and the implicit logon set a user id.
		waitFor(() -> Brasaria_Entry_Model.getInstance().netInitData.getUser_url() != null
				&& !Brasaria_OfflineManager.getInstance().mMap.isEmpty()
				&& Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null);
	}

	void startGame() {
		startGame(new Intent(RuntimeEnvironment.getApplication(), UnityMainActivity.class));
	}

	public static void waitFor(BooleanSupplier done) {
		// A 15-second deadline. Each round first idles the main looper so posted work runs, then
		// checks the condition, then sleeps 20 ms so background threads can post more.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// On timeout, the failure message lists everything Unity got so far.
			assertTrue("timed out; Unity got " + UnityPlayer.messages, System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** The arguments Unity's method received, in order. */
	static List<String> received(String method) {
		synchronized (UnityPlayer.messages) {
			// Messages look like "Object.Method(args)". The part before the first dot is cut, and
			// only entries starting with method plus "(" are kept, stripped to args. For example,
			// "X.Unity_purchaseFailed({..})" gives "{..}". The "(" stops a name that is a prefix
			// of another from matching it.
			return UnityPlayer.messages.stream().map(m -> m.substring(m.indexOf('.') + 1))
					.filter(m -> m.startsWith(method + "(")).map(m -> m.substring(method.length() + 1, m.length() - 1))
					.collect(Collectors.toList());
		}
	}

	/**
	 * Waits for at least n replies and returns the nth, counting from 1, so earlier replies of the
	 * same method never need clearing.
	 */
	static JSONObject await(String method, int n) throws Exception {
		waitFor(() -> received(method).size() >= n);
		return new JSONObject(received(method).get(n - 1));
	}

	/**
	 * Shortens an ad report to "GameAdType Result", for example "3 0". A reply that is not the
	 * expected JSON fails the test with its text.
	 */
	static String ad(String json) {
		try {
			JSONObject j = new JSONObject(json);
			return j.getInt("GameAdType") + " " + j.getString("Result");
		} catch (Exception e) {
			throw new AssertionError(json, e);
		}
	}

	public static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The statistics logs the server got with this id whose text holds the given words. */
	static List<JSONObject> serverLogs(String logId, String words) {
		synchronized (server.data) {
			// Filters under server.data's lock, by exact logId and by the words anywhere in the
			// log's JSON text.
			return server.data.logs.stream().filter(l -> logId.equals(l.optString("logId")) && l.toString().contains(words)).collect(Collectors.toList());
		}
	}

	@Test
	public void theManifestsApplicationReadsTheChannelIdsAndLogsTheActivities() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof HSWApplication);
		startGame();
		controller.pause().stop().destroy();
		// HSX lines start with the activity's toString; only this activity's lines are kept, with
		// that prefix cut off.
		List<String> hsx = logs("HSX").stream().filter(m -> m.startsWith(game.toString())).map(m -> m.substring(game.toString().length()))
				.collect(Collectors.toList());
		assertEquals(List.of("onActivityCreated", " -> onActivityStarted", "onActivityResumed", "onActivityPaused", " -> onActivityStopped",
				"onActivityDestroyed"), hsx);
		// miGameAppId without its 3-character prefix reaches the Xiaomi pay SDK
		assertTrue(logs("HyDJ").contains("init, appId == 2882303761517000001"));
	}

	@Test
	public void acceptingThePromptStartsTheGameWhichInitsTheSdk() throws Exception {
		Activity prompt = Robolectric.buildActivity(Brasaria_Prompt_Protocol_Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		// Counts the resume logs before the start, so the wait below looks for a new one.
		int resumes = serverLogs("114", "Brasaria_onResume").size();
		startGame(shadowOf(prompt).getNextStartedActivity());

		assertEquals("http://localhost", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
		assertTrue(logs("HSX").stream().anyMatch(l -> l.endsWith("SDK初始化成功")));
		// lifecycle calls are forwarded to the SDK, which reports them
		waitFor(() -> serverLogs("114", "Brasaria_onResume").size() > resumes);
		// the ad layer asks for the phone state; the answer goes to Unity
		assertEquals(158000, shadowOf(game).getLastRequestedPermission().requestCode);
		// The request code asked for above is answered with a denial.
		game.onRequestPermissionsResult(158000, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), received("PermissionReceivedFailed"));

		// a turn to portrait is turned back, and Unity gets the new size
		Configuration portrait = new Configuration(game.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		portrait.screenWidthDp = 360;
		portrait.screenHeightDp = 640;
		controller.configurationChange(portrait);
		// The activity asks for landscape again after the portrait change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(List.of("{\"screenHeightDp\":640,\"screenWidthDp\":360}"), received("Unity_onConfigurationChanged"));
	}

	@Test
	public void payFromTheGameReportsToUnity() throws Exception {
		startGame();
		// not yet signed in to Xiaomi: the pay signs in and fails -4
		game.Android_doPay("hsw_gems_330", "330 宝石", "3000", "hsw_gems_330");
		// The first Unity_purchaseFailed reply; await numbers replies across the whole test.
		JSONObject failed = await("Unity_purchaseFailed", 1);
		assertEquals(-4, failed.getInt("statusCode"));
		assertEquals("hsw_gems_330", failed.getString("customizID"));
		assertTrue(received("Unity_UserVerified").isEmpty());

		// The next Xiaomi pay answers code 0, which reaches Unity as status 101 with the SDK's own
		// order id.
		MiCommplatform.setNextPayCode(0);
		game.Android_doPay("hsw_gems_330", "330 宝石", "3000", "hsw_gems_330");
		JSONObject paid = await("Unity_purchaseSucceeded", 1);
		assertEquals(101, paid.getInt("statusCode"));
		assertEquals(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), paid.getString("orderID"));
		assertEquals("hsw_gems_330", paid.getString("customizID"));

		// the Xiaomi stand-in's default answer: cancelled
		game.Android_doPay("hsw_gems_330", "330 宝石", "3000", "hsw_gems_330");
		assertEquals(103, await("Unity_purchaseFailed", 2).getInt("statusCode"));

		// This pay succeeds without the Xiaomi answer; its order id starts with the item id passed
		// last.
		game.Android_doPay_Check("x", "x", "600", "hsw_gems_60");
		JSONObject check = await("Unity_purchaseSucceeded", 2);
		assertEquals(101, check.getInt("statusCode"));
		assertTrue(check.getString("orderID").startsWith("hsw_gems_60"));

		// The player's order list shows the three orders, one of them paid (Xiaomi's notice to the server)
		server.data.markPaid(paid.getString("orderID"));
		unity.Android_GetOrderInfo("20200101", "20991231");
		JSONArray orders = await("Unity_GetOrderInfo", 1).getJSONArray("orders");
		List<String> status = new ArrayList<>();
		for (int i = 0; i < orders.length(); i++) {
			status.add(orders.getJSONObject(i).getString("orderId") + " " + orders.getJSONObject(i).getString("status"));
		}
		assertEquals(3, status.size());
		// Only the order marked paid on the server shows status "1".
		assertTrue(status.contains(paid.getString("orderID") + " 1"));
		// an answer with empty data still reaches Unity, as a failure
		server.onPath("/billingBusiness/order.do", call -> "{\"errorCode\":\"0\",\"data\":{}}");
		try {
			unity.Android_GetOrderInfo("20200101", "20991231");
			waitFor(() -> received("Unity_GetOrderInfo").size() == 2);
			// The second Unity_GetOrderInfo reply is the literal "False".
			assertEquals("False", received("Unity_GetOrderInfo").get(1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void loginAndIdCardRepliesReachUnity() throws Exception {
		startGame();
		unity.Android_SpreadsInquire("login", "");
		JSONObject login = await("Unity_UserVerified", 1);
		assertEquals("login", login.getString("typeKeyHSW"));
		assertEquals("10000001", login.getString("UID"));
		assertTrue(login.getBoolean("serverBack"));
		// signed in already: a toast, no second reply
		unity.Android_SpreadsInquire("login", "");
		// An empty type gets no reply either.
		unity.Android_SpreadsInquire("", "");
		// No waiting here: the main looper is run once, and any second reply posted there would
		// show up in the count below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received("Unity_UserVerified").size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号已登录"));

		unity.Android_SpreadsInquire("GetIdCardInfo", "");
		JSONObject id = await("Unity_UserVerified", 2);
		assertEquals("GetIdCardInfo", id.getString("typeKeyHSW"));
		assertEquals("1", id.getString("status"));
		assertEquals("1", id.getString("adult"));
		// GetIdCardInfo answers with status, adult and age fields.
		assertEquals("100", id.getString("age"));
	}

	@Test
	public void anOrderLeftUnfinishedIsReissuedOncePaid() throws Exception {
		startGame();
		unity.Android_SpreadsInquire("login", "");
		await("Unity_UserVerified", 1);
		// The next Xiaomi pay answers -18006. The order stays unfinished, and a file starting
		// "0-brasaria-" appears in the files dir.
		MiCommplatform.setNextPayCode(-18006);
		game.Android_doPay("hsw_gems_330", "330 宝石", "3000", "hsw_gems_330");
		waitFor(() -> game.getFilesDir().list((d, n) -> n.startsWith("0-brasaria-")).length == 1);
		String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		// The server now holds the order as paid, so the reissue query below finds it.
		server.data.markPaid(orderId);

		unity.Android_SpreadsInquire("ReissueOrder", "");
		JSONObject order = await("Unity_SpreadsInquire", 1);
		assertEquals(orderId, order.getString("orderId"));
		assertEquals("hsw_gems_330", order.getString("propId"));
		// The reissue reaches Unity through Unity_SpreadsInquire with the order and prop id, never
		// as a new purchase.
		assertTrue(received("Unity_purchaseSucceeded").isEmpty());
	}

	@Test
	public void serverQueriesAnswerUnity() throws Exception {
		startGame();
		unity.Android_ShowNotice();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Notice_Webview);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissed so later checks of the latest dialog do not see the notice.
		ShadowDialog.getLatestDialog().dismiss();

		unity.Android_getCustomGameMethod();
		assertEquals("1", await("Unity_CustomGameMethod", 1).getString("showMoreGame"));
		// no parameters for this game: the caller still hears that the request ended
		server.data.customParams.clear();
		List<Boolean> custom = new ArrayList<>();
		// Called through Brasaria_Entry to read the success flag itself.
		Brasaria_Entry.getInstance(game).Brasaria_CustomGameMethod((ok, j) -> custom.add(ok));
		waitFor(() -> !custom.isEmpty());
		assertEquals(List.of(false), custom);

		unity.Android_CheckIllegalWords("开外挂");
		JSONObject words = await("Unity_CheckIllegalWords", 1);
		assertEquals(0, words.getInt("status"));
		assertEquals("开外挂", words.getString("words"));
		// The reply echoes the words and flags them; "你好" below is not flagged.
		assertTrue(words.getBoolean("isIllegalWord"));
		unity.Android_CheckIllegalWords("你好");
		assertFalse(await("Unity_CheckIllegalWords", 2).getBoolean("isIllegalWord"));

		unity.Andrdoid_GiftExchange("WELCOME2024", "");
		waitFor(() -> received("Unity_GiftExchangeSucceeded").size() == 1);
		// A known code reports the package it unlocks.
		assertEquals("pkg_welcome", received("Unity_GiftExchangeSucceeded").get(0));
		unity.Andrdoid_GiftExchange("", "");
		unity.Andrdoid_GiftExchange("NOSUCHCODE", "");
		waitFor(() -> received("Unity_GiftExchangeFailed").size() == 2);
		// The empty code and the unknown code fail as "111" and "21181"; the latest toast comes
		// from the unknown code.
		assertEquals(List.of("111", "21181"), received("Unity_GiftExchangeFailed"));
		assertEquals("礼包码不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsReportToUnityUnlessTheGameSaysNot() throws Exception {
		startGame();
		MMAdFullScreenInterstitial.setNextAd(new MMFullScreenInterstitialAd());
		unity.Android_showAD_Insert(3);
		// An insert ad reports twice, "3 0" then "3 3"; a video of type 2 reports "2 0" then "2
		// 2".
		waitFor(() -> received("Unity_ShowVideoAD").size() == 2);
		MMAdRewardVideo.setNextAd(new MMRewardVideoAd());
		unity.Android_showAD_Video(2);
		waitFor(() -> received("Unity_ShowVideoAD").size() == 4);
		assertEquals(List.of("3 0", "3 3", "2 0", "2 2"), received("Unity_ShowVideoAD").stream()
				.map(HswGameTest::ad).collect(Collectors.toList()));
		// type 1: the game wants no report
		MMAdRewardVideo.setNextAd(new MMRewardVideoAd());
		unity.Android_showAD_Video(1);
		// Nothing to wait for: the main looper is idled once, and the count must stay at 4.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, received("Unity_ShowVideoAD").size());
	}

	@Test
	public void gameLogsReachTheServer() throws Exception {
		startGame();
		unity.Android_SendLog("ev_stage", 1002, "stage1", "{\"stage\":\"3\"}");
		// An empty name with no JSON sends nothing, as checked at the end.
		unity.Android_SendLog("ev_none", 5, "", null);
		unity.Android_SendLogToBrasaRia(7, "act7", "{\"lv\":\"3\",\"hp\":\"\"}");
		// SendLog keeps its id 1002 as the server logId; SendLogToBrasaRia arrives as logId 1003.
		waitFor(() -> serverLogs("1002", "ev_stage").size() == 1 && serverLogs("1003", "act7").size() == 1);
		JSONObject stage = serverLogs("1002", "ev_stage").get(0);
		assertEquals("role-stage", stage.getString("logKey"));
		// The event name goes in as actName, and the JSON fields are merged into value.
		assertEquals("stage1", stage.getJSONObject("value").getString("actName"));
		assertEquals("3", stage.getJSONObject("value").getString("stage"));
		JSONObject act = serverLogs("1003", "act7").get(0);
		assertEquals("role-act", act.getString("logKey"));
		assertEquals("7", act.getJSONObject("value").getString("actId"));
		assertEquals("3", act.getJSONObject("value").getString("lv"));
		// The empty "hp" field is left out of value.
		assertFalse(act.getJSONObject("value").has("hp"));
		synchronized (server.data) {
			assertFalse(server.data.logs.toString().contains("ev_none"));
		}
	}

	@Test
	public void quitGoesThroughXiaomisExit() {
		startGame();
		unity.Andorid_QuitGame();
		waitFor(() -> game.isFinishing());
	}

	@Test
	public void channelInfoInterfacesMusicAndUserCentre() throws Exception {
		startGame();
		assertEquals("1013", unity.Android_getChannelID());
		assertEquals("1001000131012300000", unity.Android_getServiceIDString());
		assertEquals("xiaomi", unity.Android_getChannelName());
		// The interfaces come back as JSON; the user centre is "Disabled" here.
		assertEquals("Disabled", new JSONObject(unity.brasariaEnableInterfaces()).getString("UserCenter"));
		assertFalse(unity.ShowMoreGame());
		assertTrue(unity.brasariaEnableMusic());
		unity.viewMoreGame();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// viewMoreGame shows an AlertDialog whose message is the signed-in user name.
		assertEquals(Brasaria_Entry_Model.getInstance().userInfo.getUserName(),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void storeAppsNotchSimAndPictures() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before ChinaNative is built; the test then expects the static mobileType to be 2.
		shadowOf(act.getSystemService(TelephonyManager.class)).setSimOperator("46001");
		ShadowBuild.setBrand("OPPO");
		ChinaNative unity = new ChinaNative(act);
		assertEquals(2, ChinaNative.mobileType);

		// With an empty store package, the uri is the prefix plus the app package, started as a
		// new task.
		assertTrue(unity.Android_OpenMarket("com.other.game", "", "market://details?id="));
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals("market://details?id=com.other.game", market.getDataString());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertFalse(unity.Android_IsAppInstalled("com.other.game"));
		unity.Android_OpenApp("com.other.game");
		// The app is not installed yet, so nothing is started.
		assertNull(shadowOf(act).getNextStartedActivity());
		PackageManager pm = act.getPackageManager();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		shadowOf(pm).installPackage(other);
		ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
		// The app needs a launcher activity before OpenApp can start it.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
		assertTrue(unity.Android_IsAppInstalled("com.other.game"));
		unity.Android_OpenApp("com.other.game");
		assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());
		// no such store on the phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(unity.Android_OpenMarket("com.other.game", "com.xiaomi.market", "market://details?id="));

		shadowOf(pm).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		assertTrue(unity.Android_hasNotchInScreen());
		// The OPPO feature flag turns the notch on, reported as 80 high and 0 wide.
		assertEquals(80, unity.Android_getNotchPixelSize_height());
		assertEquals(0, unity.Android_getNotchPixelSize_width());

		String pic = unity.Android_GetPicFileName("shot");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/shot.jpg", pic);
		unity.Android_ShowInDCIM(pic);
		// An empty path sends no scan broadcast, so only one is recorded.
		unity.Android_ShowInDCIM("");
		List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, scans.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
		assertEquals("file://" + pic, scans.get(0).getDataString());
	}

	@Test
	public void messageBoxesDeviceInfoAndCheatReplies() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ChinaNative unity = new ChinaNative(act);
		unity.ShowMessageBox("title", "text", 7);
		assertEquals("title", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		unity.Android_ShowMessageBoxWithButtons("t", "m", "ok", "no", 8);
		click(AlertDialog.BUTTON_NEGATIVE);
		unity.Android_ShowMessageBoxWithButtons("t", "m", "ok", "no", 8);
		click(AlertDialog.BUTTON_POSITIVE);
		unity.Android_ShowMessageBoxWithButtons_MI("t", "m", "ok", "no", 9);
		click(AlertDialog.BUTTON_POSITIVE);
		unity.ShowMessageBox("t", "m", -1);
		click(AlertDialog.BUTTON_POSITIVE);
		// Only box 7 reports through MessageBoxClick; box -1 reports nothing.
		assertEquals(List.of("7:OK"), received("MessageBoxClick"));
		// The button boxes report through Unity_MessageBoxClick as "id:OK" or "id:CANCEL". The _MI
		// box answered its positive button with CANCEL.
		assertEquals(List.of("8:CANCEL", "8:OK", "9:CANCEL"), received("Unity_MessageBoxClick"));

		assertTrue(unity.getDeviceInfo().startsWith("CNA__"));
		// The -1 limit keeps empty fields, so each value stays at its position.
		String[] details = unity.getDeviceInfoDetails().split("@", -1);
		assertEquals(6, details.length);
		assertEquals(Build.BRAND, details[0]);
		assertEquals(Build.VERSION.RELEASE, details[4]);
		assertTrue(details[5].matches("\\d+\\*\\d+"));
		assertEquals("com.elvalia.hsw", unity.Android_GetPackageName());
		// The mutable package info lets the version name change without installing again.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo("com.elvalia.hsw").versionName = "2.3";
		assertEquals("2.3", unity.getVersion());

		unity.Android_SpreadsInquire_Cheat("ReissueOrder", "", "");
		unity.Android_SpreadsInquire_Cheat("GetIdCardInfo", "17", "");
		unity.Android_SpreadsInquire_Cheat("GetIdCardInfo", "00", "");
		unity.Android_SpreadsInquire_Cheat("login", "", "");
		unity.Android_showAD_Video_Cheat(4);
		assertEquals("002", new JSONObject(received("Unity_SpreadsInquire").get(0)).getString("propId"));
		List<String> verified = new ArrayList<>();
		for (String m : received("Unity_UserVerified")) {
			JSONObject j = new JSONObject(m);
			verified.add(j.optString("typeKeyHSW") + " " + j.optString("status") + " " + j.optString("adult") + " " + j.optString("age") + " " + j.optString("UID"));
		}
		// optString turns absent fields into "", so the login reply shows only its UID,
		// "OPPOUIDCHEAT".
		assertEquals(List.of("GetIdCardInfo 1 0 17 ", "GetIdCardInfo 0 0 00 ", "login    OPPOUIDCHEAT"), verified);
		assertEquals(List.of("4 0", "4 2"), received("Unity_ShowVideoAD").stream().map(HswGameTest::ad).collect(Collectors.toList()));

		ChinaNative.Quit();
		assertTrue(act.isFinishing());
	}

	static void click(int button) {
		// Idled first so the dialog is shown and its buttons exist, then again so the work posted
		// by the click runs.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void platformLoginWithTheGamesAccountThenLogoutSignsInToXiaomi() throws Exception {
		startGame();
		BackendData.Account old = new BackendData.Account();
		// A fresh id from nanoTime keeps this account apart from any already in server.data.
		old.userId = "66" + System.nanoTime() % 1000000;
		old.userName = "old" + old.userId;
		old.password = "pw1";
		synchronized (server.data) {
			server.data.accounts.add(old);
		}
		Brasaria_Entry entry = Brasaria_Entry.getInstance(game);
		entry.Brasaria_Login_SupportPreApi(old.userName, "pw1");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Authority_Account);
		// Lets 50 ms of delayed main-looper work run so the dialog's fields are filled before they
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Dialog account = ShadowDialog.getLatestDialog();
		assertEquals(old.userName, ((EditText) account.findViewById(R.id.brasaria_login_username)).getText().toString());
		account.findViewById(R.id.brasaria_login_btn).performClick();
		// Signing in with the button makes the game's account the current user.
		waitFor(() -> old.userId.equals(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
		assertFalse(account.isShowing());

		// the game's answer to a logout: sign in to Xiaomi again
		entry.Brasaria_Logout();
		assertEquals("10000001", await("Unity_UserVerified", 1).getString("UID"));
		// The logout cleared the token, and the new Xiaomi sign-in replied with UID 10000001.
		assertNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}

	@Test
	public void roleInfoReachesTheLogsAndBindsTheGame() throws Exception {
		// An activity that is built but not set up is enough to call SetRoleInfo before the game
		// starts.
		Brasaria_Entry entry = Brasaria_Entry.getInstance(Robolectric.buildActivity(Activity.class).get());
		try {
			// before the start: the implicit logon binds this role
			entry.SetRoleInfo("r77", "hero", "12", "3", "s2", "zone two");
			startGame();
			BackendData.Account me;
			synchronized (server.data) {
				me = server.data.accountByName(Brasaria_Entry_Model.getInstance().userInfo.getUserName());
			}
			// The implicit logon bound the role set before the start to the account on the server.
			waitFor(() -> roles(me).contains("s2 r77 hero"));
			entry.Brasaria_SetGameInfo(1, "zone three", "s3", "mage", "r88", "5", "1");
			entry.Brasaria_SetGameInfo(2, "zone three", "s3", "mage", "r88", "5", "1");
			// Types 1 and 2 both send logs: id 6 as role-register, and id 7 carrying the role
			// level.
			waitFor(() -> roles(me).contains("s3 r88 mage") && serverLogs("7", "r88").size() == 1);
			assertEquals("role-register", serverLogs("6", "r88").get(0).getString("logKey"));
			assertEquals("5", serverLogs("7", "r88").get(0).getJSONObject("value").getString("roleLevel"));
		} finally {
			// Puts back the role the other tests start with.
			entry.SetRoleInfo(null, null, "1", "1", "1", "zone one");
		}
	}

	static List<String> roles(BackendData.Account a) {
		synchronized (server.data) {
			// Lists the bound roles as "serverId roleId roleName", read under server.data's lock.
			return a.roles.stream().map(r -> r.optString("serverId") + " " + r.optString("roleId") + " " + r.optString("roleName")).collect(Collectors.toList());
		}
	}

	@Test
	public void onlinePayNeedsItemAndARoleSignedIn() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_Entry entry = Brasaria_Entry.getInstance(act);
		// A proxy listener that answers null to every call; this test only needs init to finish.
		entry.Brasaria_Init("1", "1.0", "1", (Brasaria_CallBackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Brasaria_CallBackListener.class}, (p, m, a) -> null));
		waitFor(() -> Brasaria_Entry_Model.getInstance().netInitData.getUser_url() != null);
		List<String> results = new ArrayList<>();
		Brasaria_PaymentCallBack cb = new Brasaria_PaymentCallBack() {
			public void Brasaria_PaymentSuccess(int code, String order, String propId) { results.add("paid"); }
			public void Brasaria_PaymentFail(int code, String order, String propId) { results.add(code + " " + propId); }
			public void Brasaria_OrderSuccess(int code, String order, String propId) { results.add("ordered"); }
		};
		entry.Brasaria_Pay("", "100", "1", "item", "1", "desc", null, "ext", cb, "1", "0");
		entry.Brasaria_Pay("02", "100", "1", "item", "1", "desc", null, "ext", cb, "1", "0");
		entry.Brasaria_SetGameInfo(1, "zone", "1", "role", "r1", "1", "0");
		entry.Brasaria_Pay("02", "100", "1", "item", "1", "desc", null, "ext", cb, "1", "0");
		shadowOf(Looper.getMainLooper()).idle();
		// All three attempts fail with 100 and their prop id, and each cause leaves its own toast,
		// checked below.
		assertEquals(List.of("100 ", "100 02", "100 02"), results);
		assertTrue(ShadowToast.showedToast(act.getString(R.string.brasaria_tip_pbiderror)));
		assertTrue(ShadowToast.showedToast(act.getString(R.string.brasaria_tip_setgameinfoerror)));
		assertTrue(ShadowToast.showedToast(act.getString(R.string.brasaria_tip_gameinfologin_noset)));
	}

	@Test
	public void specialAttributesGoWithTheLogsUntilCleaned() throws Exception {
		startGame();
		Brasaria_Entry entry = Brasaria_Entry.getInstance(game);
		HashMap<String, String> attr = new HashMap<>();
		attr.put("guild", "g7");
		entry.Brasaria_SetSpecAttr(attr);
		// The attribute set above travels with this log; after CleanSpecAttr, the next log carries
		// an empty specAttr.
		entry.Brasaria_SendGameInfoLog("2001", "role-interact", new HashMap<>(Map.of("mark", "b7a")));
		entry.Brasaria_CleanSpecAttr();
		entry.Brasaria_SendGameInfoLog("2001", "role-interact", new HashMap<>(Map.of("mark", "b7b")));
		waitFor(() -> serverLogs("2001", "b7a").size() == 1 && serverLogs("2001", "b7b").size() == 1);
		assertEquals("g7", serverLogs("2001", "b7a").get(0).getJSONObject("specAttr").getString("guild"));
		assertEquals(0, serverLogs("2001", "b7b").get(0).getJSONObject("specAttr").length());
	}
}
