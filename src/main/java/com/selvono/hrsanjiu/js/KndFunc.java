/*
 * Lets the JavaScript of a WebView page call native features. These include proxied HTTP requests,
 * file upload and download, location, phone, SMS, email, dialogs, image viewing and opening other
 * screens. Each annotated method takes one JSON string, reads the names of JS callback functions
 * from it, does its work, and answers through callBackHtml. callBackHtml posts a "javascript:" URL
 * to the WebView via mHandler. State is shared across calls. mRequestTask holds the latest proxied
 * request so close() can cancel it. selCallback is set by selUsers and used later by confirmUsers,
 * so selUsers must run first. mIMFileDao keeps upload and download records so a file already
 * transferred is reused instead of being sent again.
 */
package com.selvono.hrsanjiu.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.AddPeopleFragActivity;
import com.selvono.hrsanjiu.activity.MapMyTerminal;
import com.selvono.hrsanjiu.activity.MapShopAdCorrectActivity;
import com.selvono.hrsanjiu.activity.MapVisitActivity;
import com.selvono.hrsanjiu.activity.MapVisitDetailActivity;
import com.selvono.hrsanjiu.activity.WebViewActivity;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.db.AccountDao;
import com.selvono.hrsanjiu.data.db.IMFileDao;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.DialogUtil;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.IMFileManager;
import com.selvono.hrsanjiu.utils.KeyBoardUtils;
import com.selvono.hrsanjiu.utils.NotifiDownLoadManager;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.utils.Util;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.DownloadFileManager;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.UploadUtil;
import com.evterio.network.utils.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KndFunc {
    /**
     * Width, height and quality passed to BitmapUtil.bitmapToString in fileDispose when a
     * downloaded image is returned to the page as a thumbnail.
     */
    private static final int mWidth = 150;
    private static final int mHeight = 150;
    private static final int mQuality = 50;
    private static final String TAG = "KND";
    /**
     * Handler through which every JS callback is posted, so WebView.loadUrl runs on the handler's
     * thread and not on the bridge thread that called the method.
     */
    private Handler mHandler = null;
    /**
     * Target of all callbacks. If it is null, callBackHtml silently drops the answer.
     */
    private WebView mWebView = null;
    /**
     * Must be the hosting Activity. Several methods cast it to Activity or WebViewActivity, and
     * getLoginInfo reads WebViewActivity.params from it.
     */
    private Context mContext;
    /**
     * Upload and download records. goUpload, goDownload and browseImages query it before
     * transferring, and add to it after a transfer succeeds.
     */
    private IMFileDao mIMFileDao;
    /**
     * Only the most recent proxied request is kept. Each reqInterfaceProxy call overwrites it, so
     * close() can cancel only the latest one.
     */
    private RequestTask mRequestTask;
    /**
     * JS function name remembered by selUsers and called later by confirmUsers once the native
     * user picker returns.
     */
    private String selCallback;

    /**
     * The DAO is built once here with the same context, so all cache lookups in this bridge share
     * one instance.
     */
    public KndFunc(Context context, Handler handler, WebView webView) {
        mWebView = webView;
        mHandler = handler;
        this.mContext = context;
        this.mIMFileDao = new IMFileDao(mContext);
    }

    /**
     * Returns the cached user JSON to the page, with the app host under "url" and the activity's
     * params under "params". The default callback name is used when the page sends none.
     */
    @JavascriptInterface
    public void getLoginInfo(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String sCallback = jsonPM.optString("sCallback", "KND.NativeCb.setLoginInfo");
            String userStr = (String) DataCache.getInstance().get("user_info");
            // With no cached user, the page still receives an object holding only url and params,
            // instead of a parse failure.
            if(TextUtils.isEmpty(userStr)){
            	userStr = "{}";
            }
            // A cached value that is not valid JSON throws here and ends in the parameter-error
            // toast.
            JSONObject jsonUser = new JSONObject(userStr);
            jsonUser.put("url", AppContext.getInstance().getAppHost());
            // ClassCastException is not caught here, so this bridge only works inside
            // WebViewActivity.
            JSONObject params = ((WebViewActivity)mContext).params;
            jsonUser.put("params", params);
            callBackHtml(sCallback,jsonUser.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Performs an HTTP request for the page. A successful response JSON goes to sCallback. A
     * failure goes to fCallback as {"status":"error","msg":message}.
     */
    @JavascriptInterface
    public void reqInterfaceProxy(String reqInfo) {
        try {
            JSONObject jsParmJSON = new JSONObject(reqInfo);
            String reqURL = jsParmJSON.optString("reqURL");
            if(TextUtils.isEmpty(reqURL)){
            	ToastUtil.showToast(mContext, "请求地址为空,请求中断!");
            	return;
            }
            String reqType = jsParmJSON.optString("reqType");
            final String sCallback = jsParmJSON.optString("sCallback");
            final String fCallback = jsParmJSON.optString("fCallback");
            String datas = jsParmJSON.optString("datas");
            PubURL body = new PubURL();
            body.setUrl(reqURL);
            // Only "get", in any letter case, switches to GET. Any other or missing reqType leaves
            // PubURL's default request type.
            if ("get".equalsIgnoreCase(reqType)) {
                body.setRequestType("GET");
            }
            Map<String, String> map = new HashMap<String, String>();
            // The whole datas value is sent as a single form field named jsonparm. When datas is
            // missing, optString yields "" and an empty field is still sent.
            map.put("jsonparm", datas.toString());
            body.setPostData(map);
            // The task is stored before execution so close() can cancel it if the page goes away
            // mid-request.
            mRequestTask = new RequestTask(mContext, new RequestTask.RequestListener() {

                @Override
                public void responseResult(JSONObject json) {
                    callBackHtml(sCallback, json.toString());
                }

                @Override
                public void responseException(String e) {
                    JSONObject jsonRs = new JSONObject();
                    try {
                        jsonRs.put("status", "error");
                        jsonRs.put("msg", e);
                    } catch (JSONException e1) {
                    }
                    callBackHtml(fCallback, jsonRs.toString());
                }
            }, false, "", "KND");
            mRequestTask.execute(body);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Hides the soft keyboard for the focused view before finishing, so the keyboard does not stay
     * on screen over the previous activity.
     */
    @JavascriptInterface
    public void goNative() {
        if (mContext != null) {
            KeyBoardUtils.closeKeybord(((Activity) mContext).getCurrentFocus(), mContext);
            ((WebViewActivity) mContext).finish();
        }
    }
    
    /**
     * Behaves exactly like goNative: hides the keyboard and finishes the hosting WebViewActivity.
     */
    @JavascriptInterface
    public void goBack() {
        if (mContext != null) {
            KeyBoardUtils.closeKeybord(((Activity) mContext).getCurrentFocus(), mContext);
            ((WebViewActivity) mContext).finish();
        }
    }

    /**
     * Reports connectivity in one of three forms, chosen by "type". "netstate" gives "true" or
     * "false". "nettype" gives the type name. Anything else gives "state/type".
     */
    @JavascriptInterface
    public void checkNetwork(String type) {
        try {
            JSONObject jsParmJSON = new JSONObject(type);
            String sCallback = jsParmJSON.optString("sCallback");
            String t = jsParmJSON.optString("type");
            // Stays false when there is no active network, so every answer in that case starts
            // with "false".
            boolean isNet = false;
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                isNet = mNetworkInfo.isAvailable();
            }
            // Example: on an available Wi-Fi network with type absent, the answer is "true/WIFI".
            // With type "netstate", it is "true".
            if ("netstate".equals(t)) {
                callBackHtml(sCallback, isNet + "");
            } else {
                if (mNetworkInfo != null) {
                    String typeName = mNetworkInfo.getTypeName();
                    if ("nettype".equals(t)) {
                        callBackHtml(sCallback, typeName);
                    } else {
                        callBackHtml(sCallback, isNet + "/" + typeName);
                    }
                } else {
                    // With no active network, both "nettype" and the combined form answer
                    // "false/", because the type name is only read from a non-null NetworkInfo.
                    callBackHtml(sCallback, isNet + "/");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Calls the JS function "name" on the WebView. The name is placed into the URL as is, so it
     * must be a callable JS expression.
     */
    private void callBackHtml(final String name, final String value) {
        value.replaceAll("\\\\/", "/").replaceAll("\\\"", "\\\\\"");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // An empty value calls the function with no arguments. showAlert relies on
                    // this by passing "".
                    if (TextUtils.isEmpty(value)) {
                        mWebView.loadUrl("javascript:" + name + "();");
                    } else {
                        // The value is wrapped in single quotes, so convertChar must escape it, or
                        // a quote in the data would end the string early.
                        mWebView.loadUrl("javascript:" + name + "('" + convertChar(value) + "');");
                    }
                }
            }
        });
    }

    // 转义后可安全放入单引号包裹的 JS 字符串
    private String convertChar(String value) {
    	// Backslashes are doubled first so the backslashes added for quotes are not doubled again.
    	// Example: it's "a\b" becomes it\'s \"a\\b\".
    	return value.replace("\\", "\\\\").replaceAll("\"", "\\\\\"").replaceAll("'","\\\\'");
	}

	/**
	 * Dials the number in phoneNum. A comma-separated list, e.g. "123,456", is split into
	 * ["123","456"] and the user picks one. An empty value does nothing.
	 */
	@JavascriptInterface
    public void openPhone(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String phoneNum = jsonPM.optString("phoneNum");
            if (!TextUtils.isEmpty(phoneNum)) {
                if (!phoneNum.contains(",")) {
                    Util.goCallPhone(mContext, phoneNum);
                } else {
                    String[] phones = phoneNum.split(",");
                    Util.selectCallPhone(mContext, phones);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Opens an SMS composer addressed to "to", with "message" as the body text.
     */
    @JavascriptInterface
    public void opneMsg(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String to = jsonPM.optString("to");
            String msgContent = jsonPM.optString("message");
            // Commas become semicolons, the separator the smsto URI uses for several recipients.
            // Example: "111,222" becomes "smsto:111;222".
            to  = to.replaceAll("\\,","\\;");
            Uri smsToUri = Uri.parse("smsto:" + to);
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", msgContent);
            mContext.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Opens an email chooser. The attachment is only built when both attachmentName and
     * attachmentBase64 are present. Otherwise the mail is sent without one.
     */
    @JavascriptInterface
    public void openEmail(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            final String recemail = jsonPM.optString("recemail");
            final String emailtitle = jsonPM.optString("emailtitle");
            final String emailcontent = jsonPM.optString("emailcontent");
            final String attachmentName = jsonPM.optString("attachmentName");
            final String attachmentBase64 = jsonPM.optString("attachmentBase64");
            if (!TextUtils.isEmpty(attachmentName) && !TextUtils.isEmpty(attachmentBase64)) {
                // The base64 data is decoded to a file in the background. The chooser opens in
                // onPostExecute whether or not that step worked.
                new AsyncTask<Void, Void, File>() {
                    @Override
                    protected File doInBackground(Void... params) {
                        File file = null;
                        try {
                            // "." under the default directory gives the base that isInsideDir
                            // compares against, after canonical resolution.
                            File baseDir = new File(FilePathUtils.getDefaultFilePath(), ".");
                            file = new File(FilePathUtils.getDefaultFilePath(), attachmentName);
                            // The name from the page could hold path parts. A name such as
                            // "../x.pdf" resolves outside the directory and is rejected here.
                            if (!isInsideDir(baseDir, file)) {
                                throw new IOException("invalid attachment name: " + attachmentName);
                            }
                            BitmapUtil.addRecodeToSDCardCache(attachmentBase64, file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure makes the result null, so sendEmail still opens the
                            // chooser but adds no attachment.
                            file = null;
                        }
                        return file;
                    }

                    @Override
                    protected void onPostExecute(File result) {
                        sendEmail(recemail, emailtitle, emailcontent, result);
                    }
                }.execute();
            } else {
                sendEmail(recemail, emailtitle, emailcontent, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing. The trailing separator keeps a
     * sibling directory with a longer name from matching. Example: base "/d/files/" does not
     * prefix "/d/files2/a".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Builds an ACTION_SEND intent with a single recipient and shows the chooser. The octet-stream
     * type is set whether or not a file is attached.
     */
    private void sendEmail(String recemail, String emailtitle, String emailcontent, File result) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("application/octet-stream");
        String[] emailReciver = {recemail};
        email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(Intent.EXTRA_SUBJECT, emailtitle);
        email.putExtra(Intent.EXTRA_TEXT, emailcontent);
        if (result != null) {
            // The attachment is passed as a file Uri, and only when a file was written.
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
        }
        mContext.startActivity(Intent.createChooser(email, mContext.getString(R.string.select_mail_app)));
    }

    /**
     * Records the unread count for one function code. It is stored in DataCache and persisted
     * through AccountDao, with a broadcast telling listeners to refresh.
     */
    @JavascriptInterface
    public void countNews(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String shortCode = jsonPM.optString("shortCode");
            String news = jsonPM.optString("news");
            // The cache and the broadcast happen before the number is parsed. With news "abc",
            // both still take effect, then parseInt fails, the DB is not updated and the error
            // toast shows.
            DataCache.getInstance().put(shortCode, news);
            mContext.sendBroadcast(new Intent(PubConstant.REFRESH_QIPAO));
            AccountDao accountDao = new AccountDao(mContext);
            accountDao.updateFunctionMsg(shortCode, Integer.parseInt(news));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Starts business-card recognition and returns the result text to sCallback. Any error answers
     * fCallback with {"status":"cancel"}, whatever the message was.
     */
    @JavascriptInterface
    public void bcardScan(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            int type;
            String bcardType = jsonPM.optString("bcardType");
            final String sCallback = jsonPM.optString("sCallback");
            final String fCallback = jsonPM.optString("fCallback");
            // "capture" selects mode 1. Every other value, including a missing one, selects mode
            // 2.
            if ("capture".equals(bcardType)) {
                type = 1;
            } else {
                type = 2;
            }
            AccessInstance.getInstance(mContext).goVCardDiscern(type, new AccessInstance.AccessCallBack() {
                @Override
                public void success(String data) {
                    callBackHtml(sCallback, data);
                }

                @Override
                public void error(String msg) {
                    JSONObject jsonRs = new JSONObject();
                    try {
                        jsonRs.put("status", "cancel");
                    } catch (JSONException e1) {
                    }
                    callBackHtml(fCallback, jsonRs.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Opens MapMyTerminal with no extras. The page gets no callback.
     */
    @JavascriptInterface
    public void openMap() {
        AppManager.getAppManager().startActivity(mContext, new Intent(mContext, MapMyTerminal.class));
    }

    /**
     * Uploads a local file, unless a record for the same path and size already exists. In that
     * case the stored response is returned at once without any network use.
     */
    @JavascriptInterface
    public void goUpload(String parm) throws Exception {
        try {
            final JSONObject jsonPM = new JSONObject(parm);
            final String url = jsonPM.optString("url");
            final String filePath = jsonPM.optString("filePath");
            // A missing file stops here with a toast. Neither callback is called.
            if(!new File(filePath).exists()){
            	ToastUtil.showToast(mContext, "上传文件不存在,上传中断!");
            	return;
            }
            final String sCallback = jsonPM.optString("sCallback");
            final String fCallback = jsonPM.optString("fCallback");
            // The size in bytes, as a decimal string, is part of the lookup key. A file edited to
            // a different length is therefore uploaded again.
            String fileSize = new File(filePath).length() + "";
            String result = mIMFileDao.getUploadInfo(filePath, fileSize);
            if (TextUtils.isEmpty(result)) {
                UploadUtil.getInstance(mContext).uploadFileByForm(filePath, url, null, new UploadUtil.NetUploadListenner() {

                    @Override
                    public void progress(String path, int percent) {
                    }

                    @Override
                    public void begin(String path, int total) {
                    }

                    @Override
                    public void responseResult(String data) {
                        // The page is answered before the record is saved. A response without
                        // path, size or sha is still passed on, and only the save attempt is
                        // logged.
                        callBackHtml(sCallback, data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String path = jsonObject.optString("path");
                            String size = jsonObject.optString("size");
                            String sha = jsonObject.optString("sha");
                            mIMFileDao.addUploadInfo(data, sha, path, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void responseException(String errMsg) {
                        // The upload error message is passed to fCallback as is.
                        callBackHtml(fCallback, errMsg);

                    }
                }, false, "");
            } else {
                callBackHtml(sCallback, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Downloads the file described by "file" and then handles it as endBack directs. A url
     * containing "&sha=" is fetched through IMFileManager and cached by sha. Any other url uses
     * DownloadFileManager and is cached by the url itself.
     */
    @JavascriptInterface
    public void goDownload(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            final String type = jsonPM.optString("type");
            final String endBack = jsonPM.optString("endBack");
            final String sCallback = jsonPM.optString("sCallback");
            final String fCallback = jsonPM.optString("fCallback");
            // Without a "file" object this is null and the next line throws. The generic catch
            // below only logs it, so no callback reaches the page.
            final JSONObject file = jsonPM.optJSONObject("file");
            String path = file.optString("url");
            final String sha = file.optString("sha");
            if(path != null && path.indexOf("&sha=") == -1){
            	final String url = path;
            	String filePath = mIMFileDao.getDownloadInfo(path);
            	// A cached path is used only while the file still exists on disk. A stale record
            	// leads to a fresh download.
            	if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
            		fileDispose(type, sCallback, endBack, filePath);
            	}else{
            		DownloadFileManager.downloadFile(mContext, path, new DownloadFileManager.DownloadListenner() {
                        @Override
                        public void downloadProgress(String uri, int percent) {
                        }

                        @Override
                        public void downloadFinish(String uri, File saveFile) {
                        	fileDispose(type, sCallback, endBack, saveFile.getAbsolutePath());
                        	// JSONObject.toString escapes "/" as "\/". This regex turns it back,
                        	// so the stored JSON keeps plain slashes.
                        	String json = file.toString().replaceAll("\\\\/", "/");
                        	// The record is keyed by the original url, matching the
                        	// getDownloadInfo(path) lookup above.
                        	mIMFileDao.addDownloadInfo(json, url, saveFile.getAbsolutePath(), saveFile.length() + "");
                        }

                        @Override
                        public void downloadError(String uri) {
                            callBackHtml(fCallback, uri);
                        }

                        @Override
                        public void downloadBegin(String uri, int totalsize) {
                        }
                    });
            	}
            }else{
            	// On this route the lookup uses the sha field of the file object, not the url.
            	String filePath = mIMFileDao.getDownloadInfo(sha);
            	if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
            		fileDispose(type, sCallback, endBack, filePath);
            	}else{
            		// The file JSON is registered as a download item in the default file
            		// directory. The returned id identifies that item in the download call.
            		int id = IMFileManager.getInstance(mContext).addDownloadItem(file.toString(), FilePathUtils.getDefaultFilePath());
                    IMFileManager.getInstance(mContext).download(id, path, new IMFileManager.FileTransCallback() {
                        @Override
                        public void onSucess(String info) {
                        	fileDispose(type, sCallback, endBack, info);
                        	String json = file.toString().replaceAll("\\\\/", "/");
                        	// Stored under sha so later calls with the same sha, and browseImages,
                        	// find the local copy.
                        	mIMFileDao.addDownloadInfo(json, sha, info, new File(info).length() + "");
                        }

                        @Override
                        public void onProgress(int pos) {
                        }

                        @Override
                        public void onFaild(String err) {
                            callBackHtml(fCallback, err);
                        }
                    });
            	}
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a downloaded file by endBack. "1" returns a 150x150, quality-50 base64 thumbnail as
     * {"imgData":...} to sCallback. "2" opens the file. "3" opens it and also returns the
     * thumbnail. "0" and any other value do nothing.
     */
    private void fileDispose(String type, final String sCallback, String endBack, String path) {
        if ("0".equals(endBack)) {

        } else if ("1".equals(endBack)) {
            try {
                JSONObject jsonImg = new JSONObject();
                String imgData = BitmapUtil.bitmapToString(path, mWidth, mHeight, mQuality);
                jsonImg.put("imgData", imgData);
                callBackHtml(sCallback, jsonImg.toString());
            } catch (JSONException e) {
            }
        } else if ("2".equals(endBack)) {
            if (!TextUtils.isEmpty(type)) {
                try {
                    // An explicit type is tried first. If opening by type throws, the file is
                    // opened without one.
                    AccessInstance.getInstance(mContext).openFileByType(type, path);
                } catch (Exception e) {
                    AccessInstance.getInstance(mContext).openFile(path);
                }
            } else {
                AccessInstance.getInstance(mContext).openFile(path);
            }
        } else if ("3".equals(endBack)) {
            if (!TextUtils.isEmpty(type)) {
                try {
                    AccessInstance.getInstance(mContext).openFileByType(type, path);
                } catch (Exception e) {
                    AccessInstance.getInstance(mContext).openFile(path);
                }
            } else {
                AccessInstance.getInstance(mContext).openFile(path);
            }
            try {
                JSONObject jsonImg = new JSONObject();
                String imgData = BitmapUtil.bitmapToString(path, mWidth, mHeight, mQuality);
                jsonImg.put("imgData", imgData);
                callBackHtml(sCallback, jsonImg.toString());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same behaviour and JSON argument as getQDLocationInfo.
     */
    @JavascriptInterface
    public void getCurrentCoordinate(String coord) {
        getQDLocationInfo(coord);
    }

    /** Answers sCallback with the current position: {"latitude","longitude","address"}. */
    @JavascriptInterface
    public void getQDLocationInfo(String flag) {
        // Only sCallback is read from the argument. Bad JSON ends in the error toast before any
        // location work starts.
        try {
            final String sCallback = new JSONObject(flag).optString("sCallback");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A new client per call, created on the handler's thread. It is stopped on its
                    // first result, so each call answers at most once.
                    final LocationClient client = new LocationClient(mContext);
                    client.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            client.stop();
                            // A null fix ends the request without any callback to the page.
                            if (location == null) {
                                return;
                            }
                            JSONObject position = new JSONObject();
                            try {
                                StringBuilder address = new StringBuilder();
                                // Null parts are skipped, and the parts are joined with no
                                // separator between them.
                                for (String part : new String[] {location.getCity(), location.getDistrict(),
                                        location.getStreet(), location.getStreetNumber()}) {
                                    address.append(part == null ? "" : part);
                                }
                                position.put("latitude", location.getLatitude());
                                position.put("longitude", location.getLongitude());
                                position.put("address", address.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callBackHtml(sCallback, position.toString());
                        }
                    });
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);
                    // Coordinates are requested in Baidu's bd09ll latitude/longitude system, with
                    // the address needed to fill the "address" field.
                    option.setCoorType("bd09ll");
                    option.setIsNeedAddress(true);
                    client.setLocOption(option);
                    client.start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Opens the native user picker with initUsers as the exclusion list. The chosen users come
     * back later through confirmUsers to the callback saved here.
     */
    @JavascriptInterface
    public void selUsers(String parm) {
        List<People> peoples = new ArrayList<People>();
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String type = jsonPM.optString("type");
            String sCallback = jsonPM.optString("sCallback");
            // Saved on the instance because the answer arrives in a separate call. A second
            // selUsers before confirmation replaces the callback.
            this.selCallback = sCallback;
            JSONArray array = jsonPM.optJSONArray("initUsers");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // A non-object element throws here. That ends in the error toast, and the
                    // picker does not open.
                    JSONObject object = array.getJSONObject(i);
                    String id = object.optString("id");
                    String loginName = object.optString("loginName");
                    String name = object.optString("name");
                    String email = object.optString("email");
                    String imageAddress = object.optString("imageAddress");
                    People people = new People(id, name, email);
                    people.setLoginName(loginName);
                    people.setImageAddress(imageAddress);
                    peoples.add(people);
                }
            }

            Intent intent = new Intent(mContext, AddPeopleFragActivity.class);
            Bundle bd = new Bundle();
            bd.putSerializable("excludeList", (Serializable) peoples);
            intent.putExtras(bd);
            intent.putExtra("type", type);
            AppManager.getAppManager().startActivity(mContext, intent);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * 签到详情点击“纠偏”时，用签到点的 id、经纬度、shopName、shopAddress 打开纠偏页面
     */
    @JavascriptInterface
    public void correct_pos(String info) {
        // Missing coordinates default to 0 and missing texts to "". Any exception is swallowed, so
        // nothing opens and nothing is reported.
        try {
            JSONObject jsonPM = new JSONObject(info);
            String shopId = jsonPM.optString("id", "");
            double longitude = jsonPM.optDouble("longitude", 0);
            double latitude = jsonPM.optDouble("latitude", 0);
            String shopAddress = jsonPM.optString("shopAddress", "");

            String shopName = jsonPM.optString("shopName", "");
            ShopEntity mShopEntity = new ShopEntity();
            mShopEntity.setId(shopId);
            mShopEntity.setLongitude(longitude);
            mShopEntity.setLatitude(latitude);
            mShopEntity.setShopName(shopName);
            mShopEntity.setShopAddress(shopAddress);
            AppManager.getAppManager().startActivity(mContext, new Intent(mContext, MapShopAdCorrectActivity.class)
                    .putExtra("shop_mark_entity", mShopEntity));
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void signForDetail(String info) {
        // Opens the visit map for a shop. shopId falls back to "id" when absent or empty.
        try {
            JSONObject jsonPM = new JSONObject(info);
            String shopId = jsonPM.optString("shopId", "");
            if ("".equals(shopId)) {
                shopId = jsonPM.optString("id", "");
            }
            String shopName = jsonPM.optString("shopName", "");
            String shopAddress = jsonPM.optString("shopAddress", "");
            // Read as strings and converted below. A numeric JSON value such as 31.2 comes back as
            // "31.2". A missing value gives "", so Double.valueOf throws and no page opens.
            String longitude = jsonPM.optString("longitude", "");
            String latitude = jsonPM.optString("latitude", "");

            ShopEntity mShopEntity = new ShopEntity();
            mShopEntity.setId(shopId);
            mShopEntity.setShopName(shopName);
            mShopEntity.setShopAddress(shopAddress);
            mShopEntity.setLongitude(Double.valueOf(longitude));
            mShopEntity.setLatitude(Double.valueOf(latitude));

            AppManager.getAppManager().startActivity(mContext, new Intent(mContext, MapVisitActivity.class).putExtra("isFromeTerminal", true)
                    .putExtra("shop_mark_entity", mShopEntity));
        } catch (Exception ex) {
        }

    }

    /**
     * Called from native code, not JS, once the picker returns. Each user is written with the same
     * keys that selUsers reads from initUsers, so the page can send the list back as is.
     */
    public void confirmUsers(List<People> peoples) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (People people : peoples) {
                JSONObject object = new JSONObject();
                object.put("id", people.getId());
                object.put("name",people.getUserName());
                object.put("email", people.getEmail());
                object.put("imageAddress", people.getImageAddress());
                object.put("loginName", people.getLoginName());
                jsonArray.put(object);
            }
            callBackHtml(this.selCallback, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels all IMFileManager transfers and the latest proxied request. Downloads through
     * DownloadFileManager and uploads are not touched here.
     */
    public void close() {
        IMFileManager.getInstance(mContext).cancelAll();
        if (mRequestTask != null) {
            mRequestTask.cancel(true);
        }
    }

    /**
     * The raw argument string is passed unparsed as the sign_detail_data extra.
     */
    @JavascriptInterface
    public void getSignDetail(String signId) {
        AppManager.getAppManager().startActivity(mContext, new Intent(mContext, MapVisitDetailActivity.class)
                .putExtra("sign_detail_data", signId));
    }

    @JavascriptInterface
    public void toUrl(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String type = jsonPM.optString("type");
            String url = jsonPM.optString("url");
            if ("local".equalsIgnoreCase(type)) {
                url = "file://" + url;
            }
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("htmlPath", url);
            intent.putExtra("type", type);
            // Only exactly "net" starts the activity for a result with request code 2. "NET" goes
            // through AppManager like any other type.
            if("net".equals(type)){
            	((Activity) mContext).startActivityForResult(intent, 2);
            }else{
            	AppManager.getAppManager().startActivity(mContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Starts a notified download of an app package. The file name is appname + "_" + version, e.g.
     * "app" and "2" give "app_2".
     */
    @JavascriptInterface
    public void otaApp(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String url = jsonPM.optString("url");
            String fileName = jsonPM.optString("appname");
            String version = jsonPM.optString("version");
            fileName += "_" + version;
            // The application context is used, so the download manager is not tied to this
            // activity.
            NotifiDownLoadManager.getInstance(mContext.getApplicationContext()).startNotiUpdateTask(url, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Shows a two-button dialog. confirmLab is paired with the confirm callback and cancelLab with
     * the cancel callback.
     */
    @JavascriptInterface
    public void showAlert(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            String title = jsonPM.optString("title");
            String content = jsonPM.optString("content");
            String left = jsonPM.optString("cancelLab");
            String right = jsonPM.optString("confirmLab");
            final String confirm = jsonPM.optString("confirm");
            final String cancel = jsonPM.optString("cancel");
            DialogUtil.showDialog(mContext, title, content, right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     // An empty value makes callBackHtml call the function with no arguments.
                     callBackHtml(confirm, "");
                }

            }, left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     callBackHtml(cancel, "");
                }
            },false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }

    }

    /**
     * Name, size and url of an image whose url carries "&sha=". browseImages keeps one per list
     * index until that image has a local path.
     */
    class Image {
        String name;
        String size;
        String url;

        public Image(String name, String size, String url) {
            this.name = name;
            this.size = size;
            this.url = url;
        }
    }

    /**
     * Opens the image viewer at curIndex. Urls carrying "&sha=" are first swapped for local files,
     * from the download records or by downloading them. The viewer opens once none remain.
     */
    @JavascriptInterface
    @SuppressLint("UseSparseArrays")
    public void browseImages(String parm) {
        try {
            JSONObject jsonPM = new JSONObject(parm);
            final int curIndex = jsonPM.optInt("curIndex");
            JSONArray arr = jsonPM.optJSONArray("imgs");
            final List<String> paths = new ArrayList<String>();
            final Map<String,Image> shaPaths = new HashMap<String, Image>();
            if (arr != null) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonImg = arr.optJSONObject(i);
                    String name = jsonImg.optString("name");
                    String size = jsonImg.optString("size");
                    String url = jsonImg.optString("url");
                    // indexOf greater than 0 requires "&sha=" somewhere after the first character.
                    // Other urls are shown as given.
                    if(url != null && url.indexOf("&sha=") > 0){
                        // 下载完成后在 paths 的同一位置换成本地路径
                        shaPaths.put(i + "",  new Image(name, size, url));
                    }
                    // Each image takes a slot at its own index, so curIndex still points at the
                    // same image after the swap.
                    paths.add(url);
                }
            }
            // With nothing to resolve, the viewer opens at once with the original urls.
            if(shaPaths.size() > 0){
                try {
                    // 遍历键的副本，循环中会从 shaPaths 移除已处理的项
                    Iterator<String> ite = new ArrayList<String>(shaPaths.keySet()).iterator();
                    while(ite.hasNext()){
                        final String cur = ite.next();
                        Image image = shaPaths.get(cur);
                        final String url = image.url;
                        // The sha is everything after "&sha=". Example: "x?id=1&sha=ab12" gives
                        // "ab12".
                        String sha = url.substring(url.indexOf("&sha=") + 5, url.length());
                        final String filePath = mIMFileDao.getDownloadInfo(sha);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            // Both this branch and the download callbacks update paths and
                            // shaPaths under this lock. Whichever removal empties the map opens
                            // the viewer, so it opens once.
                            synchronized (shaPaths) {
                                paths.set(Integer.parseInt(cur), filePath);
                                shaPaths.remove(cur);

                                if(shaPaths.size() == 0){
                                    AccessInstance.getInstance(mContext).openImageByCurIndex(paths, curIndex);
                                }
                            }
                        }else {
                            final JSONObject file = new JSONObject();
                            file.put("status", "1");
                            file.put("name", image.name);
                            file.put("size", image.size);
                            file.put("sha",sha);
                            file.put("type", "");
                            // The download item JSON follows the shape of the "file" objects used
                            // by goDownload, built from the image's name, size and sha.
                            int id = IMFileManager.getInstance(mContext).addDownloadItem(file.toString(), FilePathUtils.getDefaultFilePath());
                            IMFileManager.getInstance(mContext).download(id, url, new IMFileManager.FileTransCallback() {
                                @Override
                                public void onSucess(String info) {
                                    synchronized (shaPaths) {
                                        paths.set(Integer.parseInt(cur), info);
                                        shaPaths.remove(cur);
                                        if(shaPaths.size() == 0){
                                            AccessInstance.getInstance(mContext).openImageByCurIndex(paths, curIndex);
                                        }
                                    }
                                }

                                @Override
                                public void onProgress(int pos) {

                                }

                                @Override
                                public void onFaild(String err) {
                                    synchronized (shaPaths) {
                                        // A failed image keeps an empty string in its slot, so the
                                        // viewer still opens with the remaining images.
                                        paths.set(Integer.parseInt(cur), "");
                                        shaPaths.remove(cur);
                                        if(shaPaths.size() == 0){
                                            AccessInstance.getInstance(mContext).openImageByCurIndex(paths, curIndex);
                                        }
                                    }
                                }
                            });
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                AccessInstance.getInstance(mContext).openImageByCurIndex(paths, curIndex);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

    /**
     * Shows a single image url. An empty or missing imgUrl does nothing. Bad JSON is only logged,
     * without the toast the other methods show.
     */
    @JavascriptInterface
    public void openBigImg(String info){
        try {
            JSONObject json = new JSONObject(info);
            String imgUrl = json.optString("imgUrl","");
            if(imgUrl == null || "".equals(imgUrl)){
                return;
            }
            List<String> imgList = new ArrayList<String>();
            imgList.add(imgUrl);
            AccessInstance.getInstance(mContext).openImage(imgList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Sends the SHOW_MSG_ICON broadcast with no extras. It takes no argument and makes no
     * callback.
     */
    @JavascriptInterface
    public void updateMsg(){
    	Intent intent = new Intent();
        intent.setAction(PubConstant.SHOW_MSG_ICON);
        mContext.sendBroadcast(intent);
    }

}
