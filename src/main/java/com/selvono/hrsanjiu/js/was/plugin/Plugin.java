package com.selvono.hrsanjiu.js.was.plugin;

import android.text.TextUtils;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;

import org.json.JSONObject;

/**
 * A plugin of the web runtime: a page calls xSimpleEnaber.execX(name, method, json), and the
 * plugin answers through the request's sCallback or fCallback.
 */
public abstract class Plugin {

	/**
	 * Each subclass sets this in its constructor; PluginManager keys plugins by it, so names must
	 * differ.
	 */
	protected String name;

	public String getName() {
		return name;
	}

	/**
	 * Runs on the main thread, as PluginManager posts it; jsonObj is never null, since empty input
	 * arrives as {}.
	 */
	public abstract void doMethod(String method, JSONObject jsonObj, WasWebview webview);

	/** Calls the request's sCallback with the value, from any thread. */
	protected void sendResult(JSONObject request, String value, WasWebview webview) {
		callBack(request.optString("sCallback"), value, webview);
	}

	/** Calls the request's fCallback with the value, from any thread. */
	protected void sendError(JSONObject request, String value, WasWebview webview) {
		callBack(request.optString("fCallback"), value, webview);
	}

	private void callBack(String function, String value, WasWebview webview) {
		// A request without that callback name gets no answer.
		if (!TextUtils.isEmpty(function)) {
			// quote makes the value a JavaScript string literal with its quotes escaped, so a"b is
			// passed as "a\"b"; null is passed as "".
			webview.execJS(function + "(" + JSONObject.quote(value == null ? "" : value) + ")");
		}
	}
}
