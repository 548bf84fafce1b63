/*
 * Reports the current account and game role to the server in one request. bindGame reads the
 * shared user and game info from Brasaria_Entry_Model and builds the request body on the calling
 * thread. It then sends the body on a new thread and only logs whether the reply was a success.
 */
package brasaria.android.account;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Binds the logged-in account to the role the game reports (role login); runs on its own thread, no result.
 */
public class Brasaria_Bind_Game {

	private static final String TAG = "Brasaria_Bind_Game";
	public Brasaria_Bind_Game(Activity act) {
	}

	public void bindGame() {
		final Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		final GameInfo game = Brasaria_Entry_Model.getInstance().mGameInfo;
		final JSONObject body = new JSONObject();
		// Values are read now, so role changes made after this call are not in the request. If a
		// put fails, only the trace is printed and the partial body is still sent.
		try {
			body.put("interfaceId", Brasaria_Account_Interface.INTERFACE_BIND_GAME);
			body.put("tokenId", user.getUserToken());
			body.put("userId", user.getUserID());
			body.put("serverId", game.getGameServerId());
			body.put("roleId", game.getRoleId());
			body.put("roleName", game.getRoleName());
			body.put("roleLevel", game.getRoleLv());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject res = Brasaria_Account_Interface.Request(body);
				Logs.i(TAG, "bindGame, success == " + Brasaria_Account_Interface.IsSuccess(res));
			}
		}).start();
	}
}
