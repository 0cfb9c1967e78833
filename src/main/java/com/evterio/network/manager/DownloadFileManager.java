/*
 * Downloads files by URL straight into the default file directory, named after the URL's last path
 * segment, without loading them into memory. downloadFile ignores a URL already in the static task
 * map, otherwise starts a FileDownloadTask on a one-thread pool and records it; the entry is
 * removed when the task finishes or is cancelled. The task streams the response body to the file
 * and publishes the running byte count. The listener gets downloadBegin on the first progress
 * update, then progress updates, and finally downloadFinish or downloadError.
 */
package com.evterio.network.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.evterio.network.utils.AsyncTask;
import com.evterio.network.utils.FilePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 文件下载： 不需要加载进内存，直接下载进文件系统（音频、视频等）
 */
public class DownloadFileManager {

    /**
     * Keyed by the exact URL string; an entry exists from submission until onPostExecute or
     * onCancelled, and blocks any new download of that URL.
     */
    private static HashMap<String, FileDownloadTask> taskCollection = new HashMap<String, FileDownloadTask>();
    private static ExecutorService mFileThreadPool = Executors.newFixedThreadPool(1);

    /**
     * 线程下载网络文件
     * @param downPath
     * @param listenner void
     */
    @SuppressLint("HandlerLeak")
    public static void downloadFile(Context context, String downPath, DownloadListenner listenner) {
        // Empty, null or "null" paths are dropped silently; the listener is never called.
        if (downPath == null || "".equals(downPath) || "null".equals(downPath)) {
            return;
        }
        // 任务已经存在
        if (isRunTask(downPath)) {
            return;
        }
        FileDownloadTask task = new FileDownloadTask(context, downPath, listenner);
        task.executeOnExecutor(mFileThreadPool);
        taskCollection.put(downPath, task);
    }

    /**
     * 取消一个任务
     */
    public static void cancelTask(String url) {
        if (taskCollection != null && taskCollection.size() > 0) {
            FileDownloadTask task = taskCollection.get(url);
            if (task != null) {
                // Does not remove the map entry itself; onCancelled does that.
                task.cancel(true);
            }
        }
    }

    /**
     * 取消所有任务
     */
    public static void cancelAllTasks() {
        if (taskCollection != null && taskCollection.size() > 0) {
            Collection<FileDownloadTask> tasks = taskCollection.values();
            for (FileDownloadTask task : tasks) {
                // A cancelled task never reaches onPostExecute; onCancelled removes its entry.
                task.cancel(true);
            }
        }
    }

    /**
     * 查看线程任务是否已存在
     * @param url
     * @return boolean
     */
    public static boolean isRunTask(String url) {
        return taskCollection.containsKey(url);
    }

    static class FileDownloadTask extends AsyncTask<Void, Integer, File> {

        private Context mContext;
        private String mDownPath;
        private DownloadListenner mListenner;
        /**
         * Makes sure downloadBegin is sent once, before the first progress value.
         */
        private boolean mBegun = false;
        /**
         * Content length cast to int; it is -1 when the server sends no length.
         */
        private int mFileSize;

        public FileDownloadTask(Context context, String downPath, DownloadListenner listenner) {
            this.mContext = context;
            this.mDownPath = downPath;
            this.mListenner = listenner;
        }

        @Override
        protected File doInBackground(Void... params) {
            // 网络请求数据
            FileOutputStream outfile = null;
            File file = null;
            try {

                HttpClient httpClient = RequestTask.getHttpClient();
                HttpGet httpget = new HttpGet(mDownPath);
                // Two URLs ending in the same segment write to the same file, and the second
                // deletes the first's file.
                String fileName = getFileName(mDownPath);
                file = new File(FilePathUtils.getDefaultFilePath(mContext), fileName);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The file is created before the request, so a failed request can leave an empty
                // or partial file behind even though null is returned.
                outfile = new FileOutputStream(file);
                HttpResponse httpResponse = httpClient.execute(httpget, RequestTask.mLocalContext);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    mFileSize = (int) entity.getContentLength();
                    int count = 0;
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        // Buffer is 1% of the content length, at least 2048 bytes: 1,000,000 bytes
                        // gives 10,000, 100,000 gives 1,000 raised to 2,048, and an unknown length
                        // (-1 / 100 = 0) gives 2,048.
                        int temp = mFileSize / 100;
                        if (temp <= 2 * 1024) {
                            temp = 2 * 1024;
                        }
                        byte[] tmp = new byte[temp];
                        int l;
                        while ((l = instream.read(tmp)) != -1) {
                            outfile.write(tmp, 0, l);
                            count += l;
                            // Publishes the cumulative byte count after each chunk, not the chunk
                            // size.
                            publishProgress(count);
                        }
                        instream.close();
                    }
                } else {
                    // A non-200 response has its entity consumed so the connection can be
                    // released, then is reported as an error.
                    EntityUtils.consume(httpResponse.getEntity());
                    return null;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (outfile != null) {
                    try {
                        outfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A response body with no bytes publishes no progress, so downloadBegin is never
            // called for it.
            if (!mBegun) {
                mListenner.downloadBegin(mDownPath, mFileSize);
                mBegun = true;
            }
            mListenner.downloadProgress(mDownPath, values[0]);
        }

        @Override
        protected void onCancelled(File result) {
            // Removing the entry lets the same URL be downloaded again later.
            taskCollection.remove(mDownPath);
        }

        @Override
        protected void onPostExecute(File result) {
            // Removed before the listener runs, so a listener may restart the same URL at once.
            taskCollection.remove(mDownPath);
            if (result == null) {
                mListenner.downloadError(mDownPath);
                return;
            }
            // A zero-length file is reported as an error, not a finish.
            if (result.length() == 0) {
                mListenner.downloadError(mDownPath);
                return;
            }
            mListenner.downloadFinish(mDownPath, result);
        }

    }

    public interface DownloadListenner {
        public void downloadBegin(String downPath, int fileSize);

        public void downloadProgress(String downPath, int count);

        public void downloadFinish(String downPath, File file);

        public void downloadError(String downPath);
    }

    /**
     * 通过Url获得fileName
     * 
     * @param fileUrl
     * @return fileName
     */
    public static String getFileName(String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            int lastSeparatorIndex = fileUrl.lastIndexOf("/");
            if (lastSeparatorIndex > -1 && lastSeparatorIndex < fileUrl.length() - 1) {
                fileUrl = fileUrl.substring(lastSeparatorIndex + 1, fileUrl.length());
            }
            return fileUrl;
        }
        return fileUrl;
    }

}
