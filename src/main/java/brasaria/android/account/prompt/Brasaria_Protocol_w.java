/*
 * Shows a web page full-screen in a popup window over the given activity. showProtocol inflates a
 * layout, sizes the popup to the display in pixels, sets up a transparent WebView with JavaScript
 * on and caching off, loads the URL and wires a confirm button. The WebView client keeps link
 * navigation inside the popup, cancels loads with SSL errors, stops the shared loading indicator
 * when a page finishes, and closes the popup when a finished page's URL contains "event=close".
 * The confirm button and dismiss share the popup and backCount fields of one instance.
 */
package brasaria.android.account.prompt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Protocol_w {

	private Context mContext;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private Button confirm;
	private WebView mWebView;
	/**
	 * Counts back steps taken through the confirm button; starts at 1 for each new instance.
	 */
	private int backCount=1;

	public Brasaria_Protocol_w(Context context) {
		Log.i("msg", "Brasaria_Protocol_w");
		mContext = context;
	}

	public void showProtocol(final Activity act,String url) {
		Logs.i("msg", "showProtocols");
		LayoutInflater layoutInflater = act.getLayoutInflater();
		popupWindow_view = layoutInflater.inflate(
				Brasaria_GetResId.GetId(mContext, "brasaria_protocol_w",
						"layout"), null, false);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// A 1080 by 2340 display, for example, gives a popup of exactly 1080 by 2340 pixels.
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupWindow_view,W,H, false);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);

		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		mWebView = (WebView) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_webview", "id"));
		mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_service_transparent", "color"));
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// 设置背景色透明
		mWebView.getBackground().setAlpha(0);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		
		WebViewClient wvc = new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logs.i("info", "onReceivedSslError, url == " + error.toString());
		        super.onReceivedSslError(view, handler, error);
		        // SSL errors are not passed over: the load is cancelled and the loading indicator
		        // stopped.
		        handler.cancel();
		    	Brasaria_Loading.stop_Loading();
		    }

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// Loading every link in this same view and returning true keeps navigation inside
				// the popup instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				super.onPageStarted(view, url, favicon);

			}

			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				Brasaria_Loading.stop_Loading();
				super.onPageFinished(view, url);
				// A page finishing at ".../brasaria_user.html?event=close", for example, closes
				// the popup.
				if(url.indexOf("event=close")!=-1) {
					dismiss();
				}
			}

			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}
			
			 public void onReceivedError(WebView view, int errorCode,
                     String description, String failingUrl) {
				// Load errors are only logged; the popup stays open.
				Logs.i("info", "onReceivedError, 404 404 description = "+description+ " failingUrl = " +failingUrl);
            }

		};
		mWebView.setWebViewClient(wvc);

		// Each override only delegates to the default, so this client behaves like a plain
		// WebChromeClient.
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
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
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		};
		mWebView.setWebChromeClient(wvcc);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// LOAD_NO_CACHE makes each load fetch resources fresh rather than from the cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		Logs.i("info", "Brasaria_Authority_Webview url == " + url);
		mWebView.loadUrl(url);
		confirm = (Button) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back at most twice through the page history, then closes
				if(mWebView.canGoBack()){
					Log.i("msg", "canGoBack！！！！！"+backCount);
					// Trace with history: the first press goes back and sets the count to 2, the
					// second goes back and sets it to 3, the third sees 3 > 2 and closes even if
					// more history remains.
					if(backCount>2){
						dismiss();
					}else{
					mWebView.goBack();
					backCount++;
					}
				}else{
					  Log.i("msg", "dismiss！！！！！"+backCount);
					dismiss();
					// Reset after closing from a page with no history.
					backCount=1;
				}
			}
		});
		popupWindow.showAtLocation(popupWindow_view,
				Gravity.CENTER, 0, 0);
	}

	
	/**
	 * 将popupWindow消除
	 */
	public void dismiss()
	{
		// Does nothing when the popup was never shown or is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
}
