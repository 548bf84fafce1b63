/*
 * Reads ad IDs from the app's manifest meta-data, starts the ad mediation SDK, and loads
 * full-screen interstitial and reward video ads, showing each as soon as it arrives. initAD must
 * run first, because it fills the static ID fields that showSplashAD and showVideoAD pass to the
 * loaders. On API 23 and above, initAD also asks once for phone-state permission and records the
 * request in shared preferences. Each loader stores the ad it receives in a static field and calls
 * a show method, which attaches a listener that passes events on to Brasaria_Base_AD's static
 * callback listener when one is set.
 */
package brasaria.android.channels.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Static bridge to the Xiaomi mediation SDK. Holds one interstitial and one reward video at a time
 * and forwards their events to Brasaria_Base_AD's listener, if one is set.
 */
public class Brasaria_3rd_ad {
	public static final String Tag = "brasaria_ad";
	public static final String VER = "3.0.0";

	/**
	 * Time in milliseconds of the last interstitial request that got past the throttle in
	 * showSplashAD. It starts at 0, so the first call always passes.
	 */
	private static long time_last;
	private static long time_now;
	/**
	 * Set to false when a reward video is requested and to true in onAdVideoComplete. onAdClosed
	 * reads it to choose between VideoClosed and Closed.
	 */
	private static boolean iscompleted = false;

	/**
	 * These IDs and the app fields stay null if reading the meta-data in initXiaomiAd throws.
	 */
	private static String INTERSTITIAL_POS_ID;//插屏id
	private static String VIDEO_POS_ID;  //激励视频id
	private static String appId;
	private static String appName;

	//小米插屏，激励视频信息
	private static MMFullScreenInterstitialAd fullScreenInterstitialAd;//插屏广告
	/**
	 * Holds one reward ad at a time. onDestroy destroys whatever is stored here.
	 */
	private static MMRewardVideoAd rewardVideoAd;	// 激励视频



	/**
	 * cp初始化函数
	 *
	 * @param context
	 * @return 返回值固定为success
	 */
	public static String initattachBaseContext(Context context) {
		// Does nothing with the context and returns the fixed string.
		return "success";
	}

	public static String initApplication(Application app) {
		return "success";
	}

	/**
	 * 申请缺少的读取手机状态权限
	 * @param context
	 */
	private static void checkAndRequestPermission(final Activity context) {
		// Only READ_PHONE_STATE is checked, so the list holds at most one entry. Nothing is
		// requested when that permission is already granted.
		List<String> lackedPermission = new ArrayList<String>();
		if (!(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (lackedPermission.size() > 0) {
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			// requestPermissions is asynchronous, so this method returns before the user answers.
			context.requestPermissions(requestPermissions, 158000);
		}
	}

	/**
	 * Any exception while reading (no meta-data bundle, a missing key, or a value shorter than
	 * eight characters so that substring throws) is only logged. The fields not yet assigned stay
	 * null, and the SDK init below still runs with them.
	 */
	private static void initXiaomiAd(Context con) {
		try {
			ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);  // 查询metaData
			// substring(8) drops the first eight characters. For example, a 14-character value
			// leaves its last 6.
			appId = appInfo.metaData.getString("ad_appId").substring(8);  // 去掉前8个字符
			INTERSTITIAL_POS_ID = appInfo.metaData.getString("INTERSTITIAL_POS_ID").substring(8);
			// Unlike the two keys above, this value is used whole.
			VIDEO_POS_ID = appInfo.metaData.getString("VIDEO_POS_ID");
			PackageManager pm = con.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(con.getPackageName(), 0);
			// labelRes is 0 when the label is a literal string rather than a resource. getString
			// then throws and appName stays null.
			int labelRes = packInfo.applicationInfo.labelRes;
			appName = con.getResources().getString(labelRes);
		} catch (Exception e) {
			Log.e(Tag, "Brasaria_AD_xiaomi, readmeta is fail, e == " + e);
		}

		Log.i(Tag, "Brasaria_AD_xiaomi initAD, INTERSTITIAL_POS_ID == " + INTERSTITIAL_POS_ID + ", VIDEO_POS_ID == " + VIDEO_POS_ID + ", appId == " + appId+", appName ==" + appName);

		// 小米广告sdk初始化
		try {
			// The init result is only logged. This class does not wait for onSuccess before later
			// loads.
			MiMoNewSdk.init(con, appId, appName,
					new MIMOAdSdkConfig.Builder()
							.setDebug(false)
							.setStaging(false)
							.build(), new IMediationConfigInitListener() {
						@Override
						public void onSuccess() {
							Log.d(Tag, "mimo ad config init success");
						}

						@Override
						public void onFailed(int i) {
							Log.d(Tag, "mimo ad config init onFailed");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_AD_xiaomi, init xiaomiad is fail, e == " + e);
		}
	}

	/**
	 * AD初始化
	 *
	 * @param act
	 * @return 返回值固定为success
	 */
	public static String initAD(final Activity act) {
		Logs.i(Tag, "Brasaria_AD_xiaomi, initAD...");
		initXiaomiAd(act);
		// checkSelfPermission and requestPermissions on Activity exist only from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// The flag is saved right after the first request, whatever the user answers, so later
			// launches never ask again.
			if (!"request".equals(getPermissionFlag(act))){ //权限只申请一次，并记录已申请
				checkAndRequestPermission(act);
				savePermissionFlag(act, "request");
			}
		}
		return "success";
	}

	public static String showSplashAD(final Activity act) {
		Logs.i(Tag, "Brasaria_AD_xiaomi, showSplashAD...");
		try{
			// Throttle: a call within 60,000 ms of the last accepted one returns without loading.
			// For example, calls at 0 s, 30 s and 61 s load only at 0 s and 61 s. time_last
			// changes only when a load is attempted.
			time_now = System.currentTimeMillis();
			if (time_now - time_last < 60*1000){
				return "success";
			}
			time_last = System.currentTimeMillis();
			loadSplashAd(act, INTERSTITIAL_POS_ID);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(Tag, "getworker or load ad is error, e == " + e);
		}
		return "success";
	}

	/**
	 * 加载全屏插屏广告，加载成功后展示
	 *
	 * @param activity 插屏广告展示所在的 activity
	 */
	public static void loadSplashAd(Activity activity, String upId) {
		// Requests a landscape interstitial with 1080x1920 image and view sizes, inserted into the
		// given activity.
		MMAdConfig adConfig = new MMAdConfig();
		adConfig.supportDeeplink = true;
		adConfig.imageWidth = 1080;
		adConfig.imageHeight = 1920;
		adConfig.viewWidth = 1080;
		adConfig.viewHeight = 1920;
		adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
		adConfig.setInsertActivity(activity);
		MMAdFullScreenInterstitial mmInterstitialAd = new MMAdFullScreenInterstitial(activity, upId);
		mmInterstitialAd.onCreate();
		// Loading is asynchronous. On success the ad is stored and shown at once on the same
		// activity. No-fill and load errors are only logged and never reach the callback listener.
		mmInterstitialAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
			@Override
			public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				if (mmFullScreenInterstitialAd != null) {
					fullScreenInterstitialAd = mmFullScreenInterstitialAd;
					showInterstitialAd(activity);
				} else {
					Log.e(Tag, "加载广告失败，无广告填充");
				}
			}

			@Override
			public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
				Log.e(Tag, "加载广告失败, " + mmAdError.toString());
			}
		});
	}

	/**
	 * Returns silently when no ad is stored. The listener is attached before showAd so that events
	 * from this showing reach it.
	 */
	private static void showInterstitialAd(Activity activity) {
		if (null == fullScreenInterstitialAd) {
			return;
		}
		fullScreenInterstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
			@Override
			public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				Logs.i(Tag, "MMFullScreenInterstitialAd onAdShown...");
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Show();
				}
			}

			@Override
			public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				Logs.i(Tag, "MMFullScreenInterstitialAd onAdClick...");
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Clicked();
				}
			}

			@Override
			public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				Logs.i(Tag, "MMFullScreenInterstitialAd onVideoComplete...");
			}

			@Override
			public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				Logs.i(Tag, "onAdClosed...");
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Closed();
				}
			}

			@Override
			public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
				Logs.i(Tag, "MMFullScreenInterstitialAd onAdVideoSkipped...");
			}

			// A render failure is reported to the listener as PreparedFailed. No Show event
			// follows it.
			@Override
			public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String message) {
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
				}
			}
		});
		fullScreenInterstitialAd.showAd(activity);
	}

	/**
	 * Starts the asynchronous load, then shows the loading dialog. No fill, a load error, a
	 * missing ad, onAdShown and onAdError each stop the dialog. The method returns "success" even
	 * when loading throws.
	 */
	public static String showVideoAD(final Activity act) {
		try{
			loadRewardVideo(act, VIDEO_POS_ID);
			// The flag is reset after the load is issued but before any show callback can set it
			// for this video.
			iscompleted = false;
			Brasaria_Loading.show_Loading(act,"广告加载中...",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * 显示激励视频广告
	 *
	 * @param activity 广告展示所在的窗口
	 */
	public static void showRewardVideo(Activity activity) {
		// When no ad is stored, this only closes the loading dialog and reports nothing to the
		// listener.
		if (null == rewardVideoAd) {
			Brasaria_Loading.stop_Loading();
			return;
		}
		rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
			@Override
			public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
				Logs.i(Tag, "showVideoAD onAdShown...");
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Show();
				}
			}

			@Override
			public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
				Logs.i(Tag, "showVideoAD onAdClick...");
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Clicked();
				}
			}

			@Override
			public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
				// A show error stops the dialog and reports PreparedFailed, the same outcome as a
				// load failure.
				Logs.i(Tag, "showVideoAD onAdFailed...errormsg == " + mmAdError.errorMessage);
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
				}
			}

			@Override
			public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
				Logs.i(Tag, "showVideoAD onVideoComplete...");
				iscompleted = true;
			}

			@Override
			public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
				Logs.i(Tag, "showVideoAD onAdClosed...");
				// Closing after onAdVideoComplete reports VideoClosed. Closing before completion,
				// for example after a skip with no completion event, leaves iscompleted false and
				// reports Closed.
				if (iscompleted){
					if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.VideoClosed();
					}
				}else{
					if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Closed();
					}
				}
			}

			@Override
			public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
				// Only logs. The choice between the two close events rests on iscompleted, not on
				// this callback.
				Logs.i(Tag, "showVideoAD onAdReward...");
			}

			@Override
			public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
				Logs.i(Tag, "showVideoAD onAdVideoSkipped...");
			}
		});
		rewardVideoAd.showAd(activity);
	}

	/**
	 * 创建激励视频广告对象
	 *
	 * @param activity 加载广告所处的窗口
	 */
	public static void loadRewardVideo(Activity activity, String upId) {
		MMAdConfig mmAdConfig = new MMAdConfig();
		mmAdConfig.supportDeeplink = true;
		mmAdConfig.imageHeight = 1920;
		mmAdConfig.imageWidth = 1080;
		mmAdConfig.viewWidth = 1080;
		mmAdConfig.viewHeight = 1920;
		// The reward amount is handed to the SDK. This class never reads it back.
		mmAdConfig.rewardCount = 5;//激励视频奖励数量
		mmAdConfig.setRewardVideoActivity(activity);
		MMAdRewardVideo mmAdRewardVideo = new MMAdRewardVideo(activity, upId);
		mmAdRewardVideo.onCreate();
		// As with the interstitial, the ad is shown straight from the load callback. Both failure
		// paths stop the loading dialog before reporting PreparedFailed.
		mmAdRewardVideo.load(mmAdConfig, new MMAdRewardVideo.RewardVideoAdListener() {

			@Override
			public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
				if (mmRewardVideoAd == null) {
					Log.e(Tag, "广告请求成功，但无填充");
					Brasaria_Loading.stop_Loading();
					if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
					}
					return;
				}
				// The newest ad replaces the stored one, which is destroyed first.
				if (rewardVideoAd != null) {
					rewardVideoAd.destroy();
				}
				rewardVideoAd = mmRewardVideoAd;
				showRewardVideo(activity);
			}

			@Override
			public void onRewardVideoAdLoadError(MMAdError mmAdError) {
				Log.e(Tag, "广告加载失败" + mmAdError.toString());
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null){
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
				}
			}

		});
	}

	/**
	 * Releases whichever stored ads exist but leaves the static fields pointing at them.
	 * Exceptions are printed and swallowed.
	 */
	public static void onDestroy(final Activity act){
		Logs.i(Tag, "Brasaria_AD_xiaomi, onDestroy...");
		try {
			if(fullScreenInterstitialAd != null){
				fullScreenInterstitialAd.onDestroy();
			}
			if(rewardVideoAd != null){
				rewardVideoAd.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before initAD returns.
	 */
	private static void savePermissionFlag(Context con, String flag){
		Log.i("msg", "savePermissionFlag, flag == " + flag);
		SharedPreferences preferences = con.getSharedPreferences("PermissionFlagFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("PermissionFlag",  flag);
		editor.commit();
	}

	/**
	 * Returns the default when no flag has been saved, which makes initAD request the permission.
	 */
	private static String getPermissionFlag(Context con){
		SharedPreferences preferences = con.getSharedPreferences("PermissionFlagFile", Context.MODE_PRIVATE);
		String permissionflag = preferences.getString("PermissionFlag","");
		Log.i("msg", "getPermissionFlag, flag == " + permissionflag);
		return permissionflag;
	}

}
