/*
 * Runs a test screen with pay, exit and login buttons that drives the Brasaria SDK through its
 * shared entry object from Brasaria_Entry.getInstance(this). onCreate first builds the layout,
 * then turns on SDK logging, initialises the SDK with account and exit callbacks, and registers a
 * spreads callback. Every lifecycle event and activity result is passed on to the matching SDK
 * method. Both the back key and the exit button ask the SDK to exit; the screen closes only when
 * the SDK answers through Brasaria_ExitGame, and onDestroy then ends the whole process.
 */
package com.brasaria.test_3c_console_v3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvalia.hsw.R;

import java.util.Random;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.pay.Brasaria_Entry;

/**
 * 主 Activity，负责初始化、支付、登录等操作
 */
public class MainActivity extends Activity implements View.OnClickListener
{	
	// *** 游戏信息 Beg *** //
	private static final String gameVer = "1.0.0";  // 游戏版本号
	/**
	 * Both version strings are passed to Brasaria_Init together with the literal "2".
	 */
	private static final String gameResVer = "0001";// 游戏资源版本号
	// *** 游戏信息 End *** //
	
	private Button mButton_pay;  // 充值按钮
	/**
	 * The button fields are assigned in initGame, and onClick compares clicked views against these
	 * references to choose an action.
	 */
	private Button mButton_exit; // 退出按钮
	private Button mButton_login; // 登录按钮

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initGame runs first so the content view and button listeners are in place before the SDK
		// is set up.
		initGame();
		
		// 隐藏最上方的系统标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置该界面总是保持屏幕打开状态		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/*
			1.开启日志
			2.初始化
			3.绑定回调
		*/
		// 1.开启日志
		Brasaria_Entry.getInstance(this).SetLogs(true);
		// 2.初始化
		Brasaria_Entry.getInstance(this).Brasaria_Init("2", gameVer, gameResVer, new Brasaria_CallBackListener()
		{
			// Account switching, logout, login failure and init failure arrive here with empty
			// bodies, so these outcomes show no feedback on screen.
			@Override
			public void Brasaria_SwitchingAccount(boolean Success, String TokenId, String UserInfo)
			{
			}
			
			@Override
			public void Brasaria_LogoutSuccess()
			{
			}
			
			@Override
			public void Brasaria_LogoutFail(int ResultCode)
			{
			}
			
			@Override
			public void Brasaria_LoginSuccess(String TokenId, String UserInfo)
			{
				// 静默登录成功
				Toast.makeText(MainActivity.this, "隐性登陆成功 ", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void Brasaria_LoginFail(int ResultCode)
			{
			}
			
			@Override
			public void Brasaria_InitSuccess()
			{
				// 初始化成功
				Toast.makeText(MainActivity.this, "初始化成功 ", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void Brasaria_InitFail(int ResultCode)
			{
			}
			
			// Both exit paths end here, in the back key handler and the exit button. finish leads
			// to onDestroy, which notifies the SDK and then kills the process.
			@Override
			public void Brasaria_ExitGame()
			{
				// 收到退出回调时关闭界面
				finish();
			}
		});
		
		// 3.注册推广信息回调接口
		Brasaria_Entry.getInstance(this).Brasaria_SetSpreadsCallBack(new Brasaria_SpreadsCallBack(){

			// arg is a varargs array whose length depends on the message. Numbers other than the
			// three listed fall through the switch and are not logged.
			@Override
			public void Brasaria_Spreads(int msg, String... arg)
			{
				// 按消息号输出回调参数
				switch (msg)
				{
				case 10002:
					Log.i("msg", "arg[0] == " + arg[0]);
					break;
				case 10001:
					// This case reads arg[0] through arg[2], so a 10001 message must carry at
					// least three strings or indexing throws ArrayIndexOutOfBoundsException.
					Log.i("msg", "arg[0] == " + arg[0] + ", arg[1] == " + arg[1] + ", arg[2] == " + arg[2]);
					break;
				case 10000:
					Log.i("info", "arg[0] == " + arg[0]);
					break;
				}
			}
			
		});
		
	}	
	
	/*----------------------------------Game Method----------------------------------*/	
	private void initGame()
	{
		// Display randomly one of two backgrounds
		int rand = new Random().nextInt(2);
		// setContentView must come before the findViewById calls below, or they find no views and
		// the casts yield null.
		setContentView(R.layout.activity_main);
		LinearLayout llLogo = (LinearLayout)findViewById(R.id.ll_logo);
		// nextInt(2) returns only 0 or 1, so exactly one of these two branches sets the logo
		// background.
		if (rand == 0)
		{
			llLogo.setBackgroundResource(2130968720);
		}
		else if (rand == 1)
		{
			llLogo.setBackgroundResource(2130968721);
		}

		// Each button uses this activity as its listener, so all clicks go through onClick.
		mButton_pay = (Button)findViewById(R.id.btn_pay);
		mButton_pay.setOnClickListener(this);
		
		mButton_exit = (Button)findViewById(R.id.btn_exit);
		mButton_exit.setOnClickListener(this);
		
		mButton_login = (Button)findViewById(R.id.btn_login);
		mButton_login.setOnClickListener(this);
	}
	
	
	// function: 处理手机返回键 监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Returning true consumes the back key so the default finish does not run. Closing is left
		// to the SDK exit flow, which ends in the Brasaria_ExitGame callback.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Brasaria_Entry.getInstance(this).Brasaria_ExitGame(true);
			
			return true;
		}		
		
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	// function: 点击事件 监听
	@Override
	public void onClick(View v)
	{		
        // Views are matched by reference; a click from any other view matches no branch and does
        // nothing.
        if(v == mButton_pay)
        {
			// 发起测试支付
        	Brasaria_Entry.getInstance(this).Brasaria_Pay_Console("02","100","1", "测试-商品名称", "10", "测试-商品描述", "测试-游戏自定义扩展参数", new Brasaria_PaymentCallBack(){

				// The three payment callbacks each log the result code, SDK order id and extra
				// string, then show a short toast. The pay call itself passes only fixed test
				// values.
				@Override
				public void Brasaria_PaymentFail(int ResultCode, String SdkPayOrder, String Extra)
				{
					// 支付失败回调
					Log.i("info", "Brasaria_PaymentFail, code = " + ResultCode + " ,ssid = " + SdkPayOrder + " ,pbid = " + Extra);
					Toast.makeText(MainActivity.this, "支付失败了", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void Brasaria_PaymentSuccess(int ResultCode, String SdkPayOrder, String Extra)
				{
					// 支付成功回调
					Log.i("info", "Brasaria_PaymentSuccess, code = " + ResultCode + " ,ssid = " + SdkPayOrder + " ,pbid = " + Extra);
					Toast.makeText(MainActivity.this, "花钱成功了。。。*_*", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void Brasaria_OrderSuccess(int ResultCode, String SdkPayOrder, String Extra)
				{
					// 下单成功回调
					Log.i("info", "Brasaria_OrderSuccess, code = " + ResultCode + " ,ssid = " + SdkPayOrder + " ,pbid = " + Extra);
					Toast.makeText(MainActivity.this, "下单成功了", Toast.LENGTH_SHORT).show();
				}
			});
        }
        else if(v == mButton_exit)
        {// 游戏退出时调用
            // This is the same call the back key makes. The activity stays open until the SDK
            // sends its exit callback.
            Brasaria_Entry.getInstance(this).Brasaria_ExitGame(true);
        }
        else if(v == mButton_login)
        {
        	// The login button sends the "login" action through Brasaria_Channel_Spreads rather
        	// than a separate login call.
        	Brasaria_Entry.getInstance(this).Brasaria_Channel_Spreads("login");
        }
	}
	
	
	/*----------------------------------Need Method----------------------------------*/
	@Override
	protected void onPause() {
		// Each lifecycle override calls super first, logs the event under the tag "info", and then
		// forwards it to the SDK method with the matching name.
		super.onPause();
		Log.i("info", "onPause");
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("info", "onRestart");
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("info", "onResume");
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("info", "onStart");
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("info", "onStop");
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("info", "onDestroy");
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
		// killProcess runs after the SDK has been told of the destroy, and it ends every static
		// state in the process, including the SDK entry object.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("info", "onActivityResult");
		// The request code, result code and intent are passed to the SDK unchanged.
		Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("info", "onConfigurationChanged");
		// Android calls this only for configuration changes the manifest declares as handled;
		// other changes recreate the activity instead.
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(newConfig);
	}
}
