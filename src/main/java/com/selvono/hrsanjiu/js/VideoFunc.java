/*
 * Lets page JavaScript record a video through AccessInstance and later open a video file.
 * goPhotograph reads the maximum time and the callback names from the JSON argument. On success it
 * builds the reply on a new thread with the video's path, name and size, and, when backType is
 * "2", a base64 thumbnail from BitmapUtil. callBackHtml then posts to the Handler, so the WebView
 * is touched only from that handler's thread even though the reply is built elsewhere. openVideo
 * passes videoPath to openFile without replying.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 */
public class VideoFunc {
    private Context mContext;
    private WebView mWebView = null;
    private Handler mHandler = null;

    public VideoFunc(Context context, Handler handler, WebView webView) {
        mWebView = webView;
        mHandler = handler;
        mContext = context;
    }

    /**
     * 打开摄像界面
     *
     * @param jsonObjectParameter{"backType":"","maxTime":"","sCallback":"","fCallback":""}
     */
    @JavascriptInterface
    public void goPhotograph(String jsonObjectParameter) {
        try {
            JSONObject object = new JSONObject(jsonObjectParameter);
            final String backType = object.optString("backType");// 为"2"时额外返回视频缩略图的base64字符串
            long time;
            try {
                // maxTime arrives as text. A missing key gives an empty string, which makes
                // parseLong throw, so any missing or non-numeric value falls back to 10. Example:
                // "15" gives 15, while "" or "abc" gives 10.
                time = Long.parseLong(object.optString("maxTime"));
            } catch (Exception e) {
                time = 10;
            }

            // The defaults apply only when the key is missing.
            final String sCallback = object.optString("sCallback", "KND.NativeCb.videoFinish");
            final String fCallback = object.optString("fCallback", "KND.NativeCb.failed");
            AccessInstance.getInstance(mContext).goVideo(time, new AccessInstance.AccessCallBack() {
                @Override
                public void success(final String path) {
                    // The reply is built on a new thread, so this callback returns at once;
                    // callBackHtml's post brings the result back to the handler thread.
                    new Thread() {
                        @Override
                        public void run() {
                            File file = new File(path);
                            JSONObject jsonObject = new JSONObject();

                            try {
                                jsonObject.put("videoPath", path);
                                jsonObject.put("videoName", file.getName());
                                jsonObject.put("videoSize", file.length());
                                if ("2".equals(backType)) {
                                    jsonObject.put("pictureData", BitmapUtil.getVideoBase64Str(path));
                                }
                            } catch (Exception e) {
                            }
                            // Any exception, including one from the thumbnail encoding, is
                            // swallowed. The page still gets the keys that were set before it, for
                            // example path, name and size without pictureData.
                            callBackHtml(sCallback, jsonObject.toString());
                        }
                    }.start();
                }

                @Override
                public void error(String message) {
                    // Errors send an empty string, not a JSON object as the success reply does.
                    callBackHtml(fCallback, "");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * 打开视频
     *
     * @param jsonObjectParameter{"videoPath":""}
     */
    @JavascriptInterface
    public void openVideo(String jsonObjectParameter) {
        try {
            JSONObject object = new JSONObject(jsonObjectParameter);
            // A missing videoPath becomes an empty string, which is still passed to openFile.
            String videoPath = object.optString("videoPath");
            AccessInstance.getInstance(mContext).openFile(videoPath);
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
                // A null web view drops the reply. Otherwise the message gets the same
                // slash-unescaping and quote-escaping as in the other bridge classes.
                if (mWebView != null) {
                    // 转义单引号，防止内容跳出js字符串
                    mWebView.loadUrl("javascript:" + functionName + "('" + message.replaceAll("\\\\/", "/").replace("'", "\\'") + "')");
                }
            }
        });
    }
}
