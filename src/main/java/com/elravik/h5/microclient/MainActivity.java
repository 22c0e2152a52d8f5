/*
 * Hosts an H5 game in a Tencent X5 WebView, with a second WebView stacked on top for payment and
 * other outside pages. onCreate shows a splash animation, works out a start URL from the launching
 * intent, and after 1300 ms calls goJump. goJump inflates the real layout, configures both views,
 * and installs URL-routing clients: the main view's client decides which links go to the pay view,
 * to other apps, or stay in the game. The pay view's client sends the user back by hiding itself.
 * Lifecycle callbacks are forwarded to PluginWrapper and SFOnlineHelper.
 */
package com.elravik.h5.microclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravik.framework.PluginWrapper;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.renvavan.xbtxmb.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MainActivity extends Activity {

	/**
	 * Set to the newest instance in onCreate; the progress callback and the exit listeners reach
	 * the controller and finish() through it.
	 */
	public static MainActivity mActivity = null;
	/**
	 * mWebView runs the game; mPayWebView overlays it for payment and outside pages and is hidden
	 * and disabled until a routed URL or payViewShowHide shows it.
	 */
	WebView mWebView,mPayWebView;
	/**
	 * Time of the last counted back press. It starts at construction, so a back press within 2000
	 * ms of creation already counts as the second press.
	 */
	private long preTime = new Date().getTime();
	/**
	 * Set only when the launching intent's URL passes isOurIntentUrl; when set, goJump loads it
	 * instead of sGameUrl.
	 */
	private URL mIntentUrl;
	/**
	 * Runs the delayed goJump; onDestroy clears it so the swap cannot run after the activity is
	 * gone.
	 */
	private Handler mHandler = new Handler();
	private TextView urlLoadingTextView,urlStartupTextView;
	/**
	 * 是否是第一次进入游戏
	 * true为第一次进入
	 */
	public boolean onceEnter = true;
	String sGameUrl = "https://play.gamestudio.example/h5/game/index.html?srcId=channel2&pf=channel2An";
	/**
	 * Created in onCreate before goJump, because goJump exposes it to page script and the progress
	 * callback calls it.
	 */
	public YYBController yybController;

	// the host name must appear before the query string
	private static boolean isOurWebUrl(String url) {
		boolean ourUrl = false;

		int q = url.indexOf("?");
		int studioIndex = url.indexOf("gamestudio");
		int partnerIndex = url.indexOf("gamepartner");
		String host = Uri.parse(url).getHost();
		// The regex allows any number of leading labels, then one of the two names, then exactly
		// one final label.
		if ((studioIndex > 0 || partnerIndex > 0) && host != null && host.matches("([^.]+\\.)*(gamestudio|gamepartner)\\.[^.]+")) {
			if (q <= 0 || (studioIndex <= q && partnerIndex <= q)) {
				ourUrl = true;
			}
		}
		return ourUrl;
	}

	// only web pages of our own hosts are opened from an incoming intent
	private static boolean isOurIntentUrl(URL url) {
		String protocol = url.getProtocol();
		if (!"https".equalsIgnoreCase(protocol) && !"http".equalsIgnoreCase(protocol)) {
			return false;
		}
		String host = url.getHost();
		return host != null && host.length() > 0 && isOurWebUrl(protocol + "://" + host + "/");
	}
	
	//过滤掉快速重复点击
	private static long lastClickTime;
	/**
	 * Counts taps 300 ms apart or more. lastClickTime moves only when a tap is accepted, so with
	 * taps at 0, 200 and 350 ms the second is rejected and the third accepted. A gap of exactly 0
	 * ms also counts as a new tap.
	 */
	public static boolean isFastDoubleClick() {
	  long time = System.currentTimeMillis();
	  long timeD = time - lastClickTime;
	  if ( 0 < timeD && timeD < 300) {
	    return true;  
	  }     
	  lastClickTime = time;  
	  return false;   
	}
	
	//拦截OPTIONS
	public static WebResourceResponse OptionsAllowResponse(){
    	// Answers a CORS preflight locally with an empty 200 reply that allows any origin and
    	// caches the permission for 30 seconds.
    	HashMap<String, String> headers = new HashMap<String, String>();
    
    	// Locale.US and GMT give the English day and month names and the zone that the HTTP Date
    	// header format requires.
    	SimpleDateFormat rfc1123Date = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    	rfc1123Date.setTimeZone(TimeZone.getTimeZone("GMT"));
    	String date = rfc1123Date.format(new Date());
        String mime = "text/plain";
        String encoding = "UTF-8";
        int status = 200;
        String reason = "OK";
        headers.put("Access-Control-Allow-Origin",  "*");
        headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
        headers.put("Access-Control-Max-Age", "30");
        headers.put("Content-Type", "text/plain");
        headers.put("Accept", "text/plain");
        headers.put("Cache-control", "no-cache");
        headers.put("Server", "Apache-Coyote/1.1");
        headers.put("Content-Length", "0");
        headers.put("Date", date);
        // A null body together with Content-Length 0 makes the reply carry headers only.
        return new WebResourceResponse(mime, encoding, status, reason, headers, null);
    }

	public static void printLog(String tag, String info) {
		// Writes every message at error level, so it shows even under strict log filters.
		Log.e(tag, info);
	}
	public static void printLogg(String tag, String info) {
	}

	/**
	 * Configures the overlay view and its URL routing. It reads mWebView, so it must run after
	 * goJump has found both views.
	 */
	private void setPayWebView() {
		mPayWebView.getSettings().setJavaScriptEnabled(true);
		mPayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // enable javascript

		// no zoom
		mPayWebView.getSettings().setSupportZoom(false);
		mPayWebView.getSettings().setBuiltInZoomControls(false);
		mPayWebView.getSettings().setDisplayZoomControls(false);

		// use plugin
		mPayWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		mPayWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		mPayWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		mPayWebView.getSettings().setDomStorageEnabled(true);
		
		mPayWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 300);
		
		mPayWebView.getSettings().setAllowFileAccess(true);
		
		mPayWebView.getSettings().setAppCacheEnabled(true);
	  	  
		String appCacheDir = this.getApplication().getCacheDir().getAbsolutePath();
		mPayWebView.getSettings().setAppCachePath(appCacheDir);
		
		mPayWebView.getSettings().setDatabaseEnabled(true);
		
		mPayWebView.getSettings().setGeolocationEnabled(true);
	  	  
		WebView.setWebContentsDebuggingEnabled(true);
		
		final WebView mainWebView = mWebView;
		
		// Exposes this activity to the pay page as "gameActivity", which makes payViewShowHide
		// callable from its script.
		mPayWebView.addJavascriptInterface(this, "gameActivity");
		
		final Activity activity = this;
		
		mPayWebView.setWebViewClient(new WebViewClient() {
      
			@Override 
			public void onLoadResource (WebView view, String url) {
				printLog("mPayWebView","onLoadResource url: " + url);
			}
      
			@Override 
			public void	onPageStarted (WebView view, String url, Bitmap favicon) {
				printLog("mPayWebView","onPageStarted url: " + url);
				// Runs the routing check again when a page starts. The default start handling is
				// skipped for URLs the router took.
				if (shouldOverrideUrlLoading (view, url) == false) {
					super.onPageStarted(view, url, favicon);
				}
			}
      
			@Override 
			public void	onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
				printLog("mWebView","onReceivedError WebResourceRequest: " + request.getUrl() 
				+ ", Error: " + error.getErrorCode() + error.toString());
			}
      
			@Override 
			public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				printLog("mWebView","onReceivedHttpError WebResourceRequest: " + request.getUrl() 
				+ ", StatusCode: " + errorResponse.getStatusCode() + ", desc: " + errorResponse.toString());
			}
      
			@Override 
			public void	onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
				printLog("mWebView","onReceivedSslError SslErrorHandler: " + handler.toString() 
				+ ", SslError: " + error.getPrimaryError() + ", desc: " + error.toString());
			}
			
			public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override 
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				
				boolean urlHandled = true;
				printLog("mPayWebView", "to load: " + url);
			     if (url.startsWith("weixin://wap/pay?")) {
			        Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(url));
			        startActivity(intent);
			     }  else if (url.startsWith("https://wx.tenpay.com")) {
			    	 //利用h5来实微信付款
			    	 if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
			    		 view.loadDataWithBaseURL("gamestudio.example", "<script>window.location.href=\""+url+"\";</script>", "text/html", "utf-8", null);
			    	 } else {
			    		Map<String, String> headers = new HashMap<String, String>();
			    		headers.put("Referer", "play.gamestudio.example");
						headers.put("Referer ", "play.gamestudio.example");
			    	 }
			    	 
				     urlHandled = false;
				}else {
					if (AnyUtil.parseScheme(url)) {
						try {
							// Parses intent: style URLs, marks them BROWSABLE and clears the
							// component, so the system picks the target from intent filters. A
							// parse or launch failure falls through to the checks below.
							Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
		                    intent.addCategory("android.intent.category.BROWSABLE");
		                    intent.setComponent(null);
		                    startActivity(intent);
		                    return urlHandled;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					int visibility = view.getVisibility() ;
					if (visibility == View.VISIBLE) {
						String mainUrl = mainWebView.getUrl();
						boolean returnMainUrl = false;
						//比对原始url, scheme://domain/path?_=123456
						if (mainUrl.contains(url) || url.contains(mainUrl)) {
							returnMainUrl = true;
						} else if (mainUrl.indexOf('?') > 0 && url.indexOf('?') > 0 && mainUrl.indexOf('?') == url.indexOf('?')){
							returnMainUrl = true;
						}
						if (returnMainUrl) {
							printLog("mPayWebView", "returnMainUrl: " + url);
						}
						// Returning to the game hides and disables the overlay and keeps it from
						// loading the URL, so the main view shows unchanged.
						if (returnMainUrl || url.contains("payWebView=false")) {//返回主url
							view.setVisibility(View.INVISIBLE);//toggle payWebView visibility
							view.setEnabled(false);
							printLog("mPayWebView", "payWebView=false, ignore url: " + url);
							return urlHandled;
						}
					}
					
			         urlHandled = false;
				}
		         return urlHandled;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "Oh no! " + description  + ", url:" + failingUrl, Toast.LENGTH_SHORT).show();
			}
				 
		});
		
		mPayWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				printLog("webview", consoleMessage.message() + " -- From line "
			                         + consoleMessage.lineNumber() + " of "
			                         + consoleMessage.sourceId() );
				// Returning true marks console messages as consumed after they are logged.
				return true;
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning false leaves alerts to the default handling.
				return false;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Feeds the window progress bar requested in onCreate; a progress of 50 is passed
				// on as 50000.
				activity.setProgress(progress * 1000);
			}
			

		});
	}

	//重新sGameUrl
	private void uidUserNameGameUrl() {
		long timeGen = System.currentTimeMillis();
		String nameUser = "username" + String.valueOf(timeGen);
		String uidUser = "uid" + String.valueOf(timeGen);
		sGameUrl += "?username="+nameUser+"&uid="+uidUser;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Drops a touch-down rejected by isFastDoubleClick. Returning true consumes it, so no view
		// sees it; later moves and ups of that gesture still pass through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isFastDoubleClick()) {
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@SuppressLint("NewApi")
	public void goJump() {
		setContentView(R.layout.activity_main);
		mWebView = findViewById(R.id.webview);
	    mWebView.setBackgroundColor(85621);
	    mPayWebView = findViewById(R.id.paywebview);
	    mPayWebView.setBackgroundColor(85621);
	    mPayWebView.setVisibility(View.INVISIBLE);
	    mPayWebView.setEnabled(false);
	    urlLoadingTextView = findViewById(R.id.textViewUrlLoading);
	    urlStartupTextView = findViewById(R.id.textViewStartup);
	  	  
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // enable javascript

	    // no zoom
	    mWebView.getSettings().setSupportZoom(false);
	    mWebView.getSettings().setBuiltInZoomControls(false);
	    mWebView.getSettings().setDisplayZoomControls(false);

	    // scrollbar
	    mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    mWebView.setHorizontalScrollbarOverlay(false);

	    // use plugin
	    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	    mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

	    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//Cache
	    mWebView.getSettings().setDomStorageEnabled(true);
	    mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 300);
	    mWebView.getSettings().setAllowFileAccess(true);
	    mWebView.getSettings().setAppCacheEnabled(true);
	    String appCacheDir = this.getApplication().getCacheDir().getAbsolutePath();
	  	  
	    mWebView.getSettings().setAppCachePath(appCacheDir);
	    mWebView.getSettings().setDatabaseEnabled(true);
	    mWebView.getSettings().setGeolocationEnabled(true);
	    WebView.setWebContentsDebuggingEnabled(true);
	  	  
	    final TextView urlLoadingTips = urlLoadingTextView;
	    final TextView urlStartupTips = urlStartupTextView;
	  	  
	    // Both tips stay hidden; onPageFinished hides them again.
	    urlLoadingTips.setVisibility(View.INVISIBLE);
	    urlStartupTips.setVisibility(View.INVISIBLE);

	    final WebView payWebView = mPayWebView;
		
		setPayWebView();
		
		// Page script reaches the controller as "yybshell".
		mWebView.addJavascriptInterface(yybController, "yybshell");
		final Activity activity = this;
		mWebView.setWebViewClient(new WebViewClient() {
      
			@Override 
			public void onLoadResource (WebView view, String url) {
				printLog("paytest","onLoadResource url: " + url);
			}
      
			@Override 
			public void	onPageStarted (WebView view, String url, Bitmap favicon) {
				printLog("paytest","onPageStarted url: " + url);
				// Runs the routing check again when a page starts, as in the pay view's client.
				if (shouldOverrideUrlLoading (view, url) == false) {
					super.onPageStarted(view, url, favicon);
				}
			}
      
			@Override 
			public void	onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
				printLog("paytest","onReceivedError WebResourceRequest: " + request.getUrl() 
				+ ", Error: " + error.getErrorCode() + error.toString());
			}
      
			@Override 
			public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				printLog("paytest","onReceivedHttpError WebResourceRequest: " + request.getUrl() 
				+ ", StatusCode: " + errorResponse.getStatusCode() + ", desc: " + errorResponse.toString());
			}
      
			@Override 
			public void	onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
				printLog("paytest","onReceivedSslError SslErrorHandler: " + handler.toString() 
				+ ", SslError: " + error.getPrimaryError() + ", desc: " + error.toString());
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String method = request.getMethod();
				WebResourceResponse resp = null;
				// Preflight requests are answered locally by OptionsAllowResponse. Returning null
				// lets any other request reach the network.
				if (method.equalsIgnoreCase("OPTIONS")) {
					resp = OptionsAllowResponse();
				} else {
					printLog("paytest","shouldInterceptRequest");
				}
				return resp; 
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle data) {
				String method = request.getMethod();
				WebResourceResponse resp = null;
				if (method.equalsIgnoreCase("OPTIONS")) {
					resp = OptionsAllowResponse();
				} else {
					printLog("paytest","shouldInterceptRequest");
				}
				return resp;
			}
			
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				printLog("paytest","shouldInterceptRequest");
				return null;
			}
      
			@Override 
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				// urlHandled starts false, so any URL no branch claims loads in the game view.
				boolean urlHandled = false;
				printLog("paytest", "shouldOverrideUrlLoading");
				printLog("loadUrl", url);
			     if (url.startsWith("weixin://wap/pay?")) {
			    	 Intent intent = new Intent();
				     intent.setAction(Intent.ACTION_VIEW);
				     intent.setData(Uri.parse(url));
				     startActivity(intent);
				     printLog("paytest","redirect url to startActivity, " + url);
				     urlHandled = true;
				} else if (url.startsWith("https://wx.tenpay.com")) {
			    	
					//利用h5来实微信付款
					 payWebView.setEnabled(true);
			    	 if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
			    		 view.loadDataWithBaseURL("http://play.gamestudio.example", "<script>window.location.href=\""+url+"\";</script>", "text/html", "utf-8", null);
			    	 } else {
			    		 // A later put with the same key replaces the earlier one, so the map sent
			    		 // holds "Referer" and "Referer " (trailing space), each with the
			    		 // http-prefixed value.
			    		 Map<String, String> headers = new HashMap<String, String>();
				    	headers.put("Referer", "play.gamestudio.example");
						headers.put("Referer ", "play.gamestudio.example");
						headers.put("Referer", "http://play.gamestudio.example");
						headers.put("Referer ", "http://play.gamestudio.example");
						payWebView.loadUrl(url, headers);
			    	 }
			    	 
			    	 printLog("paytest","redirect url to mPayWebView, " + url);
				     urlHandled = true;
			    } else {
					if (AnyUtil.parseScheme(url)) {
						try {
							Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
		                    intent.addCategory("android.intent.category.BROWSABLE");
		                    intent.setComponent(null);
		                    startActivity(intent);
		                    
		                    printLog("paytest","redirect url to startActivity, " + url);
		                    return true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					boolean ourWebUrl = isOurWebUrl(url);
					// Pages marked payWebView=true, URLs containing "aiwaya", and any URL outside
					// our hosts open in the now-visible overlay, and the game view stays where it
					// is.
					if (url.contains("payWebView=true") || url.contains("aiwaya") || !ourWebUrl) {
						payWebView.setVisibility(View.VISIBLE);
						payWebView.setEnabled(true);
						payWebView.loadUrl(url);
						printLog("paytest","payWebView=true, redirect url to mPayWebView, " + url);
						urlHandled = true;
				    } else if (payWebView.getVisibility() == View.VISIBLE && 
				    		(ourWebUrl == false || url.contains("payWebView=false") || url.contains("aiwaya"))) {
				    	payWebView.setVisibility(View.INVISIBLE);
				    	payWebView.setEnabled(false);
				    	printLog("paytest","payWebView=false, ignore url: " + url);
				    	urlHandled = true;
					} else {
						printLog("mWebView", url);
					}
				}
		         return urlHandled;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				printLog("paytest","onReceivedError");
				Toast.makeText(activity, "Oh no! " + description  + ", url:" + failingUrl, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				printLog("mwebview", "onPageFinished");
			    // Hides both tips once any page finishes, including pages loaded after the first.
			    urlLoadingTips.setVisibility(View.INVISIBLE);
			    urlStartupTips.setVisibility(View.INVISIBLE);
			    printLog("timestamp","step onPageFinished");
			}
			
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				printLog("WebChromeClient", consoleMessage.message() + " -- From line "
		                         + consoleMessage.lineNumber() + " of "
		                         + consoleMessage.sourceId() );
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					printLog("webview", consoleMessage.message() + " -- From line "
	                         + consoleMessage.lineNumber() + " of "
	                         + consoleMessage.sourceId() );
				}
				// Console output is logged and consumed; error-level lines are also logged under
				// the "webview" tag.
				return true;
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				printLog("WebChromeClient","onJsAlert");
				return false;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				printLog("paytest","onJsAlert");
				printLog("WebChromeClient","onJsAlert");
				return super.onJsConfirm(view, url, message, result);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int progress) {
				activity.setProgress(progress * 1000);
				printLog("WebChromeClient", "onProgressChanged " + progress);
				urlLoadingTips.setText(activity.getString(R.string.urlLoading) + progress + "%");
				urlLoadingTips.setVisibility(View.INVISIBLE);
				// Above 95 percent, the first load of this instance sends the controller's
				// information and, if loginState is set, runs yybLogin(0). onceEnter then blocks
				// repeats on later loads.
				if (progress > 95) {
					urlLoadingTips.setVisibility(View.INVISIBLE);
					if (onceEnter) {
						mActivity.yybController.sendInformation();
						if (mActivity.yybController.loginState) {
    						mActivity.yybController.yybLogin(0);
    					}
						onceEnter = false;
					}
				}
			}
		});
		
		printLog("timestamp","step 5");
		long timeGen = System.currentTimeMillis(); 
		// Adds a millisecond timestamp to the start URL, using '&' when it already has a query and
		// '?' otherwise, e.g. sGameUrl + "&time=<ms>".
		int q = sGameUrl.indexOf('?');
		String tss = "?time=" + String.valueOf(timeGen);
		if (q > 0) {
			tss = "&time=" + String.valueOf(timeGen);
		}

		// An accepted intent URL is loaded as given, without the timestamp.
		if (mIntentUrl == null) {
			mWebView.loadUrl(sGameUrl + tss);
		} else {
			mWebView.loadUrl(mIntentUrl.toString());
		}
		
		long cost = System.currentTimeMillis() - timeGen;
		TbsLog.d("time-cost", "cost time: " + cost);
		// createInstance must come before getInstance, which sync uses.
		CookieSyncManager.createInstance(this);  
	    CookieSyncManager.getInstance().sync(); 
	    printLog("timestamp","step 6");
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forwarding callback from here on calls PluginWrapper before super; the
        // SFOnlineHelper calls come after super.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void onBackPressed() {
        PluginWrapper.onBackPressed();
        super.onBackPressed();
    }
	
	public void onConfigurationChanged(Configuration newConfig) {
        PluginWrapper.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The assignment comes first, so the check below compares the activity with itself.
		mActivity = this;
		if (mActivity != null && !mActivity.equals(this)) {
			mActivity.finish();
			return;
		}
		// The controller is set up before the delayed goJump that exposes it to page script.
		yybController = new YYBController();
		yybController.initElraVik(this);
		
		try
		{
			getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		Intent it = getIntent(); 
		if (it!=null) { 
	  
		 try { 
		  // A launch without data leads to a NullPointerException, and a URL with a non-Java
		  // protocol leads to a MalformedURLException; both leave mIntentUrl null.
		  Uri uri = it.getData();
		  URL intentUrl = new URL(uri.toString());
		  if (isOurIntentUrl(intentUrl)) {
			  mIntentUrl = intentUrl;
		  }
		 } catch (MalformedURLException e) { 
		  e.printStackTrace();
		 } catch (NullPointerException npe) {
		 } catch (Exception ex) {

		} 
		} 
		  
		// hardware acceleration
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
			}
		} catch (Exception pe) {

		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Shows the splash layout with its frame animation; goJump replaces it after 1300 ms.
		setContentView(R.layout.main);
		
		APPAplication.checkTBSContext();
		
		ImageView anim = findViewById(R.id.animationIV);
        anim.setImageResource(R.drawable.animation1); 
        AnimationDrawable animaDrawable = (AnimationDrawable) anim.getDrawable();
        animaDrawable.start();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goJump();
			}
		}, 1300);

	}
	
	protected void onDestroy() {
		PluginWrapper.onDestroy();
		// Cancels a pending goJump before the WebViews are torn down.
		mHandler.removeCallbacksAndMessages(null);
		if (mWebView != null) {
			mWebView.removeAllViews();
			// Each view is cleared, destroyed and set to null, which later null checks such as
			// onPause's depend on.
			mWebView.loadUrl(null);
			mWebView.destroy();
			mWebView = null;
		}
		
		if (mPayWebView != null) {
			mPayWebView.removeAllViews();
			mPayWebView.loadUrl(null);
			mPayWebView.destroy();
			mPayWebView = null;
		}
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Every back press is consumed by returning true, so super never handles this key.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (mWebView != null) {
	    		mWebView.canGoBack(); 
	    	}

	        // While the overlay is visible, the first back press shows a toast and records the
	        // time; a second press within 2000 ms hides the overlay.
	        if((mPayWebView != null && mPayWebView.getVisibility() == View.VISIBLE)) {
	        	long currentTime = new Date().getTime();
				if (currentTime - preTime > 2000) {
					Toast.makeText(this, "\u9350\u5d86\u5bdc\u6d93\ufffd\u5a06\uffe0\u6ba3\u9498\u5fd4\u656e\u6d60\u6a3c\u666b\u95c8\ue76e\u7d12", Toast.LENGTH_SHORT).show();
					preTime = currentTime;
				} else {
					mPayWebView.setVisibility(View.INVISIBLE);
				}
	        } else if(keyCode == KeyEvent.KEYCODE_BACK){

				// Otherwise exit goes through SFOnlineHelper. If it shows its own exit UI, the
				// process ends 500 ms later; if it provides none, the same two-press rule with
				// shared preTime decides when to finish.
				SFOnlineHelper.exit(mActivity, new SFOnlineExitListener() {
					@Override
					public void onSDKExit(boolean isSDKProvideUI) {
						if(isSDKProvideUI) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mActivity.finish();
									System.exit(0);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							},500);
						}
					}

					@Override
					public void onNoExiterProvide() {
						long currentTime = new Date().getTime();
						if (currentTime - preTime > 2000) {
							Toast.makeText(mActivity, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
							preTime = currentTime;
						} else {
							mActivity.finish();
							System.exit(0);
						}
					}
				});
            }

	        return true;
	    }
	 
	    return super.onKeyDown(keyCode,event);
	 
	}

	
	protected void onNewIntent(Intent intent) {
        PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }
	
	protected void onPause() {
	    PluginWrapper.onPause();
		
		// Only mWebView is checked; both views are set in goJump and cleared together in
		// onDestroy.
		if (mWebView != null) {
		
			mWebView.freeMemory();
			mPayWebView.freeMemory();
		}
		
		super.onPause();

		SFOnlineHelper.onPause(this);
	}


	
	protected void onRestart() {
        PluginWrapper.onRestart();
        super.onRestart();

		SFOnlineHelper.onRestart(this);
    }
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginWrapper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	protected void onResume() {
        PluginWrapper.onResume();
        super.onResume();

		SFOnlineHelper.onResume(this);

    }
	
	protected void onSaveInstanceState(Bundle outState) {
        PluginWrapper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
	
	protected void onStart() {
        PluginWrapper.onStart();
        super.onStart();
    }
	
	protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();

		SFOnlineHelper.onStop(this);
    }
	@JavascriptInterface
	public void payViewShowHide(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (info.equals("show")) {
					mPayWebView.setVisibility(View.VISIBLE);//toggle payWebView visibility
					mPayWebView.setEnabled(true);
				} else {
					mPayWebView.setVisibility(View.INVISIBLE);//toggle payWebView visibility
					mPayWebView.setEnabled(false);
				}
			}
		});
	}
}
