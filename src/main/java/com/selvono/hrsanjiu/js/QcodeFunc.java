/*
 * Starts a QR code scan through AccessInstance when page JavaScript calls openQcode, and reports
 * the outcome back to the page. openQcode parses the JSON argument and uses its type to choose
 * single or continuous scanning. Both modes get the same callback pair: success wraps the scanned
 * text as {"result": message}, and error sends {"status":"error"}. Every reply goes through
 * callBackHtml, which posts to the shared Handler so that the WebView calls the page function
 * named by sCallback or fCallback. The context, handler and web view are fixed at construction and
 * reused by every call.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class QcodeFunc {
    private Context mContext;
    /**
     * callBackHtml never touches the WebView directly; it posts through this handler, so loadUrl
     * runs on the handler's thread.
     */
    private Handler mHandler = null;
    private WebView mWebView = null;

    /**
     * js 构造
     * @param context
     * @param handler
     * @param webView
     */
    public QcodeFunc(Context context,Handler handler,WebView webView){
        mContext = context;
        mHandler = handler;
        mWebView = webView;
    }

    /**
     * 扫描二维码：
     * 单扫：
     * jsonObjectParameter{"type":null,"result":null,"sCallback":null,"fCallback":null}
     * 连扫：
     * jsonObjectParameter{"type":null,"result":"\"T,A,B\"","sCallback":null,"fCallback":null}
     * @param jsonObjectParameter
     */
    @JavascriptInterface
    public void openQcode(String jsonObjectParameter) {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonObjectParameter);
            // optInt falls back to 1 when type is absent, null or not a number, so {"type":null}
            // starts a single scan. Any other integer, such as 2, selects continuous scanning.
            final int type = object.optInt("type", 1);
            // Only continuous scanning uses result; a missing key gives an empty string.
            String result = object.optString("result");
            // The callback names are used as-is, as the JavaScript function to call; a missing
            // name becomes an empty string.
            final String sCallback = object.optString("sCallback");
            final String fCallback = object.optString("fCallback");

            if (type == 1) {
                AccessInstance.getInstance(mContext).goScan(new AccessInstance.AccessCallBack() {
                    @Override
                    public void success(String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result",message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBackHtml(sCallback, jsonObject.toString());
                    }

                    @Override
                    public void error(String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status","error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The error message text is not forwarded; the page only sees the fixed
                        // status value.
                        callBackHtml(fCallback, jsonObject.toString());
                    }
                });
            } else {
                // Continuous mode sends replies with the same JSON shapes as single mode; the only
                // differences are goScanContinuous and the extra result argument.
                AccessInstance.getInstance(mContext).goScanContinuous(new AccessInstance.AccessCallBack() {
                    @Override
                    public void success(String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result",message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBackHtml(sCallback, jsonObject.toString());
                    }

                    @Override
                    public void error(String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status","error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBackHtml(fCallback, jsonObject.toString());
                    }
                },result);
            }
        } catch (JSONException e) {
            // Malformed parameter JSON calls neither page callback; the user sees a toast, and the
            // page gets no reply.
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
                // A null web view drops the reply silently. Otherwise each backslash-slash pair is
                // first turned back into a slash, undoing the \/ that org.json writes for '/', and
                // then single quotes get a backslash. Example: {"result":"a/b'c"} serialises as
                // {"result":"a\/b'c"} and is sent as fn('{"result":"a/b\'c"}').
                if (mWebView != null) {
                    // 转义单引号，防止内容跳出js字符串
                    mWebView.loadUrl("javascript:" + functionName + "('" + message.replaceAll("\\\\/", "/").replace("'", "\\'")+ "')");
                }
            }
        });
    }
}
