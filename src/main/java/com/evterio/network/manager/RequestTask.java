package com.evterio.network.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evterio.network.R;
import com.evterio.network.entity.PubURL;
import com.evterio.network.utils.AsyncTask;
import com.evterio.network.utils.NetException;
import com.evterio.network.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to the server and hands its JSON object to the listener on the main thread.
 * Every request, image and download shares one client and one cookie store, so the session that
 * login opens goes with all of them.
 */
public class RequestTask extends AsyncTask<PubURL, Void, Object> {

    private static final int TIMEOUT = 30 * 1000;
    private static HttpClient mHttpClient;
    private static final BasicCookieStore mCookieStore = new BasicCookieStore();
    /** The shared context that carries the cookie store. */
    public static HttpContext mLocalContext = new BasicHttpContext();
    /** The session's cookies after the latest request, for the web pages. */
    public static List<Cookie> mCookies = new ArrayList<Cookie>();

    static {
        mLocalContext.setAttribute(HttpClientContext.COOKIE_STORE, mCookieStore);
    }

    private Context mContext;
    private RequestListener mListener;
    private boolean mShowDialog;
    private String mDialogMessage;
    private String mTag;
    private ProgressDialog mProgressDialog;

    public RequestTask(Context context, RequestListener listener, boolean showDialog, String dialogMessage, String tag) {
        mContext = context;
        mListener = listener;
        mShowDialog = showDialog;
        mDialogMessage = dialogMessage;
        mTag = tag;
    }

    public static synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
            // The server speaks plain http; the default registry would also load the https socket
            // factory, which clashes with the old org.apache.http.conn.ssl classes of the platform.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
            mHttpClient = HttpClientBuilder.create().setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                    .setDefaultRequestConfig(config).build();
        }
        return mHttpClient;
    }

    @Override
    protected void onPreExecute() {
        if (mShowDialog) {
            mProgressDialog = ProgressDialog.createDialog(mContext, this, false);
            mProgressDialog.setMessage(TextUtils.isEmpty(mDialogMessage)
                    ? mContext.getString(R.string.progress_dialog_holdon) : mDialogMessage);
            mProgressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(PubURL... params) {
        PubURL pubURL = params[0];
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            Map<String, String> postData = pubURL.getPostData();
            if (postData != null) {
                for (Map.Entry<String, String> entry : postData.entrySet()) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            HttpUriRequest request;
            if ("GET".equalsIgnoreCase(pubURL.getRequestType())) {
                String url = pubURL.getUrl();
                if (!pairs.isEmpty()) {
                    url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
                }
                request = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(pubURL.getUrl());
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                request = post;
            }
            HttpResponse response = getHttpClient().execute(request, mLocalContext);
            mCookies = mCookieStore.getCookies();
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.i("typeRequest", mTag + " " + pubURL.getUrl() + " " + status);
            if (status != 200) {
                return new NetException(mContext, null, TextUtils.isEmpty(body) ? "HTTP " + status : body);
            }
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new NetException(mContext, e, mContext.getString(R.string.progress_return_error_txt));
            }
        } catch (Exception e) {
            return new NetException(mContext, e, null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mListener == null) {
            return;
        }
        if (result instanceof JSONObject) {
            mListener.responseResult((JSONObject) result);
        } else {
            mListener.responseException(((NetException) result).getMessage());
        }
    }

    @Override
    protected void onCancelled() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public interface RequestListener {
        void responseResult(JSONObject json);

        void responseException(String message);
    }
}
