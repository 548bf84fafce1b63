/*
 * Result of an implicit logon: the server reply, or a failure code.
 */
package brasaria.android.callback;

import org.json.JSONObject;

public interface Brasaria_ImplicitLogonCallback {
	void Brasaria_Success(JSONObject res);

	void Brasaria_Fail(int code);
}
