/*
 * Gives the web page photos from the camera (goPhoto) or the gallery (fromImgLibrary), and opens
 * an image by path (openPhoto) without replying. Both picking paths build the same reply on a new
 * background thread: file name, size in bytes, path, and a thumbnail string from
 * BitmapUtil.bitmapToString when backType is "1" or "3". sendResult is therefore called from that
 * worker thread. A failed or cancelled pick replies with an empty JSON object.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Context;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ImagePlugin extends Plugin {

	public ImagePlugin() {
		name = "imgPlugin";
	}

	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		final Context context = webview.getContext();
		if ("goPhoto".equals(method)) {
			final String backType = jsonObj.optString("backType");
			// Thumbnail width and height default to 150 when the page omits them or sends
			// non-numbers, and are passed to bitmapToString with quality 80.
			final int wDivisor = jsonObj.optInt("wDivisor", 150);
			final int hDivisor = jsonObj.optInt("hDivisor", 150);
			AccessInstance.getInstance(context).goPicture(new AccessInstance.AccessCallBack() {

				@Override
				public void success(final String imgPath) {
					// File access and thumbnail creation run off the callback's thread.
					new Thread() {
						public void run() {
							File file = new File(imgPath);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("imgName", file.getName());
								jsonObject.put("size", file.length());
								jsonObject.put("imgPath", imgPath);
								if ("1".equals(backType) || "3".equals(backType)) {
									String imgData = BitmapUtil.bitmapToString(imgPath, wDivisor,
											hDivisor, 80);
									jsonObject.put("imgData", imgData);
								}
								sendResult(jsonObj, jsonObject.toString(), webview);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}

				@Override
				public void error(String error) {
					JSONObject jsonObject = new JSONObject();
					// The error text is dropped and the page receives "{}".
					sendError(jsonObj, jsonObject.toString(), webview);
				}
			});
		} else if ("openPhoto".equals(method)) {
			String imgPath = jsonObj.optString("imgPath");
			AccessInstance.getInstance(webview.getContext()).openImage(imgPath);
		} else if ("fromImgLibrary".equals(method)) {
			final String backType = jsonObj.optString("backType");
			final int wDivisor = jsonObj.optInt("wDivisor", 150);
			final int hDivisor = jsonObj.optInt("hDivisor", 150);
			AccessInstance.getInstance(context).startChooseImage(true, new AccessInstance.NativeImgCallBack() {

				@Override
				public void resultImgCall(List<String> imgs, boolean isAll) {
					// Only the first returned image is used, and isAll is not read.
					final String imgPath = imgs.get(0);
					new Thread() {
						public void run() {
							File file = new File(imgPath);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("imgName", file.getName());
								jsonObject.put("size", file.length());
								jsonObject.put("imgPath", imgPath);
								if ("1".equals(backType) || "3".equals(backType)) {
									String imgData = BitmapUtil.bitmapToString(imgPath, wDivisor,
											hDivisor, 80);
									jsonObject.put("imgData", imgData);
								}
								sendResult(jsonObj, jsonObject.toString(), webview);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}

				@Override
				public void error(String error) {
					JSONObject jsonObject = new JSONObject();
					sendError(jsonObj, jsonObject.toString(), webview);
				}
			});
		}

	}

}
