/*
 * A non-cancelable dialog that binds a phone number to a user through interface 0104. setUserinfo
 * must be called before a bind click, since the token and user id are read from that user. The
 * request runs on a new thread and its result is posted back to the main looper, where the button
 * is enabled again. Then either the success toast and callback(BINDING_TYPE_BOUND, entrance)
 * follow, or Brasaria_Authority_Login.ShowFail. Skip calls back at once; the dialog never
 * dismisses itself.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Phone binding after registration (entrance 1) or after the multi-account binding (entrance 2).
 * callback(1, entrance) when bound, callback(3, entrance) when skipped; the caller closes the dialog.
 */
public class Brasaria_Authority_Binding extends Dialog implements View.OnClickListener {

	/**
	 * These type values are also used by Brasaria_Authority_Binding_Email for its callbacks.
	 */
	public static final int BINDING_TYPE_BOUND = 1;
	public static final int BINDING_TYPE_SKIP = 3;

	public interface Binding_callback {
		void callback(int type, int entrance);
	}

	private Context mContext;
	private Binding_callback mCallback;
	private Brasaria_UserInfo mUserInfo;
	private int mEntrance;
	private EditText mPhone;
	private Button mBindBtn, mSkipBtn;
	/**
	 * Tied to the main looper so results from the worker thread come back on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_Authority_Binding(Context context, Binding_callback callback) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
		mContext = context;
		mCallback = callback;
	}

	/**
	 * entrance is only handed back through the callback, so the caller can tell which path opened
	 * the dialog.
	 */
	public void setUserinfo(Brasaria_UserInfo user, int entrance) {
		mUserInfo = user;
		mEntrance = entrance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_binding", "layout"));
		// Back cannot close it; it ends only when the caller reacts to a callback.
		setCancelable(false);
		mPhone = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_phone", "id"));
		mBindBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_btn", "id"));
		mSkipBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_skip_btn", "id"));
		mBindBtn.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSkipBtn) {
			mCallback.callback(BINDING_TYPE_SKIP, mEntrance);
			return;
		}
		// The trimmed text is sent as it is; an empty field is sent too and the reply decides.
		final String phone = mPhone.getText().toString().trim();
		final String token = mUserInfo.getUserToken();
		final String userId = mUserInfo.getUserID();
		// Disabled until the reply arrives, so repeated taps send no duplicate requests.
		mBindBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = Brasaria_Account_Interface.BindRequest(Brasaria_Account_Interface.INTERFACE_BIND_PHONE, "phone", phone, token, userId);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Enabled again on both outcomes so the user can retry after a failure.
						mBindBtn.setEnabled(true);
						if (Brasaria_Account_Interface.IsSuccess(res)) {
							Logs.i("info", "Binding phone success, phone == " + phone);
							Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_account_binding_success"), Toast.LENGTH_SHORT);
							mCallback.callback(BINDING_TYPE_BOUND, mEntrance);
						} else {
							Brasaria_Authority_Login.ShowFail(mContext, res);
						}
					}
				});
			}
		}).start();
	}
}
