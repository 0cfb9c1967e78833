/*
 * Loads images into an ImageView in the background, checking a shared memory cache first, then a
 * DiskLruCache, then the network or a local file. setImage shows a placeholder, tags the view with
 * the path and, on a memory miss, hands a LoadImageTask to a one-thread pool. For http(s) paths
 * the task fills the disk cache through downloadUrlToStream and getFileDegree, then decodes from
 * the disk entry; any other path is decoded as a local file. onPostExecute shows the bitmap only
 * if the view's tag still equals the path, caches it in memory and calls the callback. The disk
 * cache is static and is opened by the first setImage call with a non-null view; the other disk
 * methods use it without opening it.
 */
package com.evterio.network.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.evterio.network.R;
import com.jakewharton.disklrucache.DiskLruCache;
import com.evterio.network.data.ImageCache;
import com.evterio.network.utils.AsyncTask;
import com.evterio.network.utils.BitmapUtil;
import com.evterio.network.utils.FilePathUtils;
import com.evterio.network.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Description:图片加载器
 */
public class AsyImageLoader {
    /** 创建线程池 */
    private static ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Shared singleton memory cache; setImage and onPostExecute key it by the raw path, while the
     * disk cache uses Util.hashKeyForDisk of the path.
     */
    private static ImageCache mMemoryCache = ImageCache.getInstance();

    /**
     * Stays null until the first setImage call, and stays null if opening fails; LoadImageTask
     * then returns null for http(s) paths, so only the error image and callback follow.
     */
    private static DiskLruCache mDiskLruCache = null;

    /**
     * 
     * @param imageView 图片容器
     * @param detailResouce 默认图片资源文件
     * @param path 图片加载url
     * @param mPoint 对图片一定的压缩
     * @param callBack 图片加载完时回调
     */
    public static void setImage(ImageView imageView, int detailResouce, String path, Point mPoint,
            NetImgCallBack callBack) {
        // An error resource of 0 means onPostExecute leaves the view unchanged when loading fails.
        setImage(imageView, detailResouce, 0, path, mPoint, callBack);
    }

    /**
     * @param imageView 图片容器
     * @param detailResouce 默认图片资源文件 : 0 采用默认的；-1 不采用
     * @param errorResouce 错误图片资源文件
     * @param path 图片加载url
     * @param mPoint 对图片一定的压缩
     * @param callBack 图片加载完时回调
     */
    public static void setImage(ImageView imageView, int detailResouce, int errorResouce, String path, Point mPoint,
            NetImgCallBack callBack) {
        if (null == imageView) {
            return;
        }
        // Opened once: app version 1, one value per entry, and at most 30 * 1024 * 1024 =
        // 31,457,280 bytes before entries are evicted.
        if (mDiskLruCache == null) {
            try {
                Context context = imageView.getContext();
                File cacheDir = new File(FilePathUtils.getDefaultImagePath(context));
                mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, 30 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 初始化图片加载等待的时候显示的默认图
        initDetailImage(imageView, detailResouce);
        // The placeholder is shown before this check, so an empty, null or literal "null" path
        // leaves the placeholder visible and fires no callback; the view then wants no earlier path.
        if (path == null || "".equals(path) || "null".equals(path)) {
            imageView.setTag(path);
            return;
        }
        // The tag is what onPostExecute compares against, so a later setImage on the same view
        // (for example a recycled list row) stops an older task from replacing the image, though
        // its bitmap is still cached.
        imageView.setTag(path);
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (callBack != null) {
                callBack.resultImgCall(bitmap, path);
            }
        } else {
            initDetailImage(imageView, detailResouce);
            // Gives the task the one-thread pool as its executor, so queued loads are meant to run
            // one after another.
            new LoadImageTask(path, imageView, callBack, mPoint, errorResouce).executeOnExecutor(mImageThreadPool);
        }

    }

    /**
     * 刷新 下载新图片
     * @param imageView
     * @param path
     * @param mPoint
     * @param callBack
     */
    public static void refreshImage(ImageView imageView, String path, Point mPoint, NetImgCallBack callBack) {
        // Shows any cached copy first so the view is not left blank while its cache entries are
        // deleted and the image is fetched again.
        Bitmap bitmap = getBitmapFromMemCache(Util.hashKeyForDisk(path));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            String key = Util.hashKeyForDisk(path);
            bitmap = getBitmapFromDskCache(key, mPoint);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        deleteImageCacel(path);
        // Passes -1 so setImage does not put the placeholder over the image just shown.
        setImage(imageView, -1, path, mPoint, callBack);
    }

    /**
     * 下载图片
     * @param urlString
     * @param outputStream
     * @return
     */
    private static boolean downloadUrlToStream(Context mContext, String urlString, OutputStream outputStream,
            int specialwidth, int specialheight) {
        // Returns true only after the whole stream from getFileDegree has been copied; closing out
        // also closes the cache editor's stream, which must happen before the caller commits.
        BufferedOutputStream out = null;
        InputStream in = null;
        try {
            in = getFileDegree(mContext, urlString, specialwidth, specialheight);
            if (in == null) {
                return false;
            }
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same copy loop as downloadUrlToStream, but the bytes come from BitmapUtil.Bitmap2InputStream
     * instead of the network.
     */
    private static boolean writeBitmapToStream(OutputStream outputStream, Bitmap bitmap) {
        BufferedOutputStream out = null;
        InputStream in = null;
        try {
            in = BitmapUtil.Bitmap2InputStream(bitmap);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 调整图片成比例
     * @param context
     * @param url
     * @param dw
     * @param dh
     * @return
     */
    private static InputStream getFileDegree(Context context, String url, int dw, int dh) {
        // Every download goes through the same file name, temp.png, in the default file directory;
        // each new download overwrites it.
        File file = new File(FilePathUtils.getDefaultFilePath(context), "temp.png");
        InputStream is = null;
        HttpClient httpClient = RequestTask.getHttpClient();
        InputStream in = null;
        try {
            HttpGet httpget = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpget, RequestTask.mLocalContext);
            in = new BufferedInputStream(httpResponse.getEntity().getContent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the request failed, in is null; the copy then fails inside its own catch and nothing
        // is cached.
        if (!addFileToSDCardCache(in, file)) {
            return null;
        }

        // The file is passed to BitmapUtil.saveMobileMatrixImage by path before being reopened, so
        // the returned stream reads the file as left by that call.
        BitmapUtil.saveMobileMatrixImage(file.getAbsolutePath());
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the file cannot be reopened, which downloadUrlToStream reports as a failed
        // download.
        return is;
    }

    /**
     * 从http中读取到the SDCard写入
     * @param inputStream
     * @param to
     * @return
     */
    public static boolean addFileToSDCardCache(InputStream inputStream, File to) {
        // Copies in 1 KB chunks and returns false on any exception, including a null input stream;
        // only the output stream is closed here.
        OutputStream out = null;
        byte buf[] = new byte[1024];
        try {
            out = new FileOutputStream(to);
            int c;
            while ((c = inputStream.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
            out.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * -1 keeps whatever the view shows, 0 uses R.drawable.image_detail_load, and any other value
     * is used as the resource id.
     */
    private static void initDetailImage(ImageView imageView, int detailResouce) {
        if (detailResouce != -1) {
            if (detailResouce != 0) {
                imageView.setImageResource(detailResouce);
            } else {
                imageView.setImageResource(R.drawable.image_detail_load);
            }
        }
    }

    /**
     * Decodes entry 0 through its file descriptor, scaled to point (0 for each side when point is
     * null); returns null on a cache miss or an IOException.
     */
    private static Bitmap getBitmapFromDskCache(String key, Point point) {
        Bitmap bitmap = null;
        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            if (snapShot != null) {
                FileInputStream fis = (FileInputStream) snapShot.getInputStream(0);
                if (fis != null) {
                    bitmap = BitmapUtil.decodeThumbBitmapForFile(fis.getFD(), point == null ? 0 : point.x,
                            point == null ? 0 : point.y);
                }
                snapShot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is never replaced and null bitmaps are ignored, so the first bitmap
        // stored for a key stays.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static void addBitmapToDiskCache(String url, Bitmap bitmap) {
        try {
            String key = Util.hashKeyForDisk(url);
            // DiskLruCache.edit returns null while another edit of the same key is open; nothing
            // is written then, but the journal is still flushed.
            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                if (writeBitmapToStream(outputStream, bitmap)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
            mDiskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Holds everything onPostExecute needs, because it runs after setImage has returned.
     */
    static class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView mImageView;
        private NetImgCallBack mCallBack;
        private Point mPoint;
        private String mPath;
        private int mErrorImage;

        public LoadImageTask(String path, ImageView imageView, NetImgCallBack callBack, Point point, int errorResouce) {
            this.mPath = path;
            this.mImageView = imageView;
            this.mCallBack = callBack;
            this.mPoint = point;
            this.mErrorImage = errorResouce;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            String key = Util.hashKeyForDisk(mPath);
            // Only http and https paths use the disk cache; any other string is decoded directly
            // as a local file path.
            if (mPath.startsWith("http://") || mPath.startsWith("https://")) {
                if (mDiskLruCache == null) {
                    return null;
                }
                try {
                    // 如果key不存在，就将图片下载到disklrucache文件系统中
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                    // Downloads only on a disk miss; a hit just closes its snapshot, because
                    // getBitmapFromDskCache opens its own.
                    if (snapShot == null) {
                        DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            OutputStream outputStream = editor.newOutputStream(0);
                            if (downloadUrlToStream(mImageView.getContext(), mPath, outputStream,
                                    mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        // Flushing writes the journal so the new entry or abort is recorded before
                        // the entry is read back.
                        mDiskLruCache.flush();
                    } else {
                        snapShot.close();
                    }
                    // 针对二级缓存将图片读取到ImageView中
                    bitmap = getBitmapFromDskCache(key, mPoint);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapUtil.decodeThumbBitmapForFile(mPath, mPoint == null ? 0 : mPoint.x,
                        mPoint == null ? 0 : mPoint.y);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                if (mPath.equals(mImageView.getTag())) {
                    mImageView.setImageBitmap(result);
                }
                // Cached even when the view has moved on, so a later setImage for this path hits
                // memory.
                AsyImageLoader.addBitmapToMemoryCache(mPath, result);
            } else {
                // Only a nonzero error resource is shown; the callback below still runs, with a
                // null bitmap.
                if (mErrorImage != 0) {
                    mImageView.setImageResource(mErrorImage);
                }
            }
            if (null != mCallBack) {
                mCallBack.resultImgCall(result, mPath);
            }
        }

    }

    public interface NetImgCallBack {
        void resultImgCall(Bitmap bitmap, String url);
    }

    /**
     * 删除图片缓存。mem and dsk
     * @param path
     */
    public static void deleteImageCacel(String path) {
        // Memory is keyed by the raw path and disk by its hash; each removal has its own try, so a
        // failure in the first does not skip the second.
        try {
            mMemoryCache.remove(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String key = Util.hashKeyForDisk(path);
            mDiskLruCache.remove(key);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
