/*
 * Stand-in for the Xiaomi game centre SDK's account (com.xiaomi.gamecenter.sdk.entry.MiAccountInfo):
 * the uid that a login hands to the game.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private final long uid;

	public MiAccountInfo(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}
}
