/*
 * Shows a product's name and price with up to three payment choices and returns the user's pick
 * through OnTipClickListener. The constructor only stores the flags, texts and listener. onCreate
 * inflates the layout, reads an optional "channelName" manifest meta-data entry to label the
 * second choice, hides each choice whose flag is false, and wires every button. Choice buttons
 * call the listener and then dismiss, while the close button and the back key dismiss and then
 * call onKeyBack.
 */
package brasaria.android.channels.m4c;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_4C_ChoosePay extends Dialog{
	/**
	 * Visibility flags for the three choice rows; a false flag sets the row to GONE, so the other
	 * rows close up over its space.
	 */
	private boolean useSMS, useOther, useWechat;
	private Context mContext;
	private OnTipClickListener mOnTipClickListener;
	private String mProductName, mProductPrice;
	/**
	 * Label for the second choice, read from manifest meta-data in onCreate; it stays null when
	 * the bundle or key is absent, and the layout's own label is kept.
	 */
	private String mOtherName;

	public Brasaria_4C_ChoosePay(Context context, boolean sms, boolean other, boolean wechat, String productname, String productprice, OnTipClickListener tipClickListener) {
		// Style, layout and view ids in this class are all resolved by name through
		// Brasaria_GetResId; outside touches don't cancel, so the dialog ends only through a
		// button or the back key.
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		useSMS = sms;
		useOther = other;
		useWechat = wechat;
		mProductName = productname;
		mProductPrice = productprice;
		mOnTipClickListener = tipClickListener;
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// GET_META_DATA is required for metaData to be filled; a lookup failure only prints
			// the trace and leaves mOtherName null.
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) mOtherName = appInfo.metaData.getString("channelName");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Logs.i("msg", "mOtherName == " + mOtherName);
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_4c_choosepay", "layout"));
		ImageView img = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_title_img", "id"));
		img.setBackgroundResource(mContext.getApplicationInfo().icon);
		LinearLayout sms = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_sms", "id"));
		ImageView image_sms = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_sms_btn", "id"));
		image_sms.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mOnTipClickListener.onClickSMS();
				Brasaria_4C_ChoosePay.this.dismiss();
			}
			
		});
		if(!useSMS){
			sms.setVisibility(View.GONE);
		}
		
		LinearLayout other = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_other", "id"));
		ImageView image_other = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_other_btn", "id"));
		image_other.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mOnTipClickListener.onClickOther();
				Brasaria_4C_ChoosePay.this.dismiss();
			}
			
		});
		TextView text_other = (TextView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_other_btn_text", "id"));
		if(!Brasaria_Statics.IsNull(mOtherName)){
			text_other.setText(mOtherName);
		}
		if(!useOther){
			other.setVisibility(View.GONE);
		}
		
		LinearLayout weixin = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_weixin", "id"));
		ImageView image_wechat = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_weixin_btn", "id"));
		image_wechat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mOnTipClickListener.onClickWechat();
				Brasaria_4C_ChoosePay.this.dismiss();
			}
			
		});
		if(!useWechat){
			weixin.setVisibility(View.GONE);
		}
		
		TextView productname = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_product_name", "id"));
		// Name and price replace the layout's text only when IsNull reports that they hold a
		// value.
		if(!Brasaria_Statics.IsNull(mProductName)){
			productname.setText(mProductName);
		}
		TextView productprice = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_product_price", "id"));
		if(!Brasaria_Statics.IsNull(mProductPrice)){
			productprice.setText(mProductPrice);
		}
		ImageView close = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_title_close", "id"));
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Close dismisses first and then reports onKeyBack, the same order the back key
				// uses.
				Brasaria_4C_ChoosePay.this.dismiss();
				mOnTipClickListener.onKeyBack();
			}
			
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Brasaria_4C_ChoosePay.this.dismiss();
			mOnTipClickListener.onKeyBack();
			return true;
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			return true;
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Callback supplied by the caller; each button tap fires one method: onClickSMS, onClickOther
	 * or onClickWechat for the choices, or onKeyBack for close.
	 */
	public interface OnTipClickListener{		
		public void onClickSMS();
		public void onClickOther();
		public void onClickWechat();
		public void onKeyBack();
	}
}
