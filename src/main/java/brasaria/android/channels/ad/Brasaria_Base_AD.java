/*
 * Forwards app lifecycle events and ad requests to two optional plugin classes, Brasaria_3rd_ad
 * and Brasaria_AD_yumi, which it looks up by name at runtime through reflection. If a plugin is
 * missing or one of its calls fails, the error is logged and the other plugin still runs. initAD
 * stores the listener and sets canUseAD if any plugin initialises. showAD then either opens a
 * simulation dialog or asks Brasaria_3rd_ad first, with the yumi class as fallback for insert ads.
 * All state is static, so every activity shares it.
 */
package brasaria.android.channels.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class Brasaria_Base_AD {
	public static final String VERSION = "1.0.2";
	
	public static final String Tag = "brasaria_ad";
	/**
	 * These are the type codes that showAD and the dialog understand; any other value matches
	 * neither branch and fires no plugin call or callback.
	 */
	public static final int Type_Insert = 1;
	public static final int Type_Video = 2;
	
	/**
	 * The listener is set once by initAD, and every reader checks it for null before calling it.
	 */
	public static Brasaria_Base_AD_CallBackListener mBrasaria_Base_AD_CallBackListener;
	
	/**
	 * mType holds the last type passed to showAD while plugins are usable; it stays 0 until then,
	 * so showYumiAD does nothing before an insert request.
	 */
	private static int mType;
	
	private static boolean isInit;
	
	/**
	 * canUseAD is true once at least one plugin's initAD returns without an exception.
	 */
	private static boolean canUseAD;

	public static void initattachBaseContext(Context context){
		Log.i(Tag, "Brasaria_Base_AD, initattachBaseContext...");

		try {
			// Class.forName throws when the plugin is not packaged, and invoke(null, ...) only
			// works if the plugin method is static.
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("initattachBaseContext", Context.class).invoke(null, context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initattachBaseContext is error, e == " + e);
		}
		
		try {
			Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("initattachBaseContext", Context.class).invoke(null, context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, yumi initattachBaseContext is error, e == " + e);
		}
	}


	public static void initApplication(Application application){
		Log.i(Tag, "Brasaria_Base_AD, initApplication...");

		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("initApplication", Application.class).invoke(null, application);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initApplication is error, e == " + e);
		}

		try {
			Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("initApplication", Application.class).invoke(null, application);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, yumi initApplication is error, e == " + e);
		}
	}


	/**
	 * A second call returns early and keeps the first listener.
	 */
	public static void initAD(Activity activity, Brasaria_Base_AD_CallBackListener brasaria_Base_AD_CallBackListener){
		if(isInit){
			Log.i(Tag, "Brasaria_Base_AD, already initAD...");
			return;
		}
		Log.i(Tag, "Brasaria_Base_AD, initAD...");
		mBrasaria_Base_AD_CallBackListener=brasaria_Base_AD_CallBackListener;

		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("initAD", Activity.class).invoke(null, activity);
			// This line is reached only when invoke returns normally; an exception thrown inside
			// the plugin arrives wrapped in InvocationTargetException and leaves canUseAD
			// unchanged.
			canUseAD = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initAD is error, e == " + e);
		}

		try {
			Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("initAD", Activity.class).invoke(null, activity);
			canUseAD = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, yumi initAD is error, e == " + e);
		}

		// isInit is set even when both plugins failed, so calling again will not retry
		// initialisation.
		isInit=true;
	}


	public static void showAD(Activity activity, int type){
		Log.i(Tag, "Brasaria_Base_AD, showAD, type == " + type + ", canUseAD == " + canUseAD);
		// With no usable plugin, the dialog stands in for a real ad so the listener callbacks can
		// still be tested.
		if (!canUseAD) {
			showTipDialog(activity, type);
			return;
		}
		mType=type;
		if(type==Type_Insert){
			String result = null;
			try {
				// The plugin must return a String. A void method returns null, and a non-String
				// result makes the cast fail; both cases leave result null.
				result = (String) Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("showSplashAD", Activity.class).invoke(null, activity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
			}
			
			try {
				// The yumi class is used unless the first plugin returned exactly "success". For
				// example, a null or "fail" result falls through to the yumi class.
				if (!"success".equals(result)) {
					Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("showSplashAD", Activity.class).invoke(null, activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "Brasaria_Base_AD, yumi showAD is error, e == " + e);
			}
		}else if(type==Type_Video){
			try {
				Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("showVideoAD", Activity.class).invoke(null, activity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
			}
		}
	}

	/**
	 * This method acts only when the last showAD request was Type_Insert. Unlike showAD, a failure
	 * here is reported to the listener as PreparedFailed instead of only being logged.
	 */
	public static void showYumiAD(Activity activity){
		Log.i(Tag, "Brasaria_Base_AD, showYumiAD...");
		if(mType==Type_Insert){
			try {
				Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("showSplashAD", Activity.class).invoke(null, activity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "Brasaria_Base_AD, yumi showAD is error, e == " + e);
				if(mBrasaria_Base_AD_CallBackListener!=null){
					mBrasaria_Base_AD_CallBackListener.PreparedFailed();
				}
			}
		}
	}

	public static void onStart(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onStart", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStart is error, e == " + e);
		}
	}
	
	public static void onRestart(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onRestart", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onRestart is error, e == " + e);
		}
	}
	
	public static void onResume(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onResume", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onResume is error, e == " + e);
		}
	}
	
	public static void onPause(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onPause", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onPause is error, e == " + e);
		}
	}
	
	public static void onStop(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onStop", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStop is error, e == " + e);
		}
	}
	
	/**
	 * The only lifecycle hook forwarded to both plugins; the others reach just Brasaria_3rd_ad.
	 */
	public static void onDestroy(Activity activity) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onDestroy", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onDestroy is error, e == " + e);
		}

		try {
			Class.forName("brasaria.android.channels.ads.yumi.Brasaria_AD_yumi").getDeclaredMethod("onDestroy", Activity.class).invoke(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onDestroy is error, e == " + e);
		}
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onConfigurationChanged", Activity.class, Configuration.class).invoke(null, activity, newConfig);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onConfigurationChanged is error, e == " + e);
		}
	}

	/**
	 * requestCode and resultCode are boxed, and the lookup asks for Integer parameters, so the
	 * plugin method must declare Integer rather than int.
	 */
	public static void onActivityResultBrasariaPay(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad").getDeclaredMethod("onActivityResultBrasariaPay", Activity.class, Integer.class, Integer.class, Intent.class).invoke(null, activity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onActivityResultBrasariaPay is error, e == " + e);
		}
	}

	/**
	 * The dialog reports clicks and closes through the shared listener, using the type it was
	 * opened for.
	 */
	private static void showTipDialog(final Activity act, final int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("无广告插件模拟测试");
		builder.setMessage("请选择你要测试的按钮。");
		builder.setPositiveButton("点击广告", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(act, "广告已被点击！", Toast.LENGTH_LONG).show();
				if(mBrasaria_Base_AD_CallBackListener != null) {
					mBrasaria_Base_AD_CallBackListener.Clicked();
				}
				try {
					// The lookup assumes mShowing is declared in the superclass of the dialog's
					// runtime class; if it is not found, the exception is printed and the dialog
					// closes in the usual way.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
					field.setAccessible(true);
					// Setting this flag to false makes dismiss, and the button's automatic
					// dismiss, return without closing, so the dialog stays open after a click.
					field.set(dialog, false);//将mShowing变量设为false，表示对话框已关闭
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("关闭广告", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mBrasaria_Base_AD_CallBackListener != null) {
					// Nothing is shown or fired when the listener is null.
					if (type == Type_Insert) {
						Toast.makeText(act, "插屏广告已被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.Closed();
					}else if(type == Type_Video){
						Toast.makeText(act, "视频广告已被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.VideoClosed();
					}
				}
				//关闭窗口
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
					field.setAccessible(true);
					// This restores the flag that the click button may have cleared, so the dialog
					// really closes.
					field.set(dialog, true);//将mShowing变量设为true，使dismiss能关闭对话框
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.show();//显示
	}
}
