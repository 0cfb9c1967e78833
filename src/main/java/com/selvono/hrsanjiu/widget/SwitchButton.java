/*
 * A toggle built from an inflated layout that holds an on image and an off image; once a state is
 * applied, one is shown and the other hidden. Clicks anywhere on the view flip isChecked, swap the
 * images and notify the listener, but only while enabled. setChecked changes the state and images
 * without notifying anyone.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvono.hrsanjiu.R;

public class SwitchButton extends RelativeLayout {
		private ImageView mImageOff,mImageOn;
		/**
		 * When false, clicks are ignored, but setChecked still changes the state.
		 */
		private boolean enanled=true;
		/**
		 * Until setChecked or a click, the images show whatever the layout defines, even though
		 * this starts false.
		 */
		private boolean isChecked=false;
	public SwitchButton(Context context) {
		super(context);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private OnCheckedChangeListener mListenner;
	/**
	 * Runs from every constructor, so each instance adds the inflated bar as its child and sets a
	 * click handler on itself.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup mBarView = (ViewGroup) inflater.inflate(R.layout.kim_view_switch_btn, null);
		addView(mBarView);
		mImageOff=(ImageView) mBarView.findViewById(R.id.switch_off);
		mImageOn=(ImageView) mBarView.findViewById(R.id.switch_on);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(enanled){
					isChecked=!isChecked;
					if(isChecked){
						mImageOn.setVisibility(View.VISIBLE);
						mImageOff.setVisibility(View.GONE);
					}else {
						mImageOn.setVisibility(View.GONE);
						mImageOff.setVisibility(View.VISIBLE);
					}
					if(mListenner!=null){
						mListenner.checkedChange(isChecked);
					}
				}
			}
		});
	}
	/**
	 * The listener is not called, so programmatic changes produce no checkedChange callback.
	 */
	public void setChecked(boolean isChecked){
		this.isChecked=isChecked;
		if(isChecked){
			mImageOn.setVisibility(View.VISIBLE);
			mImageOff.setVisibility(View.GONE);
		}else {
			mImageOn.setVisibility(View.GONE);
			mImageOff.setVisibility(View.VISIBLE);
		}
	}
	public void setEnanled(boolean enanled){
		this.enanled=enanled;
	}
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChange){
		this.mListenner=onCheckedChange;
	}
	public interface OnCheckedChangeListener{
		void checkedChange(boolean isChecked);
	}
}
