/*
 * Decides at launch whether to show a consent prompt before handing off to the next activity.
 * onCreate reads target class names, an orientation and a logo flag from the application
 * meta-data, then checks two private preference values. If either calls for the prompt, it shows a
 * full-screen background image and, once the window is attached, a Brasaria_Protocol popup.
 * Accepting stores the consent in preferences and runs startgame, which picks the next activity,
 * starts it and finishes this one; declining only finishes. When no prompt is needed, or no
 * background image resolves, startgame runs straight from onCreate.
 */
package brasaria.android.account.prompt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Prompt_Protocol_Activity extends Activity {

	/**
	 * Target activity resolved from the meta-data class name; startgame overwrites it when a
	 * channel class name is present.
	 */
	private Class<?> gameActivityClass = null;
	private String mGameClass = null, mChannelName=null;
	/**
	 * Static, so the value read from meta-data lasts for the whole process; Bundle.getInt gives 0
	 * when the key is absent, and only 1 routes to the logo screen.
	 */
	private static int mGameLogoFlag = 0;

	private Drawable mDrawable = null;
	/**
	 * Any stored value other than "landscape" selects the portrait image in onCreate.
	 */
	private String mScreenFlag = "landscape";
	private RelativeLayout relativeLayout = null;
	private ImageView mLogoImg;

	private Brasaria_Protocol mBrasaria_Protocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is not the root of its task and was started with the main action, it
		// finishes at once and leaves the running task as it is.
		if (!isTaskRoot()) {
        	Intent intent = getIntent();
        	String intentAction = intent.getAction();
        	if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
    			Log.i("msg", "!this.isTaskRoot(), finish it");
    			finish();
    			return;
        	}
        }
		
		try {
			ApplicationInfo Info = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Any exception while reading meta-data is only printed, so fields not reached yet
			// keep their earlier values; gameActivityClass is resolved only when a class name is present.
			mGameClass = Info.metaData.getString("brasaria_class_name");
			mGameLogoFlag = Info.metaData.getInt("ourplam_logo_flag");
			if(mGameClass!=null)
			gameActivityClass = Class.forName(mGameClass);
			mScreenFlag = Info.metaData.getString("brasaria_screenOrientation");
				if (mScreenFlag == null)
					mScreenFlag = "landscape";
				mChannelName = Info.metaData.getString("brasaria_ch_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The single | evaluates both reads, so both always log. The version read gives "-2" until
		// a consent has been stored, and a stored flag of "needshow" also forces the prompt; this
		// class itself only ever writes "showed".
		if ("-2".equals(getConcealProtocolVersionNow(this)) | "needshow".equals(getProtocolFlag(this))) {
			// From Android P on, content may extend into the display cutout along the short edges
			// so the image fills the screen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			}
			// 去掉Activity上面的状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Must run before setContentView further down; requesting a window feature after
			// content is set is rejected by the framework.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId
						.GetDrawable(this, "brasaria_protocol_landscape");
			}else {
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_protocol_portrait");
			}
			if (mDrawable != null) {
				relativeLayout = new RelativeLayout(this);
				mLogoImg = new ImageView(this);
				LayoutParams params = 
						new LayoutParams(
								LayoutParams.MATCH_PARENT, 
								LayoutParams.MATCH_PARENT);
				relativeLayout.setLayoutParams(params);
				mLogoImg.setImageDrawable(mDrawable);
				mLogoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams params1 = new LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
				mLogoImg.setLayoutParams(params1);
				relativeLayout.addView(mLogoImg);
	    		setContentView(relativeLayout);
				// Posted to the decor view so the popup is shown only after the window is attached
				// and has a token; a popup shown directly in onCreate has no window to attach to.
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						showProtocol();
					}
				});
			}else {
				// Without a background image the prompt is skipped and the flow goes on as if
				// consent had been given, though nothing is saved.
				startgame();
			}
		} else {
			startgame();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Statics.hideBottomUIMenuForActivity(getWindow());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the popup from outliving the activity's window.
		if(mBrasaria_Protocol!=null){
			mBrasaria_Protocol.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the prompt cannot be left without pressing one of its buttons.
		return keyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(keyCode, event);
	}
	
	private void startgame() {

		Intent intent = null;
		// A channel class name takes priority over both the logo flag and the game class; if
		// loading it fails, intent stays null and nothing is started.
		if(mChannelName!=null){
		try {
			gameActivityClass = Class.forName(mChannelName);
			intent = new Intent(this, gameActivityClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		}else {
		if (mGameLogoFlag == 1){
			intent = new Intent(this, Brasaria_LogoScreen_Activity.class);
		}else if (gameActivityClass != null){
			intent = new Intent(this, gameActivityClass);
		}
		}
		// The activity finishes whether or not a target was started.
		if (intent != null) startActivity(intent);
		finish();
		int animIn = Brasaria_GetResId.GetId(this, "brasaria_in_anim", "anim");
		int animOut = Brasaria_GetResId.GetId(this, "brasaria_out_anim", "anim");
		// The transition animations are looked up by resource name and applied to the switch away
		// from this activity.
		overridePendingTransition(animIn, animOut);
	}
	
	private void showProtocol(){
		// 用户授权弹窗
		mBrasaria_Protocol = new Brasaria_Protocol(
				Brasaria_Prompt_Protocol_Activity.this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 允许
						saveProtocolFlag(Brasaria_Prompt_Protocol_Activity.this, "showed");
						// After the first acceptance the version moves from its default "-2" to
						// "-1", so on later launches only a "needshow" flag brings the prompt
						// back.
						if ("-2".equals(getConcealProtocolVersionNow(Brasaria_Prompt_Protocol_Activity.this))) {
							saveConcealProtocolVersionNow(Brasaria_Prompt_Protocol_Activity.this, "-1");
						}
						startgame();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 不允许
						finish();
					}
				});
		mBrasaria_Protocol.showProtocol(this);
	}
	
	public static void saveProtocolFlag(Context con, String protocolflag) {
		Log.i("msg", "saveProtocolFlag, protocolflag == " + protocolflag);
		// The flag, the version and the content live in three separate preference files; commit
		// writes synchronously before returning.
		SharedPreferences preference = con.getSharedPreferences("ProtocolFlagFile", MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("ProtocolFlag", protocolflag);
		editor.commit();
	}
	
	public static String getProtocolFlag(Context con) {
		SharedPreferences preference = con.getSharedPreferences("ProtocolFlagFile", MODE_PRIVATE);
		String protocolflag = preference.getString("ProtocolFlag", "");
		Log.i("msg", "getProtocolFlag, protocolflag == " + protocolflag);
		return protocolflag;
	}
	
	private static void saveConcealProtocolVersionNow(Context con, String version) {
		Log.i("msg", "saveConcealProtocolVersionNow, version_now == " + version);
		SharedPreferences preference = con.getSharedPreferences("brasaria_conceal_protocol_activity", MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("version_now", version);
		editor.commit();
	}
	
	/**
	 * The default "-2" means no version has been stored, which onCreate treats as a reason to
	 * prompt.
	 */
	private static String getConcealProtocolVersionNow(Context con) {
		SharedPreferences preference = con.getSharedPreferences("brasaria_conceal_protocol_activity", MODE_PRIVATE);
		String version_now = preference.getString("version_now", "-2");
		Log.i("msg", "getConcealProtocolVersionNow, version_now == " + version_now);
		return version_now;
	}
	
	public static void saveConcealProtocolContent(Context con, String content) {
		Log.i("msg", "saveConcealProtocolContent, content == " + content);
		SharedPreferences preference = con.getSharedPreferences("brasaria_conceal_protocol_content", MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("content", content);
		editor.commit();
	}
	
	public static String getConcealProtocolContent(Context con) {
		SharedPreferences preference = con.getSharedPreferences("brasaria_conceal_protocol_content", MODE_PRIVATE);
		// Gives an empty string when nothing has been stored.
		String content = preference.getString("content", "");
		Log.i("msg", "getConcealProtocolContent, content == " + content);
		return content;
	}
}
