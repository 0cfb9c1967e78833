/*
 * Bridges the page to the video functions of AccessInstance. goPhotograph starts a recording, and
 * when a file path comes back it replies with the path, the file name and the size in bytes, plus
 * a base64 string from BitmapUtil when backType is "2". Failures pass the callback's message to
 * sendError. openVideo hands a path to openFile and sends no reply.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;

import java.io.File;

import org.json.JSONObject;

public class VideoPlugin extends Plugin {

	public VideoPlugin() {
		this.name = "videoPlugin";
	}

	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		if ("goPhotograph".equals(method)) {
			final String backType = jsonObj.optString("backType");
			AccessInstance.getInstance(webview.getContext()).goVideo(10L, new AccessInstance.AccessCallBack() {
				@Override
				public void success(final String path) {
					// The file-size lookup and the base64 encoding run on a new thread, so the
					// callback returns at once and sendResult is called from that thread.
					new Thread() {
						@Override
						public void run() {
							File file = new File(path);
							JSONObject resultObject = new JSONObject();
							try {
								resultObject.put("videoPath", path);
								resultObject.put("videoName", file.getName());
								resultObject.put("videoSize", file.length());
								if ("2".equals(backType)) {
									resultObject.put("pictureData", BitmapUtil.getVideoBase64Str(path));
								}
							} catch (Exception e) {
							}
							sendResult(jsonObj, resultObject.toString(), webview);
						}
					}.start();
				}

				@Override
				public void error(String msg) {
					sendError(jsonObj, msg, webview);
				}
			});
		} else if ("openVideo".equals(method)) {

			String videoPath = jsonObj.optString("videoPath");

			AccessInstance.getInstance(webview.getContext()).openFile(videoPath);

		}
	}

}
