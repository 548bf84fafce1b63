/*
 * Stand-in for Xiaomi's HyDJ WeChat pay SDK (com.xiaomi.hy.dj.HyDJ), which no registry serves. wxPay
 * answers onError (cancelled) unless a test calls setNextPaySucceeds first; answers come on the main looper.
 */
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.hy.dj.purchase.FeePurchase;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;

public class HyDJ {
	private static final String TAG = "HyDJ";
	private static HyDJ instance;
	private static boolean nextPaySucceeds;

	public static void init(Activity act, String appId, String appKey) {
		Log.i(TAG, "init, appId == " + appId);
	}

	public static synchronized HyDJ getInstance() {
		if (instance == null) {
			instance = new HyDJ();
		}
		return instance;
	}

	/** For tests: the next wxPay succeeds. */
	public static void setNextPaySucceeds() {
		nextPaySucceeds = true;
	}

	public void wxPay(Activity act, FeePurchase purchase, PayResultCallback callback) {
		Log.i(TAG, "wxPay, order == " + purchase.getCpOrderId() + ", fee == " + purchase.getFeeValue());
		answer(purchase.getCpOrderId(), callback);
	}

	public void wxPay(Activity act, RepeatPurchase purchase, PayResultCallback callback) {
		Log.i(TAG, "wxPay, order == " + purchase.getCpOrderId() + ", chargeCode == " + purchase.getChargeCode());
		answer(purchase.getCpOrderId(), callback);
	}

	private static void answer(final String cpOrderId, final PayResultCallback callback) {
		final boolean paid = nextPaySucceeds;
		nextPaySucceeds = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					callback.onSuccess(cpOrderId);
				} else {
					callback.onError(-18004, "payment cancelled");
				}
			}
		});
	}
}
