/*
 * Drives MessageBox through Robolectric dialogs and checks which replies reach
 * UnityPlayer.messages, a list of outgoing messages that each test compares in full. Every test
 * shows a box, fetches it as the latest AlertDialog and presses a button through click, which also
 * runs the main looper so the click's effects are visible. The cases cover a one-button box, a
 * two-button box, the id -1 that suppresses replies, and bad input that must show nothing.
 */
package com.elvalia.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The button clicks reach Unity's NativeReceiver.MessageBoxClick as "id:OK" / "id:CANCEL". */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// messages is static and outlives each test, so without clearing it one test's replies
		// would appear in the next test's expected list.
		UnityPlayer.messages.clear();
	}

	@Test
	public void okBoxReportsIdOk() {
		new MessageBox(activity).showMessageBox("Notice", "Saved", 7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle());
		assertEquals("Saved", shadowOf(dialog).getMessage());
		// Back and outside touches must not close the box, so pressing a button is the only way to
		// dismiss it and send a reply.
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		// Id 7 with the OK button yields exactly one message: the id, a colon, then OK, wrapped as
		// the MessageBoxClick call.
		assertEquals(Collections.singletonList("NativeReceiver.MessageBoxClick(7:OK)"), UnityPlayer.messages);
	}

	@Test
	public void twoButtonBoxReportsOkOrCancel() {
		MessageBox box = new MessageBox(activity);
		box.showMessageBoxWithButtons("Buy", "Buy 10 gems?", "Yes", "No", 8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Cancel is pressed first, then a second box with the same id is accepted, so the expected
		// order also proves replies are appended in click order and one MessageBox can show boxes
		// repeatedly.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		box.showMessageBoxWithButtons("Buy", "Buy 10 gems?", "Yes", "No", 8);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("NativeReceiver.MessageBoxClick(8:CANCEL)", "NativeReceiver.MessageBoxClick(8:OK)"),
				UnityPlayer.messages);
	}

	@Test
	public void idMinusOneClosesWithoutReply() {
		MessageBox box = new MessageBox(activity);
		// Id -1 marks a box that still closes on a click but adds nothing to messages, for both
		// box kinds.
		box.showMessageBox("Notice", "Saved", -1);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		box.showMessageBoxWithButtons("Buy", "Buy?", "Yes", "No", -1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(Collections.emptyList(), UnityPlayer.messages);
	}

	@Test
	public void emptyTextOrNoActivityShowsNoBox() {
		// Each call carries one bad input (an empty title, a null second label, a null Activity)
		// and none may create a dialog, so the latest dialog stays null.
		new MessageBox(activity).showMessageBox("", "Saved", 1);
		new MessageBox(activity).showMessageBoxWithButtons("Buy", "Buy?", "Yes", null, 2);
		new MessageBox(null).showMessageBox("Notice", "Saved", 3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs what the click queued on the main looper, so assertions on isShowing and messages
		// see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
