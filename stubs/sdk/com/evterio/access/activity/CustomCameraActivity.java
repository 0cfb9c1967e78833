/* Stand-in for the attachment library's own camera screen ("easy cam"), whose camera can't be had
 * here: it takes its frame from the image file that the system property "standin.camera.frame"
 * names, keeps it as the photo and answers the photo's path. */
package com.evterio.access.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evterio.access.AccessInstance;
import com.evterio.network.manager.AsyImageLoader;

import java.io.File;
import java.io.FileInputStream;

public class CustomCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        AccessInstance.AccessCallBack callBack = AccessInstance.getInstance(this).getAccessCallBack();
        boolean taken = false;
        try {
            taken = AsyImageLoader.addFileToSDCardCache(new FileInputStream(System.getProperty("standin.camera.frame")),
                    new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBack != null && taken) {
            callBack.success(path);
        } else if (callBack != null) {
            callBack.error("");
        }
        finish();
    }
}
