/*
 * Drives the account flows through Brasaria_Entry and the dialogs it shows, against the
 * BackendServer, whose data the tests seed and inspect. Every test starts the server, builds an
 * Activity and calls init, whose listener records each callback except init success as a string in
 * events. Assertions parse the user JSON that follows each event's prefix, for example after the 6
 * characters of "login ". Server data is only read or changed while holding its monitor.
 */
package brasaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvalia.hsw.R;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import stubs.backend.BackendData;
import stubs.backend.BackendServer;

/** The SDK's own account dialog and the implicit logon, driven as the game and the player do. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_AccountTest {
	/**
	 * A static counter appended to generated names, so two names made in the same nanoTime reading
	 * still differ.
	 */
	private static int seq = 0;
	/**
	 * Callbacks append here in arrival order; tests wait on its size and read entries by index.
	 */
	private final List<String> events = new ArrayList<>();
	private BackendServer server;
	private Activity activity;
	private Brasaria_Entry entry;

	@Before
	public void setUp() {
		server = BackendServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		entry = Brasaria_Entry.getInstance(activity);
	}

	private void init(String gameType) {
		entry.Brasaria_Init(gameType, "1.0", "1", new Brasaria_CallBackListener() {
			public void Brasaria_InitSuccess() { }
			public void Brasaria_InitFail(int code) { events.add("initFail " + code); }
			public void Brasaria_LoginSuccess(String token, String user) { events.add("login " + user); }
			public void Brasaria_LoginFail(int code) { events.add("loginFail " + code); }
			public void Brasaria_LogoutSuccess() { events.add("logout"); }
			public void Brasaria_LogoutFail(int code) { events.add("logoutFail " + code); }
			public void Brasaria_SwitchingAccount(boolean ok, String token, String user) { events.add("switch " + ok + " " + user); }
			public void Brasaria_ExitGame() { events.add("exit"); }
		});
		// A present user URL marks the init response as handled, since init success itself is not
		// recorded.
		waitFor(() -> Brasaria_Entry_Model.getInstance().netInitData.getUser_url() != null);
	}

	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			// Fails after 15 s. idleFor advances the looper clock by 10 ms, so delayed posts also
			// run, unlike a plain idle.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Opens the login dialog the way the game does and returns it. */
	private Dialog openLogin() {
		entry.Brasaria_Login();
		return waitDialog(Brasaria_Authority_Account.class);
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private void waitEvents(int n) {
		waitFor(() -> events.size() >= n);
	}

	private static String newName() {
		// For example, a nanoTime ending in 123456789 with seq at 3 gives "player234567893".
		return "player" + System.nanoTime() % 100000000 + (seq++);
	}

	private static Dialog waitDialog(Class<?> type) {
		// The latest dialog must be of the requested class and showing, so an older dialog of
		// another type is not returned.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the first layout attaches the pager's pages
		return ShadowDialog.getLatestDialog();
	}

	private static void back(Dialog d) {
		// Both down and up are sent, because a dialog handles the back key when the key is
		// released.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void registerThenSkipBindingLogsIn() throws Exception {
		init("1");
		Dialog account = openLogin();
		String name = newName();
		account.findViewById(R.id.brasaria_regist_title).performClick();
		type(account, R.id.brasaria_regist_username, name);
		type(account, R.id.brasaria_regist_password, "pw123");
		account.findViewById(R.id.brasaria_regist_btn).performClick();
		Dialog binding = waitDialog(Brasaria_Authority_Binding.class);
		// A successful registration replaces the account dialog with the binding dialog.
		assertFalse(account.isShowing());
		binding.findViewById(R.id.brasaria_binding_skip_btn).performClick();
		waitEvents(1);
		assertFalse(binding.isShowing());
		JSONObject user = new JSONObject(events.get(0).substring("login ".length()));
		assertEquals(name, user.getString("userName"));
		assertEquals(user.getString("id"), Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		// The flag must be cleared after the login completes; the second openLogin below depends
		// on that.
		assertFalse(Brasaria_Statics.IsExecute);

		// the next login dialog is prefilled with the remembered account
		Dialog again = openLogin();
		assertNotSame(account, again);
		assertEquals(name, ((EditText) again.findViewById(R.id.brasaria_login_username)).getText().toString());
		assertEquals("pw123", ((EditText) again.findViewById(R.id.brasaria_login_password)).getText().toString());
	}

	@Test
	public void emailBindingModeBindsTheNewAccount() throws Exception {
		// The mode is set only around init and is reset in finally, even if init fails. The test
		// therefore relies on the SDK keeping the mode it read at init, because registration
		// happens after the reset.
		server.data.bindingMode = "1";
		try {
			init("1");
		} finally {
			server.data.bindingMode = "0";
		}
		Dialog account = openLogin();
		String name = newName();
		account.findViewById(R.id.brasaria_regist_title).performClick();
		type(account, R.id.brasaria_regist_username, name);
		type(account, R.id.brasaria_regist_password, "pw1");
		account.findViewById(R.id.brasaria_regist_btn).performClick();
		Dialog email = waitDialog(Brasaria_Authority_Binding_Email.class);
		email.findViewById(R.id.brasaria_binding_email_btn).performClick();
		// A click with an empty address must be rejected with a toast before the filled-in address
		// is accepted.
		waitFor(() -> "邮箱为空".equals(ShadowToast.getTextOfLatestToast()));
		type(email, R.id.brasaria_binding_email, name + "@mail.example");
		email.findViewById(R.id.brasaria_binding_email_btn).performClick();
		waitEvents(1);
		assertFalse(email.isShowing());
		assertEquals(name, new JSONObject(events.get(0).substring(6)).getString("userName"));
		synchronized (server.data) {
			assertEquals(name + "@mail.example", server.data.accountByName(name).email);
		}
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		init("1");
		// The id is "77" followed by the current seq, so it differs between tests in one run.
		String name = newName(), id = "77" + seq;
		synchronized (server.data) {
			BackendData.Account a = new BackendData.Account();
			a.userId = id;
			a.userName = name;
			a.password = "right";
			server.data.accounts.add(a);
		}
		Dialog account = openLogin();
		type(account, R.id.brasaria_login_username, name);
		type(account, R.id.brasaria_login_password, "");
		account.findViewById(R.id.brasaria_login_btn).performClick();
		// A plain idle is enough because the empty-field check makes no request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.brasaria_account_input_empty), ShadowToast.getTextOfLatestToast());

		type(account, R.id.brasaria_login_password, "wrong");
		account.findViewById(R.id.brasaria_login_btn).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(account.isShowing());
		// A wrong password keeps the dialog open and produces no callback at all.
		assertTrue(events.isEmpty());

		type(account, R.id.brasaria_login_password, "right");
		account.findViewById(R.id.brasaria_login_btn).performClick();
		waitEvents(1);
		assertFalse(account.isShowing());
		assertEquals(id, new JSONObject(events.get(0).substring(6)).getString("id"));
		assertEquals(name, Brasaria_Entry_Model.getInstance().userInfo.getUserName());

		// the user centre shows the account and offers switching
		entry.Brasaria_GoCenter();
		// The centre is a plain AlertDialog showing the user name; its positive button opens the
		// account dialog for switching.
		AlertDialog center = (AlertDialog) waitDialog(AlertDialog.class);
		assertEquals(name, shadowOf(center).getMessage().toString());
		center.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(waitDialog(Brasaria_Authority_Account.class));
		waitEvents(2);
		// Backing out of switching reports false with an empty user, hence the trailing space.
		assertEquals("switch false ", events.get(1));

		entry.Brasaria_Logout();
		waitEvents(3);
		assertEquals("logout", events.get(2));
		assertNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}

	@Test
	public void backKeyCancelsLoginAndSwitching() {
		init("1");
		back(openLogin());
		waitEvents(1);
		// The back key on the login dialog reports login failure with code 11.
		assertEquals("loginFail 11", events.get(0));
		// the lock is free again: the dialog opens a second time
		Dialog account = openLogin();
		assertTrue(account.isShowing());
		back(account);
		waitEvents(2);

		entry.Brasaria_SwitchAccount();
		back(waitDialog(Brasaria_Authority_Account.class));
		waitEvents(3);
		assertEquals("switch false ", events.get(2));
	}

	@Test
	public void touristLoginOffersAccountBindingFromTheSecondTime() throws Exception {
		init("1");
		openLogin().findViewById(R.id.brasaria_login_quick_btn).performClick();
		waitEvents(1);
		String id = new JSONObject(events.get(0).substring(6)).getString("id");
		// The first quick login shows the tourist tip as the floating text on the activity.
		assertEquals(activity.getString(R.string.brasaria_loginsuccess_tip_tourist), floatText());

		// second quick login on this device, switching account: the same tourist is asked to name the account
		entry.Brasaria_SwitchAccount();
		Dialog account = waitDialog(Brasaria_Authority_Account.class);
		account.findViewById(R.id.brasaria_login_quick_btn).performClick();
		// On a second quick login from this device, the same tourist is asked to name the account
		// before anything else.
		Dialog bindAccount = waitDialog(Brasaria_Authority_Binding_Account.class);
		String name = newName();
		type(bindAccount, R.id.brasaria_bindaccount_username, name);
		type(bindAccount, R.id.brasaria_bindaccount_password, "pw9");
		bindAccount.findViewById(R.id.brasaria_bindaccount_btn).performClick();
		Dialog binding = waitDialog(Brasaria_Authority_Binding.class);
		assertFalse(account.isShowing());
		type(binding, R.id.brasaria_binding_phone, "13800000000");
		binding.findViewById(R.id.brasaria_binding_btn).performClick();
		waitEvents(2);
		// The prefix "switch true " is 12 characters long.
		JSONObject user = new JSONObject(events.get(1).substring("switch true ".length()));
		// The same id shows that the tourist account was named rather than a new account created.
		assertEquals(id, user.getString("id"));
		assertEquals(name, user.getString("userName"));
		assertEquals(name, floatText());
		synchronized (server.data) {
			BackendData.Account a = server.data.accountByName(name);
			assertEquals("13800000000", a.phone);
			assertEquals("pw9", a.password);
		}
	}

	private String floatText() {
		android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
		// The floating text is taken to be the last view added to the decor; null if that view is
		// not a TextView.
		android.view.View last = decor.getChildAt(decor.getChildCount() - 1);
		return last instanceof android.widget.TextView ? ((android.widget.TextView) last).getText().toString() : null;
	}

	@Test
	public void implicitLogonOfConsoleGames() throws Exception {
		// Game type "2" logs on without showing any dialog.
		init("2");
		waitEvents(1);
		JSONObject user = new JSONObject(events.get(0).substring(6));
		String name = user.getString("userName");
		assertEquals(name, Brasaria_Entry_Model.getInstance().userInfo.getUserName());
		// The account is saved on the device under "ImplicitLogon" as JSON with a "uname" field.
		JSONObject saved = new JSONObject(new String(Brasaria_Statics.GetDataFromPhone(activity, "ImplicitLogon")));
		assertEquals(name, saved.getString("uname"));
		// the role login binds the game to that account
		waitFor(() -> { synchronized (server.data) { return !server.data.accountByName(name).roles.isEmpty(); } });

		// later starts log in with the saved account
		init("2");
		waitEvents(2);
		assertEquals(user.getString("id"), new JSONObject(events.get(1).substring(6)).getString("id"));

		// the server no longer knows it (1101): the saved account is dropped
		synchronized (server.data) {
			server.data.accounts.remove(server.data.accountByName(name));
		}
		init("2");
		// After the rejected logon, the saved entry is deleted and neither a login nor a failure
		// event is added, so events still holds 2.
		waitFor(() -> Brasaria_Statics.GetDataFromPhone(activity, "ImplicitLogon") == null);
		assertEquals(2, events.size());
	}
}
