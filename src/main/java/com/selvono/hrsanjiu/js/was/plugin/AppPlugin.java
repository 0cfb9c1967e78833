/*
 * Handles app-level commands from a WasWebview page, choosing the action by method name inside
 * doMethod. The actions are closing the hosting activity, starting an update download, launching
 * another installed app by package name or by URL, sending the task to the background, or exiting
 * through AppManager. The webview's context is cast to Activity, so the plugin only works when the
 * webview is hosted directly by an Activity. Unknown method names fall through and do nothing.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.AppUtil;
import com.selvono.hrsanjiu.utils.KeyBoardUtils;
import com.selvono.hrsanjiu.utils.NotifiDownLoadManager;
import com.selvono.hrsanjiu.utils.PackageUtil;
import com.selvono.hrsanjiu.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPlugin extends Plugin {

	public AppPlugin() {
		// Sets the inherited name field to this plugin's identifier.
		name = "appPlugin";
	}

	@Override
	public void doMethod(String method, JSONObject jsonObj, WasWebview webview) {
		Activity activity = (Activity) webview.getContext();
		if ("goNative".equals(method)) {
			// Hides the soft keyboard from the focused view before finishing, so it does not stay
			// open over the next screen; goNative and goBack behave the same here.
			KeyBoardUtils.closeKeybord(activity.getCurrentFocus(), activity);
			activity.finish();
		} else if ("goBack".equals(method)) {
			KeyBoardUtils.closeKeybord(activity.getCurrentFocus(), activity);
			activity.finish();
		} else if ("otaApp".equals(method)) {
			String url = jsonObj.optString("url");
			String appname = jsonObj.optString("appname");
			String version = jsonObj.optString("version");
			// The download file name is appname and version joined by an underscore, e.g. appname
			// "crm" and version "2.1" give "crm_2.1".
			String fileName = appname + "_" + version;
			NotifiDownLoadManager.getInstance(activity).startNotiUpdateTask(url, fileName);
		} else if ("callNativeApp".equals(method)) {
			// The scheme field is used as a package name, both for the installed check and for the
			// launch.
			String packageName = jsonObj.optString("scheme");
			if (!AppUtil.isAvilible(activity, packageName)) {
				ToastUtil.showToast(activity, "没有安装该应用!");
			} else {
				JSONObject callArgsObject = jsonObj.optJSONObject("callArgs");
				Map<String, String> parms = new HashMap<String, String>();
				// callArgs is optional, and without it the app starts with an empty map. getString
				// turns non-string values into text, and a JSONException stops copying but the
				// launch still goes ahead with whatever was collected.
				if(callArgsObject != null){
					try {
						Iterator<String> iterator = callArgsObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String value = callArgsObject.getString(key);
							parms.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				PackageUtil.startAppByPackageName(activity, packageName, parms);
			}
		} else if ("callApp".equals(method)) {
			// Another app, by the address (url scheme) that it answers to.
			AppManager.getAppManager().startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObj.optString("url"))));
		} else if ("pauseApp".equals(method)) {
			// moveTaskToBack(true) puts the whole task in the background without finishing the
			// activity, unlike goBack.
			activity.moveTaskToBack(true);
		} else if ("exitApp".equals(method)) {
			AppManager.getAppManager().AppExit(activity, false);
		}
	}

}
