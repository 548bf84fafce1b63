/*
 * Stand-in for the Xiaomi ad mediation SDK's entry point (com.xiaomi.ad.mediation.mimonew.MiMoNewSdk):
 * init always succeeds, answering on the main looper.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
	public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
			final IMediationConfigInitListener listener) {
		Log.i("MiMoNewSdk", "init, appId == " + appId + ", appName == " + appName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}
}
