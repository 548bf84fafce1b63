/*
 * Queues statistics events in memory and uploads them in batches once a statistics URL is known.
 * sendGameInfoLog builds an event and addLogs queues it; sendLogs then starts at most one
 * background sender, which drains the queue until it is empty or the URL is cleared. Batches that
 * fail to post are handed to Brasaria_Statistics_SendDebugLogs for later resending. The instance
 * monitor guards the queue, URL, sending flag and special attributes.
 */
package brasaria.android.statistics;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 统计日志: 日志先放入队列, 取得统计地址(联网初始化成功)后发送; 发送失败的日志保存到本地, 下次初始化后重发
 */
public class Brasaria_Statistics_Entry {

	private static final String TAG = "Brasaria_Statistics";
	private static Brasaria_Statistics_Entry mInstance;

	private Activity mActivity;
	private String mStatisticsUrl;
	private JSONArray mLogs = new JSONArray();
	private HashMap<String, String> mSpecAttr = new HashMap<String, String>();
	/**
	 * True while a sender thread runs; only that thread takes batches from the queue and resets
	 * the flag.
	 */
	private boolean mSending = false;

	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Statistics_Entry();
		}
		return mInstance;
	}

	public void initStatisticsLog(Activity act) {
		Logs.i(TAG, "initStatisticsLog");
		mActivity = act;
	}

	// 联网初始化成功后设置统计地址, 开始发送队列中的日志
	public void SendInitStatistics(String statisticsUrl) {
		Logs.i(TAG, "SendInitStatistics, url == " + statisticsUrl);
		// When IsNull rejects the URL, the previous URL stays and no sending starts.
		if (Brasaria_Statics.IsNull(statisticsUrl)) {
			return;
		}
		mStatisticsUrl = statisticsUrl;
		sendLogs();
	}

	public void sendGameInfoLog(String logId, String logKey, HashMap<String, Object> value) {
		Logs.i(TAG, "sendGameInfoLog, logId == " + logId + ", logKey == " + logKey + ", value == " + value);
		try {
			JSONObject log = new JSONObject();
			log.put("logId", logId);
			log.put("logKey", logKey);
			log.put("time", String.valueOf(System.currentTimeMillis()));
			GameInfo game = Brasaria_Entry_Model.getInstance().mGameInfo;
			// Missing game info or fields become empty strings, so every event carries the same
			// keys.
			log.put("gameServerId", game == null ? "" : isStringNull(game.getGameServerId()));
			log.put("roleId", game == null ? "" : isStringNull(game.getRoleId()));
			log.put("roleName", game == null ? "" : isStringNull(game.getRoleName()));
			log.put("value", value == null ? new JSONObject() : new JSONObject(value));
			// The shared map is copied under the lock, so later attribute changes don't alter
			// queued events.
			synchronized (this) {
				log.put("specAttr", new JSONObject(mSpecAttr));
			}
			JSONArray logs = new JSONArray();
			logs.put(log);
			addLogs(logs);
		} catch (Exception e) {
			Logs.e(TAG, "sendGameInfoLog is error, e == " + e);
		}
	}

	public synchronized void setSpecialAttributes(HashMap<String, String> attr) {
		if (attr != null) {
			mSpecAttr.putAll(attr);
		}
	}

	public synchronized void cleanSpecialAttributes() {
		mSpecAttr.clear();
	}

	// 退出时把未发送的日志保存到本地
	public void destroyStatistics() {
		Logs.i(TAG, "destroyStatistics");
		JSONArray logs;
		synchronized (this) {
			// Swapping the queue and clearing the URL together stops a running sender after its
			// current batch.
			logs = mLogs;
			mLogs = new JSONArray();
			mStatisticsUrl = null;
		}
		if (logs.length() > 0) {
			Brasaria_Statistics_SendDebugLogs.saveLogs(getContext(), logs);
		}
	}

	// 加入发送队列
	void addLogs(JSONArray logs) {
		synchronized (this) {
			for (int i = 0; i < logs.length(); i++) {
				mLogs.put(logs.opt(i));
			}
		}
		sendLogs();
	}

	private void sendLogs() {
		synchronized (this) {
			// Without a URL events wait in the queue; while a sender runs, it picks up new events
			// on its next pass.
			if (mStatisticsUrl == null || mSending || mLogs.length() == 0) {
				return;
			}
			mSending = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					JSONArray logs;
					String url;
					synchronized (Brasaria_Statistics_Entry.this) {
						if (mStatisticsUrl == null || mLogs.length() == 0) {
							mSending = false;
							return;
						}
						// The whole queue becomes one batch and is replaced, so events added
						// during the upload form the next batch.
						logs = mLogs;
						url = mStatisticsUrl;
						mLogs = new JSONArray();
					}
					// A failed batch goes to disk rather than back into the queue, so the loop
					// never retries the same batch.
					if (!post(url, logs)) {
						Brasaria_Statistics_SendDebugLogs.saveLogs(getContext(), logs);
					}
				}
			}}).start();
	}

	/**
	 * Returns true only when the decrypted response has status "0"; a null response, bad JSON or
	 * any exception counts as failure.
	 */
	private boolean post(String url, JSONArray logs) {
		try {
			JSONObject j = new JSONObject();
			j.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
			Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
			j.put("userId", user == null ? "" : isStringNull(user.getUserID()));
			j.put("logs", logs);
			String sec = DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey);
			String res = new Brasaria_Go_Http(getContext()).Get_HttpString(url + "/statistics/log.do", "jsonStr=" + sec + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			if (res != null) {
				String decrypted = DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey);
				Logs.i(TAG, "send " + logs.length() + " logs, result == " + decrypted);
				return "0".equals(new JSONObject(decrypted).getString("status"));
			}
			Logs.e(TAG, "send logs, response == null");
		} catch (Exception e) {
			Logs.e(TAG, "send logs is error, e == " + e);
		}
		return false;
	}

	private Activity getContext() {
		return mActivity != null ? mActivity : Brasaria_Entry_Model.mActivity;
	}

	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}
}
