/*
 * Every channel must supply the abstract methods, which cover login, payment, account switching,
 * the user centre, the float frame, exit and the activity lifecycle. The plain methods at the end
 * have defaults that a channel may override. Brasaria_Channels_Manage creates the channel and
 * forwards each call to it.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道基类: 每个渠道(如 m4c)继承此类, 由 Brasaria_Channels_Manage 通过反射加载
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	/**
	 * Returns whether the channel accepted the charge data; the manager answers false for it when
	 * no channel is loaded.
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void Destroyed();

	public abstract boolean Exit();

	public abstract String Channel_Spreads(String... data);

	// 以下接口渠道可选实现
	public void SendRoleInfo(int type, String serverId, String roleName, String roleId) {
	}

	public void GoSnsShare(int type, String title, String content, String localImgPath, String netUrl) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The default returns null, the same answer the manager gives when no channel is loaded.
	 */
	public String Channel_Spreads(HashMap<String, Object> value, Object... data) {
		return null;
	}

	/**
	 * The default of true leaves game music on unless a channel says otherwise.
	 */
	public boolean Channel_EnableMusic() {
		return true;
	}

	public void Channel_ReplaceOrder() {
	}
}
