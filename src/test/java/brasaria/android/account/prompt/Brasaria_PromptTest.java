/*
 * Tests the launcher prompt activity. It shows the terms in a PopupWindow and, once accepted,
 * starts the game activity (or the logo screen first) and finishes. Each launch builds a new
 * activity from a MAIN intent; acceptance carries over to later launches within a test, but
 * refusal does not. Meta-data is edited through the shadow package manager before a launch to
 * control which class gets started.
 */
package brasaria.android.account.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalia.hsw.R;
import com.elvalia.hsw.UnityMainActivity;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;

/** The first-launch privacy prompt (the app's launcher) and the logo screen. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_PromptTest {

	private static Activity launch() {
		Activity act = Robolectric.buildActivity(Brasaria_Prompt_Protocol_Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Runs anything the setup posted to the main looper before the test inspects popups.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static PopupWindow popup() {
		// Returns the newest popup in the application, so a launch that shows none leaves the
		// previous prompt as the answer.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String started(Activity act) {
		Intent next = shadowOf(act).getNextStartedActivity();
		// Null when the activity started nothing.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchAsksAndAcceptStartsTheGame() {
		Activity act = launch();
		PopupWindow prompt = popup();
		assertTrue(prompt.isShowing());
		assertFalse(act.isFinishing());
		prompt.getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		assertEquals(UnityMainActivity.class.getName(), started(act));
		assertTrue(act.isFinishing());

		// a later launch goes straight to the game
		Activity later = launch();
		// The same popup object shows that the later launch created no new prompt.
		assertEquals(prompt, popup());
		assertEquals(UnityMainActivity.class.getName(), started(later));
		assertTrue(later.isFinishing());
	}

	@Test
	public void refuseFinishesAndAsksAgainNextTime() {
		Activity act = launch();
		popup().getContentView().findViewById(R.id.brasaria_tip_cancel_btn).performClick();
		assertTrue(act.isFinishing());
		// Refusing finishes the prompt without starting the game.
		assertNull(started(act));

		Activity again = launch();
		assertTrue(popup().isShowing());
		assertNull(started(again));
	}

	@Test
	public void theTwoLinksOpenTheirPages() {
		launch();
		TextView msg = popup().getContentView().findViewById(R.id.brasaria_tip_msg);
		Spanned text = (Spanned) msg.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Spans are returned in text order, which the loop pairs with the expected link text and
		// page.
		assertEquals(2, links.length);
		String[] shown = { "《用户协议》", "《隐私政策》" };
		String[] pages = { "brasaria_user.html", "brasaria_protocol.html" };
		for (int i = 0; i < 2; i++) {
			assertEquals(shown[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
			links[i].onClick(msg);
			PopupWindow page = popup();
			WebView web = page.getContentView().findViewById(R.id.brasaria_tip_webview);
			// Pages are loaded from the app's assets folder.
			assertEquals("file:///android_asset/ourpalmbase_html/" + pages[i], shadowOf(web).getLastLoadedUrl());
			page.getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
			// The confirm button inside the page popup only closes that page.
			assertFalse(page.isShowing());
		}
	}

	@Test
	public void aGameOrChannelClassThatCannotLoadEndsThePromptWithoutStarting() {
		android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// With an unloadable game class, accepting starts nothing but still finishes the prompt.
		meta.putString("brasaria_class_name", "no.such.Game");
		Activity act = launch();
		popup().getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		assertNull(started(act));
		assertTrue(act.isFinishing());

		meta.putString("brasaria_ch_name", "no.such.Channel");
		// Both names now fail to load. The acceptance from earlier in this test holds, so the
		// later launch shows no prompt, starts nothing and finishes.
		Activity later = launch();
		assertNull(started(later));
		assertTrue(later.isFinishing());
	}

	@Test
	public void logoFlagShowsTheLogoBeforeTheGame() {
		// A logo flag of 1 sends acceptance through the logo screen before the game.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putInt("ourplam_logo_flag", 1);
		Activity act = launch();
		popup().getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(Brasaria_LogoScreen_Activity.class.getName(), next.getComponent().getClassName());

		Activity logo = Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class, next).setup().get();
		assertNull(started(logo));
		// The logo screen starts nothing until 3 s of looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(UnityMainActivity.class.getName(), started(logo));
		// The logo activity stays open after starting the game and finishes only when
		// closeLogoActivity is called.
		assertFalse(logo.isFinishing());
		// the game's exit closes it
		Brasaria_LogoScreen_Activity.closeLogoActivity();
		assertTrue(logo.isFinishing());
	}
}
