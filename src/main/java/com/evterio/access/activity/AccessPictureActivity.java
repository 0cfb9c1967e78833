package com.evterio.access.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;
import com.zxing.activity.CaptureActivity;

import java.io.File;

public class AccessPictureActivity extends AccessBaseActivity {

    private static final String SAVE_IMAGE_PATH = "temp_image";
    private static final int MEDIA_PHOTO_CALLBACK = 1001;
    private static final int REQUEST_CODE_TAKE_VIDEO = 1002;
    private static final int REQUEST_CODE_TAKE_SCAN = 1003;
    private SharedPreferences mPreferences;
    private Context mContext;
    /**
     * Becomes true after the first onResume, so a later resume, on coming back from a launched
     * screen, closes this one.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        String type = getIntent().getStringExtra("type");
        // Type "1" takes a photo, "2" records video, "3" scans and "4" generates a barcode; any
        // other value starts nothing.
        if ("1".equals(type)) {
            String path = getIntent().getStringExtra("path");
            mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("autofocus", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(path));
            startActivityForResult(intent, MEDIA_PHOTO_CALLBACK);
        } else if ("2".equals(type)) {
            // size 不为0时限制时长60s
            long size = getIntent().getLongExtra("size", 0);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 0 requests low-quality video.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // A nonzero "size" limits recording to 60 seconds; 0 leaves it unlimited.
            if (size != 0)
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } else if ("3".equals(type)) {// 扫一扫
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            openCameraIntent.putExtra("type", 1);
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_SCAN);
        } else if ("4".equals(type)) {// 条形码生成
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            openCameraIntent.putExtra("type", 2);
            openCameraIntent.putExtra("value", getIntent().getStringExtra("value"));
            // Barcode generation expects no result, so the onResume flag closes this screen on
            // return.
            startActivity(openCameraIntent);
        }
    }

    /**
     * 返回图片存储路径
     */
    private Uri getPhotoUri(String path) {
        // The target path is saved in preferences because the camera result does not return it and
        // the activity may be recreated meanwhile.
        mPreferences.edit().putString(SAVE_IMAGE_PATH, path).commit();
        Uri uri = Uri.fromFile(new File(path));
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccessInstance.AccessCallBack callBack = AccessInstance.getInstance(mContext).getAccessCallBack();
        if (requestCode == MEDIA_PHOTO_CALLBACK) {
            try {
                if (resultCode == RESULT_OK) {
                    // 读取临时图片地址
                    String saveFilePath = mPreferences.getString(SAVE_IMAGE_PATH, "");
                    // The photo at the saved path is processed before its path is reported to the
                    // callback.
                    BitmapUtil.saveMobileMatrixImage(saveFilePath);
                    if (null != callBack) {
                        callBack.success(saveFilePath);
                    }
                } else {
                    if (null != callBack) {
                        callBack.error("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
            try {
                if (resultCode == RESULT_OK) {
                    String strVideoPath = "";
                    Uri uriVideo = data.getData();
                    // The returned video URI is queried for its file path; with no row the
                    // callback gets an empty string.
                    Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);
                    if (cursor.moveToNext()) {
                        /** _data：文件的绝对路径 ，_display_name：文件名 */
                        strVideoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    }
                    if (null != callBack) {
                        callBack.success(strVideoPath);
                    }
                } else {
                    if (null != callBack) {
                        callBack.error("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_TAKE_SCAN) {
            try {
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text in the "result" extra.
                    String scanResult = data.getExtras().getString("result");
                    if (null != callBack) {
                        callBack.success(scanResult);
                    }
                } else {
                    if (null != callBack) {
                        callBack.error("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every result, handled or not, closes this screen, since it exists only to launch and
        // relay one request.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在此做个标识跳转到当前Activity的时候finish掉
        if (isFinish) {
            finish();
        }
        isFinish = true;
    };
}
