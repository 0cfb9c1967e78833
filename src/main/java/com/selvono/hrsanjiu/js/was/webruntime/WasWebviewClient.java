/*
 * Routes WebView events and link clicks for one WasWebview. Page start, finish and error events
 * are forwarded to the owning WasWebview, and shouldOverrideUrlLoading decides where each clicked
 * link goes. sms: and tel: links become LocalPlugin calls through PluginManager, and mailto: links
 * open an email chooser filled in from the URL. Links on a site other than homeUrl go to an
 * ACTION_VIEW intent, and everything else loads in place.
 */
package com.selvono.hrsanjiu.js.was.webruntime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvono.hrsanjiu.js.was.plugin.LocalPlugin;
import com.selvono.hrsanjiu.js.was.plugin.PluginManager;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.CommonUtils;
import com.selvono.hrsanjiu.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WasWebviewClient extends WebViewClient {

	private static final String TAG = "WebRuntime";
	private WasWebview webview;

	public WasWebviewClient(WasWebview webview) {
		this.webview = webview;
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		// notifyLoadPageFinish runs on a new background thread rather than on the thread that
		// delivers this callback.
		new Thread() {
			@Override
			public void run() {
				webview.notifyLoadPageFinish(url);
			}
		}.start();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.webview.notifyPageLoadStarted(url);
	}

	@Override
	public void onReceivedError(final WebView view, int errorCode,
			String description, final String failingUrl) {
		this.webview.notifyPageLoadFailed(failingUrl, errorCode, description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; returning false lets it
		// load in this view.
		boolean bHandled = false;
		if (url.startsWith("sms:")) {
			// "sms:" is four characters long, so "sms:123" gives "123".
			String smsNumber = url.substring(4);
			LogUtil.d(TAG, "sms number:" + smsNumber);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("to", smsNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The number is wrapped as {"to": ...} and dispatched to LocalPlugin's opneMsg as if
			// the page had called it; the new LocalPlugin instance is used only for its name.
			PluginManager.getInstance().exec(new LocalPlugin().getName(), "opneMsg", jsonObject.toString(), webview);
			
			bHandled = true;
		} else if (url.startsWith("tel:")) {
			String phoneNumber = url.substring(4);
			LogUtil.d(TAG, "phone number:" + phoneNumber);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phoneNum", phoneNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Same path as sms, with the number under "phoneNum" and sent to openPhone.
			PluginManager.getInstance().exec(new LocalPlugin().getName(), "openPhone", jsonObject.toString(), webview);
			
			bHandled = true;
		} else if (url.startsWith("mailto:")) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");

			String addresses = "";
			String query = null;
			int qloc = url.indexOf('?');
			// Seven is the length of "mailto:". For "mailto:a;b?subject=Hi%20there", addresses is
			// "a;b", which is split below into {"a", "b"}, and query is "subject=Hi%20there".
			int startLoc = 7;
			String queryParams = url.substring(startLoc);
			if (qloc >= 0) {
				addresses = url.substring(startLoc, qloc);
				query = url.substring(qloc + 1);
			} else {
				addresses = queryParams;
			}
			LogUtil.d(TAG, "addresses:" + addresses);
			LogUtil.d(TAG, "query:" + query);
			String[] emailAddList = addresses.split(";");
			if (emailAddList != null && emailAddList.length > 0) {
				intent.putExtra(Intent.EXTRA_EMAIL, emailAddList);
			}

			if (query != null) {
				String[] params = query.split("&");
				if (params != null && params.length > 0) {
					for (String param : params) {
						int ix = param.indexOf('=');
						// ix > 0 skips pieces that have no '=' or an empty name.
						if (ix > 0) {
							String name = param.substring(0, ix);
							String val = param.substring(ix + 1);
							try {
								// URLDecoder turns %20 and + into spaces, so the subject in the
								// example above becomes "Hi there".
								val = URLDecoder.decode(val, "utf-8");
							} catch (UnsupportedEncodingException e) {
								LogUtil.e(TAG, "" + e);
								continue;
							}
							// Names match case-insensitively, so subject and SUBJECT both set the
							// subject.
							if (name.equalsIgnoreCase("SUBJECT")) {
								intent.putExtra(Intent.EXTRA_SUBJECT, val);
							} else if (name.equalsIgnoreCase("BODY")) {
								intent.putExtra(Intent.EXTRA_TEXT, val);
							} else if (name.equalsIgnoreCase("CC")) {
								LogUtil.d(TAG, "CC:" + val);
								String[] ccList = val.split(";");
								if (ccList != null && ccList.length > 0) {
									intent.putExtra(Intent.EXTRA_CC, ccList);
								}
							} else if (name.equalsIgnoreCase("BCC")) {
							}
						}
					}
				}
			}
			AppManager.getAppManager().startActivity(webview.getContext(), Intent.createChooser(intent, "发送邮件"));
			bHandled = true;
		} else if (!CommonUtils.isSameSite(webview.homeUrl, url)) {
			// 其他网站的链接用系统浏览器打开，不带本地接口
			AppManager.getAppManager().startActivity(webview.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			bHandled = true;
		}
		// Same-site links fall through with false and load in this view.
		return bHandled;
	}
}
