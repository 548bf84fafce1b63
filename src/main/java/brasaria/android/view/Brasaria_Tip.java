/*
 * Generic one- or two-button message dialog whose texts and listener are fixed at construction and
 * applied only when onCreate builds the view. Each button dismisses the dialog before notifying
 * the listener, which may be null.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 提示框: msg 为提示内容, confirmText/cancelText 为按钮文字 (为空时不显示取消按钮)
 * isForce 为 true 时不能通过返回键或点击外部关闭
 */
public class Brasaria_Tip extends Dialog {

	public interface OnTipClickListener {
		void onClickConfirm();

		void onClickCancel();
	}

	private Context mContext;
	private String mConfirmText;
	private String mCancelText;
	private String mMsg;
	private OnTipClickListener mListener;

	public Brasaria_Tip(Context context, boolean isForce, String confirmText, String cancelText, String msg, OnTipClickListener listener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mMsg = msg;
		mListener = listener;
		// With isForce false, back and outside taps close the dialog without calling either
		// listener method.
		setCancelable(!isForce);
		setCanceledOnTouchOutside(!isForce);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip", "layout"));
		TextView msg = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		msg.setText(mMsg);
		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		// When IsNull rejects the confirm text, the button keeps the text from the layout.
		if (!Brasaria_Statics.IsNull(mConfirmText)) {
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs after the dialog is already closed.
				dismiss();
				if (mListener != null) {
					mListener.onClickConfirm();
				}
			}
		});
		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		// With no cancel text the cancel button is removed from the layout and gets no listener,
		// so only confirm remains.
		if (Brasaria_Statics.IsNull(mCancelText)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(mCancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onClickCancel();
					}
				}
			});
		}
	}
}
