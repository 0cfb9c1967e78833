/*
 * Handles two methods of the web runtime's local plugin. openPhone dials one number, or offers a
 * choice when several come separated by commas, and opneMsg opens a messaging screen addressed to
 * the given numbers with the message text filled in.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Intent;
import android.net.Uri;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.Util;

import org.json.JSONObject;

/**
 * The phone's own functions for a page's tel: and sms: links.
 */
public class LocalPlugin extends Plugin {

	public LocalPlugin() {
		// Pages pass this name as the plugin name to reach this class.
		name = "localPlugin";
	}

	@Override
	public void doMethod(String method, JSONObject jsonObj, WasWebview webview) {
		if ("openPhone".equals(method)) {
			String phoneNum = jsonObj.optString("phoneNum");
			// One comma is enough to take the choice path: "1,2" is split into two numbers.
			if (phoneNum.contains(",")) {
				Util.selectCallPhone(webview.getContext(), phoneNum.split(","));
			} else {
				Util.goCallPhone(webview.getContext(), phoneNum);
			}
		} else if ("opneMsg".equals(method)) {
			// Commas in the to list become semicolons, so "1,2" gives the address smsto:1;2.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + jsonObj.optString("to").replace(",", ";")));
			intent.putExtra("sms_body", jsonObj.optString("message"));
			AppManager.getAppManager().startActivity(webview.getContext(), intent);
		}
	}
}
