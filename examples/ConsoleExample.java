/*
 * Drives the console's MainActivity under Robolectric through a fixed script. It builds the
 * activity, waits for the implicit logon, then clicks pay, login and exit in turn, and prints what
 * each step leaves behind in toasts, dialogs or the "msg" log. Every wait goes through idleUntil,
 * which steps the main looper task by task and polls a condition with a 15-second cap, so a
 * condition that never comes true ends the wait instead of failing it. The toasts field persists
 * across calls so printNewToast prints each shown toast once, in order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaria.test_3c_console_v3.MainActivity;
import com.elvalia.hsw.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Android's part for the SDK demo console: starts it against the backend stand-in, clicks its three buttons and shows what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleExample {
	/**
	 * Count of shown toasts already printed; it only grows and indexes the application's list of
	 * shown toasts.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// Started before any activity is built, since the activity's init begins during setup.
		BackendServer.start();
		// Android starts the activity; the looper runs until its init and implicit logon are through
		Activity console = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ShadowToast.showedToast("隐性登陆成功 "));
		print("console shows", texts(console.getWindow().getDecorView()));

		console.findViewById(R.id.btn_pay).performClick();
		// The pay click opens its dialog through posted work, so getLatestDialog is null until the
		// looper has run; wait for it before reading it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog chooser = ShadowDialog.getLatestDialog();
		print("pay: dialog " + chooser.getClass().getSimpleName(), texts(chooser.getWindow().getDecorView()));
		// The wait that follows expects closing the chooser without paying to end in the
		// payment-failure toast.
		chooser.findViewById(R.id.brasaria_tip_title_close).performClick();
		idleUntil(() -> ShadowToast.showedToast("支付失败了"));

		console.findViewById(R.id.btn_login).performClick();
		// Login is checked through the log, not the screen: the wait ends once any "msg" entry
		// starts with arg[0] ==, and the next line prints every such entry, earlier ones included.
		idleUntil(() -> ShadowLog.getLogsForTag("msg").stream().anyMatch(l -> l.msg.startsWith("arg[0] == ")));
		ShadowLog.getLogsForTag("msg").stream().filter(l -> l.msg.startsWith("arg[0] == ")).forEach(l -> print("login: logged", l.msg));

		console.findViewById(R.id.btn_exit).performClick();
		idleUntil(() -> console.isFinishing());
		// Prints false only if the 15-second cap ran out before the activity began finishing.
		print("exit: console finishing", console.isFinishing());
	}

	/** Runs the main looper one task at a time (printing each new toast) until done. */
	private void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Deadline of 15 s; the do-while runs at least once even when done is already true, so
		// pending tasks are always drained once.
		long end = System.currentTimeMillis() + 15000;
		do {
			printNewToast();
			// One task at a time, so each toast is printed right after the task that showed it and
			// the output follows the run's order.
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				printNewToast();
			}
			// The pause lets other threads post results to the main looper before the condition is
			// checked again.
			Thread.sleep(20);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
	}

	private void printNewToast() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Prints from index toasts to the end; e.g. with 2 printed and 3 shown, only the third is
		// printed and toasts becomes 3.
		for (; toasts < shown.size(); toasts++) {
			try {
				Field text = ShadowToast.class.getDeclaredField("text"); // the shadow keeps each toast's text
				text.setAccessible(true);
				// A missing field is rethrown unchecked, which fails the test rather than skipping
				// the toast.
				print("toast", text.get(shadowOf(shown.get(toasts))));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}

	/**
	 * Visible text of a view tree as "[text] " entries in depth-first order; trim drops the last
	 * trailing space, so a tree without text gives "".
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so its children are skipped as well.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are collected; empty texts add nothing.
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
