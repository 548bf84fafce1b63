/*
 * Posts each toast to a handler on the main looper so callers on any thread get it shown there; a
 * null context or text is dropped silently.
 */
package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 提示, 可在任意线程调用 (在主线程显示)
 */
public class Brasaria_Toast {

	public static void makeText(final Context context, final String text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void makeText_ex(String text, int duration) {
		// Uses the activity stored in Brasaria_Entry_Model; if that is null nothing is shown.
		makeText(Brasaria_Entry_Model.mActivity, text, duration);
	}
}
