/*
 * Pages through push receipt messages passed in the "list" extra, one message per ViewPager page,
 * with a "current/total" counter in the title. Each batch is removed from PushReceiptDao by its
 * joined ids once it is shown: the first batch when the pager is set up, and later batches when
 * they arrive through the SEND_REFRESH_RECEIPT_DATA broadcast. AppContext.isShowReceiptDialog is
 * true from onCreate until onDestroy, and the receiver registered in onCreate is unregistered in
 * onDestroy. mIndex and mLenPage hold the counter; the page listener updates the first and the
 * receiver updates the second.
 */
package com.selvono.hrsanjiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.db.PushReceiptDao;
import com.selvono.hrsanjiu.entity.ReceiptMessage;
import com.selvono.hrsanjiu.utils.PubConstant;

import java.util.List;

public class ReceiptMsgDialog extends BaseActivity implements View.OnClickListener{

    private Context             mContext;
    private TextView            mTitleTxt;
    private ViewPager           mViewPager;
    private List<ReceiptMessage> mReceiptMessages;
    private ReceiptAdapter      mReceiptAdapter;
    /**
     * One-based number of the page on screen, so page position 0 shows as 1.
     */
    private int                 mIndex = 1;
    /**
     * Total page count for the counter, kept in step with mReceiptMessages by the receiver.
     */
    private int                 mLenPage;
    private PushReceiptDao      mPushReceiptDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this call comes first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_receipt_msg);
        // Stays true while this dialog exists so other code can tell it is showing; reset in
        // onDestroy.
        AppContext.isShowReceiptDialog = true;
        initData();
        initView();
        initReceiver();
    }

    private void initReceiver() {
        mContext.registerReceiver(receiver, new IntentFilter(PubConstant.SEND_REFRESH_RECEIPT_DATA));
    }

    private void initData() {
        try {
            // The extra is read as a serializable list of ReceiptMessage; any exception while
            // reading it is swallowed.
            mReceiptMessages = (List<ReceiptMessage>) getIntent().getExtras().getSerializable("list");
        } catch (Exception e) {
        }
        mPushReceiptDao = new PushReceiptDao(mContext);
    }

    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.receipt_title);
        mViewPager = (ViewPager) findViewById(R.id.receipt_viewpager);
        findViewById(R.id.receipt_cancel).setOnClickListener(this);
        mLenPage = mReceiptMessages.size();
        // For example, three messages give "1/3" before any swipe.
        mTitleTxt.setText(mIndex + "/" + mLenPage);
        if (mReceiptAdapter == null) {
            mReceiptAdapter = new ReceiptAdapter();
        }
        mViewPager.setAdapter(mReceiptAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        // Deletes the displayed batch from PushReceiptDao once the pager is set up.
        removeMessage(mReceiptMessages);
    }
    /**移除消息数据*/
    private void removeMessage(List<ReceiptMessage> receiptMessages) {
        // Builds a semicolon-separated id string: ids 3 and 7 give "3;7;", and the trailing ';' is
        // then cut to leave "3;7". An empty list leaves "", and removeMsg is still called with it.
        String msgIds = "";
        for (ReceiptMessage receiptMessage : receiptMessages) {
            msgIds = msgIds + receiptMessage.getId() + ";";
        }
        if (!TextUtils.isEmpty(msgIds)) {
            msgIds = msgIds.substring(0, msgIds.length() - 1);
        }
        mPushReceiptDao.removeMsg(msgIds);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.receipt_cancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.isShowReceiptDialog = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * ViewPager适配器
     */
    class ReceiptAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (mReceiptMessages != null) ? mReceiptMessages.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View receiptView = View.inflate(mContext, R.layout.item_receipt_msg, null);
            TextView titleView = (TextView) receiptView.findViewById(R.id.item_receipt_title);
            TextView messageView = (TextView) receiptView.findViewById(R.id.item_receipt_message);
            ReceiptMessage receiptMessage = mReceiptMessages.get(position);
            titleView.setText(receiptMessage.getTitle());
            messageView.setText(receiptMessage.getMessage());
            // The two -1 values are MATCH_PARENT for width and height, so each page fills the
            // pager.
            container.addView(receiptView, -1, -1);
            return receiptView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity because instantiateItem returns the inflated view
            // itself as the key.
            return view == object;
        }
    }
    /**ViewPager监听*/
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so adding 1 gives the shown number; for example, position
            // 2 of 5 shows "3/5".
            mIndex = position + 1;
            mTitleTxt.setText(mIndex + "/" + mLenPage);
        }
    }
    /**接收推送消息数据*/
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                List<ReceiptMessage> receipt = (List<ReceiptMessage>) extras
                        .getSerializable("list");
                if (receipt != null && receipt.size() > 0) {
                    // New messages are appended, so existing page positions and mIndex stay valid;
                    // adding two messages to five while on the first page shows "1/7".
                    mReceiptMessages.addAll(receipt);
                    mReceiptAdapter.notifyDataSetChanged();
                    mLenPage += receipt.size();
                    mTitleTxt.setText(mIndex + "/" + mLenPage);
                    // Only the newly received batch is removed here; earlier batches were removed
                    // when they were first shown.
                    removeMessage(receipt);
                }
            }
        }
    };
}
