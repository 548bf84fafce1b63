/*
 * Builds and shows the consent popup: a fixed-size, centered popup window whose text carries two
 * clickable link ranges and whose confirm and cancel buttons run listeners supplied by the caller.
 * Each link opens a bundled HTML page from the app assets in a full-screen Brasaria_Protocol_w.
 * showProtocol must run before dismiss has anything to close, and dismiss clears the popup so
 * repeated calls do nothing.
 */
package brasaria.android.account.prompt;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Protocol {

	private Context mContext;
	/**
	 * Listeners owned by the caller, attached to the buttons only when showProtocol runs.
	 */
	private OnClickListener mConfirm;
	private OnClickListener mCancel;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private Button confirm;
	private Button cancel;

	public interface allInfoCallback {
		public void success();

		public void fail();
	}

	public Brasaria_Protocol(Context context, OnClickListener confirm,
			OnClickListener cancel) {
		Log.i("msg", "Brasaria_Protocol");
		mContext = context;
		mConfirm = confirm;
		mCancel = cancel;
	}

	public void showProtocol(final Activity act) {
		Logs.i("msg", "showProtocol");
		LayoutInflater layoutInflater = act.getLayoutInflater();
		// Inflated with a null parent, so the root's own layout params are dropped and its size
		// comes from the popup window dimensions.
		popupWindow_view = layoutInflater.inflate(
				Brasaria_GetResId.GetId(mContext, "brasaria_protocol", "layout"),
				null, false);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);

		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupWindow_view,
				Brasaria_Statics.dip2px(act, 350),
				Brasaria_Statics.dip2px(act, 270), false);
		// With the popup not focusable, key events go to the underlying activity, whose onKeyDown
		// consumes back.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);

		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		SpannableString span = new SpannableString(
				Brasaria_GetResId.GetString(act, "brasaria_protocol_tip"));

		// Overriding updateDrawState without calling super keeps the link color but drops the
		// default underline.
		ClickableSpan click_u = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String url = "file:///android_asset/"
						+ "ourpalmbase_html/brasaria_user.html";
				// Each click creates a new viewer, so its back-step count starts fresh.
				new Brasaria_Protocol_w(act).showProtocol(act, url);
				Log.i("msg", "showUser url=" + url);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
			}
		};
		ClickableSpan click_p = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String url = "file:///android_asset/"
						+ "ourpalmbase_html/brasaria_protocol.html";
				new Brasaria_Protocol_w(act).showProtocol(act, url);
				Log.i("msg", "showProtocol url=" + url);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
			}
		};
		// Offsets are character positions in the brasaria_protocol_tip string and must follow any
		// change to its text; setSpan throws if the string is shorter than 126 characters.
		span.setSpan(click_u, 113, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(click_p, 120, 126, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView t = (TextView) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_msg", "id"));
		// Appended after any text the layout already places in the view, which is why the span
		// offsets count within the appended string only.
		t.append(span);
		// Without a link movement method the clickable spans would not receive taps.
		t.setMovementMethod(LinkMovementMethod.getInstance());
		t.setLongClickable(false);
		confirm = (Button) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		confirm.setOnClickListener(mConfirm);
		cancel = (Button) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		cancel.setOnClickListener(mCancel);
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 将popupWindow消除
	 */
	public void dismiss() {
		// Does nothing when the popup was never shown or is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
