/*
 * Stand-in for the Xiaomi game centre SDK's login listener (com.xiaomi.gamecenter.sdk.OnLoginProcessListener).
 * Codes: 0 logged in, -102 failed, -12 cancelled, -18006 a login is already running.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
