/*
 * Sends a user-centre keep-alive request (interface 0071) for the logged-in user on a daemon
 * Timer, once at start and then every five minutes until stopped. Start and stop are synchronized
 * on the instance, and start cancels any running timer first, so one instance never runs two
 * timers. Each tick reads the current user and init data from the Brasaria_Entry_Model singleton,
 * returns quietly when there is no token or init data, and only logs a failed reply.
 */
package brasaria.android.account;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.LocalInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 心跳保活: 登录成功后定时向用户中心报告当前登录 (接口 0071)
 */
public class Brasaria_Account_HeartBeat {

	private static final String TAG = "Brasaria_Account_HeartBeat";
	// 心跳间隔 5 分钟
	private static final long PERIOD = 5 * 60 * 1000;
	/**
	 * Null while stopped; a cancelled Timer cannot be scheduled again, so every start creates a
	 * new one.
	 */
	private Timer mTimer;

	// 开始心跳 (登录成功后), 已在运行时重新开始
	public synchronized void startHeartbeat() {
		stopHeartbeat();
		// A daemon thread, so the timer alone never keeps the process alive.
		mTimer = new Timer("brasaria-heartbeat", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendHeartbeat();
			}
		}, 0, PERIOD);
	}

	public synchronized void stopHeartbeat() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void sendHeartbeat() {
		// Runs on the timer thread, where Request blocks. Every exception is caught, because one
		// escaping a TimerTask would end the timer's thread and with it all later ticks.
		try {
			Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
			LocalInitData local = Brasaria_Entry_Model.getInstance().localInitData;
			if (user == null || Brasaria_Statics.IsNull(user.getUserToken()) || local == null
					|| Brasaria_Entry_Model.getInstance().netInitData == null) {
				Logs.i(TAG, "sendHeartbeat, no login");
				return;
			}
			JSONObject j = new JSONObject();
			j.put("interfaceId", "0071");
			j.put("pCode", local.getPCode());
			j.put("tokenId", user.getUserToken());
			j.put("userId", user.getUserID());
			JSONObject res = Brasaria_Account_Interface.Request(j);
			if (!Brasaria_Account_Interface.IsSuccess(res)) {
				Logs.e(TAG, "sendHeartbeat fail, res == " + res);
			}
		} catch (Exception e) {
			Logs.e(TAG, "sendHeartbeat is error, e == " + e);
		}
	}
}
