/*
 * Centered progress dialog whose back press cancels a background task. createDialog stores the
 * task, the back-block flag and the new dialog in static fields. As a result only the most
 * recently created dialog and task are tracked, and onBackPressed, setMessage and
 * onWindowFocusChanged act on those statics rather than on the instance. Call createDialog before
 * setMessage. replaceTask changes which task a back press cancels.
 */
package com.evterio.network.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.network.NetworkInstance;
import com.evterio.network.R;
import com.evterio.network.utils.AsyncTask;

public class ProgressDialog extends Dialog {
    private static ProgressDialog progressDialog = null;
    private static AsyncTask mTask;

    /**
     * Shared by all instances and overwritten by every createDialog call.
     */
    private static boolean mBlockBack = false;

    /**
     * When mBlockBack is true, back presses are ignored, so the task keeps running and the dialog
     * stays open.
     */
    @Override
    public void onBackPressed() {
        if (!mBlockBack) {
            // A null task only skips cancelling; the dialog is still dismissed by super.
            if(mTask != null)
                mTask.cancel(true);
            super.onBackPressed();
        }
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * blockBack sets whether back is blocked. The icon is replaced only when a non-zero resource id
     * is set, and a failure there keeps the default icon.
     */
    public static ProgressDialog createDialog(Context context, AsyncTask task, boolean blockBack) {
        mTask = task;
        progressDialog = new ProgressDialog(context, R.style.popProgressDialog);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (NetworkInstance.progressDialogIcon != 0)
            try {
                ImageView icon = (ImageView) progressDialog.findViewById(R.id.progressdialog_icon);
                icon.setImageResource(NetworkInstance.progressDialogIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // With outside touches ignored, back is the only user action that closes the dialog, and
        // only while back is not blocked.
        progressDialog.setCanceledOnTouchOutside(false);
        mBlockBack = blockBack;
        LayoutParams lay = progressDialog.getWindow().getAttributes();

        lay.gravity = Gravity.CENTER;
        return progressDialog;
    }

    public void onWindowFocusChanged(boolean hasFocus) {

        // No dialog exists yet unless createDialog has run, and the animation targets the static
        // dialog's view.
        if (progressDialog == null) {
            return;
        }

        LinearInterpolator lin = new LinearInterpolator();

        // Rotates 10000 degrees over 20000 ms at a linear rate, that is 0.5 degrees per ms or
        // about 1.4 turns per second, around the view's center, repeating without end.
        RotateAnimation am = new RotateAnimation(0, 10000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        am.setDuration(20000);
        am.setRepeatCount(Animation.INFINITE);
        am.setInterpolator(lin);
        progressDialog.findViewById(R.id.loadingImageView).startAnimation(am);
    }

    /**
     * Writes into the static dialog's message view and returns that dialog for chaining; it throws
     * NullPointerException if createDialog has not been called.
     */
    public ProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

        tvMsg.setText(strMessage);

        return progressDialog;
    }

    /**
     * Later back presses cancel this task instead of the one passed to createDialog.
     */
    public void replaceTask(AsyncTask task) {
        mTask = task;
    }
}
