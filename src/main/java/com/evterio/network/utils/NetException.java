/*
 * Wraps a lower-level network exception and swaps its message for a localized string resource
 * picked by the exception's runtime type. The type checks are separate ifs, not else-ifs, so a
 * cause that matches several of them gets the message from the last match. getMessage reads the
 * mutable message field rather than the text passed to super, and falls back to a fixed string
 * when that field is null.
 */
package com.evterio.network.utils;

import android.content.Context;
import android.util.Log;

import com.evterio.network.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class NetException extends Exception {

    private static final long serialVersionUID = -186398609309963910L;
    private Exception e;
    /**
     * Holds the text getMessage returns; it starts as the caller's message and may be overwritten
     * by the constructor's mapping or by setMessage.
     */
    private String message;

    public NetException(Context mContext, Exception e, String message) {
        super(message);
        this.e = e;
        this.message = message;

        // With a null cause the caller's message is kept, and mContext is only dereferenced inside
        // this branch.
        if (null != e) {
            Log.i("typeRequest", "NetException-------" + e);
            if (e instanceof ClientProtocolException) {
                this.message = mContext.getResources().getString(R.string.progress_set_net_txt);
            }
            if (e instanceof SocketTimeoutException) {
                this.message = mContext.getResources().getString(R.string.progress_timeout_txt);
            }
            if (e instanceof ConnectTimeoutException) {
                this.message = mContext.getResources().getString(R.string.progress_net_error_txt);
            }
            if (e instanceof HttpHostConnectException) {
                this.message = mContext.getResources().getString(R.string.progress_service_error_txt);
            }
            if (e instanceof SocketException) {
                this.message = mContext.getResources().getString(R.string.progress_net_error_txt);
            }
            if (e instanceof HttpHostConnectException) {
                this.message = mContext.getResources().getString(R.string.progress_net_error_txt);
            }
        }
    }

    public Exception getE() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }

    /**
     * Overrides Throwable.getMessage so that setMessage and the constructor's mapping take effect;
     * a null field is filled with the fallback on first read and then kept.
     */
    public String getMessage() {
        if (null == this.message) {
            this.message = "网络返回出错!";
        }
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
