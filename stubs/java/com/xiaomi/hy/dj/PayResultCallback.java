/*
 * Stand-in for Xiaomi's HyDJ pay result callback (com.xiaomi.hy.dj.PayResultCallback).
 */
package com.xiaomi.hy.dj;

public interface PayResultCallback {
	void onError(int errCode, String msg);

	void onSuccess(String cpOrderId);
}
