package brasaria.android.activitynotice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

@SuppressLint("NewApi") 
public class Brasaria_Notice_Webview extends Dialog
{
	private Context mContext;				//Context对象
	private WebView mWebView;				//web容器
	/**
	 * Set by showWebView just before show(). onCreate loads it, and isNoticeOrigin compares each
	 * bridge caller's page against it.
	 */
	private String mUrl;					//web打开的Url

	/**
	 * Raw strings from the server reply. Only the value "1" opens the dialog.
	 */
	String hasNotice = null;				//是否有游戏公告
	String noticeURL = null;			//游戏公告url

	/**
	 * Used inside the worker thread's UI Runnable to call show(). It is cleared in onStop.
	 */
	private Brasaria_Notice_Webview mBrasaria_Notice_Webview;  //自身引用


	public Brasaria_Notice_Webview(Context context) {
		//使用透明无标题主题
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		Logs.i("info", "Brasaria_Notice_Webview 构造方法...");
		mContext = context;	
		mBrasaria_Notice_Webview = this;
	}

	/**
	 * Runs when the dialog is first shown, so init loads the mUrl that showWebView set right
	 * before show().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logs.i("info", "Brasaria_Notice_Webview onCreate...");

		init(mUrl);
	}


	/** 初始化WebView */
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void init(final String url) {

		// Remote debugging of the web contents is enabled only when the app's manifest marks it
		// debuggable. API level 19 is the first to offer this call.
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		
		// Window features must be requested before setContentView further down, which is why these
		// window calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉windows的标题
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉windows的信息栏

		// 隐藏输入法，窗口随软键盘调整大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		LinearLayout layout = new LinearLayout(mContext);
		ViewGroup.LayoutParams paramLinear = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(paramLinear);

		// The WebView is made transparent three ways (colour resource, TRANSPARENT, alpha 0) so
		// the translucent dialog theme shows through around the page.
		mWebView = new WebView(mContext);
		mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_service_transparent", "color"));
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		//使Webview设置为背景透明
		mWebView.getBackground().setAlpha(0);
		mWebView.setVisibility(View.VISIBLE);		
		mWebView.requestFocus(View.FOCUS_DOWN);

		//设置webview边距
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(20, 20, 20, 20);
		
		mWebView.setLayoutParams(layoutParams);
		
		layout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));			 				


		this.setContentView(layout);


		// Every navigation inside the page passes through this client. It both routes bridge calls
		// and closes the dialog when loading fails.
		WebViewClient wvc = new WebViewClient()
		{			  
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				
				Logs.i("info", "onReceivedSslError, url == " + error.toString());
				super.onReceivedSslError(view, handler, error);
				
				// Cancelling refuses the page on any certificate error. The dialog then closes,
				// and the loading indicator started in onPageStarted is stopped.
				handler.cancel();//不使用缺省处理方法。表示遇到错误，webview不解析页面
				
				Brasaria_Notice_Webview.this.closeDialog();   	
	            Brasaria_Loading.stop_Loading();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				
				if(url.startsWith("opbridge://sdk1/"))  {
				
					// Only a page whose scheme, host and port match mUrl may use the bridge. A
					// call from any other page is swallowed with no effect.
					if(isNoticeOrigin(view.getUrl()) == false) {
						Logs.i("info", "opbridge ignored, page url == " + view.getUrl());
						return true;
					}
					
					// The payload is the text after the last '#', which is URL-decoded and then
					// Base64-decoded into JSON. For example, it might yield
					// {"handler":"invokeSdkGetPackageInfo","data":"","callbackId":"7"}. With no
					// '#' in the URL, the whole URL is taken as the payload.
					String[] temp = url.split("#");
					String opbridge = "";
					try {
						opbridge = new String(Base64.decode(URLDecoder.decode(temp[temp.length-1],"UTF-8"), Base64.DEFAULT));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					
					Logs.i("info", " opbridge = " + opbridge);
					
					JSONObject opbridge_json;
					// Keys are read in the order handler, data, callbackId. Bad JSON or a missing
					// key stops reading and leaves the remaining values empty. An empty handler
					// matches no branch below.
					String handler = "";
					String data = "";
					String callbackId = "";
					try {
						opbridge_json = new JSONObject(opbridge);
						
						handler = opbridge_json.getString("handler");
						data = opbridge_json.getString("data");
						callbackId = opbridge_json.getString("callbackId");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					// Matching is by suffix, so any handler name ending in one of these names is
					// accepted, for example "bridge.invokeSdkDecodeData".
					if(handler.endsWith("invokeSdkEncryptData") == true) {
						invokeSdkEncryptData(data,callbackId);
					}else if(handler.endsWith("invokeSdkDecodeData") == true) {
						invokeSdkDecodeData(data,callbackId);
					}else if(handler.endsWith("invokeSdkGetPackageInfo") == true) {
						invokeSdkGetPackageInfo(callbackId);
					}else if(handler.endsWith("invokeSdkCloseWebiew") == true) {
						Brasaria_Notice_Webview.this.closeDialog();
					}
				} else {
					//其他任何数据都认为是一个url
					view.loadUrl(url);	
				}
				
				// True tells the WebView the URL was handled here. Ordinary URLs were loaded
				// explicitly above, without the getHeader headers that init sends on the first
				// load.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				
				// Bridge URLs do not start the loading indicator, so a bridge call never leaves it
				// showing.
				if(url.startsWith("opbridge://sdk1/") == false) {																							
					Brasaria_Loading.show_Loading(mContext,"公告加载中...",false);
							
					super.onPageStarted(view, url, favicon);
				}							
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
								
				// Stops the indicator for each finished page, pairing with onPageStarted.
				Brasaria_Loading.stop_Loading();
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);

				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logs.i("info", "onReceivedError, 404 404" +
						" description = " + description +
						" failingUrl = " + failingUrl);
																
				//opbridge://sdk1/地址的错误不作为加载失败处理
				if(failingUrl.startsWith("opbridge://sdk1/") == false) {
					// Any other failed load ends the notice: the indicator stops, the dialog
					// closes and a long toast is shown.
					Brasaria_Loading.stop_Loading();
					
					Brasaria_Notice_Webview.this.closeDialog();  //加载页面失败,关闭
					Brasaria_Toast.makeText_ex("打开公告失败!", Toast.LENGTH_LONG);
				}
			}
			
		};
			
		mWebView.setWebViewClient(wvc);
		// Every override here only calls the superclass, so the page gets the default
		// WebChromeClient behaviour.
		WebChromeClient wvcc = new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		};
		
		
		mWebView.setWebChromeClient(wvcc);		

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript must be on for the page to trigger bridge URLs and for responseCallback to
		// run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// With no cache, each opening fetches the current notice from the server.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		

		// The first load sends the extra headers from getHeader.
		mWebView.loadUrl(url,Brasaria_Statics.getHeader());
		
		
	}

	/** 显示WebView */
	public void showWebView() {

		// The server query is network I/O, so it runs on a new thread. Only the show() step is
		// posted back to the activity's UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				 //与服务器交互，获取公告信息
		        try {

		        	String pCode=Brasaria_Entry_Model.getInstance().localInitData.getPCode();
				
		        	// The request uses interface 0057 and carries pCode, the SDK version and the
		        	// trimmed app version. It is DES-encrypted with SecretKey and sent as jsonStr
		        	// alongside the dk value.
		        	JSONObject j = new JSONObject();
		        	j.put("interfaceId", "0057");
		        	j.put("pCode", pCode);
		        	j.put("sdkVersion", Brasaria_Statics.SDKVER);
		        	j.put("gameVersion", Brasaria_Statics.getAppVersion(mContext).trim());		        		
		        	
		        	Logs.i("info", "show_webview, req data == " + j.toString());
		        	
		        	String sec 		=  DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey);		        		
		                
					String Url = String.valueOf(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()) + "/uMember/userLoginMgr.do";

	               String res_tem = new Brasaria_Go_Http(mContext).Get_HttpString(
							Url,
							"jsonStr=" + sec + "&dk="	+ Brasaria_Statics.SecretDK,
							false,
							true,
							Brasaria_Statics.getHeader(),
							0);
	              	                

					// A null reply is treated as a network problem. Otherwise the reply is
					// decrypted and must carry status "0" and reset "1000". Any other values end
					// silently, with no dialog.
					if (res_tem != null) {
						String res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
						
						Logs.i("info", "show_webview, res == " + res);
						
						// getString throws when status, reset, hasNotice or noticeURL is missing,
						// which lands in the catch below.
						JSONObject j_res = new JSONObject(res);
						String status = j_res.getString("status");
						String reset = j_res.getString("reset");
						
						if("0".equals(status) == true) {
							if("1000".equals(reset) == true) {																			
								
								hasNotice = j_res.getString("hasNotice");		
								noticeURL = j_res.getString("noticeURL");																	
							
								
								if("1".equals(hasNotice) == true) {
									//有游戏公告时显示 									
									Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mUrl = noticeURL + "/base/notice";
											mBrasaria_Notice_Webview.show();						
										}
											
									});																						 
				                }						
							}
						}
					} else {
						Brasaria_Toast.makeText_ex("网络异常，无法显示游戏公告！", Toast.LENGTH_LONG);
					}
					
		        }catch (Exception e) {
		        	// Catches any failure in the request, decryption or parsing. It stops any
		        	// loading indicator and reports that notices are unavailable.
		        	Logs.e("info", "show_webview is error, e == " + e);
		        	
		    		Brasaria_Loading.stop_Loading();
		        	Brasaria_Toast.makeText_ex("公告功能异常，无法显示游戏公告！", Toast.LENGTH_LONG);
		        }												
			}

		}).start();
	}

	
	/** 关闭Dialog */
	public void closeDialog()
	{
		// Called for bridge close requests, page load errors and SSL errors.
		dismiss();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		Logs.i("info", "Brasaria_Notice_Webview onStop...");
		// Once the dialog stops, the WebView is destroyed, and both it and the self-reference are
		// cleared.
		mWebView.destroy();  
		mWebView=null;

		mBrasaria_Notice_Webview = null;
		System.gc();		
	}

	@Override   
	public boolean dispatchKeyEvent(KeyEvent event){		
		// Back, search and menu are consumed for up, down and multiple actions, so the player
		// cannot leave the notice with those keys. Every other key goes to the default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_UP)&& ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))){								
			return true;			
		}
		else if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getAction() == KeyEvent.ACTION_MULTIPLE)){
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))
				return true;
			else
				return super.dispatchKeyEvent(event);
		}
		else
			return super.dispatchKeyEvent(event);	
	}
	
	/**
	 * Encrypts data with SecretKey and sends
	 * {"data":{"value":ciphertext,"dk":SecretDK},"callbackId":...} to the page's responseCallback.
	 */
	private String invokeSdkEncryptData(String data,String callbackId) {
		Logs.i("info", " invokeSdkEncryptData  data = " +
				data +
				" callbackId = " +
				callbackId);
	
	
		String ret = "";
		String value = DK_CreateSecret.EncryptByDESFromStringKey(data,Brasaria_Statics.SecretKey);
		String dk = Brasaria_Statics.SecretDK;
		

		JSONObject response_json = new JSONObject();
		try {			
			JSONObject j = new JSONObject();
			j.put("value", value);
			j.put("dk", dk);
												
			response_json.put("data",j);
			response_json.put("callbackId", callbackId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		
		Logs.i("info", " invokeSdkEncryptData  response_json = " +
				response_json.toString());
		
		
		// Base64 DEFAULT wraps long output with newlines. URL-encoding then turns newlines, '+',
		// '/' and '=' into %-escapes, so the value cannot break the single-quoted JS string
		// literal.
		String data64 = android.util.Base64.encodeToString(response_json.toString().getBytes(), android.util.Base64.DEFAULT);
		String dataurlencode = URLEncoder.encode(data64);
		
		Logs.i("info", "invokeSdkEncryptData, sdkversion == " + Build.VERSION.SDK_INT);	
		
		// Below KitKat the script runs by loading a javascript: URL. From KitKat on,
		// evaluateJavascript is used and its result is only logged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.loadUrl("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')");			
		} else {			
			mWebView.evaluateJavascript("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')", 
			new ValueCallback<String>() {
		      @Override
		        public void onReceiveValue(String value) {
		        	Logs.i("info", "evaluateJavascript onReceiveValue, value == " + value);
		        }
		    });
		}
		
		return ret;
	}
	
	/**
	 * Decrypts data with SecretKey and replies {"callbackId":...,"data":plaintext}. callbackId is
	 * put first, so if decryption throws, the page still gets a reply with its callbackId but no
	 * data key.
	 */
	private String invokeSdkDecodeData(String data,String callbackId) {
		Logs.i("info", " invokeSdkDecodeData  data = " +
				data +
				" callbackId = " +
				callbackId);	
				
		String ret = "";
		
		JSONObject response_json = new JSONObject();
		try {			
			
			
			response_json.put("callbackId", callbackId);
			String value = DK_CreateSecret.DecryptByDESFromStringKey(data,Brasaria_Statics.SecretKey);
			response_json.put("data",value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		

		
		Logs.i("info", " invokeSdkDecodeData  response_json = " +
				response_json.toString());
		
		String data64 = android.util.Base64.encodeToString(response_json.toString().getBytes(), android.util.Base64.DEFAULT);
		String dataurlencode = URLEncoder.encode(data64);
		
		Logs.i("info", "invokeSdkDecodeData, sdkversion == " + Build.VERSION.SDK_INT);

		//android4.4加入方法，android4.4以下加载js的方法仍然可行
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.loadUrl("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')");			
		} else {
			mWebView.evaluateJavascript("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')", 
			new ValueCallback<String>() {
		      @Override
		        public void onReceiveValue(String value) {
		    	  Logs.i("info", "evaluateJavascript onReceiveValue, value == " + value);
				}
			});			
		}		
		
		return ret;
	}
	
	
	/**
	 * Collects SDK, game and device details into one JSON object and returns it to the page. The
	 * reply's data field holds that object serialized as a string, so the page must parse it a
	 * second time.
	 */
	private void invokeSdkGetPackageInfo(String callbackId) {
		Logs.i("info", "invokeSdkGetPackageInfo, callbackId == " + callbackId);				
		
		try {																			
			JSONObject j_sdkdata = new JSONObject();								
			
			j_sdkdata.put("opid", 				Brasaria_Statics.get_cfg_value("opid"));
			j_sdkdata.put("oService", 			Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			j_sdkdata.put("deviceGroupId", 		Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
			j_sdkdata.put("localeId", 			Brasaria_Entry_Model.getInstance().localInitData.localeId);
			j_sdkdata.put("oChannel", 			Brasaria_Entry_Model.getInstance().localInitData.channelId);
			
			
			// For example, SDK version "2.1", an empty game version and a null resource version
			// give "2.1|0|0", because getHeaderValue turns empty values into "0".
			String version = 	getHeaderValue(Brasaria_Statics.SDKVER) + "|" +
			getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion())+"|"+
			getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion());
					
			j_sdkdata.put("version", version);
			j_sdkdata.put("ucenterUrl", Brasaria_Statics.get_cfg_value("initUserUrl"));
			j_sdkdata.put("bcenterUrl", Brasaria_Statics.get_cfg_value("initBillingUrl"));
			j_sdkdata.put("statisUrl", Brasaria_Statics.get_cfg_value("initStatisticsUrl"));
			j_sdkdata.put("gscFrontUrl", Brasaria_Statics.get_cfg_value("initGscUrl"));
			
			
			
			//screenOrientation可能传入2个值
			//portrait,landscape
			
			String  screenOrientation = "landscape";
						
			// Only "landscape" or "portrait" is ever sent, decided by IsLANDSCAPE.
			if(!Brasaria_Statics.IsLANDSCAPE()){
				screenOrientation = "portrait";
			} 						
			
			j_sdkdata.put("screenOrientation", screenOrientation);
			
			
			String  debug = "false";
			
			// debug mirrors whether logging is on, sent as the string "true" or "false".
			if(Logs.isShowLog == true) {
				debug = "true";
			}
			
			j_sdkdata.put("debug", debug);
			
					
			JSONObject j_gamedata = new JSONObject();			
			
			String gameName = Brasaria_Entry_Model.mActivity.getApplicationInfo()
					.loadLabel(Brasaria_Entry_Model.mActivity.getPackageManager()).toString();
			
			j_gamedata.put("gameName", gameName);

			//格式：mac地址|0|0
			String device = getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")) + "|0|0";
			String deviceIM = getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));
			//格式：类型|型号|系统|分辨率|设备号|运营商|电话号码|品牌
			String oUa = "0|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_model")) + "|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_os")) + "|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize")) + "|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid")) + "|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype")) + "|"+
					getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_number"))) + "|"+
					getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"));
				
			// Each device field passes through getHeaderValue, so a missing entry in mMapPhoneInfo
			// shows as "0". The phone number is Base64-encoded before that check.
			JSONObject j_devicedata = new JSONObject();												
			j_devicedata.put("device", device);
			j_devicedata.put("deviceIM", deviceIM);
			j_devicedata.put("oUa", oUa);	
			
			JSONObject j_data = new JSONObject();
			j_data.put("sdkData", j_sdkdata);
			j_data.put("gameData", j_gamedata);
			j_data.put("deviceData", j_devicedata);
						
			Logs.i("info", "invokeSdkGetPackageInfo, data == " + j_data.toString());
			
			// The reply wraps j_data as a string together with the callbackId. It then goes
			// through the same Base64, URL-encode and API-level path as the other handlers.
			JSONObject j_response = new JSONObject();									
				
			j_response.put("data", j_data.toString());
			j_response.put("callbackId", callbackId);
			
			
			
			String data64 = android.util.Base64.encodeToString(j_response.toString().getBytes(), android.util.Base64.DEFAULT);
			String dataurlencode = URLEncoder.encode(data64);
			
			Logs.i("info", "invokeSdkGetPackageInfo, dataurlencode == " + dataurlencode);
			
			
			//android4.4加入方法，android4.4以下加载js的方法仍然可行
			Logs.i("info", "invokeSdkGetPackageInfo, sdkversion == " + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				mWebView.loadUrl("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')");			
			} else {				
				mWebView.evaluateJavascript("javascript:WebViewJavascriptBridgeSimple.responseCallback('" + dataurlencode + "')", 
				new ValueCallback<String>() {
			      @Override
			        public void onReceiveValue(String value) {
			    	  Logs.i("info", "evaluateJavascript onReceiveValue, value == " + value);
					}
				});			
			}
			
		} catch (Exception e) {
        	// A failure while collecting values is only logged, and the page gets no callback for
        	// this callbackId.
        	Logs.e("info", "invokeSdkGetPackageInfo is error, e == " + e);
        }
	}
	
	/**
	 * Compares origin only: scheme and host ignore case, and paths and queries may differ. Either
	 * URL being empty gives false. getPort is -1 when no port is written, so a page at host:443
	 * does not match an mUrl written without a port.
	 */
	private boolean isNoticeOrigin(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(mUrl)) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri notice = Uri.parse(mUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(notice.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(notice.getHost())
				&& page.getPort() == notice.getPort();
	}
	
	/**
	 * Maps null or empty to "0" and returns any other value unchanged.
	 */
	private String getHeaderValue(String value) {
		String ret = value;
		if(TextUtils.isEmpty(value) == true) {
			ret = "0";
		}
		
		return ret;
	}
}
