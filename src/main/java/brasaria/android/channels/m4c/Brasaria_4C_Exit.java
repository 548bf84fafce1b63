/*
 * Builds the exit prompt from a layout and ids looked up by name, shows the host app's launcher
 * icon in the title, and attaches handlers to the two buttons.
 */
package brasaria.android.channels.m4c;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * Confirmation dialog for leaving the game. Confirm closes it and calls Brasaria_Statics.exitGame;
 * cancel only closes it.
 */
public class Brasaria_4C_Exit extends Dialog{
	
	private Context mContext;
	
	/**
	 * The style always comes from the no-title style resource, and outside touches don't close the
	 * dialog, so it ends only through a button or the default back handling.
	 */
	public Brasaria_4C_Exit(Context context, int theme) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_exit", "layout"));
		ImageView img = (ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_title_img", "id"));
		img.setBackgroundResource(mContext.getApplicationInfo().icon);
		Button confirm = (Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Brasaria_4C_Exit.this.dismiss();
				Brasaria_Statics.exitGame();
			}
			
		});
		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_cancel_btn", "id"));
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Brasaria_4C_Exit.this.dismiss();
			}
			
		});
	}
}
