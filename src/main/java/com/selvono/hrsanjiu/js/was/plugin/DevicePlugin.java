/*
 * Answers checkNetwork with the active network's availability and type name from
 * ConnectivityManager, replying in one of three shapes chosen by the type field.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;

import org.json.JSONObject;

public class DevicePlugin extends Plugin {

	public DevicePlugin() {
		name = "devicePlugin";
	}

	@Override
	public void doMethod(String method, JSONObject jsonObj, WasWebview webview) {
		if ("checkNetwork".equals(method)) {
			boolean isNet = false;
			String type = jsonObj.optString("type");
			ConnectivityManager mConnectivityManager = (ConnectivityManager) webview.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// With no active network, isNet stays false.
			if (mNetworkInfo != null) {
				isNet = mNetworkInfo.isAvailable();
			}
			// "netstate" gets "true" or "false", "nettype" gets only the type name, and anything
			// else gets both, e.g. "true/WIFI". With no active network, both of the latter get
			// "false/".
			if("netstate".equals(type)){
				sendResult(jsonObj, isNet + "", webview);
			} else {
				if (mNetworkInfo != null) {
					String state = mNetworkInfo.getTypeName();
					if("nettype".equals(type)){
						sendResult(jsonObj, state, webview);
					} else {
						sendResult(jsonObj, isNet + "/" + state, webview);
					}
				} else {
					sendResult(jsonObj, isNet + "/", webview);
				}
			}
		}
	}

}
