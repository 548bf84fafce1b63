/*
 * Ad calls are no-ops here: the constructor keeps nothing, init and interstitials only log, and
 * each rewarded-video request is answered at once by a Unity message carrying the scene number, so
 * the game side always gets a reply.
 */
package com.calranor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class AdBridge {
    private static final String TAG = "AdBridge_Universal";

    public AdBridge(Activity activity) {
    }

    public void init(Context context, String configJson) {
        Log.i(TAG, "Channel advertising is disabled in the universal Quick base package");
    }

    public void showInsertAd(int scene) {
        Log.d(TAG, "Ignoring interstitial request in no-ad base package: " + scene);
    }

    public void showVideoAd(int scene) {
        Log.d(TAG, "Rejecting rewarded-video request in no-ad base package: " + scene);
        // Rejecting in the same call means no video is ever pending.
        sendFailure(scene);
    }

    private void sendFailure(int scene) {
        try {
            JSONObject result = new JSONObject();
            result.put("GameAdType", scene);
            result.put("Result", "1");
            // The payload puts the caller's scene under "GameAdType" and the fixed string "1"
            // under "Result".
            UnityPlayer.UnitySendMessage(
                    "ChinaVersionReceiver_CN",
                    "Unity_ShowVideoAD",
                    result.toString()
            );
        } catch (Exception exception) {
            // Catching everything keeps a JSON or Unity send error from reaching the caller.
            Log.e(TAG, "Failed to report disabled rewarded video", exception);
        }
    }
}
