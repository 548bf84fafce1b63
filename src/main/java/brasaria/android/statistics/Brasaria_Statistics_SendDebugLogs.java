/*
 * Keeps statistics batches that failed to upload in one private JSON array file, appending on save
 * and reading then deleting the whole file on resend. Both sides lock on the class, so a save
 * cannot land between a resend's read and its delete.
 */
package brasaria.android.statistics;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;

import brasaria.tools.android.logs.Logs;

/**
 * 未发送成功的日志保存在本地文件中, 联网初始化成功后重新上报
 */
public class Brasaria_Statistics_SendDebugLogs {

	private static final String TAG = "Brasaria_SendDebugLogs";
	private static final String FILE_NAME = "brasaria_statistics_logs";
	private Activity mActivity;

	public Brasaria_Statistics_SendDebugLogs(Activity act) {
		mActivity = act;
	}

	// 尝试重新上报日志
	public void ReSendLogs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray logs;
				synchronized (Brasaria_Statistics_SendDebugLogs.class) {
					logs = readLogs(mActivity);
					mActivity.deleteFile(FILE_NAME);
				}
				Logs.i(TAG, "ReSendLogs, count == " + logs.length());
				if (logs.length() > 0) {
					// Reloaded events go through the normal queue; if they fail again, the sender
					// saves them back to the file.
					Brasaria_Statistics_Entry.getInstance().addLogs(logs);
				}
			}}).start();
	}

	// 追加保存日志
	static synchronized void saveLogs(Context context, JSONArray logs) {
		try {
			JSONArray all = readLogs(context);
			for (int i = 0; i < logs.length(); i++) {
				all.put(logs.opt(i));
			}
			// The file is rewritten with old and new entries merged, e.g. 3 stored plus 2 new
			// gives a file of 5.
			FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			fos.write(all.toString().getBytes("UTF-8"));
			fos.close();
			Logs.i(TAG, "saveLogs, count == " + all.length());
		} catch (Exception e) {
			Logs.e(TAG, "saveLogs is error, e == " + e);
		}
	}

	private static JSONArray readLogs(Context context) {
		try {
			FileInputStream fis = context.openFileInput(FILE_NAME);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = fis.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			fis.close();
			return new JSONArray(bos.toString("UTF-8"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}
