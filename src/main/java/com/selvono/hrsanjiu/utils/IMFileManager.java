/*
 * Tracks resumable file uploads and downloads against an HTTP file server, with one worker per
 * transfer item. Items are first registered with addUploadItem or addDownloadItem, which assign an
 * id and queue a FileBean for saving. The upload or download method then starts a worker on a
 * single-thread pool, keyed by that id in mapFiles. Workers advance bean.pos as bytes move and
 * call save, which puts the bean in mapDb at once and in mapSave for a once-a-second timer that
 * writes pending beans to the im_file_transfer table. A second timer reports percentages to
 * callbacks on the main thread every 500 ms, and each worker reports success or failure through
 * its own main-thread handler.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.data.db.DbOpenHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @ClassName: IMFileManager
 * @Description: IM消息文件管理类
 */
public class IMFileManager {
	
	
	/**文件服务器: the setting "file_server" names it, by default this address*/
	public final static String FILE_SERVER = "203.0.113.10:8081";

	/**
	 * Reads the server host and port from preferences on every call, so a changed setting takes
	 * effect in the next request URL a worker builds.
	 */
	private static String fileServer() {
		return PreferenceUtils.getInstance().getString("file_server", FILE_SERVER);
	}

	/**
	 * Sent as the path query parameter in both the default upload URL and the default download
	 * URL.
	 */
	public final static String FILE_FOLDER = "kuc";
	
	private static final String CHARSET = "UTF-8";

	/**分包大小*/
	public final static int PACKET_SIZE = 1024 * 100;

	/**缓冲区大小*/
	public final static int BUFFER_SIZE = 1024 * 10;

	/**连接超时*/
	private final static int TIME_OUT = 5000;

	/**单例模式*/
	private static IMFileManager manager = null;

	private Context ct;

	/**
	 * Last id handed out. It is seeded with the table's row count and pre-incremented by
	 * addUploadItem and addDownloadItem, so with 5 stored rows the first new item gets id 6.
	 */
	private int rowId;

	// 上传线程池
	private ExecutorService poolUpload = Executors.newFixedThreadPool(1);

	// 下载线程池
	private ExecutorService poolDownload = Executors.newFixedThreadPool(1);

	/**
	 * Active transfers keyed by the item id as a string. Presence here is what isTransfering
	 * checks, and it decides whether a queued worker actually runs.
	 */
	private ConcurrentHashMap<String, FileThread> mapFiles;

	/**
	 * Cache of beans read from or written to the database, keyed like mapFiles; the progress timer
	 * reads live pos values from here.
	 */
	private ConcurrentHashMap<String, FileBean> mapDb;

	/**
	 * Beans changed since the last flush, guarded by synchronizing on the map itself, because save
	 * and the flush timer run on different threads.
	 */
	private HashMap<String, FileBean> mapSave;

	private DbOpenHelper mDbOpenHelper;
	
	//上传URL
	private String mUploadUrl;

	/**
	 * Returns the one shared manager, created on the first call with the given context; later
	 * calls ignore their context argument.
	 */
	public static IMFileManager getInstance(Context ct){
		if(manager == null){
			manager = new IMFileManager(ct);
		}
		return manager;
	}
	public IMFileManager(Context ct){
		mapFiles = new ConcurrentHashMap<String, FileThread>();
		mapDb = new ConcurrentHashMap<String, FileBean>();
		mapSave = new HashMap<String, IMFileManager.FileBean>();
		this.ct = ct;
		mDbOpenHelper = DbOpenHelper.getInstance(ct);
		// Must run after mDbOpenHelper is set, since the row count seeds the next item id.
		rowId = getRowCount();
		startTimer();
	}

	/**
	 * 文件上传到服务器
	 * @param itemId 上传项的ID
	 * @param callback 回调接口
	 */
	public int upload(int itemId, String uploadUrl,String path, FileTransCallback callback){
		
		// An empty URL keeps the previously set upload URL, which every upload worker reads when
		// it starts running.
		if(!TextUtils.isEmpty(uploadUrl)){
			this.mUploadUrl = uploadUrl;
		}
		// A second call for an id already in mapFiles is ignored, so one item never gets two
		// workers; the id is returned either way.
		if(!mapFiles.containsKey(itemId+"")){
			UploadThread t = new UploadThread(itemId, callback);
			mapFiles.put(itemId+"", t);
			poolUpload.execute(t);
		}
		return itemId;
	}

	/**
	 * 文件从服务器下载到本地
	 * @param itemId 下载项的ID
	 * @param callback 回调接口
	 */
	public void download(int itemId, String downloadUrl,FileTransCallback callback){
		// As with upload, an id that is already transferring does not get a second worker.
		if(!mapFiles.containsKey(itemId+"")){
			DownloadThread t = new DownloadThread(itemId, callback);
			t.mDownloadUrl = downloadUrl;
			mapFiles.put(itemId+"", t);
			poolDownload.execute(t);
		}
	}

	/**
	 * 取消传输
	 * @param id 传输项的ID
	 */
	public void cancel(int id){
		// Setting the flag stops the worker at its next loop check. Removing the entry also stops
		// a still-queued worker, because run only proceeds while isTransfering is true.
		FileThread t = mapFiles.get(id+"");
		if(t != null){
			t.cancel = true;
		}
		mapFiles.remove(id+"");
	}

	/**
	 * 取消全部传输
	 */
	public void cancelAll(){
		Iterator<Map.Entry<String, FileThread>> iter = mapFiles.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FileThread> entry = iter.next();
			FileThread t = entry.getValue();
			t.cancel = true;
		}
		// Clearing the map makes queued workers skip their transfer when the pool reaches them.
		mapFiles.clear();
	}

	/**
	 * 是否在传输
	 * @param id 下载项的ID
	 * @return true表示在传输，false表示没有传输
	 */
	public boolean isTransfering(int id){
		return mapFiles.containsKey(id+"");
	}

	/**
	 * 是否正在运行
	 * @param id 下载项的ID
	 * @return true表示正在运行，false表示没有运行
	 */
	public boolean isRunning(int id){
		// Also false for a worker still waiting in the pool, since running is set only once run
		// starts.
		if(isTransfering(id)) {
			FileThread t = mapFiles.get(id+"");
			return t.running;
		}
		return false;
	}

	/**
	 * 获取数据库下载信息记录的总行数
	 * @return
	 */
	private int getRowCount(){
		int count = 0;
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		if(db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM [im_file_transfer]", null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		}
		return count;
	}

	/**
	 * 根据ID获取下载信息对象
	 * @param id 下载信息的ID
	 * @return 下载信息对象
	 */
	public FileBean getFileBeanById(int id){
		// Checks the in-memory cache first, so unsaved progress wins over the database row. On a
		// miss it loads the row and caches it, and it returns null if no row has this id.
		FileBean bean = mapDb.get(id+"");
		if(bean == null){
			SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
			if(db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT [row_id],[type],[path],[tmp_name],[pos],[size],[sha] FROM [im_file_transfer] WHERE [row_id] = ?",new String[]{id+""});
				if(cursor.moveToNext()) {
					bean = new FileBean();
					bean.id = cursor.getInt(0);
					bean.type = cursor.getInt(1);
					bean.path = cursor.getString(2);
					bean.tmpName = cursor.getString(3);
					bean.pos = cursor.getLong(4);
					bean.size = cursor.getLong(5);
					bean.sha = cursor.getString(6);
					mapDb.put(bean.id+"", bean);
				}
			}
		}
		return bean;
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// 定时保存到数据库
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Copies and clears pending beans under the lock, then writes them outside it, so
				// save is not blocked by database work; the timer starts after 20 ms and repeats
				// each second.
				List<FileBean> tmp = new ArrayList<FileBean>();
				synchronized (mapSave){
					if(mapSave.isEmpty()){
						return;
					}
					Iterator<Map.Entry<String, FileBean>> iter = mapSave.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, FileBean> entry = iter.next();
						tmp.add(entry.getValue());
					}
					mapSave.clear();
				}
				SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
				if (db.isOpen()) {
					for(FileBean bean : tmp){
						// REPLACE stores the latest state of each bean under its row_id, inserting
						// new items and overwriting older progress.
						db.execSQL("REPLACE INTO [im_file_transfer]([row_id],[type],[path],[tmp_name],[pos],[size],[sha]) VALUES(?,?,?,?,?,?,?)",
								new Object[] {bean.id + "", bean.type + "", bean.path, bean.tmpName, bean.pos, bean.size, bean.sha});
					}
				}

			}
		}, 20, 1000);

		// Delivers progress percentages on the main thread; each message carries the callback to
		// call.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void dispatchMessage(Message msg) {
				FileTransCallback callback = (FileTransCallback)msg.obj;
				callback.onProgress(msg.arg1);
				super.dispatchMessage(msg);
			};
		};
		// Every 500 ms sends the percentage for each active transfer that has both a callback and
		// a cached bean.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Iterator<Map.Entry<String, FileThread>> iterFile = mapFiles.entrySet().iterator();
				while (iterFile.hasNext()) {
					Map.Entry<String, FileThread> entry = iterFile.next();
					FileThread t = entry.getValue();
					FileBean bean = mapDb.get(entry.getKey());
					if(t.callback != null && bean != null){
						Message msg = new Message();
						// A zero size reports 0 so there is no division by zero; otherwise, for
						// example, pos 51200 of size 204800 gives 25.
						if(bean.size == 0){
							msg.arg1 = 0;
						} else {
							msg.arg1 = (int)(bean.pos * 100/bean.size);
						}
						msg.obj = t.callback;
						handler.sendMessage(msg);
					}
				}
			}
		}, 20, 500);
	}

	/**
	 * 保存文件信息到数据库
	 * @param bean 文件信息对象
	 */
	private void save(FileBean bean){
		// Both puts happen under the lock, so the flush timer cannot clear mapSave between them.
		synchronized (mapSave) {
			mapDb.put(bean.id+"", bean);
			mapSave.put(bean.id+"", bean);
		}
	}

	public int addUploadItem(String path){
		int itemId = ++rowId;
		FileBean bean = new FileBean();
		bean.id = itemId;
		bean.type = 1;
		bean.path = path;
		String endName = "";
		File file = new File(path);
		// Keeps the extension with its dot (photo.jpg gives .jpg) and appends it to a DateUtil
		// timestamp to form the file name sent to the server.
		if(file.getName().contains(".")){
			endName = file.getName().substring(file.getName().lastIndexOf("."));
		}
		bean.tmpName = DateUtil.CurTime2Str()+endName;
		bean.pos = 0;
		// File.length() is 0 for a missing file, so the upload loop ends at once because pos is
		// not below size.
		bean.size = file.length();
		bean.sha = "";
		save(bean);
		return itemId;
	}
	
	public int addDownloadItem(String extras,String pathStr){
		// Returns -1 if the JSON lacks name, type, size or sha, or if the name is rejected; the
		// exception is swallowed.
		int result = -1;
		try {
			JSONObject obj = new JSONObject(extras);
			int itemId = ++rowId;
			FileBean bean = new FileBean();
			bean.id = itemId;
			bean.type = 0;
			if(pathStr == null || "".equals(pathStr)){
				pathStr = FilePathUtils.getDefaultFilePath();
			}
			// Only the last path segment of the server's name is kept, and empty, "." or ".."
			// names are rejected, so the file lands directly in pathStr.
			String name = new File(obj.getString("name")).getName();
			if(name.length() == 0 || ".".equals(name) || "..".equals(name)){
				throw new IllegalArgumentException(name);
			}
			bean.path = pathStr +"/"+ name;
			String type = obj.getString("type");
			if(type.length() <= 0){
				type = "";
			}
			if(type.length() > 0){
				type = "." + type;
			}
			String tmpName = "";
			File file = new File(bean.path);
			// The alternate name is the full path without its extension, then a timestamp in
			// parentheses, then the server type. For example, /d/a.pdf with type pdf becomes
			// /d/a(time).pdf, and a name without a dot gives an empty base.
			if(file.getName().contains(".")){
				tmpName = bean.path.substring(0,bean.path.lastIndexOf("."));
			}
			
			tmpName = tmpName+"("+DateUtil.CurTime2Str() + ")";
			bean.tmpName = tmpName + type;
			bean.pos = 0;
			bean.size = obj.getLong("size");
			bean.sha = obj.getString("sha");
			save(bean);
			
			result = itemId;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取传输百分比
	 */
	public int getTransPercentage(int id){
		FileBean bean = getFileBeanById(id);
		if (bean != null) {
			if (bean.size == 0) {
				return 0;
			}
			// Computes the same integer percentage as the progress timer, read through the cache
			// or the database.
			return (int)(bean.pos * 100/bean.size);
		}
		return 0;
	}

	/**
	 * 组装已传输大小和文件总大小的字符串
	 */
	public String getSizeStr(int id){
		FileBean bean = getFileBeanById(id);
		if (bean != null) {
			// Formats as transferred/total using FileUtil's size formatting.
			return String.format("%s/%s", FileUtil.formatFileSizeToString(bean.pos), FileUtil.formatFileSizeToString(bean.size));
		}
		return "";
	}

	/**
	 * @ClassName: FileBean
	 * @Description: 文件处理对象
	 */
	public class FileBean {
		public FileBean(){}
		public int id;			// 记录ID
		public int type;		// 类型  	0:下载, 1:上传
		public String path;		// 文件路径
		public String tmpName;	// 临时文件名
		public long pos;		// 当前已经传输大小（单位：Byte）
		public long size;		// 文件总大小（单位：Byte）
		public String sha;		// 远程服务上文件的SHA
	}

	/**
	 * @ClassName: FileThread
	 * @Description: 文件处理线程
	 */
	class FileThread extends Thread {
		/**
		 * Set true only once run has begun; read by isRunning.
		 */
		protected boolean running;		// 是否正在运行
		/**
		 * Set by cancel and cancelAll; workers check it between reads and between attempts.
		 */
		protected boolean cancel;		// 是否取消
		protected FileBean bean;		// 文件对象
		protected FileTransCallback callback;

		public FileThread() {}
	}

	/**
	 * @ClassName: DownloadThread
	 * @Description: 下载文件线程
	 */
	class DownloadThread extends FileThread {
		/**
		 * Posts the worker's outcome on the main thread. A message with what 1 reports success
		 * with the file path and then 100 percent; what -1 reports failure with the file name.
		 */
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void dispatchMessage(Message msg) {
				if(callback != null) {
					switch (msg.what) {
						case 1:
							callback.onSucess(msg.obj+"");
							callback.onProgress(100);
							break;
						case -1:
							callback.onFaild((bean == null ? "" : new File(bean.path).getName()) + "下载失败");
							break;
					}
				}
			};
		};

		//下载URL
		String mDownloadUrl;

		public DownloadThread(int id, FileTransCallback callback) {
			super();
			this.callback = callback;
			// May be null when no bean exists for the id, in which case run reports failure.
			bean = getFileBeanById(id);
			running = false;
			cancel = false;
		}

		@Override
		public void run() {
			if (bean == null) {
				// 没有该项的记录：报失败，不再传输
				mapFiles.values().remove(this);
				handler.sendEmptyMessage(-1);
				return;
			}
			// Skips all work when the item was cancelled while queued.
			if (isTransfering(bean.id)) {
				running = true;

				File file = new File(bean.path);
				FileOutputStream output = null;
				// A fresh download whose target already exists switches to the timestamped
				// tmpName, so the existing file is not appended to. A pos beyond size means the
				// partial file is stale, so it is deleted and the download restarts from 0.
				if (0 == bean.pos && file.exists()) {
					bean.path = bean.tmpName;
					file = new File(bean.path);
					save(bean);
				} else if (bean.pos > bean.size) {
					file.delete();
					bean.pos = 0;
					save(bean);
				}

				int errorTimes = 0;// 下载失败次数
				while (true && !cancel) {
					try {

						// The default URL selects the file by its sha; a URL given to download
						// overrides it.
						String downloadUrl = "http://"+ fileServer()
								+ "/file?method=download"
								+ "&path="+FILE_FOLDER
								+ "&access_token="
								+ "&stat="
								+ "&version="
								+ "&sha="
								+ bean.sha;
						
						if(!TextUtils.isEmpty(mDownloadUrl)){
							downloadUrl = mDownloadUrl;
						}
						
						// 文件所在服务器地址
						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(TIME_OUT);
						conn.setConnectTimeout(TIME_OUT);
						// 设置下载文件的位置
						conn.setRequestProperty("Range", String.format("bytes=%d-", bean.pos));
						int res = conn.getResponseCode();
						// Only 206 Partial Content is accepted. Any other code, including a plain
						// 200 from a server that ignores Range, counts as an error and waits 3
						// seconds before the retry.
						if (res != 206) {
							errorTimes++;
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							InputStream is = conn.getInputStream();
							// Appends, because the file already holds bytes 0 to pos-1 from
							// earlier attempts.
							output = new FileOutputStream(file, true);
							byte[] bytes = new byte[BUFFER_SIZE];

							int len = -1;

							while ((len = is.read(bytes)) != -1 && !cancel) {
								output.write(bytes, 0, len);
								bean.pos += len;
								// Saving after each chunk keeps mapDb current for the progress
								// timer and queues the new pos for the next flush.
								save(bean);
							}
							is.close();

							// Success needs pos exactly equal to size, and a short stream that was
							// not cancelled reports failure. In either case the loop ends after
							// one 206 response.
							if (bean.pos == bean.size) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = file.getAbsoluteFile();
								handler.sendMessage(msg);
							} else if (!cancel) {
								handler.sendEmptyMessage(-1);
							}

							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						errorTimes++;
					} finally {
						if (output != null) {
							try {
								output.flush();
								output.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						save(bean);
					}

					// Three failed attempts end the transfer with one failure message. errorTimes
					// only grows here, so the failures need not be consecutive.
					if (errorTimes >= 3) {
						handler.sendEmptyMessage(-1);
						break;
					}
				}

				// Removes the mapFiles entry only if it still points to this worker, so a newer
				// worker started for the same id after a cancel is left alone.
				if (this == mapFiles.get(bean.id+"")) {
					cancel(bean.id);
				}

				super.run();
			}
		}
	}

	/**
	 * @ClassName: UploadThread
	 * @Description: 上传文件线程
	 */
	class UploadThread extends FileThread {

		Handler handler = new Handler(Looper.getMainLooper()) {
			public void dispatchMessage(android.os.Message msg) {
				if(callback != null) {
					switch (msg.what) {
						case 1:
							callback.onSucess(msg.obj+"");
							callback.onProgress(100);
							break;
						case -1:
							callback.onFaild((bean == null ? "" : new File(bean.path).getName()) + "上传失败");
							break;

					}
				}
			};
		};

		public UploadThread(int id, FileTransCallback callback) {
			super();
			this.callback = callback;
			bean = getFileBeanById(id);
			running = false;
			cancel = false;
		}

		@Override
		public void run() {
			if (bean == null) {
				// 没有该项的记录：报失败，不再传输
				mapFiles.values().remove(this);
				handler.sendEmptyMessage(-1);
				return;
			}
			if (isTransfering(bean.id)) {
				running = true;

				// Built once per run; the last non-empty URL passed to upload overrides it.
				String requestUrl = "http://" + fileServer() + "/file?method=upload&path="+FILE_FOLDER+"&access_token=&stat=&version=";
				
				if(!TextUtils.isEmpty(mUploadUrl)){
					requestUrl = mUploadUrl;
				}
				
				// One boundary per run, shared by every chunk request.
				String BOUNDARY = "---------" + UUID.randomUUID();
				File file = new File(bean.path);
				int errorTimes = 0;// 上传失败次数

				// Each pass sends one chunk starting at bean.pos. The loop ends when the
				// server-reported size reaches the file size, on cancel, or after three errors.
				while (bean.pos < bean.size && !cancel) {
					try {
						URL url = new URL(requestUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");

						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
						conn.setRequestProperty("Charsert", CHARSET);
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

						// Content-Range covers one packet, and the last packet is cut at size-1.
						// For example, pos 0 with size 250000 gives bytes 0-102399/250000.
						long end = (bean.pos + PACKET_SIZE - 1);
						if(end > bean.size) {
							end = bean.size - 1;
						}
						conn.setRequestProperty("Content-Range",String.format("bytes %d-%d/%d", bean.pos,end,bean.size));
						OutputStream out = new DataOutputStream(conn.getOutputStream());
						byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

						StringBuilder sb = new StringBuilder();
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data;name=\"file\";filename=\"").append(bean.tmpName).append("\"\r\n");
						sb.append("Content-Type:application/octet-stream\r\n\r\n");

						byte[] data = sb.toString().getBytes();
						out.write(data);

						int len = -1;

						DataInputStream in = new DataInputStream(new FileInputStream(file));
						// Skips the bytes the server already has, so the body starts at bean.pos.
						in.skip(bean.pos);
						byte[] bufferOut = new byte[BUFFER_SIZE];
						int total = 0;
						// Copies file bytes in BUFFER_SIZE reads while total is at most
						// PACKET_SIZE, or until the end of the file.
						while ((len = in.read(bufferOut)) != -1 && total <= PACKET_SIZE) {
							total += len;
							out.write(bufferOut, 0, len);
						}

						in.close();
						out.write(end_data);
						out.flush();
						out.close();

						switch (conn.getResponseCode()) {
							case 200:
								BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								String line = reader.readLine();
								// Expects the first line to be JSON with a files array. That
								// array's first entry's size becomes the new pos, or pos + 1 if
								// size is missing, so the loop always advances.
								JSONObject job = new JSONObject(line);
								JSONObject jobFile = (JSONObject) job.getJSONArray("files").get(0);
								bean.pos = jobFile.optLong("size", bean.pos + 1);
								save(bean);
								// A status of "1" marks the upload complete. The JSON, with name
								// set to the local file name, is passed to onSucess as a string.
								if("1".equals(jobFile.optString("status", "0"))){//上传完成
									Message msg = new Message();
									msg.what = 1;
									msg.obj = jobFile;
									jobFile.put("name", file.getName());
									handler.sendMessage(msg);
								}
								// A 200 resets the error count, so only three failures with no
								// success between them abort the upload.
								errorTimes = 0;
								break;
							default:
								errorTimes++;
								break;
						}
						conn.disconnect();
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						errorTimes++;
					}

					if (errorTimes >= 3) {
						handler.sendEmptyMessage(-1);
						break;
					}
				}

				// As in the download worker, only clears the entry that still belongs to this
				// worker.
				if (this == mapFiles.get(bean.id+"")) {
					cancel(bean.id);
				}

				super.run();
			}
		}
	}
	
	
	/**
	 * 传输回调
	 * @ClassName: FileTransCallback
	 */
	public interface FileTransCallback{
		/**
		 * Called on the main thread with a value from 0 to 100.
		 */
		void onProgress(int process);
		/**
		 * Called on the main thread with the downloaded file's absolute path, or the server's JSON
		 * reply for an upload.
		 */
		void onSucess(String path);
		/**
		 * Receives the file name followed by a failure text.
		 */
		void onFaild(String errorMessage);
	}
	
}
