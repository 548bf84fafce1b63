/*
 * Stand-in for the Xiaomi game centre SDK's account (com.xiaomi.gamecenter.sdk.entry.MiAccountInfo):
 * the uid and session that a login hands to the game.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private final long uid;
	private final String sessionId;

	public MiAccountInfo(long uid, String sessionId) {
		this.uid = uid;
		this.sessionId = sessionId;
	}

	public long getUid() {
		return uid;
	}

	public String getSessionId() {
		return sessionId;
	}
}
