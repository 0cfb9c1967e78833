package com.evterio.access.util;

import android.media.MediaRecorder;

/**
 * Records the microphone into an AMR file.
 */
public class MediaRecordUtil {
    private static MediaRecordUtil instance;
    private MediaRecorder mRecorder;

    public static synchronized MediaRecordUtil getInstance() {
        if (instance == null) {
            instance = new MediaRecordUtil();
        }
        return instance;
    }

    public void start(String path) {
        stop();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops and releases the recorder; nothing happens when none runs. */
    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
