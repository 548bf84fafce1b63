/*
 * Shows a full-screen logo for two seconds, then starts the game activity whose class name is read
 * from manifest meta-data. A static reference to the running instance lets closeLogoActivity
 * finish it from anywhere. onDestroy clears that reference and cancels a pending start, so a logo
 * closed before the delay never launches the game.
 */
package brasaria.android.logo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * Logo splash: shows the game logo, then opens the game activity named by meta-data
 * brasaria_class_name. It stays below the game until the game exits (closeLogoActivity).
 */
public class Brasaria_LogoScreen_Activity extends Activity {

	private static final String TAG = "Brasaria_LogoScreen";
	private static final int LOGO_TIME = 2000;
	/**
	 * Only one logo screen is tracked; a newer instance replaces the older one here.
	 */
	private static Brasaria_LogoScreen_Activity mLogoActivity = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogoActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Brasaria_GetResId.GetId(this, "brasaria_logo_screen", "layout"));
		// Runs on the main looper after LOGO_TIME, 2000 ms.
		mHandler.postDelayed(mStartGame, LOGO_TIME);
	}

	private Runnable mStartGame = new Runnable() {
		@Override
		public void run() {
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				String gameClass = info.metaData.getString("brasaria_class_name");
				Logs.i(TAG, "start game, brasaria_class_name == " + gameClass);
				// A missing meta-data bundle, a missing key or an unknown class name throws here;
				// the catch logs it and the logo stays up.
				startActivity(new Intent(Brasaria_LogoScreen_Activity.this, Class.forName(gameClass)));
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(TAG, "start game error, e == " + e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mStartGame);
		// The static is cleared only while it still points at this instance, so an older instance
		// being destroyed does not drop a newer one.
		if (mLogoActivity == this) {
			mLogoActivity = null;
		}
	}

	public static void closeLogoActivity() {
		if (mLogoActivity != null) {
			Logs.i(TAG, "closeLogoActivity");
			mLogoActivity.finish();
			mLogoActivity = null;
		}
	}
}
