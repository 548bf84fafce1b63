/*
 * Asks the server whether a newer build exists on a background thread, then on the UI thread
 * either shows an update dialog or ends the check. While checking, Brasaria_IsUpdate is set; a
 * login requested meanwhile is flagged by Brasaria_IsUpdate_Login and replayed by finishUpdate. A
 * forced update never reaches finishUpdate, because both of its buttons call the callback's exit.
 */
package brasaria.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 版本更新检查: updateType "0" 无更新, "1" 可选更新, "2" 强制更新
 * 检查期间 Brasaria_IsUpdate 为 true, 期间调用的登录在检查结束后执行
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private Activity mActivity;
	private UpdateCallback mCallback;
	private AlertDialog mDialog;
	/**
	 * Set by onDestroy so the posted result is ignored once the owner is gone.
	 */
	private boolean mDestroyed = false;

	public interface UpdateCallback {
		void exit();
	}

	public UpdateManager(Activity act, UpdateCallback callback) {
		mActivity = act;
		mCallback = callback;
	}

	public void checkUpdate(final String url) {
		Logs.i(TAG, "checkUpdate, url == " + url);
		Brasaria_Statics.Brasaria_IsUpdate = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = "0";
				String updateUrl = "";
				String desc = "";
				try {
					JSONObject j = new JSONObject();
					j.put("interfaceId", "0058");
					j.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
					j.put("sdkVersion", Brasaria_Statics.SDKVER);
					GameInfo game = Brasaria_Entry_Model.getInstance().mGameInfo;
					j.put("gameVersion", game == null ? "" : game.getGameVersion());
					JSONObject j_res = Brasaria_Account_Interface.Request(url, j);
					if (Brasaria_Account_Interface.IsSuccess(j_res)) {
						// When the request fails or IsSuccess rejects it, type stays "0" and the
						// check ends without a dialog.
						type = j_res.getString("updateType");
						updateUrl = j_res.getString("updateUrl");
						desc = j_res.getString("updateDesc");
					}
				} catch (Exception e) {
					Logs.e(TAG, "checkUpdate is error, e == " + e);
					// Reset because an exception after reading updateType, such as a missing
					// updateUrl, must not leave a dialog type with no URL.
					type = "0";
				}
				final String f_type = type;
				final String f_url = updateUrl;
				final String f_desc = desc;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDestroyed) {
							return;
						}
						// Any other value, including an unknown type, is treated as no update.
						if ("1".equals(f_type) || "2".equals(f_type)) {
							showUpdateDialog("2".equals(f_type), f_url, f_desc);
						} else {
							finishUpdate();
						}
					}});
			}}).start();
	}

	private void showUpdateDialog(final boolean force, final String url, String desc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(Brasaria_GetResId.GetString(mActivity, "brasaria_update_title"));
		builder.setMessage(desc);
		// Not cancelable, so the back key cannot dismiss the dialog and skip both the exit and
		// finishUpdate paths.
		builder.setCancelable(false);
		builder.setPositiveButton(Brasaria_GetResId.GetString(mActivity, "brasaria_update_now"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					Logs.e(TAG, "open update url is error, e == " + e);
				}
				// For a forced update the app exits even when opening the URL failed.
				if (force) {
					mCallback.exit();
				} else {
					finishUpdate();
				}
			}
		});
		// The negative button text is looked up as the exit string for a forced update and as the
		// later string otherwise.
		builder.setNegativeButton(Brasaria_GetResId.GetString(mActivity, force ? "brasaria_update_exit" : "brasaria_update_later"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (force) {
					mCallback.exit();
				} else {
					finishUpdate();
				}
			}
		});
		mDialog = builder.show();
	}

	// 更新检查结束, 执行检查期间请求的登录
	private void finishUpdate() {
		Brasaria_Statics.Brasaria_IsUpdate = false;
		if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
			// Cleared before replaying so one requested login runs only once.
			Brasaria_Statics.Brasaria_IsUpdate_Login = false;
			Brasaria_Entry.getInstance(mActivity).Brasaria_Login();
		}
	}

	public void onDestroy() {
		mDestroyed = true;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
