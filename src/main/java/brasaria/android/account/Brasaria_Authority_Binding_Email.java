/*
 * A non-cancelable dialog that binds an e-mail address to the current user through interface 0105.
 * It reads the token and user id from the shared userInfo at click time rather than from a user
 * passed in. The request runs on a new thread and its result is posted to the main looper. Success
 * shows a toast and calls back with BINDING_TYPE_BOUND, failure goes to
 * Brasaria_Authority_Login.ShowFail, and skip calls back with BINDING_TYPE_SKIP at once. Like the
 * phone dialog, it reuses that dialog's type constants and leaves dismissing to the caller.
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

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * E-mail binding of the current user (Brasaria_Entry_Model userInfo), used when the binding mode is "1".
 * callback(1, entrance) when bound, callback(3, entrance) when skipped; the caller closes the dialog.
 */
public class Brasaria_Authority_Binding_Email extends Dialog implements View.OnClickListener {

	public interface BindingEmail_callback {
		void callback(int type, int entrance);
	}

	private Context mContext;
	private BindingEmail_callback mCallback;
	private int mEntrance;
	private EditText mEmail;
	private Button mBindBtn, mSkipBtn;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_Authority_Binding_Email(Context context, BindingEmail_callback callback) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Only the entrance is kept; without this call the callbacks report entrance 0.
	 */
	public void setType(int entrance) {
		mEntrance = entrance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_binding_email", "layout"));
		setCancelable(false);
		mEmail = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_email", "id"));
		mBindBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_email_btn", "id"));
		mSkipBtn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_email_skip_btn", "id"));
		mBindBtn.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSkipBtn) {
			mCallback.callback(Brasaria_Authority_Binding.BINDING_TYPE_SKIP, mEntrance);
			return;
		}
		final String email = mEmail.getText().toString().trim();
		// Read when the button is clicked, so the account bound is the one current at that moment;
		// a null userInfo throws here.
		final String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
		final String userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
		// Disabled until the reply arrives, so repeated taps send no duplicate requests.
		mBindBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = Brasaria_Account_Interface.BindRequest(Brasaria_Account_Interface.INTERFACE_BIND_EMAIL, "email", email, token, userId);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Enabled again on both outcomes so a failed bind can be retried.
						mBindBtn.setEnabled(true);
						if (Brasaria_Account_Interface.IsSuccess(res)) {
							Logs.i("info", "Binding email success, email == " + email);
							Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_account_binding_success"), Toast.LENGTH_SHORT);
							mCallback.callback(Brasaria_Authority_Binding.BINDING_TYPE_BOUND, mEntrance);
						} else {
							// The dialog stays open after a failure; only a callback lets the
							// caller close it.
							Brasaria_Authority_Login.ShowFail(mContext, res);
						}
					}
				});
			}
		}).start();
	}
}
