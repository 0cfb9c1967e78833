/*
 * Lets a web page scan a business card through AccessInstance.goVCardDiscern and receive the
 * recognised information unchanged, or a status of cancel on any failure.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Context;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.evterio.access.AccessInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class CardscanPlugin extends Plugin {

	public CardscanPlugin() {
		name = "cardscanPlugin";
	}

	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		Context context = webview.getContext();
		if ("bcardScan".equals(method)) {
			String bcardType = jsonObj.optString("bcardType");
			int type;
			// bcardType "capture" selects mode 1; any other value, including a missing one,
			// selects mode 2.
			if("capture".equals(bcardType)){
				type = 1;
			} else {
				type = 2;
			}
			AccessInstance.getInstance(context).goVCardDiscern(type, new AccessInstance.AccessCallBack() {
				
				@Override
				public void success(String info) {
					sendResult(jsonObj, info, webview);
				}
				
				@Override
				public void error(String error) {
					// The callback's error text is dropped, so every failure looks the same to the
					// page.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("status", "cancel");
					} catch (JSONException e) {
					}
					sendError(jsonObj, jsonObject.toString(), webview);
				}
			});
		}
	}

}
