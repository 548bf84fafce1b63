/*
 * Builds its views from resources looked up by name through Brasaria_GetResId, so the layout and
 * each listed id must exist in the host app's resources; the buttons only close the dialog or end
 * the game.
 */
package brasaria.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 退出确认框: 确认关闭并退出游戏, 取消只关闭 (theme 参数不使用)
 */
public class Brasaria_Exit extends Dialog {

	private Activity mActivity;

	public Brasaria_Exit(Activity act, int theme) {
		super(act, Brasaria_GetResId.GetId(act, "brasaria_dialog_style_notitle", "style"));
		mActivity = act;
		// Touching outside does not close the dialog, but the back key still can, since
		// setCancelable is left at its default.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mActivity, "brasaria_exit", "layout"));
		ImageView img = (ImageView) findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_exit_title_img", "id"));
		// The app's launcher icon from its application info becomes the title image background.
		img.setBackgroundResource(mActivity.getApplicationInfo().icon);
		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_exit_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Brasaria_Statics.exitGame();
			}
		});
		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_exit_cancel_btn", "id"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
