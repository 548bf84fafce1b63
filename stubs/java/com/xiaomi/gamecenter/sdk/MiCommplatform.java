/*
 * Stand-in for the Xiaomi game centre SDK's entry point (com.xiaomi.gamecenter.sdk.MiCommplatform),
 * which no registry serves. Login gives a fixed account, exit reports 10001 (leave the game), and pay
 * answers cancelled (-18004) unless a test calls setNextPayCode first. Every answer comes on the main
 * looper, as the real SDK's do.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance;
	private static Integer nextPayCode;

	public static synchronized MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	/** For tests: the code the next miUniPay answers (0 paid, -18004 cancelled, -18003 failed, -18006 busy). */
	public static void setNextPayCode(int code) {
		nextPayCode = code;
	}

	public void onUserAgreed(Activity act) {
		Log.i(TAG, "onUserAgreed");
	}

	public void miLogin(Activity act, final OnLoginProcessListener listener) {
		final MiAccountInfo account = new MiAccountInfo(10000001L);
		Log.i(TAG, "miLogin, uid == " + account.getUid());
		post(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(0, account);
			}
		});
	}

	public void miUniPay(Activity act, MiBuyInfo info, final OnPayProcessListener listener) {
		final int code = nextPayCode != null ? nextPayCode : -18004;
		nextPayCode = null;
		Log.i(TAG, "miUniPay, " + info + ", code == " + code);
		post(new Runnable() {
			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void miAppExit(Activity act, final OnExitListner listener) {
		Log.i(TAG, "miAppExit");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onExit(10001);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
