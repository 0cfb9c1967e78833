package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The main screen's sliding container: its first child is the content, drawn over the panes added
 * after it. slideToLeft slides the content aside to show the left pane, and back again; so does a
 * horizontal swipe, right to open and left to close, while taps and vertical moves reach the children.
 */
public class FlipperLayout extends ViewGroup {
	/** The share of the width that the left pane takes when shown. */
	private static final float OPEN = 0.8f;
	private boolean mOpen;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public FlipperLayout(Context context) {
		super(context);
		// Without this, getChildDrawingOrder is never consulted.
		setChildrenDrawingOrderEnabled(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Whether the touch has moved clearly sideways, toward the state that does not show. */
	private boolean swiped(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// (dx > 0) != mOpen: while closed only a rightward swipe counts, while open only a
		// leftward one.
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (dx > 0) != mOpen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		// Once this returns true, the gesture's later events come to onTouchEvent, where the lift
		// toggles the pane.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swiped(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && swiped(ev)) {
			slideToLeft();
		}
		// Every event is claimed so that the lift of a gesture is seen.
		return true;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		// The order is reversed so the first child, the content, is drawn last, over the panes.
		return childCount - 1 - drawingPosition;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			// The panes take 80% of the width; a 1000 px layout gives 800 px panes.
			int width = i == 0 ? getMeasuredWidth() : (int) (getMeasuredWidth() * OPEN);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Re-applies the slide offset without animation after each layout, so an open pane stays
		// open.
		getChildAt(0).setTranslationX(mOpen ? getWidth() * OPEN : 0);
	}

	/** Shows the left pane, or covers it again when it shows. */
	public void slideToLeft() {
		mOpen = !mOpen;
		View content = getChildAt(0);
		// mOpen flips at once, so a second call during the 250 ms animation sends the content
		// back.
		content.animate().translationX(mOpen ? getWidth() * OPEN : 0).setDuration(250).start();
	}
}
