/*
 * Runs a dialog for recording a voice clip of up to one minute, playing it back, and passing the
 * saved file path to the callback held by AccessInstance, or reporting an error on cancel. A
 * single state field moves PREPARE to RECORDING to READY to PLAYING and back to READY through taps
 * on the record image, and it also decides what save, close and the time strip do. A Timer thread,
 * a countdown thread and MediaPlayer completion all post to mHandler, so label and icon changes
 * happen on the main thread. The second constructor opens an existing file in play-only mode.
 */
package com.evterio.access.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.access.AccessInstance;
import com.evterio.access.R;
import com.evterio.access.util.FilePathUtils;
import com.evterio.access.util.MediaRecordUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AccessRecordDialog extends Dialog implements View.OnClickListener {

    private Button btnSave;
    private LinearLayout loTime;
    private TextView tvTime, tvNote;
    private ImageView ivRecord;
    private Timer mTimer;
    /**
     * Elapsed recording seconds; after recording or probing a file it holds the clip length used
     * to format mm'ss'' labels, e.g. 75 gives 01'15''.
     */
    private int mSecond;
    public Context mContext;

    private MediaPlayer mMediaPlayer;
    private MediaRecordUtil mExtAudioRecorder;
    /**
     * Target of the recorder and source for playback; it is replaced with a new timestamped path
     * each time a recording starts.
     */
    private String mFileSavePath;

    /**
     * When true, the bottom buttons are hidden and the time strip does not reset, so the dialog
     * can only play the given file.
     */
    private boolean playOnly = false;

    public AccessRecordDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    /**
     * Play-only mode: the path must point to an existing audio file, whose length is read in
     * initView.
     */
    public AccessRecordDialog(Context context, int theme, String savePath) {
        super(context, theme);
        mFileSavePath = savePath;
        mContext = context;
        playOnly = true;
        // Field initializers run before this body, so this overrides the PREPARE default and
        // starts the dialog in READY, where a tap on the image plays the file.
        state = 2;
        init();
    }

    /**
     * 语音时间
     */
    private static final int TIME = 1;
    private static final int PLAYOK = 5;
    /**
     * Receives ticks from the timer and countdown threads and the end-of-playback signal, and
     * applies them to the views on the main thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME:
                    tvTime.setText(String.valueOf(msg.obj));
                    // A tick that arrives after playback has already stopped would show a partial
                    // countdown, so in READY the label is reset to the full clip length.
                    if (state == READY) {
                        tvTime.setText(String.format("%02d'%02d''",
                                mSecond / 60, mSecond % 60));
                    }
                    break;
                /**
                 * 播放语音完毕状态
                 */
                case PLAYOK:
                    // Playback reached the end by itself, so the dialog returns to READY with the
                    // play icon and the full length shown.
                    state = READY;
                    tvNote.setText(mContext.getString(R.string.play));
                    ivRecord.setImageResource(R.drawable.record_play_seletor);
                    tvTime.setText(String.format("%02d'%02d''", mSecond / 60, mSecond % 60));
                    break;
            }
        }

    };

    /*
     * init 初始化
     */

    private void init() {
        setContentView(R.layout.as_dialog_voice);
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        // Makes the dialog span the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        initView();
        mExtAudioRecorder = MediaRecordUtil.getInstance();
    }

    private void initView() {
        loTime = (LinearLayout) findViewById(R.id.layout_time);
        tvTime = (TextView) findViewById(R.id.tv_record);
        ivRecord = (ImageView) findViewById(R.id.image_record);
        ivRecord.setOnClickListener(this);
        ivRecord.setImageResource(R.drawable.record_start_seletor);

        tvNote = (TextView) findViewById(R.id.tv_note);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        findViewById(R.id.layout_btn_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        loTime.findViewById(R.id.iv_del).setVisibility(View.GONE);

        if (playOnly) {
            tvNote.setText(mContext.getString(R.string.play));
            ivRecord.setImageResource(R.drawable.record_play_seletor);
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(mFileSavePath);
                mp.prepare();
                // Duration comes back in milliseconds and is truncated to whole seconds; this
                // probe player is released right after reading it.
                mSecond = mp.getDuration() / 1000;
                loTime.setVisibility(View.VISIBLE);
                tvTime.setText(String.format("%02d'%02d''", mSecond / 60, mSecond % 60));
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
                ivRecord.setVisibility(View.GONE);
                loTime.setVisibility(View.GONE);
                tvNote.setText(mContext.getString(R.string.record_no_file));
            }
        } else {
            // INVISIBLE rather than GONE keeps the strip's space reserved until recording starts;
            // tapping it later discards the take.
            loTime.setVisibility(View.INVISIBLE);
            loTime.setOnClickListener(this);
        }
    }

    private int state = PREPARE;

    public static final int RECORDING = 1;
    public static final int READY = 2;
    public static final int PLAYING = 3;
    public static final int PREPARE = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel || v.getId() == R.id.layout_btn_close) {
            AccessInstance.AccessCallBack callBack = AccessInstance.getInstance(mContext).getAccessCallBack();
            if (callBack != null) callBack.error("");
            dismiss();
        } else if (v.getId() == R.id.btn_save) {
            // Save only acts once a clip exists, in READY or PLAYING; any running playback is
            // released before the path is handed to the callback.
            if (state >= READY) {
                if (state == RECORDING) {
                    stopRecord();
                }
                if (state == PLAYING) {
                    stopMediaPlay();
                }
                AccessInstance.AccessCallBack callBack = AccessInstance.getInstance(mContext).getAccessCallBack();
                if (callBack != null) callBack.success(mFileSavePath);
                dismiss();
            }
        } else if (v.getId() == R.id.layout_time) {
            // Tapping the time strip discards the current take and returns to PREPARE, except
            // while recording or in play-only mode.
            if (!playOnly && state != RECORDING) {
                if (state == PLAYING) {
                    stopMediaPlay();
                }
                state = PREPARE;
                tvNote.setText(mContext.getString(R.string.record_start));
                ivRecord.setImageResource(R.drawable.record_start_seletor);
                loTime.setVisibility(View.INVISIBLE);
                btnSave.setTextColor(Color.parseColor("#aaaaaa"));
                loTime.findViewById(R.id.iv_del).setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.image_record) {
            // Each tap on the record image advances one step of the cycle PREPARE, RECORDING,
            // READY, PLAYING, READY, and updates the note, icon and save button to match.
            switch (state) {
                case PREPARE:
                    state = RECORDING;
                    // Releases any player still open before the recorder starts writing a new
                    // file.
                    stopMediaPlay();
                    startRecord();
                    startTimer();
                    tvNote.setText(mContext.getString(R.string.record_stop));
                    ivRecord.setImageResource(R.drawable.record_stop_seletor);
                    loTime.setVisibility(View.VISIBLE);
                    break;
                case RECORDING:
                    state = READY;
                    stopTimer();
                    stopRecord();
                    tvNote.setText(mContext.getString(R.string.play));
                    ivRecord.setImageResource(R.drawable.record_play_seletor);
                    btnSave.setTextColor(Color.parseColor("#3c8dda"));
                    loTime.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
                    break;
                case READY:
                    state = PLAYING;
                    mediaPlay();
                    startCountDown();
                    tvNote.setText(mContext.getString(R.string.stop));
                    ivRecord.setImageResource(R.drawable.record_stop_seletor);
                    break;
                case PLAYING:
                    state = READY;
                    stopMediaPlay();
                    tvNote.setText(mContext.getString(R.string.play));
                    ivRecord.setImageResource(R.drawable.record_play_seletor);
                    tvTime.setText(String.format("%02d'%02d''", mSecond / 60, mSecond % 60));
                    break;
            }
        }
    }

    private void startRecord() {
        // Each recording gets a new millisecond-timestamped .amr name in the default record
        // folder, so earlier takes are not overwritten.
        mFileSavePath = FilePathUtils.getInstance(mContext).getDefaultRecordPath() + "/" + System.currentTimeMillis() + ".amr";
        mExtAudioRecorder.start(mFileSavePath);
    }

    private void stopRecord() {
        mExtAudioRecorder.stop();
    }

    private void mediaPlay() {
        // Releasing any previous player first keeps only one MediaPlayer alive at a time.
        stopMediaPlay();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mFileSavePath);
            // Completion fires on the player's callback thread, so it only posts PLAYOK and lets
            // the handler change the views.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.sendEmptyMessage(PLAYOK);
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when nothing is playing; nulling the field afterwards lets the next call skip
     * the release.
     */
    private void stopMediaPlay() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 录音计时器
     */
    private void startTimer() {
        mSecond = 0;
        mTimer = new Timer();
        tvTime.setText("00'00''");
        // With a zero delay the first run fires at once, so the label moves from 00'00'' to
        // 00'01'' immediately and then once per second.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mSecond++;
                // At the 60th tick recording is stopped on the main thread with the same steps as
                // a manual stop, plus a toast about the one-minute limit.
                if (mSecond == 60) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = READY;
                            stopTimer();
                            stopRecord();
                            tvNote.setText(mContext.getString(R.string.play));
                            ivRecord.setImageResource(R.drawable.record_play_seletor);
                            btnSave.setTextColor(Color.parseColor("#3c8dda"));
                            loTime.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
                            tvTime.setText("01'00''");
                            Toast.makeText(mContext, "说话时间超长，最多1分钟", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Returning here skips the 01'00'' tick message, because the posted runnable
                    // already sets that text.
                    return;
                }
                Message msg = new Message();
                msg.what = TIME;
                msg.obj = String.format("%02d'%02d''", mSecond / 60, mSecond % 60);
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Must only run while a timer exists; both the manual stop and the 60-second limit call it
        // once per recording.
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Counts down the clip length once per second while playing; e.g. mSecond 3 shows 00'03'',
     * then 00'02'', 00'01'', 00'00'', and the thread exits on the next pass when second drops to
     * -1.
     */
    private void startCountDown() {
        tvTime.setText(String.format("%02d'%02d''", mSecond / 60, mSecond % 60));
        new Thread() {
            public void run() {
                int second = mSecond;
                // The loop re-reads state each second, so leaving PLAYING ends the thread within
                // about one second.
                while (second > -1 && state == PLAYING) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (--second < 0) {
                        break;
                    }
                    Message msg = new Message();
                    msg.what = TIME;
                    msg.obj = String.format("%02d'%02d''", second / 60, second % 60);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void show() {
        // Back and outside taps cannot close the dialog, so it only closes through its own
        // buttons, which report success or error to the callback.
        setCancelable(false);
        super.show();
    }

    @Override
    public void dismiss() {
        // Stops whatever recorder or player is active so nothing keeps running after the dialog
        // closes; failures are only logged so the dismiss itself still happens.
        try {
            if (state == RECORDING) {
                stopRecord();
            }
            if (state == PLAYING) {
                stopMediaPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

}
