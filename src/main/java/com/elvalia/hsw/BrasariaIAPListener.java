/*
 * Handles the payment SDK's callbacks for a UnityMainActivity. Payment success and failure pass
 * the code, message and extra unchanged to the activity's purchaseSuccess and purchaseFailed. An
 * exit request finishes the activity, and a logout success triggers an SDK entry call on the UI
 * thread. A login failure ends the process with System.exit(0), and several other callbacks have
 * empty bodies.
 */
package com.elvalia.hsw;

import android.util.Log;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;

public class BrasariaIAPListener extends Brasaria_PaymentCallBack implements Brasaria_CallBackListener
{
	public UnityMainActivity m_activity = null;
	
	public BrasariaIAPListener(UnityMainActivity mainActivity) 
	{
		m_activity = mainActivity;
	}
	
	@Override
	public void Brasaria_ExitGame() 
	{
		m_activity.finish();
	} 

	@Override
	public void Brasaria_InitFail(int arg0) 
	{

	}

	@Override
	public void Brasaria_InitSuccess() 
	{
		Log.d("HSX", "掌趣SDK初始化成功");
	}

	@Override
	public void Brasaria_LoginFail(int arg0) 
	{
		Log.d("HSX", "掌趣SDK初始化失败");
		System.exit(0);
	}

	@Override
	public void Brasaria_LoginSuccess(String arg0, String arg1) 
	{

	}

	@Override
	public void Brasaria_LogoutFail(int arg0) 
	{

	}

	@Override
	public void Brasaria_LogoutSuccess() 
	{
		// The SDK entry call is posted to the activity's UI thread rather than run on the thread
		// that delivers this callback.
		m_activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run()
			{ 
				Brasaria_Entry.getInstance(m_activity).Brasaria_Channel_Spreads("login", "false");

			} 
		});
	}

	@Override
	public void Brasaria_OrderSuccess(int arg0, String arg1, String arg2) 
	{

	}

	@Override
	public void Brasaria_SwitchingAccount(boolean arg0, String arg1, String arg2) 
	{

	}

	@Override
	public void Brasaria_PaymentFail(int code, String message, String extra) 
	{
		// The activity is notified before the log line is written, so a throwing handler skips the
		// log.
		m_activity.purchaseFailed(code, message, extra);
		Log.d("HSX", code+"支付失败"+"##"+message+"##"+extra);
	}

	@Override
	public void Brasaria_PaymentSuccess(int code, String message, String extra) 
	{
		m_activity.purchaseSuccess(code, message, extra);
		Log.d("HSX", code+"支付成功"+"##"+message+"##"+extra);
	}

}
