/*
 * Holds the one channel object for the process and forwards every SDK request and activity
 * lifecycle event to it. init builds the channel from the package and class names in
 * Brasaria_Channels_Info. When that fails, mChannel stays null and every forwarding method does
 * nothing or returns its fallback value: false, null, true for music, or "brasaria" for account
 * switching.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 渠道管理: 加载 Brasaria_Channels_Info 指定的渠道类, 并把 SDK 的调用转给它; 没有渠道时走平台默认流程
 */
public class Brasaria_Channels_Manage {

	private static final String TAG = "Brasaria_Channels_Manage";
	private static Brasaria_Channels_Manage mInstance;
	private Brasaria_Base_Charging mChannel;

	public static synchronized Brasaria_Channels_Manage getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Channels_Manage();
		}
		return mInstance;
	}

	// 须在UI线程调用(渠道类含有静态Handler)
	public void init() {
		Brasaria_Channels_Info info = new Brasaria_Channels_Info();
		// For example, package a.b and class C give a.b.C, which must name a
		// Brasaria_Base_Charging subclass with a public no-argument constructor.
		String name = info.getPackageName() + "." + info.getClassName();
		Logs.i(TAG, "init, channel == " + name + ", ver == " + info.getChannelsVer());
		try {
			// Any failure is caught and leaves no channel. That covers a class that is not found,
			// one with no public no-argument constructor, and one of the wrong type.
			mChannel = (Brasaria_Base_Charging) Class.forName(name).newInstance();
		} catch (Exception e) {
			Logs.e(TAG, "load channel is error, e == " + e);
			mChannel = null;
		}
		// When a channel is loaded, this class reports nothing itself. Otherwise init success goes
		// straight to the game listener, if one is set.
		if (mChannel != null) {
			mChannel.Init();
		} else if (Brasaria_Statics.mCallBackListener != null) {
			Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
		}
	}

	public void SendRoleInfo(int type, String serverId, String roleName, String roleId) {
		if (mChannel != null) mChannel.SendRoleInfo(type, serverId, roleName, roleId);
	}

	public boolean Login() {
		// Without a channel this returns false, as Pay and Analysis_ChargrInfo also do.
		return mChannel != null ? mChannel.Login() : false;
	}

	public void logout() {
		if (mChannel != null) mChannel.logout();
	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return mChannel != null ? mChannel.Analysis_ChargrInfo(data) : false;
	}

	public boolean Pay() {
		return mChannel != null ? mChannel.Pay() : false;
	}

	// 返回 "brasaria" 表示使用平台帐号切换
	public String SwitchAccount() {
		if (mChannel == null) {
			return "brasaria";
		}
		// The channel switches first and LoginFlag is read afterwards, so a value the channel sets
		// during SwitchAccount decides the answer.
		mChannel.SwitchAccount();
		if (Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA) {
			return "brasaria";
		}
		// Otherwise the channel's simple class name is returned; for example, a channel class
		// a.b.C gives C.
		return mChannel.getClass().getSimpleName();
	}

	public void Goto_UserCenter() {
		if (mChannel != null) mChannel.Goto_UserCenter();
	}

	public void ShowFloatFrame() {
		if (mChannel != null) mChannel.ShowFloatFrame();
	}

	public void CloseFloatFrame() {
		if (mChannel != null) mChannel.CloseFloatFrame();
	}

	public void GoSnsShare(int type, String title, String content, String localImgPath, String netUrl) {
		if (mChannel != null) mChannel.GoSnsShare(type, title, content, localImgPath, netUrl);
	}

	public void onRestart() {
		if (mChannel != null) mChannel.onRestart();
	}

	public void onResume() {
		if (mChannel != null) mChannel.onResume();
	}

	public void onStart() {
		if (mChannel != null) mChannel.onStart();
	}

	public void onStop() {
		if (mChannel != null) mChannel.onStop();
	}

	public void onPause() {
		if (mChannel != null) mChannel.onPause();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mChannel != null) mChannel.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mChannel != null) mChannel.onNewIntent(intent);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mChannel != null) mChannel.onSaveInstanceState(outState);
	}

	public void Destroyed() {
		if (mChannel != null) mChannel.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mChannel != null) mChannel.onConfigurationChanged(newConfig);
	}

	// 渠道处理了退出返回true
	public boolean Exit() {
		return mChannel != null ? mChannel.Exit() : false;
	}

	// 没有渠道时返回null, 使用SDK默认值
	public String GetEnableInterface() {
		return mChannel != null ? mChannel.GetEnableInterface() : null;
	}

	public String Channel_Spreads(String... data) {
		return mChannel != null ? mChannel.Channel_Spreads(data) : null;
	}

	public String Channel_Spreads(HashMap<String, Object> value, Object... data) {
		return mChannel != null ? mChannel.Channel_Spreads(value, data) : null;
	}

	public boolean Channel_EnableMusic() {
		// With no channel, music stays enabled, matching the base class default.
		return mChannel != null ? mChannel.Channel_EnableMusic() : true;
	}

	public void Channel_ReplaceOrder() {
		if (mChannel != null) mChannel.Channel_ReplaceOrder();
	}
}
