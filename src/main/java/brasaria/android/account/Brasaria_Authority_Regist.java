/*
 * Registration page of the account dialog, built the same way as the login page. A tap checks the
 * trimmed name and password, disables the button, sends the register request on a new thread and
 * posts the reply back to the main-thread handler. On success the shared user info in
 * Brasaria_Entry_Model is cleared and refilled from the reply before Regist_callback receives its
 * token. On failure the reply goes to Brasaria_Authority_Login.ShowFail.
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

/**
 * Registration page of the account dialog. Success is reported through Regist_callback; errors are shown here.
 */
public class Brasaria_Authority_Regist extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "Brasaria_Authority_Regist";

	public interface Regist_callback {
		/**
		 * Called on the UI thread. pwd is the trimmed password that was sent, and IsRemember is
		 * the checkbox state read when the tap happened.
		 */
		void Regist_Success(String token, JSONObject userinfo, boolean IsRemember, String pwd);
	}

	private Context mContext;
	private Regist_callback mCallback;
	private EditText mUserName, mUserPwd;
	private CheckBox mRemember;
	private Button mRegistBtn;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_Authority_Regist(Context context, Regist_callback callback) {
		super(context);
		mContext = context;
		mCallback = callback;
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_account_page_regist", "layout"), this, true);
		mUserName = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_username", "id"));
		mUserPwd = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_password", "id"));
		mRemember = (CheckBox) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_remember", "id"));
		mRegistBtn = (Button) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_btn", "id"));
		// This page has one clickable view, so onClick does not check which view was tapped.
		mRegistBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String name = mUserName.getText().toString().trim();
		final String pwd = mUserPwd.getText().toString().trim();
		// Whitespace-only input counts as empty here because both values were trimmed.
		if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_account_input_empty"), Toast.LENGTH_SHORT);
			return;
		}
		final boolean remember = mRemember.isChecked();
		// Stays disabled until the posted result runs, which re-enables it whether registration
		// succeeded or not.
		mRegistBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = Brasaria_Account_Interface.UserRequest(Brasaria_Account_Interface.INTERFACE_REGIST, name, pwd);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRegistBtn.setEnabled(true);
						if (Brasaria_Account_Interface.IsSuccess(res)) {
							Logs.i(TAG, "Regist success, name == " + name);
							// Clearing before parsing keeps values from an earlier session out of
							// fields the reply lacks.
							Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
							Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(res);
							mCallback.Regist_Success(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), res, remember, pwd);
						} else {
							Brasaria_Authority_Login.ShowFail(mContext, res);
						}
					}
				});
			}
		}).start();
	}
}
