/*
 * Result of an op service call; both outcomes receive the reply object.
 */
package brasaria.android.callback;

import org.json.JSONObject;

public interface Brasaria_OpServiceCallBack {
	void Brasaria_Success(JSONObject res);

	void Brasaria_Fail(JSONObject res);
}
