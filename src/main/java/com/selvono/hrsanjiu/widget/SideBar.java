/*
 * A vertical strip of 27 index letters, # then A to Z, each given an equal share of the height. A
 * touch or drag maps the finger's y to a letter and shows it in the optional text view. If the
 * attached list's adapter, unwrapped from a header adapter, is a SectionIndexer, the list is moved
 * to that section's position. Lifting or cancelling hides the text view.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a list: touching a letter shows it and moves the list to its section.
 * The list's adapter (a SectionIndexer) is looked up at the touch, so it may be set after the list.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;
	private TextView mTextView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** The view that shows the letter being touched. */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slot; the text is 70% of the slot's height and its baseline
		// sits 80% of the way down the slot.
		float height = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(height * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Example: a 540-pixel bar gives 20 pixels per letter, so y = 65 gives index 3, which is
		// C. The clamp keeps touches dragged above or below the bar on # or Z.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		String letter = LETTERS[Math.max(0, Math.min(index, LETTERS.length - 1))];
		if (mTextView != null) {
			mTextView.setText(letter);
			mTextView.setVisibility(View.VISIBLE);
		}
		ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// ListView wraps its adapter when headers or footers are added, so the section lookup
			// is made on the inner adapter.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// The section passed is the letter's char code (A is 65, # is 35), not its index in
			// LETTERS, so the adapter must read it that way.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
			// -1 means the indexer has no position for the letter, so the list stays where it is.
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
		return true;
	}
}
