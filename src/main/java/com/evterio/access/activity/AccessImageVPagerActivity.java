/*
 * Shows the image paths passed in the intent extras as swipeable, zoomable pages, with an
 * "n/total" title and a menu panel that can be shown or hidden. onCreate finds the views and then
 * reads the "paths" list and a 1-based "curIndex", builds the adapter and selects the starting
 * page. Each page is a PhotoView that loads its image asynchronously and applies the bitmap
 * through a runnable posted on the activity's Handler. Page changes update the title, hide the
 * menu and store the index. The back key and the "更多" button both read and change the menu panel's
 * visibility.
 */
package com.evterio.access.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.access.R;
import com.evterio.access.widget.HackyViewPager;
import com.evterio.network.manager.AsyImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 类描述： 点开图片 左右滑动 图片支持放大缩小 显示
 */
public class AccessImageVPagerActivity extends AccessBaseActivity implements View.OnClickListener {

    private Context mContext;
    private HackyViewPager mViewPager;
    private TextView mTitleTxt;
    private int mIndex;// 当前的第几张图片 pager 的标识
    /**
     * Number of paths, fixed when the adapter is built; the page listener uses it as the
     * denominator of the title.
     */
    private int mLenPage;

    /**
     * Created by the field initializer on the thread that builds the activity, so runnables posted
     * from the image callback run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private SamplePagerAdapter pagerAdapter;

    /**
     * Target size handed to the image loader. It is also the size limit for local files: a file at
     * least 480 wide or 800 tall is fitted to the view, and a smaller one keeps the CENTER scale
     * set in instantiateItem.
     */
    private static final Point mPoint = new Point(480, 800);
    /**
     * 图片路径地址
     */
    private List<String> mPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_activity_image_view_pager);
        mContext = this;
        // initView must run first, because initViewPageAdapter writes to mViewPager and mTitleTxt.
        initView();
        initViewPageAdapter();
    }

    private void initViewPageAdapter() {
        Bundle bundle = getIntent().getExtras();
        mPaths = (List<String>) bundle.getSerializable("paths");
        // The extra is 1-based and defaults to 1, so a missing value opens page 0. For example,
        // curIndex 3 gives mIndex 2.
        mIndex = bundle.getInt("curIndex", 1) - 1;
        mLenPage = mPaths.size();
        pagerAdapter = new SamplePagerAdapter(mPaths);
        mViewPager.setAdapter(pagerAdapter);
        // The adapter is set before the current item so that the requested position exists.
        mViewPager.setCurrentItem(mIndex);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        // Evaluated left to right, so mIndex + 1 is added as numbers before the strings are
        // joined: mIndex 2 with 5 paths gives "3/5".
        mTitleTxt.setText(mIndex + 1 + "/" + mLenPage);
    }

    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.as_actionbar_title);
        mViewPager = (HackyViewPager) findViewById(R.id.as_access_image_viewer);
        // Keeps up to three pages on each side of the current one attached, so swiping back to
        // them does not reload their images.
        mViewPager.setOffscreenPageLimit(3);
        mMenuLayout = findViewById(R.id.as_access_image_viewer_choice);
        findViewById(R.id.as_actionbar_cancel).setOnClickListener(this);
        Button menuBtn = (Button) findViewById(R.id.as_cancel_btn);
        menuBtn.setText("更多");
        menuBtn.setOnClickListener(this);
    }

    private View mMenuLayout;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.as_actionbar_cancel) {
            finish();
        } else if (v.getId() == R.id.as_cancel_btn) {
            if (mMenuLayout.getVisibility() == View.VISIBLE) {
                mMenuLayout.setVisibility(View.GONE);
            } else {
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the menu is open, back closes it; otherwise back finishes the activity. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuLayout.getVisibility() == View.VISIBLE) {
                mMenuLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class SamplePagerAdapter extends PagerAdapter {

        List<String> items = null;

        public SamplePagerAdapter(List<String> resources) {
            items = resources;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each position gets a new view. The view is tagged with its path so the load callback
            // can check that it still belongs to that path.
            final PhotoView photoView = new PhotoView(container.getContext());
            String path = items.get(position);
            photoView.setTag(path);
            AsyImageLoader.setImage(photoView, R.drawable.image_detail_load, R.drawable.image_load_error, path,mPoint, new AsyImageLoader.NetImgCallBack() {
                @Override
                public void resultImgCall(final Bitmap bitmap, final String path) {
                    // Results for a path other than the view's tag are dropped, and so are null
                    // bitmaps, which leaves the placeholder or error drawable in place.
                    if (!path.equals(photoView.getTag())) {
                        return;
                    }
                    if (null == bitmap) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoView.setImageBitmap(bitmap);
                            // 适应图片
                            if (path.startsWith("http://") || path.startsWith("https://")) {
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                if (options.outWidth >= mPoint.x || options.outHeight >= mPoint.y) {
                                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                            photoView.invalidate();
                        }
                    });
                }
            });
            // Starting scale while the placeholder shows; the callback may change it later.
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;
            container.removeView(photoView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself.
            return view == object;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The position is zero-based, so one is added for display. Changing page also hides
            // the menu.
            mTitleTxt.setText((arg0 + 1) + "/" + mLenPage);
            mMenuLayout.setVisibility(View.GONE);
            mIndex = arg0;

        }
    }

}
