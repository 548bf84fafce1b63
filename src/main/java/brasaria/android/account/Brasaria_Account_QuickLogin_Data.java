/*
 * Keeps a per-user-id login counter in a private SharedPreferences file, opened through the
 * model's activity, so mActivity must be set first.
 */
package brasaria.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Counts the quick (tourist) logins of each user id.
 */
public class Brasaria_Account_QuickLogin_Data {

	private static final String FILE_NAME = "brasaria_quicklogin_data";

	private static SharedPreferences getData() {
		return Brasaria_Entry_Model.mActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getLogin_num(String userId) {
		return getData().getInt(userId, 0);
	}

	public static void addLogin_num(String userId) {
		// An unknown id reads as 0, so the first call stores 1; commit writes before returning.
		int num = getLogin_num(userId) + 1;
		Logs.i("info", "QuickLogin_Data, userId == " + userId + ", login_num == " + num);
		getData().edit().putInt(userId, num).commit();
	}
}
