/*
 * Stand-in for a loaded Xiaomi interstitial ad (com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd).
 * A test makes one and supplies it with MMAdFullScreenInterstitial.setNextAd; showAd then reports shown,
 * clicked and closed on the interaction listener, on the main looper.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MMFullScreenInterstitialAd {
	public interface FullScreenInterstitialAdInteractionListener {
		void onAdShown(MMFullScreenInterstitialAd ad);

		void onAdClicked(MMFullScreenInterstitialAd ad);

		void onAdVideoComplete(MMFullScreenInterstitialAd ad);

		void onAdClosed(MMFullScreenInterstitialAd ad);

		void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

		void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
	}

	private FullScreenInterstitialAdInteractionListener listener;

	public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
		this.listener = listener;
	}

	public void showAd(Activity activity) {
		final MMFullScreenInterstitialAd ad = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onAdShown(ad);
				listener.onAdClicked(ad);
				listener.onAdClosed(ad);
			}
		});
	}

	public void onDestroy() {
		listener = null;
	}
}
