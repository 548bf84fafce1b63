/*
 * Stand-in for a loaded Xiaomi reward video (com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd).
 * A test makes one and supplies it with MMAdRewardVideo.setNextAd; showAd then plays it to the end:
 * shown, clicked, video complete, reward and closed on the interaction listener, on the main looper.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
	public interface RewardVideoAdInteractionListener {
		void onAdShown(MMRewardVideoAd ad);

		void onAdClicked(MMRewardVideoAd ad);

		void onAdError(MMRewardVideoAd ad, MMAdError error);

		void onAdVideoComplete(MMRewardVideoAd ad);

		void onAdClosed(MMRewardVideoAd ad);

		void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

		void onAdVideoSkipped(MMRewardVideoAd ad);
	}

	private RewardVideoAdInteractionListener listener;

	public void setInteractionListener(RewardVideoAdInteractionListener listener) {
		this.listener = listener;
	}

	public void showAd(Activity activity) {
		final MMRewardVideoAd ad = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onAdShown(ad);
				listener.onAdClicked(ad);
				listener.onAdVideoComplete(ad);
				listener.onAdReward(ad, new MMAdReward());
				listener.onAdClosed(ad);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
