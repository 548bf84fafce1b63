/*
 * Stand-in for the Xiaomi ad mediation SDK's reward video loader
 * (com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo). A load answers no fill
 * (onRewardVideoAdLoadError) unless a test supplied an ad with setNextAd; on the main looper.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
	public interface RewardVideoAdListener {
		void onRewardVideoAdLoaded(MMRewardVideoAd ad);

		void onRewardVideoAdLoadError(MMAdError error);
	}

	private static MMRewardVideoAd nextAd;
	private final String upId;

	public MMAdRewardVideo(Activity activity, String upId) {
		this.upId = upId;
	}

	/** For tests: the ad that the next load fills with. */
	public static void setNextAd(MMRewardVideoAd ad) {
		nextAd = ad;
	}

	public void onCreate() {
	}

	public void load(MMAdConfig config, final RewardVideoAdListener listener) {
		final MMRewardVideoAd ad = nextAd;
		nextAd = null;
		Log.i("MMAdRewardVideo", "load, upId == " + upId + ", fill == " + (ad != null));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ad != null) {
					listener.onRewardVideoAdLoaded(ad);
				} else {
					listener.onRewardVideoAdLoadError(new MMAdError(-300, "no fill"));
				}
			}
		});
	}
}
