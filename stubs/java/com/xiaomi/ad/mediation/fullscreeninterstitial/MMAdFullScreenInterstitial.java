/*
 * Stand-in for the Xiaomi ad mediation SDK's interstitial loader
 * (com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial). A load answers no fill
 * (onFullScreenInterstitialAdLoadError) unless a test supplied an ad with setNextAd; on the main looper.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreenInterstitial {
	public interface FullScreenInterstitialAdListener {
		void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

		void onFullScreenInterstitialAdLoadError(MMAdError error);
	}

	private static MMFullScreenInterstitialAd nextAd;
	private final String upId;

	public MMAdFullScreenInterstitial(Activity activity, String upId) {
		this.upId = upId;
	}

	/** For tests: the ad that the next load fills with. */
	public static void setNextAd(MMFullScreenInterstitialAd ad) {
		nextAd = ad;
	}

	public void onCreate() {
	}

	public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
		final MMFullScreenInterstitialAd ad = nextAd;
		nextAd = null;
		Log.i("MMAdFullScreenInterstitial", "load, upId == " + upId + ", fill == " + (ad != null));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ad != null) {
					listener.onFullScreenInterstitialAdLoaded(ad);
				} else {
					listener.onFullScreenInterstitialAdLoadError(new MMAdError(-300, "no fill"));
				}
			}
		});
	}
}
