/*
 * Shows a short text notice pinned at the top centre of an activity's window, then removes it
 * after SHOW_TIME milliseconds. One shared instance holds at most one notice view. Show first
 * tears down any earlier notice. It then adds a new TextView to the window's decor view and
 * schedules mHide on the main-thread handler, and mHide simply calls Hide.
 */
package brasaria.android.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * Post-login notice floating over the game activity for a few seconds (the user name or the tourist tip).
 */
public class Brasaria_Authority_FloatFrame {

	private static final int SHOW_TIME = 3000;
	private static Brasaria_Authority_FloatFrame mInstance = null;
	private TextView mView = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Brasaria_Authority_FloatFrame getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Authority_FloatFrame();
		}
		return mInstance;
	}

	public void Show(Activity act, String text) {
		Logs.i("info", "FloatFrame Show, text == " + text);
		// Removes a notice still on screen and cancels its pending timer, so two quick calls leave
		// one view and the new text gets the full three seconds.
		Hide();
		mView = new TextView(act);
		mView.setText(text);
		mView.setTextColor(act.getResources().getColor(Brasaria_GetResId.GetId(act, "brasaria_color_white", "color")));
		mView.setBackgroundColor(act.getResources().getColor(Brasaria_GetResId.GetId(act, "brasaria_login_button_bg", "color")));
		mView.setPadding(24, 12, 24, 12);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		((ViewGroup) act.getWindow().getDecorView()).addView(mView, params);
		// The handler runs on the main looper, so the view is removed on the UI thread; Show
		// itself must run on the UI thread because it adds a view to the window.
		mHandler.postDelayed(mHide, SHOW_TIME);
	}

	private Runnable mHide = new Runnable() {
		@Override
		public void run() {
			Hide();
		}
	};

	public void Hide() {
		// Cancelling first stops a manual Hide from leaving a stale timer behind, which would
		// otherwise remove a newer notice early.
		mHandler.removeCallbacks(mHide);
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		// Cleared even when the view was never attached, so a second Hide does nothing.
		mView = null;
	}
}
