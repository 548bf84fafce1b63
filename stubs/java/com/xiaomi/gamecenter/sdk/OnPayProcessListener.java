/*
 * Stand-in for the Xiaomi game centre SDK's pay listener (com.xiaomi.gamecenter.sdk.OnPayProcessListener).
 * Codes: 0 paid, -18004 cancelled, -18003 failed, -18006 a payment is already running.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
