/*
 * Shows a short text message in a dialog pinned to the top of the screen and closes it on its own.
 * Each show call inflates a fresh layout, puts in a resource string when the message is null, sets
 * the trimmed text and shows the dialog. A Runnable posted on the handler cancels the dialog after
 * 3000 ms if it is still showing. An empty message sent to the same handler also cancels it.
 */
package com.evterio.network.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evterio.network.R;
import com.evterio.network.utils.PopMessageCst;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends Dialog {

    Window window;
    private TextView mTextView;
    private Activity mActivity;
    private int messageType;

    public MessageDialog(Context context) {
        super(context, R.style.dialog);

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    /**
     * Any message delivered to this handler cancels the dialog; the no-argument Handler binds to
     * the Looper of the thread that builds the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancel();
        }
    };

    public void show(String message, int type) {

        initView();
        if (message == null) {
            message = mActivity.getResources().getString(R.string.txt_message_isnull);
        }

        showPopupWindow(message, type);

        // The isShowing check turns this delayed close into a no-op when the user has already
        // dismissed the dialog, for example by touching outside it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 三秒后关闭
                if (!MessageDialog.this.isShowing()) {
                    return;
                } else {
                    MessageDialog.this.cancel();
                }
            }
        }, 3000);

    }

    /**
     * Runs on every show, so mTextView is rebound to the newly inflated layout before
     * showPopupWindow writes to it.
     */
    private void initView() {

        setCanceledOnTouchOutside(true);
        View view = View.inflate(mActivity, R.layout.pop_message, null);
        mTextView = (TextView) view.findViewById(R.id.pop_message_textview);

        setContentView(view);
        window = getWindow();
        windowDeploy(window);
    }

    public void windowDeploy(Window window) {
        window.setWindowAnimations(R.style.messagedialogWindowAnim); // 添加动画
        window.getAttributes().gravity = Gravity.TOP;
    }

    /**
     * 显示popup
     */
    private void showPopupWindow(String msg, int type) {
        List<View> viewList = new ArrayList<View>();

        // 这里先给它个默认值
        messageType = 0;

        // All three branches set the same white text color, so the type does not change how the
        // text looks.
        if (PopMessageCst.error == type) {
            mTextView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        } else if (PopMessageCst.warning == type) {
            mTextView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        } else {
            mTextView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        }

        // msg cannot be null here, because show has already replaced null with the resource
        // string.
        if (null != msg) {
            msg = msg.trim();
            mTextView.setText(msg);
            viewList.add(mTextView);
        }

        showPopupWindowView(viewList, messageType);
    }

    /**
     * 显示popup view。
     *
     * @param viewList ： 内容。
     * @param type     ： popup类型。
     */
    private void showPopupWindowView(List<View> viewList, int type) {

        // Queues the handler's cancel after 3000 ms, but only when type equals the info code, 1.
        if (type == PopMessageCst.info) {// 注销延迟
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        show();

    }

}
