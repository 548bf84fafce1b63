/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which is not served by any registry.
 * It is a plain view in place of the engine's renderer; UnitySendMessage records and logs each message
 * that the Java side sends to the game's scripts, so that examples and tests can show what Unity receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every message sent to Unity, as "gameObject.method(arg)", in order. */
	public static final List<String> messages = new ArrayList<>();

	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Unity calls method on the named GameObject; here no script receives it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String message = gameObject + "." + method + "(" + arg + ")";
		synchronized (messages) {
			messages.add(message);
		}
		Log.i("Unity", message);
	}
}
