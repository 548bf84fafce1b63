/*
 * Login page of the account dialog, inflated from a named layout and wired to two buttons. Each
 * button disables itself, runs the server request on a new thread and posts the reply back to the
 * main-thread handler. There, Result re-enables the button. On success it refills the shared user
 * info in Brasaria_Entry_Model and calls Login_callback; on failure it toasts the error through
 * ShowFail. Account login sends the typed name and password; quick login sends only the device
 * udid.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Login page of the account dialog: account and password login, tourist quick login.
 * Success is reported through Login_callback (type 0 account, 10 quick); errors are shown here.
 */
public class Brasaria_Authority_Login extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "Brasaria_Authority_Login";
	public static final int LOGIN_TYPE_ACCOUNT = 0;
	public static final int LOGIN_TYPE_QUICK = 10;

	/**
	 * Called on the UI thread after the shared user info has already been replaced with the reply.
	 * pwd is the trimmed typed password for account login and null for quick login.
	 */
	public interface Login_callback {
		void Login_Success(int type, String token, JSONObject info, boolean IsRemember, String pwd);
	}

	private Context mContext;
	private Login_callback mCallback;
	private EditText mUserName, mUserPwd;
	private CheckBox mRemember;
	private Button mLoginBtn, mQuickBtn;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_Authority_Login(Context context, Login_callback callback) {
		super(context);
		mContext = context;
		mCallback = callback;
		// Inflating with attachToRoot true puts the layout inside this view, so the findViewById
		// calls below search it.
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_account_page_login", "layout"), this, true);
		mUserName = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_username", "id"));
		mUserPwd = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_password", "id"));
		mRemember = (CheckBox) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_remember", "id"));
		mLoginBtn = (Button) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_btn", "id"));
		mQuickBtn = (Button) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_quick_btn", "id"));
		mLoginBtn.setOnClickListener(this);
		mQuickBtn.setOnClickListener(this);
	}

	/**
	 * A null argument leaves that field's current text unchanged.
	 */
	public void setUserName_Pwd(String name, String pwd) {
		if (name != null) {
			mUserName.setText(name);
		}
		if (pwd != null) {
			mUserPwd.setText(pwd);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginBtn) {
			Login();
		} else if (v == mQuickBtn) {
			Login_TouristQuick();
		}
	}

	private void Login() {
		final String name = mUserName.getText().toString().trim();
		final String pwd = mUserPwd.getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty and no request is
		// sent.
		if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_account_input_empty"), Toast.LENGTH_SHORT);
			return;
		}
		final boolean remember = mRemember.isChecked();
		// Blocks repeat taps while the request runs; the posted result re-enables the button on
		// both success and failure.
		mLoginBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = Brasaria_Account_Interface.UserRequest(Brasaria_Account_Interface.INTERFACE_LOGIN, name, pwd);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLoginBtn.setEnabled(true);
						Result(LOGIN_TYPE_ACCOUNT, res, remember, pwd);
					}
				});
			}
		}).start();
	}

	public void Login_TouristQuick() {
		// Read on the UI thread before the worker starts, since the worker does not touch views.
		final boolean remember = mRemember.isChecked();
		mQuickBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject body = new JSONObject();
				// If building the body fails, the stack trace is printed and the request is still
				// sent with whatever was put.
				try {
					body.put("interfaceId", Brasaria_Account_Interface.INTERFACE_QUICK_LOGIN);
					body.put("udid", DK_GetPhoneInfo.getInstance(mContext).getDeviceUdid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject res = Brasaria_Account_Interface.Request(body);
				if (Brasaria_Account_Interface.IsSuccess(res)) {
					// The count includes this login when the callback asks for it
					Brasaria_Account_QuickLogin_Data.addLogin_num(res.optJSONObject("userInfo").optString("id"));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mQuickBtn.setEnabled(true);
						Result(LOGIN_TYPE_QUICK, res, remember, null);
					}
				});
			}
		}).start();
	}

	private void Result(int type, JSONObject res, boolean remember, String pwd) {
		if (Brasaria_Account_Interface.IsSuccess(res)) {
			Logs.i(TAG, "Login success, type == " + type);
			// Clearing first means a field missing from this reply stays null instead of keeping
			// the previous account's value.
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(res);
			// The token handed on is the one just parsed from the reply's tokenId.
			mCallback.Login_Success(type, Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), res, remember, pwd);
		} else {
			ShowFail(mContext, res);
		}
	}

	/** Toasts the server's description of a failed reply, or the network error text. */
	static void ShowFail(Context context, JSONObject res) {
		String msg;
		// optString gives an empty string for a missing desc, so a reply without one falls back to
		// the network error text, just like a null reply.
		if (res == null || Brasaria_Statics.IsNull(res.optString("desc"))) {
			msg = Brasaria_GetResId.GetString(context, "brasaria_account_net_error");
		} else {
			msg = res.optString("desc");
		}
		Logs.e(TAG, "fail, msg == " + msg);
		Brasaria_Toast.makeText(context, msg, Toast.LENGTH_SHORT);
	}
}
