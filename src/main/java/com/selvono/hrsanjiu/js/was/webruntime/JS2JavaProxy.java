package com.selvono.hrsanjiu.js.was.webruntime;

import android.webkit.JavascriptInterface;

import com.selvono.hrsanjiu.js.was.plugin.PluginManager;
import com.selvono.hrsanjiu.utils.LogUtil;

public class JS2JavaProxy {

	private static final String TAG = "WebRuntime";
	private static final String SPLIT1 = "\u0001";
	private static final String SPLIT2 = "\u0002";
	private WasWebview wasWebview;

	public JS2JavaProxy(WasWebview wasWebview) {
		this.wasWebview = wasWebview;
	}

	@JavascriptInterface
	public void execX(String pluginName, String method, String json) {
		LogUtil.d(TAG, "execPlugin(" + pluginName + "," + method + "," + json
				+ ")");
		PluginManager.getInstance().exec(pluginName, method, json, wasWebview);
	}

}
