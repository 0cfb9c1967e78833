/*
 * An EditText that shows a clear icon in its right compound-drawable slot whenever it holds text,
 * and empties itself when that icon is tapped. A text watcher toggles the icon after each change.
 * onTouchEvent treats a finger lifted inside the icon's horizontal band as a clear.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selvono.hrsanjiu.R;

/**
 * An EditText with a clear icon at its right while it holds text; touching the icon empties it.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		// setCompoundDrawables uses the drawable's own bounds rather than setting them, so they
		// are set to the intrinsic size first.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showClear(s.length() > 0);
			}
		});
	}

	private void showClear(boolean show) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right slot, index 2.
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band runs from where the right padding-plus-drawable area starts to the inner edge
		// of the right padding, which is the icon; the icon must be showing, or the touch goes to
		// the normal handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
