/*
 * Moves files between the web page and the device: goUpload sends a local file, goDownload fetches
 * one and openFile opens one. IMFileDao serves as a record of earlier transfers, so a repeated
 * request can be answered without the network. Uploads are matched by path plus size. Downloads
 * are matched by URL when the URL has no &sha= parameter, and otherwise by the sha field. After a
 * download, fileDispose decides from endBack whether to do nothing, return a thumbnail, open the
 * file, or both. The DAO is created on the first call and kept for the plugin's lifetime.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.selvono.hrsanjiu.data.db.IMFileDao;
import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.IMFileManager;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;
import com.evterio.network.manager.DownloadFileManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachPlugin extends Plugin {
	
	/**
	 * Thumbnail settings passed to BitmapUtil.bitmapToString: quality 80 with width and height
	 * arguments of 150.
	 */
	private static final int mQuality= 80;
    private static final int mWidth = 150;  
    private static final int mHeight = 150;
    
    /**
     * Created lazily in doMethod, because a context is only available from the webview.
     */
    private IMFileDao mImFileDao;
	
	public AttachPlugin() {
		name = "attachPlugin";
	}
	
	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		final Context context = webview.getContext();
		if(mImFileDao == null){
			mImFileDao = new IMFileDao(context);
		}
		if ("goUpload".equals(method)) {
			String url = jsonObj.optString("url");
			final String filePath = jsonObj.optString("filePath");
			if(!new File(filePath).exists()){
				ToastUtil.showToast(context, "上传文件不存在,上传中断!");
			} else {
				// Size as a decimal string, e.g. 2048 bytes gives "2048"; because path and size
				// together identify a recorded upload, a file that changed size at the same path
				// is uploaded again.
				final String fileSize = new File(filePath).length() + "";
				String result = mImFileDao.getUploadInfo(filePath, fileSize);
				// An empty lookup means no earlier upload matches; otherwise the stored upload
				// info is replied at once and url is never contacted.
				if(TextUtils.isEmpty(result)){
					// addUploadItem returns an id that the following upload call uses to refer to
					// the same transfer.
					int id = IMFileManager.getInstance(context).addUploadItem(filePath);
					IMFileManager.getInstance(context).upload(id, url, filePath, new IMFileManager.FileTransCallback() {

						@Override
						public void onSucess(String info) {
							// The reply is sent before recording; if info is not valid JSON the
							// exception is only logged and nothing is recorded, so the next call
							// uploads again.
							sendResult(jsonObj, info, webview);
							try {
								JSONObject jsonObject = new JSONObject(info);
								mImFileDao.addUploadInfo(info, jsonObject.optString("sha"), filePath, fileSize);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onProgress(int pos) {

						}

						@Override
						public void onFaild(String err) {
							sendError(jsonObj, err, webview);
						}
					});
				} else {
					sendResult(jsonObj, result, webview);
				}
			}
		} else if ("goDownload".equals(method)) {
			// endBack selects the handling in fileDispose: "0" nothing, "1" thumbnail, "2" open,
			// "3" open and thumbnail.
			final String type = jsonObj.optString("type");
			final String endBack = jsonObj.optString("endBack");
			final JSONObject file = jsonObj.optJSONObject("file");
			final String url = file.optString("url");
			final String sha = file.optString("sha");
			if(url != null && url.indexOf("&sha=") == -1){
				//没有sha标记
				String filePath = mImFileDao.getDownloadInfo(url);
				// A recorded path counts only if the file still exists on disk; a deleted file is
				// downloaded again.
				if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
					fileDispose(type, jsonObj, endBack, filePath, webview);
				} else {
					DownloadFileManager.downloadFile(context, url, new DownloadFileManager.DownloadListenner(){

						@Override
						public void downloadProgress(String path,
								int progress) {
						}

						@Override
						public void downloadFinish(String path,
								File saveFile) {
							fileDispose(type, jsonObj, endBack, saveFile.getAbsolutePath(), webview);
							String json = file.toString().replaceAll("\\\\/", "/");
							mImFileDao.addDownloadInfo(json, url, saveFile.getAbsolutePath(), String.valueOf(saveFile.length()));
						}

						@Override
						public void downloadError(String path) {
							// The error reply carries the path reported by the listener rather
							// than a message.
							sendError(jsonObj, path, webview);
						}

						@Override
						public void downloadBegin(String path, int allSize) {
							
						}
						
					});
				}
			} else {
				String filePath = mImFileDao.getDownloadInfo(sha);
				if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
					fileDispose(type, jsonObj, endBack, filePath, webview);
				} else {
					// The item is registered with the file description and the default directory,
					// and the success callback's info is then used as the saved file's local path.
					int id = IMFileManager.getInstance(context).addDownloadItem(file.toString(), FilePathUtils.getDefaultFilePath());
					IMFileManager.getInstance(context).download(id, url, new IMFileManager.FileTransCallback() {

						@Override
						public void onSucess(String info) {
							fileDispose(type, jsonObj, endBack, info, webview);
							String json = file.toString().replaceAll("\\\\/", "/");
							mImFileDao.addDownloadInfo(json, sha, info, String.valueOf(new File(info).length()));
						}

						@Override
						public void onProgress(int pos) {

						}

						@Override
						public void onFaild(String err) {
							sendError(jsonObj, err, webview);
						}
					});
				}
			}
		} else if ("openFile".equals(method)) {
			String type = jsonObj.optString("type");
			String fileID = jsonObj.optString("fileID");
			String filePath = jsonObj.optString("filePath");
			// An explicit filePath is opened as given without an existence check. Otherwise fileID
			// is looked up among recorded downloads, and nothing happens if it is unknown or the
			// file is gone.
			if(!TextUtils.isEmpty(filePath)){
				if(TextUtils.isEmpty(type)){
					AccessInstance.getInstance(context).openFile(filePath);
				} else {
					AccessInstance.getInstance(context).openFileByType(type, filePath);
				}
			} else {
				String path = mImFileDao.getDownloadInfo(fileID);
				if(!TextUtils.isEmpty(path) && new File(path).exists()){
					if(TextUtils.isEmpty(type)){
						AccessInstance.getInstance(context).openFile(path);
					} else {
						AccessInstance.getInstance(context).openFileByType(type, path);
					}
				}
			}
		}
	}

	/**
	 * Applies the endBack action to a file already on disk; unknown endBack values do nothing.
	 * Only "1" and "3" reply to the page, sending an imgData field built by bitmapToString from
	 * path with the fixed size and quality. For "2" and "3", a typed open that throws falls back
	 * to the generic openFile.
	 */
	private void fileDispose(String type, final JSONObject jsonObj,
			final String endBack, final String path, final WasWebview webview) {
		if("0".equals(endBack)){
			
		} else if("1".equals(endBack)){
			try {
				JSONObject jsonObject = new JSONObject();
				String imgData = BitmapUtil.bitmapToString(path, mWidth, mHeight, mQuality);
				jsonObject.put("imgData", imgData);
				sendResult(jsonObj, jsonObject.toString(), webview);
			} catch (JSONException e) {
			}
		} else if("2".equals(endBack)){
			if(!TextUtils.isEmpty(type)){
				try {
					AccessInstance.getInstance(webview.getContext()).openFileByType(type, path);
				} catch (Exception e) {
					AccessInstance.getInstance(webview.getContext()).openFile(path);
				}
			} else {
				AccessInstance.getInstance(webview.getContext()).openFile(path);
			}
		} else if("3".equals(endBack)){
			if(!TextUtils.isEmpty(type)){
				try {
					AccessInstance.getInstance(webview.getContext()).openFileByType(type, path);
				} catch (Exception e) {
					AccessInstance.getInstance(webview.getContext()).openFile(path);
				}
			} else {
				AccessInstance.getInstance(webview.getContext()).openFile(path);
			}
			try {
				JSONObject jsonObject = new JSONObject();
				String imgData = BitmapUtil.bitmapToString(path, mWidth, mHeight, mQuality);
				jsonObject.put("imgData", imgData);
				sendResult(jsonObj, jsonObject.toString(), webview);
			} catch (JSONException e) {
			}
		}
	}
}
