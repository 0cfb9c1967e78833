/*
 * Owns one Android WebView set up for hybrid pages, with JavaScript, zoom, file access, app cache,
 * DOM storage and database storage turned on. WasWebviewClient and WasWebchromeClient are
 * attached, and a JS2JavaProxy is exposed to page scripts as xSimpleEnaber, so their execX calls
 * reach PluginManager along with this object. Plugins answer through execJS, which can be called
 * from any thread and runs the script on the handler's thread. The first URL loaded is kept as
 * homeUrl for WasWebviewClient's same-site check, and destroy tears the view down.
 */
package com.selvono.hrsanjiu.js.was.webruntime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvono.hrsanjiu.utils.LogUtil;

@SuppressLint({ "NewApi", "JavascriptInterface" })
public class WasWebview {

	private Context context;

	private static final String TAG = "WebRuntime";
	private static final boolean WEB_CACHE = true;
	private WebView webview;
	private Handler mHandler;
	/** The page first loaded: only its own site's links stay in this view. */
	String homeUrl;

	public WasWebview(Context androidContext) {
		this.context = androidContext;
		// The WebView is built on the application context, while the context passed in is kept in
		// the field and handed to plugins through getContext.
		this.webview = new WebView(context.getApplicationContext());
		this.webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				if (url.toLowerCase().startsWith("file://")) {
				}
			}
		});
		this.webview.setWebViewClient(new WasWebviewClient(this));
		this.webview.setWebChromeClient(new WasWebchromeClient(this));
		this.webview.addJavascriptInterface(new JS2JavaProxy(this),
				"xSimpleEnaber");
		// A Handler created without a Looper binds to the thread running this constructor, so
		// execJS only moves work to the main thread when the object is created there.
		this.mHandler = new MyHandler();

		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			this.webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		if (version < Build.VERSION_CODES.HONEYCOMB) {
			this.webview.setVerticalScrollBarEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may not read content from other origins.
			this.webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		WebSettings settings = this.webview.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAppCacheEnabled(WEB_CACHE);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 8 * 1024 * 1024 = 8388608 bytes of app cache.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = androidContext.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String cacheDirPath = androidContext.getDir("localstorage",
				Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(cacheDirPath);
	}

	public WebView getWebview() {
		return webview;
	}

	public Context getContext() {
		return context;
	}

	public void loadUrl(String url) {
		// Only the first call sets homeUrl; later navigations are still compared against that
		// first page.
		if (homeUrl == null) {
			homeUrl = url;
		}
		this.webview.loadUrl(url);
	}

	public void execJS(String js) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.execJSRealLogic(js);
		} else {
			// Off the main thread, the script is posted as message 1; handleMessage calls execJS
			// again, which takes the direct branch when the handler runs on the main looper.
			Message msg = this.mHandler.obtainMessage(1, js);
			this.mHandler.sendMessage(msg);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			execJS((String) msg.obj);
		}
	}

	private void execJSRealLogic(String js) {
		this.webview.loadUrl("javascript:" + js);
	}

	void notifyLoadPageFinish(final String url) {
	}

	void notifyPageLoadStarted(String url) {
	}

	void notifyPageLoadFailed(String url, int errorCode, String Msg) {
	}

	public void destroy() {
		this.webview.clearCache(true);
		this.webview.addJavascriptInterface(new Object(), "__js2java_proxy");

		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			this.webview.removeJavascriptInterface("xSimpleEnaber");
		}
		this.webview.freeMemory();
		this.webview.destroy();
		try {
			this.webview.setWebViewClient(null);
			this.webview.setWebChromeClient(null);
		} catch (Exception ex) {
			LogUtil.e(TAG, "clear webview client failed.");
		}
		// The field is null after this, so destroy must be the last call on the object.
		this.webview = null;
		System.gc();
	}
}
