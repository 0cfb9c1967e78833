/*
 * Exposes cloud voice recognition to the web page: cloundVol starts recognition through
 * AccessInstance and replies later from the callback, wrapping the recognised text as a result
 * field on success.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.evterio.access.AccessInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrPlugin extends Plugin {

	public AsrPlugin() {
		name = "asrPlugin";
	}

	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		if ("cloundVol".equals(method)) {
			AccessInstance.getInstance(webview.getContext()).goVoiceDiscern(new AccessInstance.AccessCallBack() {
				
				@Override
				public void success(String voiceResult) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("result", voiceResult);
					} catch (JSONException e) {
					}
					// The request object goes back with the reply so the page can match it to its
					// call.
					sendResult(jsonObj, jsonObject.toString(), webview);
				}
				
				@Override
				public void error(String error) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("status", "error");
						// The callback's error text is not forwarded; the page always gets status
						// error with the same fixed message.
						jsonObject.put("msg", "无法识别");
					} catch (JSONException e) {
					}
					sendError(jsonObj, jsonObject.toString(), webview);
				}
			}, 0);
		}
	}

}
