/*
 * A touch-driven picker that shows up to five adapter items centred on the current one, the middle
 * one in black followed by the label and the others in grey. Vertical drags are turned into
 * whole-item steps through setCurrentItem, which wraps or clamps the index and tells the changing
 * listeners. Scrolling listeners hear when a touch starts and when it ends. The row height and the
 * measured size both follow TEXT_SIZE, so a change to it should come before the wheel is laid out.
 */
package com.selvono.hrsanjiu.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of values: dragging it up or down turns it an item at a time, the middle item is the
 * current one and its label follows it. A cyclic wheel goes round past its ends.
 */
public class WheelView extends View {
	/**
	 * Odd, so the current item sits in the middle with two rows above and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels, read when the wheel is measured and drawn. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls currentItem back inside a shorter adapter; changing listeners are not told of this
		// change.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Makes index the current item (wrapped round on a cyclic wheel, else kept within it). */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// The double modulo keeps the result non-negative: with 12 items, -1 becomes 11 and 13
		// becomes 1. A wheel that is not cyclic clamps to 0 through count - 1 instead.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			// Iterates over a copy, so a listener that adds listeners while being told does not
			// disturb the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text size: 48 pixels at the default 24, so the preferred height is
		// 5 × 48 = 240.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int chars = adapter == null ? 2 : adapter.getMaximumLength();
		// One digit's width per character plus a spare one, plus one and a half times the label's
		// width when there is a label.
		int width = (int) (paint.measureText("0") * (chars + 1) + (label == null ? 0 : paint.measureText(label) * 1.5f));
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int middle = getHeight() / 2;
		paint.setColor(0x223C8DDA);
		// A translucent band behind the middle row marks the current item.
		canvas.drawRect(0, middle - itemHeight() / 2, getWidth(), middle + itemHeight() / 2, paint);
		int count = adapter.getItemsCount();
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			String text = adapter.getItem(index) + (offset == 0 && label != null ? label : "");
			// The baseline is dropped by a third of the text size so the text looks centred on the
			// row's midline.
			canvas.drawText(text, getWidth() / 2, middle + offset * itemHeight() + TEXT_SIZE / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// The cast truncates toward zero, so only whole rows count. With 48-pixel rows, a
			// 100-pixel upward drag is 2 steps and lastY moves by 96, so the other 4 pixels carry
			// into the next move. Dragging up, with y decreasing, advances the index.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
