package com.evterio.network.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evterio.network.R;
import com.evterio.network.utils.AsyncTask;
import com.evterio.network.widget.ProgressDialog;

import java.util.Map;

/**
 * Uploads files as multipart forms in the background; the listener hears on the main thread.
 */
public class UploadUtil {
    private static UploadUtil instance;
    private Context mContext;

    public static synchronized UploadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UploadUtil();
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * Posts the file, and the extra form fields of params, to url; with showDialog a loading dialog
     * shows dialogMsg meanwhile, over the activity last handed to getInstance.
     */
    public void uploadFileByForm(String filePath, String url, Map<String, String> params,
            NetUploadListenner listenner, boolean showDialog, String dialogMsg) {
        new UploadTask(filePath, url, params, listenner, showDialog, dialogMsg).execute();
    }

    private class UploadTask extends AsyncTask<Void, Integer, String> implements Upload.Progress {
        private String mPath, mUrl, mDialogMsg, mError;
        private Map<String, String> mParams;
        private NetUploadListenner mListenner;
        private boolean mShowDialog, mBegun;
        private ProgressDialog mDialog;

        UploadTask(String path, String url, Map<String, String> params, NetUploadListenner listenner,
                boolean showDialog, String dialogMsg) {
            mPath = path;
            mUrl = url;
            mParams = params;
            mListenner = listenner;
            mShowDialog = showDialog;
            mDialogMsg = dialogMsg;
        }

        @Override
        protected void onPreExecute() {
            if (mShowDialog) {
                mDialog = ProgressDialog.createDialog(mContext, this, false);
                mDialog.setMessage(TextUtils.isEmpty(mDialogMsg)
                        ? mContext.getString(R.string.progress_dialog_holdon) : mDialogMsg);
                mDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return Upload.post(mPath, mUrl, mParams, this);
            } catch (Exception e) {
                mError = e.toString();
                return null;
            }
        }

        @Override
        public void sent(long sent, long total) {
            publishProgress((int) total, (int) (sent * 100 / Math.max(total, 1)));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (!mBegun) {
                mBegun = true;
                mListenner.begin(mPath, values[0]);
            }
            mListenner.progress(mPath, values[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result != null) {
                mListenner.responseResult(result);
            } else {
                mListenner.responseException(mError);
            }
        }
    }

    public interface NetUploadListenner {
        void begin(String path, int total);

        void progress(String path, int percent);

        void responseResult(String data);

        void responseException(String errMsg);
    }
}
