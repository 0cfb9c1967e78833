/*
 * Lets page JavaScript open a file. The page passes a JSON string, and the method either opens the
 * given path directly or looks up a previously downloaded file by its id through IMFileDao. It
 * then hands the file to AccessInstance: a non-empty type picks the typed opener, otherwise the
 * generic one is used.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.db.IMFileDao;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryFunc {
    private Handler mHandler = null;
    private WebView mWebView = null;
    private Context mContext;
    private IMFileDao mIMFileDao;

    public AccessoryFunc(Context context, Handler handler, WebView webView) {
        this.mWebView = webView;
        this.mHandler = handler;
        this.mContext = context;
        // The DAO is built once per bridge object and reused by every openFile call.
        mIMFileDao = new IMFileDao(mContext);
    }

    @JavascriptInterface
    public void openFile(String json) {

        try {
            JSONObject param = new JSONObject(json);
            String type = param.optString("type");
            String fileID = param.optString("fileID");
            String filePath = param.optString("filePath");
            // An explicit filePath wins over fileID and is passed on without checking that the
            // file exists.
            if (!TextUtils.isEmpty(filePath)) {
                if (TextUtils.isEmpty(type)) {
                    AccessInstance.getInstance(mContext).openFile(filePath);
                }else{
                    AccessInstance.getInstance(mContext).openFileByType(type, filePath);
                }
            }else{
                // 未传路径时，按文件ID查找已下载的本地文件
                String path = mIMFileDao.getDownloadInfo(fileID);
                // If the id has no recorded path or the file is no longer on disk, nothing is
                // opened and the page gets no callback or message.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    if (TextUtils.isEmpty(type)) {
                        AccessInstance.getInstance(mContext).openFile(path);
                    } else {
                        AccessInstance.getInstance(mContext).openFileByType(type, path);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
        }
    }

}
