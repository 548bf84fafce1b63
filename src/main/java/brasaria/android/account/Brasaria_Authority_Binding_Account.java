/*
 * A dialog that gives a tourist account a name and password through interface 0106, or lets it go
 * on unchanged. setUserInfo must supply the token and the last login reply before any click, since
 * the user id and the skip result come from that reply's userInfo object. On success the shared
 * userInfo is updated from the reply, given type 0 and saved, the dialog is dismissed, and the
 * reply's userInfo is passed on. On failure ShowFail reports it and the dialog stays open. Unlike
 * the phone and e-mail dialogs, this one dismisses itself before calling back.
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
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Offered to a tourist account that has been used more than once: give it an account name and password
 * (or go on without). Reports the user info of the account that goes on through BindingAccount_callback.
 */
public class Brasaria_Authority_Binding_Account extends Dialog implements View.OnClickListener {

	public interface BindingAccount_callback {
		void callback(JSONObject userinfo);
	}

	private Context mContext;
	private BindingAccount_callback mCallback;
	private String mToken;
	/**
	 * The login reply; its userInfo object gives the user id, and skip passes it on unchanged.
	 */
	private JSONObject mInfo;
	private EditText mUserName, mUserPwd;
	private Button mBindBtn, mSkipBtn;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The theme comes from the caller, while the other binding dialogs look up
	 * brasaria_LoginDialog themselves.
	 */
	public Brasaria_Authority_Binding_Account(Context context, BindingAccount_callback callback, int theme) {
		super(context, theme);
		mContext = context;
		mCallback = callback;
	}

	public void setUserInfo(String token, JSONObject info) {
		mToken = token;
		mInfo = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_binding_account", "layout"));
		setCancelable(false);
		mUserName = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bindaccount_username", "id"));
		mUserPwd = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bindaccount_password", "id"));
		mBindBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bindaccount_btn", "id"));
		mSkipBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bindaccount_skip_btn", "id"));
		mBindBtn.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSkipBtn) {
			// Dismissed first, so the dialog is already closed when the callback runs.
			dismiss();
			mCallback.callback(mInfo.optJSONObject("userInfo"));
			return;
		}
		final String name = mUserName.getText().toString().trim();
		final String pwd = mUserPwd.getText().toString().trim();
		// Read on the UI thread before the worker starts; an mInfo without a userInfo object
		// throws here.
		final String userId = mInfo.optJSONObject("userInfo").optString("id");
		mBindBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject body = new JSONObject();
				// Built by hand because neither UserRequest nor BindRequest carries token, id,
				// name and password together.
				try {
					body.put("interfaceId", Brasaria_Account_Interface.INTERFACE_BIND_ACCOUNT);
					body.put("tokenId", mToken);
					body.put("userId", userId);
					body.put("userName", name);
					body.put("password", pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject res = Brasaria_Account_Interface.Request(body);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBindBtn.setEnabled(true);
						if (Brasaria_Account_Interface.IsSuccess(res)) {
							Logs.i("info", "Binding account success, name == " + name);
							Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_account_binding_success"), Toast.LENGTH_SHORT);
							// The account goes on under its new name: update the current user in place
							Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
							// Updated in place, so every holder of the shared userInfo sees the
							// new name at once; the password, type and save follow so the stored
							// copy matches.
							user.praseToBaseInfo(res);
							user.setUserPwd(pwd);
							user.setUserType(0);
							Brasaria_UserInfo.save(mContext, user);
							dismiss();
							mCallback.callback(res.optJSONObject("userInfo"));
						} else {
							// On failure the dialog stays open with the button enabled again for
							// another try.
							Brasaria_Authority_Login.ShowFail(mContext, res);
						}
					}
				});
			}
		}).start();
	}
}
