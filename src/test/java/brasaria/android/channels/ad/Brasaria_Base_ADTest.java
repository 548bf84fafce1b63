/*
 * Drives Brasaria_Base_AD two ways and checks the callbacks its listener gets, in order. Before
 * initAD has run, showAD falls back to an AlertDialog whose buttons report the click and the
 * close. After initAD, the ads queued on the MM ad classes are loaded and shown, and a video keeps
 * a loading dialog up until it shows or fails. The ad layer keeps its state in static fields, so
 * each test resets them by reflection first.
 */
package brasaria.android.channels.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.channels.ads.Brasaria_3rd_ad;

/** Insert and video ads through Brasaria_Base_AD, with the Xiaomi plug-in and without one (the test dialog). */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_Base_ADTest {
	private Activity act;
	/**
	 * Filled in call order by the listener below; the tests compare whole lists, so an extra,
	 * missing or reordered callback fails them.
	 */
	private final List<String> events = new ArrayList<>();
	private final Brasaria_Base_AD_CallBackListener listener = new Brasaria_Base_AD_CallBackListener() {
		public void Show() { events.add("show"); }
		public void PreparedFailed() { events.add("failed"); }
		public void Clicked() { events.add("clicked"); }
		public void Closed() { events.add("closed"); }
		public void VideoClosed() { events.add("videoClosed"); }
	};

	/**
	 * The null target works only because the field is static, and getDeclaredField searches just
	 * that class, throwing NoSuchFieldException for a name not declared there.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A fresh process: no ad layer set up yet, no insert shown in the last minute. */
	@Before
	public void freshProcess() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		setStatic(Brasaria_Base_AD.class, "isInit", false);
		setStatic(Brasaria_Base_AD.class, "canUseAD", false);
		setStatic(Brasaria_3rd_ad.class, "time_last", 0L);
	}

	private static void idle() {
		// Runs everything posted to the main looper; without it the posted callbacks would still
		// be pending when events is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutPluginTheTestDialogReports() {
		// initAD is not called here, so the listener is set straight on the static field the
		// fallback dialog reports to.
		Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener = listener;
		Brasaria_Base_AD.showAD(act, Brasaria_Base_AD.Type_Insert);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		Brasaria_Base_AD.showAD(act, Brasaria_Base_AD.Type_Video);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Worked order: the insert's positive button gave "clicked", its negative "closed", and
		// the video's negative "videoClosed".
		assertEquals(List.of("clicked", "closed", "videoClosed"), events);
	}

	@Test
	public void pluginAdsReportToTheListener() {
		Brasaria_Base_AD.initAD(act, listener);

		// The queued ad is what the next insert load returns; one idle then delivers show, click
		// and close.
		MMAdFullScreenInterstitial.setNextAd(new MMFullScreenInterstitialAd());
		Brasaria_Base_AD.showAD(act, Brasaria_Base_AD.Type_Insert);
		idle();
		assertEquals(List.of("show", "clicked", "closed"), events);

		events.clear();
		MMAdRewardVideo.setNextAd(new MMRewardVideoAd());
		Brasaria_Base_AD.showAD(act, Brasaria_Base_AD.Type_Video);
		// The loading dialog is already up right after showAD, before the looper runs the load.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idle();
		assertEquals(List.of("show", "clicked", "videoClosed"), events);
		assertFalse(loading.isShowing());

		// no fill: the listener hears it failed, and the loading dialog goes away
		events.clear();
		// Nothing is queued this time, so the load finds no ad.
		Brasaria_Base_AD.showAD(act, Brasaria_Base_AD.Type_Video);
		loading = ShadowDialog.getLatestDialog();
		idle();
		assertFalse(loading.isShowing());
		assertEquals(List.of("failed"), events);
	}
}
