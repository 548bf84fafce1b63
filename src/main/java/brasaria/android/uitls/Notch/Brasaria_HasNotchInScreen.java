/*
 * Decides from the device brand whether the screen has a notch, whether the user has switched the
 * notch display off, and how large the notch is in pixels. Each public method uppercases
 * Build.BRAND and picks a branch by testing whether a brand constant contains that string; the
 * branch then calls a brand-specific private probe. The probes reach vendor or hidden platform
 * classes through reflection, system features or settings, and they swallow failures and fall back
 * to false or zero, so callers get no exception from a missing vendor API. No state is kept
 * between calls.
 */
package brasaria.android.uitls.Notch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class Brasaria_HasNotchInScreen {
    private final static String BRAND_HUAWEI = "HUAWEI";
    private final static String BRAND_HONOR = "HONOR";
    private final static String BRAND_OPPO = "OPPO";
    private final static String BRAND_VIVO = "VIVO";
    private final static String BRAND_MI = "XIAOMI";
    /**
     * Passed as the feature flag to the reflective isFeatureSupport probe in the BRAND_VIVO
     * branch.
     */
    public final static int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
    public final static int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
    /**
     * Secure setting read in the BRAND_HUAWEI and BRAND_HONOR branches; 1 is treated as the notch
     * switch being on, and 0 is the default when the key is absent.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Global setting read in the BRAND_MI branch with the same meaning, where 1 means the switch
     * is on.
     */
    private static final String FORCE_BLACK = "force_black";

    /**
     * 判断是否有凹槽
     *
     * @param context
     * @return boolean 是否有凹槽
     */
    public static boolean hasNotchInScreen(Context context) {
        // A brand matches when the uppercased value is contained in a constant, so "Honor" becomes
        // "HONOR" and takes the first branch; brands that match no constant get false.
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info", " hasNotchInScreen BRAND = " + BRAND);
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            return hasNotchInScreen_huawei(context);
        } else if (BRAND_OPPO.contains(BRAND)) {
            return hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(BRAND)) {
            return hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(BRAND)) {
            //mi返回的是顶部是否刘海屏
            return hasNotchInScreen_mi(context);
        } else {
            return false;
        }
    }


    /**
     * Unlike hasNotchInScreen, this reports no notch when the switch setting reads 1 in the
     * HUAWEI/HONOR and MI branches, so it reflects whether the notch is in effect now; other
     * brands go straight to the hardware probe.
     */
    @SuppressLint("NewApi")
    public static boolean hasNotchInScreen_CurrentState(Context context) {
        boolean ret = false;
        int IsNotchSwitchOpen = 0;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info", " hasNotchInScreen_CurrentState BRAND = " + BRAND);

        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_HUAWEI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
            // A switch value of 1 returns false at once, without the reflective probe.
            if (IsNotchSwitchOpen == 1) {
                return false;
            } else {
                ret = hasNotchInScreen_huawei(context);
            }
        } else if (BRAND_OPPO.contains(BRAND)) {
            ret = hasNotchInScreen_oppo(context);

        } else if (BRAND_VIVO.contains(BRAND)) {
            ret = hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(BRAND)) {
            IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_MI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return false;
            } else {
                ret = hasNotchInScreen_mi(context);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 通过此方法判断刘海屏开关是否开启
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean IsNotchSwitchOpen(Context context) {
        // The OPPO and VIVO branches read no setting, so for them the method always ends at the
        // final false.
        int IsNotchSwitchOpen = 0;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND = " + BRAND);
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", "IsNotchSwitchOpen BRAND_HUAWEI = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return true;
            }
        } else if (BRAND_OPPO.contains(BRAND)) {

        } else if (BRAND_VIVO.contains(BRAND)) {
        } else if (BRAND_MI.contains(BRAND)) {
            IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND_MI = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取凹槽高度
     *
     * @param context
     * @return
     */
    public static int getNotchPixelSize_height(Context context) {
        // Stays 0 for unknown brands and when the platform dimen resource is missing.
        int height = 0;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            // Index 1 of the returned array is the height and index 0 the width; after any
            // reflection failure the array is {0, 0}.
            height = getNotchSize_huawei(context)[1];
        } else if (BRAND_OPPO.contains(BRAND)) {
            height = 80; //oppo的凹槽高度是80
        } else if (BRAND_VIVO.contains(BRAND)) {
            // Converted with dp2px, e.g. 27 dp at density 3.0 gives 81.5, which becomes 81.
            height = dp2px(context, 27);//vivo的凹槽高度是27
        } else if (BRAND_MI.contains(BRAND)) {
            // getIdentifier returns 0 when the framework has no such dimen, and the check below
            // then leaves height at 0.
            int resId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resId > 0) {
                height = context.getResources().getDimensionPixelSize(resId);
            }
        } else {

        }
        return height;
    }

    //获取凹槽的宽度
    public static int getNotchPixelSize_width(Context context) {
        // Width stays 0 in the OPPO and VIVO branches and for unknown brands, since those branches
        // set nothing.
        int width = 0;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            width = getNotchSize_huawei(context)[0];
        } else if (BRAND_OPPO.contains(BRAND)) {
        } else if (BRAND_VIVO.contains(BRAND)) {
        } else if (BRAND_MI.contains(BRAND)) {
            int resId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resId > 0) {
                width = context.getResources().getDimensionPixelSize(resId);
            }
        } else {

        }
        return width;
    }


    //华为凹槽屏，是否有凹口
    private static boolean hasNotchInScreen_huawei(Context context) {
        // Calls the static hasNotchInScreen of the vendor class by name; the class object passed
        // to invoke is ignored for a static method. Any failure, including an Error caught by the
        // last Throwable clause, leaves ret false.
        boolean ret = false;
        Log.i("hasNotch_info", " hasNotchInScreen_huawei ");
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i("hasNotch_info", " huawei ClassNotFoundException e = " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.i("hasNotch_info", " huawei NoSuchMethodException e = " + e.getMessage());
        } catch (Exception e) {
            Log.i("hasNotch_info", " huawei Exception  e = " + e.getMessage());
        } catch (Throwable e) {
        }
        Log.i("hasNotch_info", " huawei ret = " + ret);
        return ret;
    }

    // OPPO凹槽屏，是否有凹口
    private static boolean hasNotchInScreen_oppo(Context context) {
        boolean ret = false;
        // hasSystemFeature is asked about a vendor feature name; any Throwable is swallowed and
        // the result stays false.
        try {
            PackageManager pm = context.getPackageManager();
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
        }
        return ret;
    }

    //vivo凹槽屏是否有凹口
    private static boolean hasNotchInScreen_vivo(Context context) {
        boolean ret = false;
        Log.i("hasNotch_info", " hasNotchInScreen_vivo ");
        try {
            ClassLoader cl = context.getClassLoader();
            // Looks up a static isFeatureSupport(int) and asks it about NOTCH_IN_SCREEN_VOIO; a
            // missing class or method prints a stack trace and yields false.
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }

    //小米凹槽屏是否有凹口
    private static boolean hasNotchInScreen_mi(Context context) {
        boolean ret = false;
        // The property is read through getInt with default 0, so only a value of exactly 1 counts
        // as a notch.
        int result = Brasaria_HasNotchInScreen.getInt(context, "ro.miui.notch", 0);
        if (result == 1) {
            ret = true;
        }
        return ret;
    }


    /**
     * Calls the hidden SystemProperties.getInt(String, int) by reflection and returns its boxed
     * result, or def when the class or method cannot be loaded or the call throws.
     */
    @SuppressLint("UseValueOf")
    public static Integer getInt(Context context, String key, int def) {
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            // getMethod matches parameter types exactly, so the second type must be primitive int;
            // Integer.class would not find the overload.
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Log.i("hasNotch_info", " getInt1 key = " + key + " def = " + def);
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = new Integer(def);
            Log.i("hasNotch_info", " getInt2 key = " + key + " def = " + def);
            ret = (Integer) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("hasNotch_info", " IllegalArgumentException e " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("hasNotch_info", " Exception e " + e.getMessage());
            // The IllegalArgumentException path keeps ret at def from its initialisation, so both
            // catch paths return def.
            ret = def;
        }
        return ret;
    }

    //获取华为凹槽屏的宽高
    private static int[] getNotchSize_huawei(Context context) {
        // Starts as {0, 0} so callers that index [0] and [1] get zeros when the vendor class is
        // absent.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // truncating.
        return (int) (dpValue * scale + 0.5f);
    }
}
