/*
 * Lets page JavaScript start an audio recording and open a recorded file through AccessInstance.
 * goRecord parses the JSON argument and falls back to fixed callback names when sCallback or
 * fCallback is missing. On success it reports the file's path, size in bytes and name; on error it
 * sends an empty JSON object. openRecord only passes recordPath to openFile and never replies to
 * the page. Replies go through callBackHtml, which posts to the shared Handler before calling
 * loadUrl on the WebView.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音
 */
public class RecordingFunc {
    private Context mContext;
    private WebView mWebView = null;
    private Handler mHandler = null;

    public RecordingFunc(Context context, WebView webView, Handler handler) {
        mContext = context;
        mWebView = webView;
        mHandler = handler;
    }

    /**
     * 打开录音界面
     */
    @JavascriptInterface
    public void goRecord(String jsonObjectParameter) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectParameter);
            // The defaults apply only when the key is missing; a key that is present with an empty
            // value keeps the empty string.
            final String sCallback = jsonObject.optString("sCallback", "KND.NativeCb.videoFinish");
            final String fCallback = jsonObject.optString("fCallback", "KND.NativeCb.failed");

            AccessInstance.getInstance(mContext).goRecord(new AccessInstance.AccessCallBack() {
                @Override
                public void success(String message) {
                    // The success message is treated as a file path. File.length() returns 0 for a
                    // missing file, so a bad path reports a size of 0 instead of failing.
                    File file = new File(message);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("recordPath", message);
                        jsonObject.put("recordSize", file.length());
                        jsonObject.put("recordName", file.getName());
                    } catch (JSONException e) {
                    }

                    // A JSONException while filling the object is swallowed, so the page receives
                    // whichever keys were already added.
                    callBackHtml(sCallback, jsonObject.toString());
                }

                @Override
                public void error(String message) {
                    JSONObject jsonObject = new JSONObject();
                    // The error text is discarded; fCallback always receives "{}".
                    callBackHtml(fCallback, jsonObject.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * 打开录音文件
     */
    @JavascriptInterface
    public void openRecord(String jsonObjectParameter) {
        try {
            JSONObject object = new JSONObject(jsonObjectParameter);
            // A missing recordPath becomes an empty string, which is still passed to openFile.
            String recordPath = object.optString("recordPath");
            AccessInstance.getInstance(mContext).openFile(recordPath);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * 回调h5界面
     */
    private void callBackHtml(final String functionName, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same slash-unescaping and quote-escaping as the other bridge classes
                // before building the javascript: URL.
                if (mWebView != null) {
                    // 转义单引号，防止内容跳出js字符串
                    mWebView.loadUrl("javascript:" + functionName + "('" + message.replaceAll("\\\\/", "/").replace("'", "\\'") + "')");
                }
            }
        });
    }
}
