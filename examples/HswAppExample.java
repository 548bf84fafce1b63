import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.hsw.R;
import com.elvalia.hsw.UnityMainActivity;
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

/** Android's part: starts the HSW app as the launcher does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HswAppExample {

	@Test
	public void run() throws Exception {
		BackendServer.start();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

		// the launcher activity: the first-launch privacy prompt
		Activity prompt = Robolectric.buildActivity(Brasaria_Prompt_Protocol_Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("prompt shows: " + texts(popup.getContentView()));
		popup.getContentView().findViewById(R.id.brasaria_tip_confirm_btn).performClick();
		Intent next = shadowOf(prompt).getNextStartedActivity();
		System.out.println("accepted; prompt finishing: " + prompt.isFinishing() + "; starts " + next.getComponent().getClassName());

		// the game activity: runs Brasaria_Init
		Activity game = Robolectric.buildActivity(UnityMainActivity.class, next).setup().get();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (Brasaria_Entry_Model.getInstance().netInitData.getUser_url() == null
				|| Brasaria_OfflineManager.getInstance().mMap.isEmpty())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("init: user url " + Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ ", offline fee table " + Brasaria_OfflineManager.getInstance().mMap.keySet());
		System.out.println("game screen shows: " + texts(game.getWindow().getDecorView()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + d.getClass().getSimpleName() + (d.isShowing() ? " (showing) " : " (closed) ")
					+ (d.getWindow() == null ? "" : texts(d.getWindow().getDecorView())));
		}
		System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println("Unity received:");
		for (String m : UnityPlayer.messages) {
			System.out.println("  " + m);
		}
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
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
