/*
 * Turns the "type" extra into one camera, scanner, picker or speech intent, reports the outcome
 * through the AccessInstance callbacks and then finishes. Types 1 and 2 capture a photo to a given
 * path or record a video, 3 scans codes and 4 opens code generation; any other type goes to
 * startMore. onActivityResult first offers each result to handleMore, which claims continuous-scan
 * results and REQUEST_CODE_MORE results. Other results are handled as photo, video or scan
 * results. The photo path is written to SharedPreferences before capture and read back on return.
 * isFinish and onResume close the activity when it comes back to the front without a result, as
 * happens after type 4.
 */
package com.evterio.access.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;

import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;
import com.evterio.access.util.FilePathUtils;
import com.evterio.network.manager.AsyImageLoader;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bcard.CardRecognizer;

public class AccessPictureActivity extends AccessBaseActivity {

    /**
     * SharedPreferences key that holds the photo target path between starting the capture and
     * receiving its result.
     */
    private static final String SAVE_IMAGE_PATH = "temp_image";
    private static final int MEDIA_PHOTO_CALLBACK = 1001;
    private static final int REQUEST_CODE_TAKE_VIDEO = 1002;
    private static final int REQUEST_CODE_TAKE_SCAN = 1003;
    private static final int REQUEST_CODE_MORE = 1004;
    private SharedPreferences mPreferences;
    private Context mContext;
    /**
     * Starts false so the first onResume does not finish the activity. From then on onResume keeps
     * it true, and only a restarted scan resets it.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        String type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            String path = getIntent().getStringExtra("path");
            mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("autofocus", true);
            // mPreferences must already be set, because getPhotoUri writes the path to it before
            // building the file Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(path));
            startActivityForResult(intent, MEDIA_PHOTO_CALLBACK);
        } else if ("2".equals(type)) {
            // size 不为0时限制时长60s
            long size = getIntent().getLongExtra("size", 0);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // The limit is in seconds. Any non-zero "size" caps the recording at 60 seconds.
            if (size != 0)
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } else if ("3".equals(type)) {// 扫一扫
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            openCameraIntent.putExtra("type", 1);
            openCameraIntent.putExtra("scanned", getIntent().getStringExtra("scanned"));
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_SCAN);
        } else if ("4".equals(type)) {// 条形码生成
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            openCameraIntent.putExtra("type", 2);
            openCameraIntent.putExtra("value", getIntent().getStringExtra("value"));
            // Started without a result request, so returning from it finishes this activity
            // through onResume.
            startActivity(openCameraIntent);
        } else {
            startMore(type);
        }
    }

    /**
     * Type "5" chooses images in the system's picker, "6" hands speech to the system's recogniser,
     * "7" reads a business card from a photo ("cardType" 1) or a chosen image.
     */
    private void startMore(String type) {
        Intent intent;
        if ("5".equals(type)) {
            // "single" defaults to true, so multiple selection is off unless the caller passes
            // false.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra("single", true));
        } else if ("6".equals(type)) {
            // Mode 1 selects the web-search language model; any other value, including the default
            // 0, selects free form.
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    getIntent().getIntExtra("mode", 0) == 1 ? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
                            : RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        } else if ("7".equals(type) && getIntent().getIntExtra("cardType", 1) == 1) {
            mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // cardType defaults to 1, so a missing value takes a photo to the "path" extra rather
            // than opening the picker.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(getIntent().getStringExtra("path")));
        } else if ("7".equals(type)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            // An unrecognised or missing type finishes immediately without starting anything.
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_MORE);
    }

    /**
     * Answers the captures of startMore, and each code of a continuous scan (which starts the
     * scanner again until it is left); false for the other results.
     */
    private boolean handleMore(int requestCode, int resultCode, Intent data) {
        String type = getIntent().getStringExtra("type");
        String scanned = getIntent().getStringExtra("scanned");
        AccessInstance access = AccessInstance.getInstance(mContext);
        // A continuous scan applies only when the "scanned" extra is present. Each code is
        // reported, appended to the list with commas and passed to a restarted scanner: "" then
        // "A" gives "A", then "B" gives "A,B". A cancel, or a missing callback, ends the loop.
        if (requestCode == REQUEST_CODE_TAKE_SCAN && scanned != null) {
            if (resultCode == RESULT_OK && access.getAccessCallBack() != null) {
                String code = data.getStringExtra("result");
                access.getAccessCallBack().success(code);
                getIntent().putExtra("scanned", scanned.isEmpty() ? code : scanned + "," + code);
                startActivityForResult(new Intent(mContext, CaptureActivity.class).putExtra("type", 1)
                        .putExtra("scanned", getIntent().getStringExtra("scanned")), REQUEST_CODE_TAKE_SCAN);
                // Lets the onResume that follows this result pass without finishing the activity,
                // while the restarted scanner comes to the front.
                isFinish = false;
            } else {
                finish();
            }
            return true;
        }
        // Results with other request codes are left to onActivityResult.
        if (requestCode != REQUEST_CODE_MORE) {
            return false;
        }
        List<String> paths = new ArrayList<String>();
        // A multiple selection arrives as ClipData, and a single one as the data Uri. Each item's
        // local path is collected.
        if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                paths.add(copyToFile(data.getClipData().getItemAt(i).getUri()));
            }
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            paths.add(copyToFile(data.getData()));
        }
        if ("5".equals(type)) {
            AccessInstance.NativeImgCallBack imgCallBack = access.getNativeImgCallBack();
            // A copy that failed leaves null in the list, so any failed item reports an error for
            // the whole selection.
            if (!paths.isEmpty() && !paths.contains(null)) {
                imgCallBack.resultImgCall(paths, false);
            } else {
                imgCallBack.error("");
            }
        } else {
            String answer = null;
            if ("6".equals(type) && resultCode == RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognised phrase is reported; an empty or missing result list
                // counts as failure.
                answer = texts == null || texts.isEmpty() ? null : texts.get(0);
            } else if ("7".equals(type) && resultCode == RESULT_OK) {
                // A camera capture returns no Uri, so paths is empty and the file written to the
                // "path" extra is read. A chosen image is read from its copy.
                answer = CardRecognizer.recognize(paths.isEmpty() ? getIntent().getStringExtra("path") : paths.get(0));
            }
            if (answer != null) {
                access.getAccessCallBack().success(answer);
            } else {
                access.getAccessCallBack().error("");
            }
        }
        finish();
        return true;
    }

    /** The file of a chosen item: its own path, or a copy in the picture folder. */
    private String copyToFile(Uri uri) {
        // file: Uris already name a local path. Other Uris are copied into the picture folder as
        // "<millis>_<last segment>", and any failure returns null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            File file = new File(FilePathUtils.getInstance(mContext).getDefaultPicturePath(),
                    System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            AsyImageLoader.addFileToSDCardCache(getContentResolver().openInputStream(uri), file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回图片存储路径
     */
    private Uri getPhotoUri(String path) {
        // commit writes synchronously, so the path is stored before the camera starts.
        mPreferences.edit().putString(SAVE_IMAGE_PATH, path).commit();
        return Uri.fromFile(new File(path));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handleMore(requestCode, resultCode, data)) {
            return;
        }
        AccessInstance.AccessCallBack callBack = AccessInstance.getInstance(mContext).getAccessCallBack();
        if (requestCode == MEDIA_PHOTO_CALLBACK) {
            try {
                if (resultCode == RESULT_OK) {
                    // 读取临时图片地址
                    String saveFilePath = mPreferences.getString(SAVE_IMAGE_PATH, "");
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
                    // Looks up the file path in the DATA column of the returned video Uri. The
                    // path stays empty if the cursor has no row.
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
        // Reached for every request code not claimed by handleMore, including unknown ones.
        // Exceptions above are caught, so the activity still finishes.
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
    }
}
