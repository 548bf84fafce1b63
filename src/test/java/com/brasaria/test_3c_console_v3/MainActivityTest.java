/*
 * Launches the demo MainActivity and walks its buttons. start() clears toasts, builds the activity
 * and waits for the implicit-login toast. The test then pays through the route chooser, logs in,
 * exits, and starts a second console to check the back key. freshProcess and processEnds reset
 * static fields so each test begins as a new process would.
 */
package com.brasaria.test_3c_console_v3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.elvalia.hsw.HswGameTest;
import com.elvalia.hsw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.m4c.Brasaria_4C_3rd;
import brasaria.android.channels.m4c.Brasaria_4C_ChoosePay;
import brasaria.android.pay.Brasaria_Entry_Model;
import stubs.backend.BackendServer;

/** The SDK demo console, driven as a tester does: start, pay, login, exit and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshProcess() throws Exception {
		BackendServer.start();
		// The static sign-in would otherwise carry from one test into the next start().
		HswGameTest.setStatic(Brasaria_4C_3rd.class, "mUserId", null);
	}

	@After
	public void processEnds() throws Exception {
		HswGameTest.setStatic(Brasaria_Channels_Manage.class, "mInstance", null);
	}

	private static MainActivity start() {
		// Cleared so showedToast matches only toasts of this launch, not those of an earlier
		// console.
		ShadowToast.reset();
		MainActivity console = Robolectric.buildActivity(MainActivity.class).setup().get();
		HswGameTest.waitFor(() -> ShadowToast.showedToast("隐性登陆成功 "));
		return console;
	}

	@Test
	public void consoleInitsPaysLogsInAndExits() {
		MainActivity console = start();
		assertTrue(ShadowToast.showedToast("初始化成功 "));
		// The logo background is one of two drawables, so either is accepted.
		int bg = shadowOf(console.findViewById(R.id.ll_logo).getBackground()).getCreatedFromResId();
		assertTrue(bg == R.drawable.main_bg1 || bg == R.drawable.main_bg2);

		// 100 fen has two routes: the chooser; the WeChat stand-in answers cancelled
		console.findViewById(R.id.btn_pay).performClick();
		HswGameTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_4C_ChoosePay);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.brasaria_tip_weixin_btn).performClick();
		HswGameTest.waitFor(() -> ShadowToast.showedToast("支付失败了"));
		// The pay created an order whose id starts with "BR".
		assertTrue(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId().startsWith("BR"));

		console.findViewById(R.id.btn_login).performClick();
		// The login is seen through the "msg" log tag, which carries the user id 10000001.
		HswGameTest.waitFor(() -> HswGameTest.logs("msg").contains("arg[0] == 10000001"));

		console.findViewById(R.id.btn_exit).performClick();
		HswGameTest.waitFor(() -> console.isFinishing());

		MainActivity again = start();
		// The back key is consumed (true) and finishes the second console.
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		HswGameTest.waitFor(() -> again.isFinishing());
	}
}
