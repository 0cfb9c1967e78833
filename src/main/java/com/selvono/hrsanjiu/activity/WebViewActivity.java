/*
 * Hosts a full-screen WebView that loads the page named by the launching intent's htmlPath extra,
 * and exposes nine native bridge objects to the page's JavaScript under fixed names. onCreate runs
 * setup in a fixed order: it looks up the views, applies settings and attaches the bridges to that
 * WebView, then installs the clients and a broadcast receiver. Only after that does it copy the
 * network layer's cookies into the WebView cookie store and load the page. A spinning image covers
 * the view while each page loads. Broadcasts and returning activity results push data back by
 * calling the page's global JavaScript functions.
 */
package com.selvono.hrsanjiu.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.js.AccessoryFunc;
import com.selvono.hrsanjiu.js.CalendarFunc;
import com.selvono.hrsanjiu.js.CaptureFunc;
import com.selvono.hrsanjiu.js.Cloundvolfunc;
import com.selvono.hrsanjiu.js.KndFunc;
import com.selvono.hrsanjiu.js.QcodeFunc;
import com.selvono.hrsanjiu.js.RecordingFunc;
import com.selvono.hrsanjiu.js.SQLiteFunc;
import com.selvono.hrsanjiu.js.VideoFunc;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.CommonUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.evterio.network.manager.RequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
	/**
	 * Posts work to the main thread; every bridge object receives it, and the receiver and result
	 * callbacks use it to call into the page.
	 */
	private Handler mHandler = new Handler();
	private Context mContext;
	// 加载等待动画
	private RelativeLayout mRelativeLayout;
	/**
	 * Rotated by startAnimation while a page loads, cleared by stopAnimation.
	 */
	private ImageView mProgressImage;
	/**
	 * Kept as a field, unlike the other bridges, because the receiver passes it chosen people and
	 * onDestroy closes it.
	 */
	private KndFunc mKndFunc;
	
    /**
     * 记录上次触屏的位置
     */
    private int mWebLastTouchY;
 
    private int mOffsetY;

	private int lastOffset = -1;
	
	/**
	 * Filled from the params extra; if that extra is missing or is not JSON object text, the
	 * exception is caught and this empty object remains.
	 */
	public JSONObject params = new JSONObject();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext = this;

		initView();
		initWebView();
		initJSExeLocaMethod();
		initWebviewClient();
		initReceiver();
		String htmlPath = getIntent().getStringExtra("htmlPath");
		// Set before loadUrl so the URL filter and the geolocation prompt compare against this
		// page's site from the first navigation on.
		mHomeUrl = htmlPath;
		try {
			params = new JSONObject(getIntent().getStringExtra("params"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String type = getIntent().getStringExtra("type");
			// The WebView cookie store is cleared and refilled only when the network layer holds
			// cookies, so the page is requested with the same session as native requests; each
			// cookie is set for its own domain, e.g. name sid, value abc, domain d gives
			// "sid=abc;domain=d".
			if (RequestTask.mCookies != null && RequestTask.mCookies.size() > 0) {
				CookieManager.getInstance().removeAllCookie();
				// 同步 cookies 到WebView
		    	CookieManager.getInstance().setAcceptCookie(true);
		    	for (int i = 0; i < RequestTask.mCookies.size(); i++) {
		    		String tmp = RequestTask.mCookies.get(i).getName() + "=" + RequestTask.mCookies.get(i).getValue() + ";domain=" + RequestTask.mCookies.get(i).getDomain();
		    		CookieManager.getInstance().setCookie(RequestTask.mCookies.get(i).getDomain(), tmp);
				}
		    	// Flushes the cookie changes before the loadUrl below, so the first request
		    	// carries them.
		    	CookieSyncManager.getInstance().sync();
			}
			// The "net" type shows the native title bar with the shop title; its back button
			// returns RESULT_OK to the caller and closes this screen.
			if ("net".equals(type)) {
				
				View titleView = findViewById(R.id.top_title);
				titleView.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.actionbar_title_name)).setText(R.string.jifen_shop_text);
				ImageView backbt = (ImageView) findViewById(R.id.actionbar_title_exit);
				backbt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
				
			}
			mWebView.loadUrl(htmlPath);
			
			mWebView.requestFocus();
			mWebView.requestFocusFromTouch();
		
		String title = getIntent().getStringExtra("title");
		// A null title fails both checks harmlessly; only a title equal to the visit_text string
		// opens the map location screen on top of the loading page.
		if(!"".equals(title) && mContext.getResources().getString(R.string.visit_text).equals(title)){
			Intent intent = new Intent(mContext, MapLoactionVisitActivity.class);
			AppManager.getAppManager() .startActivity(mContext, intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private WebView mWebView;
	/** The page first opened: only its own site's links stay in this view. */
	private String mHomeUrl;
	/**
	 * Registered with the INNER_BROADCAST permission, so only senders holding it reach the
	 * receiver; onDestroy unregisters it.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PubConstant.ADD_PEOPLE_OK);
		filter.addAction("update_location_msg");
		filter.addAction(PubConstant.CLOSE_WEBVIEW);
		registerReceiver(receiver, filter, PubConstant.INNER_BROADCAST, null);
	}

	private void initView() {
		mWebView =(WebView) findViewById(R.id.webview);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.webview_load_view);
		mProgressImage = (ImageView) findViewById(R.id.loading_dialog_view);
	}
	
	private void initWebviewClient() {
		// Links on the home page's site load in place; any other URL goes to an external
		// ACTION_VIEW handler and this view does not navigate, so pages from other sites never get
		// the bridges. If no app handles the URL, the error is printed and the navigation is still
		// dropped.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start shows the spinner, and onPageFinished hides it again.
				startAnimation();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				stopAnimation();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CommonUtils.isSameSite(mHomeUrl, url)) {
					return false;
				}
				// 其他网站的链接用系统浏览器打开，不带本地接口
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the space asked for each time the limit is hit, e.g. 5 MB needed
				// raises the quota to 10 MB.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Location is allowed only for origins on the home page's site, and the answer is
				// not retained, so each prompt is checked again.
				callback.invoke(origin, CommonUtils.isSameSite(mHomeUrl, origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Doubles the estimate, e.g. an estimated 3 MB database gets a 6 MB quota.
				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
			}
		});
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// Web databases and geolocation permissions share one private app directory named
		// database.
		final String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Stops scripts in file URLs from reading content of any origin; the setter only
			// exists from Jelly Bean on, hence the version check.
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		
		// Caching is off throughout: the app cache is disabled with a zero size, and LOAD_NO_CACHE
		// makes every load go to the network.
		webSettings.setAppCacheEnabled(false);
		final String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCaceDir);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheMaxSize(0);
		
		// Fixes the view height to the screen's pixel height; the cast requires the WebView's
		// parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		layoutParams.height = getResources().getDisplayMetrics().heightPixels;
		mWebView.setLayoutParams(layoutParams);
	}
	
	@SuppressLint("JavascriptInterface")
	private void initJSExeLocaMethod() {
		CaptureFunc captureFunc = new CaptureFunc(mContext, mHandler, mWebView);
		CalendarFunc calendarFunc = new CalendarFunc(mContext,
				mWebView, mHandler);
		RecordingFunc recordingFunc = new RecordingFunc(mContext, mWebView, mHandler);
		VideoFunc videoFunc = new VideoFunc(mContext, mHandler, mWebView);
		mKndFunc = new KndFunc(mContext, mHandler, mWebView);
		QcodeFunc qcodeFunc = new QcodeFunc(mContext, mHandler, mWebView);
		Cloundvolfunc cloundvolfunc = new Cloundvolfunc(mContext, mHandler, mWebView);
		SQLiteFunc sqLiteFunc = new SQLiteFunc(mContext, mHandler, mWebView);
		AccessoryFunc accessoryFunc = new AccessoryFunc(mContext, mHandler, mWebView);

		// Each bridge becomes a global object under the name given here; adding them before
		// onCreate's loadUrl is what makes them present in the first page.
		mWebView.addJavascriptInterface(mKndFunc, "kndfunc");
		mWebView.addJavascriptInterface(calendarFunc, "calendarfunc");
		mWebView.addJavascriptInterface(recordingFunc, "recordingfunc");
		mWebView.addJavascriptInterface(videoFunc, "videofunc");
		mWebView.addJavascriptInterface(captureFunc, "capturefunc");
		mWebView.addJavascriptInterface(qcodeFunc, "qcodefunc");
		mWebView.addJavascriptInterface(cloundvolfunc, "cloundvolfunc");
		mWebView.addJavascriptInterface(sqLiteFunc, "sqLitefunc");
		mWebView.addJavascriptInterface(accessoryFunc, "accessoryfunc");
	}

	@Override
	protected void onDestroy() {
		// Unregistered before closing mKndFunc, so no broadcast reaches it afterwards.
		unregisterReceiver(receiver);
		
		mKndFunc.close();
		
		super.onDestroy();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			
			if (PubConstant.ADD_PEOPLE_OK.equals(action)) {// 添加选择的人员
				// The picked people travel as a serializable list under "list" and go straight to
				// mKndFunc.confirmUsers.
				List<People> peoples = (List<People>) intent.getExtras().getSerializable("list");
				mKndFunc.confirmUsers(peoples);
			} else if ("update_location_msg".equals(action)) {
				if (mWebView != null) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Sends latitude, longitude and shop address to the page's
							// refreshShopList; JSONObject.quote turns the JSON text into a
							// JavaScript string literal, so the page receives a string it must
							// parse itself.
							ShopEntity shopEntity = (ShopEntity)intent.getSerializableExtra("shop_mark_entity");
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("latitude", shopEntity.getLatitude());
								jsonObj.put("longitude", shopEntity.getLongitude());
								jsonObj.put("shopAddress", shopEntity.getShopAddress());
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mWebView.loadUrl("javascript:refreshShopList(" + JSONObject.quote(jsonObj.toString()) + ")");
						}
					});
				}
			}
			else if (PubConstant.CLOSE_WEBVIEW.equals(action)){
				finish();
			}
			
		}
	};
	
	
	/**
	 * 开始加载动画
	 */
	private void startAnimation() {
		mRelativeLayout.setVisibility(View.VISIBLE);
		LinearInterpolator lin = new LinearInterpolator();
		// Turning 10000 degrees over 20 s at constant speed gives 500 degrees per second, about
		// 1.4 turns a second, repeated without end.
		Animation am = new RotateAnimation(0.0f, 10000.0f,
				Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		am.setDuration(1000 * 20);
		am.setRepeatCount(Animation.INFINITE);
		am.setInterpolator(lin);
		mProgressImage.startAnimation(am);
	}

	/**
	 * 结束动画
	 */
	private void stopAnimation() {
		mRelativeLayout.setVisibility(View.GONE);
		mProgressImage.clearAnimation();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Posted rather than run inline, so refreshScore is called on the main thread after this
		// callback returns.
		if(requestCode == 2 && resultCode == RESULT_OK) { //积分商城重新加载
			if (mWebView != null) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:refreshScore()");
					}
				});
			}
		}
		
	}
	
}
