/*
 * Starts speech recognition through AccessInstance for page JavaScript and reports the outcome to
 * one page function. Both success and failure go to sCallback, so the page tells them apart by the
 * JSON keys: result on success, status and msg on error.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别
 * 
 *
 */
public class Cloundvolfunc
{
	private Handler mHandler = null;
	private WebView mWebView = null;
	private Context mContext;

	public Cloundvolfunc(Context context, Handler handler, WebView webView)
	{
		this.mWebView = webView;
		this.mHandler = handler;
		this.mContext = context;
	}

	/**
	 * 语音识别
	 * 
	 * @param json {"sCallback":"KND.HTML5App.success"}
	 */
	@JavascriptInterface
	public void cloundVol(String json)
	{
		try
		{
			JSONObject param = new JSONObject(json);
			final String sCallback = param.optString("sCallback");
			AccessInstance.getInstance(mContext).goVoiceDiscern(new AccessInstance.AccessCallBack()
			{

				@Override
				public void success(String path)
				{
					// The string handed to success is returned under the result key.
					JSONObject json = new JSONObject();
					try
					{
						json.put("result", path);
					} catch (JSONException e)
					{
					}
					callBackHtml(sCallback, json.toString());
				}

				@Override
				public void error(String msg)
				{
					JSONObject json = new JSONObject();
					try
					{
						json.put("status", "error");
						json.put("msg", "无法识别");
					} catch (JSONException e)
					{
					}
					// The recognizer's own message is dropped, and the page always gets the fixed
					// error text.
					callBackHtml(sCallback, json.toString());
				}
			}, 1);

		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
		}
	}

	/**
	 * Logs the callback name, then on mHandler's thread turns \/ back into / and calls the page
	 * function with the quoted JSON string. With no sCallback given, the URL holds only a
	 * parenthesized string.
	 */
	private void callBackHtml(final String callback, final String result)
	{
		Log.e("callBack", callback + "");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mWebView != null)
				{
					mWebView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(result.replaceAll("\\\\/", "/")) + ")");
				}
			}
		});
	}
}
