/*
 * Holds the entry points the game calls for ads, SDK setup, quitting and platform queries. Most
 * are stubs returning fixed values. State is shared through statics: the constructor stores the
 * activity, reads stored consent and creates an AdBridge, so construct it before any ad call. Ad
 * init, ad display and Brasaria SDK init return early until hasPrivacyConsent reports true.
 * Quitting goes through the SDK only when consent is given.
 */
package com.calranor;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.util.Log;

import com.fgolxiaomi.Sdk;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ChinaNative {

    public static final String TAG = "HSE_ChinaNative";
    private static final String PRIVACY_CONSENT_GATE_MARKER = "NATIVE_PRIVACY_CONSENT_GATE_V1";

    public static Activity activity;
    public static Application application;
    public static int m_gameAdType = 1;
    public static int mobileType = 1;
    private static AdBridge adBridge;
    /**
     * Volatile so a consent change made on one thread is seen by calls on another.
     */
    private static volatile boolean sPrivacyConsentGranted = false;
    private static String rankListId = "4";

    private ProgressDialog mProgressDialog;

    public static ChinaNative init(Activity act) {
        return new ChinaNative(act);
    }

    /**
     * Every new instance overwrites the shared activity, consent flag and bridge, so the latest
     * construction wins for all static users.
     */
    public ChinaNative(Activity activity) {
        ChinaNative.activity = activity;
        // Re-read from storage here, so this can turn an earlier true back to false.
        sPrivacyConsentGranted = NativePrivacyActivity.hasAcceptedPrivacy(activity);
        adBridge = new AdBridge(activity);
        Log.d(TAG, "ChinaNative initialized with activity " + activity + " and AdBridge");
    }

    /**
     * Replaces the bridge used by every instance; passing null makes the ad methods silently skip
     * their bridge call.
     */
    public static void setAdBridge(AdBridge bridge) {
        adBridge = bridge;
        Log.d(TAG, "Ad bridge instance updated");
    }

    public static AdBridge getAdBridge() {
        return adBridge;
    }

    public void Android_SpreadsInquire(String sdkId, String sdkName) {
    }

    public void Android_SpreadsInquire_Cheat(String pkg1, String pkg2, String platformUserId) {
    }

    public void Android_ADSDK_Init(String globalConfigString) {
        if (!hasPrivacyConsent()) {
            Log.w(TAG, "Android_ADSDK_Init blocked before privacy consent");
            return;
        }

        // runtimeConfig is never null, so the equals below is safe; embeddedConfig logs true when
        // the asset text replaced the given string.
        String runtimeConfig = resolveAdConfig(globalConfigString);
        Log.d(TAG, "Android_ADSDK_Init called; embeddedConfig=" + (!runtimeConfig.equals(globalConfigString)));
        if (adBridge != null) {
            adBridge.init(activity, runtimeConfig);
        } else {
            Log.w(TAG, "adBridge is null during Android_ADSDK_Init");
        }
    }

    /**
     * Returns the caller's string unchanged unless it is null, blank or only "{}" after trimming.
     * For example, " {} " trims to "{}" and falls through to the bundled asset. A missing activity
     * or a failed read yields "{}".
     */
    private String resolveAdConfig(String providedConfig) {
        String trimmed = providedConfig == null ? "" : providedConfig.trim();
        if (!trimmed.isEmpty() && !"{}".equals(trimmed)) {
            return providedConfig;
        }

        Activity currentActivity = activity;
        if (currentActivity == null) {
            Log.e(TAG, "Cannot read embedded ad config because activity is null");
            return "{}";
        }

        // Both streams are closed on every path by try-with-resources.
        try (InputStream inputStream = currentActivity.getAssets().open("quick_ad_config.json");
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1, so assets of any size are read
            // whole.
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Bytes are decoded as UTF-8 only after the full file is collected, so multi-byte
            // characters split across chunks stay intact.
            return output.toString("UTF-8");
        } catch (Exception exception) {
            Log.e(TAG, "Failed to read assets/quick_ad_config.json", exception);
            return "{}";
        }
    }

    public void Android_showAD_Insert(int adNum) {
        if (!hasPrivacyConsent()) {
            Log.w(TAG, "Android_showAD_Insert blocked before privacy consent");
            return;
        }

        Log.d(TAG, "Android_showAD_Insert called with type: " + adNum);
        if (adBridge != null) {
            adBridge.showInsertAd(adNum);
        }
    }

    public void Android_showAD_Video(int adNum) {
        if (!hasPrivacyConsent()) {
            Log.w(TAG, "Android_showAD_Video blocked before privacy consent");
            return;
        }

        Log.d(TAG, "Android_showAD_Video called with type: " + adNum);
        if (adBridge != null) {
            adBridge.showVideoAd(adNum);
        }
    }

    /**
     * Goes down the same path as Android_showAD_Video, with the same consent gate and bridge call.
     */
    public void Android_showAD_Video_Cheat(int adNum) {
        if (!hasPrivacyConsent()) {
            Log.w(TAG, "Android_showAD_Video_Cheat blocked before privacy consent");
            return;
        }

        Log.d(TAG, "Android_showAD_Video_Cheat called with type: " + adNum);
        if (adBridge != null) {
            adBridge.showVideoAd(adNum);
        }
    }

    public void Android_SendLog(String sdkId, int logLevel, String element1, String element2) {
    }

    public String Android_GetPackageName() {
        if (activity != null) {
            return activity.getPackageName();
        }
        // Fixed fallback used only when no activity has been stored.
        return "com.calranor.ubisoft";
    }

    public void Andrdoid_GiftExchange(String giftCode, String callbackName) {
        Log.d(TAG, "Andrdoid_GiftExchange: " + giftCode);
    }

    public void Android_BrasariaSDKInit() {
        if (!hasPrivacyConsent()) {
            Log.w(TAG, "Android_BrasariaSDKInit blocked before privacy consent");
            return;
        }

        Log.d(TAG, "Android_BrasariaSDKInit called");
        // Falls back to Unity's current activity when the constructor has not stored one; that
        // value may still be null.
        Activity appActivity = activity;
        if (appActivity == null) {
            appActivity = UnityPlayer.currentActivity;
        }

        UnityMainApplication.initQuickSdkApplicationIfNeeded(appActivity);
    }

    public void Android_SendLogToBrasaRia(int typeId, String statsId, String logData) {
    }

    /**
     * Reports every package as not installed.
     */
    public boolean Android_IsAppInstalled(String pkg) {
        return false;
    }

    /**
     * Only logs and reports failure; no store is opened.
     */
    public boolean Android_OpenMarket(String marketArg, String pkgName, String activityName) {
        Log.d(TAG, "Android_OpenMarket: " + marketArg + ", " + pkgName + ", " + activityName);
        return false;
    }

    public void Android_OpenApp(String activityName) {
        Log.d(TAG, "Android_OpenApp: " + activityName);
    }

    public String Android_getChannelName() {
        return "Default";
    }

    public String Android_getServiceIDString() {
        return "0";
    }

    public String Android_getChannelID() {
        return "0";
    }

    public void Android_GetOrderInfo(String payload, String callback) {
    }

    public void Android_ShowInDCIM(String msg1) {
    }

    public String Android_GetPicFileName(String fileId) {
        return "";
    }

    public void Android_ShowNotice() {
    }

    /**
     * Stores acceptance before setting the flag, so the next constructor's re-read also sees
     * consent.
     */
    public void Android_SetPrivacyConsentGranted() {
        NativePrivacyActivity.grantPrivacyConsent(activity);
        sPrivacyConsentGranted = true;
        Log.i(TAG, "Native privacy consent gate opened. " + PRIVACY_CONSENT_GATE_MARKER);
    }

    public boolean Android_HasPrivacyConsent() {
        return hasPrivacyConsent();
    }

    /**
     * A true flag is trusted without a lookup; while false, each call asks storage again, so
     * consent granted elsewhere is picked up on the next gated call.
     */
    private static boolean hasPrivacyConsent() {
        if (sPrivacyConsentGranted) {
            return true;
        }

        // The activity is preferred; the application is used only when no activity is stored.
        ContextWrapper context = activity != null ? activity : application;
        sPrivacyConsentGranted = NativePrivacyActivity.hasAcceptedPrivacy(context);
        return sPrivacyConsentGranted;
    }

    public void Android_ShowMessageBoxWithButtons(String title, String message, String buttonA, String buttonB, int styleId) {
    }

    public void Android_ShowMessageBoxWithButtons_MI(String okBtn, String cancelBtn, String message, String title, int styleId) {
    }

    public void Andorid_QuitGame() {
        Log.d(TAG, "Andorid_QuitGame");
        if (activity != null) {
            // With consent, the exit goes through the SDK; without it, the activity is finished
            // directly so the SDK is never touched. With no activity stored, nothing happens.
            if (hasPrivacyConsent()) {
                Sdk.getInstance().exit(activity);
            } else {
                Log.i(TAG, "Finishing activity without QuickSDK because privacy consent was refused");
                activity.finish();
            }
        }
    }

    /**
     * Unlike Andorid_QuitGame, this static path finishes the activity directly whatever the
     * consent state.
     */
    public static void Quit() {
        Log.d(TAG, "Quit called (static)");
        if (activity != null) {
            activity.finish();
        }
    }

    public void Android_getCustomGameMethod() {
    }

    public void Android_UMEvent(String eventId) { }

    public void Android_UMEvent(String eventId, String params) { }

    public void Android_UMBuy(String oid, int pid, double cash) { }

    public void Android_UMUse(String itemName, int coinAmount, double cash) { }

    public void Android_UMPay(double cash, double coin) { }

    public void Android_UMPay(double cash, String pid, int num, double coin) { }

    public void Android_UMEnd(String eventId) { }

    public void Android_UMStart(String eventId) { }

    public void Android_UMUserLevel(int level) { }

    /**
     * Notch queries always report no notch and zero sizes.
     */
    public boolean Android_hasNotchInScreen() {
        return false;
    }

    public int Android_getNotchPixelSize_width() {
        return 0;
    }

    public int Android_getNotchPixelSize_height() {
        return 0;
    }
}
