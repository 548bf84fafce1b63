/*
 * Holds only the callback type for phone registration, whose method mirrors the register page's
 * success callback.
 */
package brasaria.android.account;

import org.json.JSONObject;

/**
 * Phone registration: only its callback type is used (no phone page is added to the account dialog).
 */
public class Brasaria_Authority_Regist_phone {

	public interface Regist_Phone_callback {
		void Regist_Success(String token, JSONObject userinfo, boolean isRemember, String pwd);
	}
}
