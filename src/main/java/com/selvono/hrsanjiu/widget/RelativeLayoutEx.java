/*
 * Detects the soft keyboard from how far the height measure spec shrinks between measures, yet
 * measures its children at the tallest height kept. The keyboard height is saved in
 * PreferenceUtils, and the listener hears of changes in keyboard state.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.data.PreferenceUtils;

public class RelativeLayoutEx extends RelativeLayout {

	public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutEx(Context context) {
		super(context);
	}

	public int mHeight;
	public int mHeightMeasureSpec;
	public int mKeyboardHeight;
	public boolean isShow = false;
	private KeyboardListener mListener;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The first measure always notifies a set listener, whatever the keyboard state.
		boolean needRelayout = (mHeightMeasureSpec == 0);

		// 100 dp in pixels; for example, a density of 2 gives 200.
		float thres_density = 100 * getResources().getDisplayMetrics().density;

		// With the same mode, the difference between specs equals the difference between sizes.
		// With a threshold of 200, a stored 1800 and a new 1000, the stored value stays and
		// keyboardHeight below is 800.
		if (mHeightMeasureSpec == 0 || (mHeightMeasureSpec - heightMeasureSpec < thres_density)) {
			mHeightMeasureSpec = heightMeasureSpec;
		}

		if (AppContext.getInstance() != null && mKeyboardHeight == 0) {
			mKeyboardHeight = PreferenceUtils.getInstance().getInt("KEYBOARD_HEIGHT", MeasureSpec.getSize(heightMeasureSpec) / 2);
		}

		int keyboardHeight = mHeightMeasureSpec - heightMeasureSpec;
		boolean isShow = this.isShow;
		boolean hasChanged = false;

		if (keyboardHeight > thres_density) {
			isShow = true;
			if (mKeyboardHeight != keyboardHeight) {
				hasChanged = true;
				mKeyboardHeight = keyboardHeight;
			}
			PreferenceUtils.getInstance().putInt("KEYBOARD_HEIGHT", mKeyboardHeight);
		} else {
			isShow = false;
		}

		boolean isKeyboardChanged = hasChanged || (isShow != this.isShow);
		// While the keyboard shows, the listener is called on every measure; this.isShow changes
		// only here, so it stays false without a listener.
		if (mListener != null && (needRelayout || isKeyboardChanged || isShow)) {
			this.isShow = isShow;
			mListener.onKeyboardStateChange(this.isShow);
		}
		
		// Children are measured against the stored full height, not the shrunk spec.
		super.onMeasure(widthMeasureSpec, mHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Fixed 100 px step: with mHeight at 1800, b of 1750 updates it to 1750, while b of 1000
		// leaves 1800.
		if (mHeight == 0 || (mHeight - b < 100)) {
			mHeight = b;
		}
	}

	/**
	 * 显示键盘高度变化监听
	 * 
	 */
	public void setKeyboardListener(KeyboardListener l) {
		mListener = l;
	}

	public interface KeyboardListener {
		void onKeyboardStateChange(boolean show);
	}
}
