/*
 * Stand-in for the Xiaomi game centre SDK's exit listener (com.xiaomi.gamecenter.sdk.OnExitListner,
 * spelt as the SDK spells it). Code 10001 means the player chose to leave the game.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
	void onExit(int code);
}
