/*
 * Shows the SDK's own account dialogs and carries out logout. Login and SwitchAccount differ only
 * in the switch flag given to Brasaria_Authority_Account, and both prefill the dialog from the
 * saved user unless the game passes a name and password. The dialog last shown is kept in mAccount
 * so hideDialog and logout can dismiss it. Logout also stops the heartbeat, hides the float frame,
 * clears the shared userInfo and tells the game's listener.
 */
package brasaria.android.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's own account UI: login dialog, switching account, logout and user centre. Called on the UI thread.
 */
public class Brasaria_Authority {

	private static final String TAG = "Brasaria_Authority";
	/**
	 * Only the most recently created dialog; a new ShowAccount replaces the reference without
	 * dismissing the old dialog.
	 */
	private static Brasaria_Authority_Account mAccount = null;

	public static void Login(Activity act) {
		ShowAccount(act, false);
	}

	// 兼容老用户: 游戏传入的帐号和密码
	public static void Login(Activity act, String userName, String userPwd) {
		ShowAccount(act, false, userName, userPwd);
	}

	public static void SwitchAccount(Activity act) {
		ShowAccount(act, true);
	}

	// 登录框预填上次保存的帐号 (记住密码时带密码)
	private static void ShowAccount(Activity act, boolean isSwitch) {
		// With no saved user both stay null and the dialog opens empty.
		String name = null, pwd = null;
		Brasaria_UserInfo saved = Brasaria_UserInfo.load(act);
		if (saved != null) {
			name = saved.getUserName();
			pwd = saved.getUserPwd();
		}
		ShowAccount(act, isSwitch, name, pwd);
	}

	private static void ShowAccount(Activity act, boolean isSwitch, String name, String pwd) {
		Logs.i(TAG, "ShowAccount, isSwitch == " + isSwitch + ", name == " + name);
		// A new dialog on every call, styled with brasaria_LoginDialog looked up by name.
		mAccount = new Brasaria_Authority_Account(act, Brasaria_GetResId.GetId(act, "brasaria_LoginDialog", "style"));
		mAccount.setIsSwittch(isSwitch);
		mAccount.setUserName_Pwd(name, pwd);
		mAccount.show();
	}

	public static void hideDialog() {
		if (mAccount != null && mAccount.isShowing()) {
			mAccount.dismiss();
		}
	}

	public static void logout() {
		Logs.i(TAG, "logout");
		hideDialog();
		// The heartbeat is stopped before userInfo is cleared, and the game's listener is told
		// last, once the SDK state is already logged out.
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
		}
		Brasaria_Authority_FloatFrame.getInstance().Hide();
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		if (Brasaria_Statics.mCallBackListener != null) {
			Brasaria_Statics.mCallBackListener.Brasaria_LogoutSuccess();
		}
	}

	// 用户中心: 当前帐号, 切换帐号
	public static void UserCenter(final Activity act) {
		Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		String name = user == null ? null : user.getUserName();
		Logs.i(TAG, "UserCenter, name == " + name);
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(Brasaria_GetResId.GetString(act, "brasaria_account_center_title"));
		// A null or empty name shows the not-logged-in text instead.
		builder.setMessage(Brasaria_Statics.IsNull(name) ? Brasaria_GetResId.GetString(act, "brasaria_account_center_nologin") : name);
		builder.setPositiveButton(Brasaria_GetResId.GetString(act, "brasaria_account_center_switch"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SwitchAccount(act);
			}
		});
		// A null listener still lets the close button dismiss the dialog.
		builder.setNegativeButton(Brasaria_GetResId.GetString(act, "brasaria_account_center_close"), null);
		builder.show();
	}
}
