/*
 * Replays the HSW game's cold start under Robolectric. The privacy-prompt activity is built with a
 * MAIN intent, its confirm button is clicked, and the activity it asked to start is built from
 * that same intent. The test then steps the main looper until the SDK singletons show a server
 * URL, a filled offline fee table and a user id. It prints them, answers the permission request
 * the game activity made, and dumps the game screen, the dialogs still showing and every entry of
 * UnityPlayer.messages. Each step feeds the next, so a missing popup, started activity or
 * permission request surfaces as a NullPointerException.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.hsw.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_OfflineManager;
import stubs.backend.BackendServer;

/** Android's part for the HSW game: starts the app as the launcher does, against the backend stand-in, and shows what the player and Unity get. */
@RunWith(RobolectricTestRunner.class)
public class HswAppExample {

	@Test
	public void run() throws Exception {
		BackendServer.start();
		// Shows which Application class Robolectric created for the app.
		print("application", RuntimeEnvironment.getApplication().getClass().getName());

		// the launcher: the first-launch privacy prompt; the player accepts
		Activity prompt = Robolectric.buildActivity(Brasaria_Prompt_Protocol_Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The prompt appears in a PopupWindow, not a dialog, so it is found through the
		// application shadow's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		print("prompt shows", texts(popup.getContentView()));
		popup.getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		// Under Robolectric, starting an activity only records the intent; the next activity
		// exists only once it is built by hand below.
		Intent next = shadowOf(prompt).getNextStartedActivity();
		print("accepted, next activity", next.getComponent().getClassName());

		// the game activity: Brasaria_Init runs; the looper runs until init and the implicit logon are through
		Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Before this loop the game activity was built from the recorded intent's class name, so
		// the test follows whichever activity the prompt chose. The loop waits up to 15 s for
		// three signs together: user_url set, the offline fee map non-empty and a user id present;
		// it stops at the first moment all three hold, or at the deadline.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() != null
				&& !Brasaria_OfflineManager.getInstance().mMap.isEmpty() && Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The extra sleep and idle let callbacks posted just after the conditions came true run
		// before anything is printed.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		print("SDK servers", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
		print("offline fee table (fen)", Brasaria_OfflineManager.getInstance().mMap.keySet());
		print("implicit account", Brasaria_Entry_Model.getInstance().userInfo.getUserName() + " (id " + Brasaria_Entry_Model.getInstance().userInfo.getUserID() + ")");

		// the system asks for the phone state (the ad layer's request); the player allows it
		int code = shadowOf(game).getLastRequestedPermission().requestCode;
		// The request code is read back from the shadow so the answer below carries the game's own
		// code.
		print("permission asked", String.join(",", shadowOf(game).getLastRequestedPermission().requestedPermissions) + " (request " + code + ")");
		// Calling onRequestPermissionsResult directly plays the player's answer: only
		// READ_PHONE_STATE is reported granted, whatever was asked.
		game.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});

		print("game screen shows", texts(game.getWindow().getDecorView()));
		// getShownDialogs still lists dismissed dialogs, so only those still showing are printed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				print("dialog " + d.getClass().getSimpleName(), texts(d.getWindow().getDecorView()));
			}
		}
		System.out.println("Unity received:");
		// Iterates while holding the list's lock; writers that also synchronize on it cannot
		// change the list mid-loop.
		synchronized (UnityPlayer.messages) {
			for (String m : UnityPlayer.messages) {
				System.out.println("  " + m);
			}
		}
	}

	private static void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}

	/**
	 * Visible text of a view tree as "[text] " entries in depth-first order, trimmed; a tree
	 * without text gives "".
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view stops the walk for its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("[").append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
