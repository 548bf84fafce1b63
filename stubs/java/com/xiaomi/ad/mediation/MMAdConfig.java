/*
 * Stand-in for the Xiaomi ad mediation SDK's request settings (com.xiaomi.ad.mediation.MMAdConfig).
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
	public static class Orientation {
		public static final int ORIENTATION_VERTICAL = 1;
		public static final int ORIENTATION_HORIZONTAL = 2;
	}

	public boolean supportDeeplink;
	public int imageWidth;
	public int imageHeight;
	public int viewWidth;
	public int viewHeight;
	public int rewardCount;
	public int interstitialOrientation = Orientation.ORIENTATION_VERTICAL;
	private Activity insertActivity;
	private Activity rewardVideoActivity;

	public void setInsertActivity(Activity activity) {
		insertActivity = activity;
	}

	public void setRewardVideoActivity(Activity activity) {
		rewardVideoActivity = activity;
	}
}
