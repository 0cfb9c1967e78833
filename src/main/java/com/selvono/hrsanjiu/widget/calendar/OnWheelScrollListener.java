package com.selvono.hrsanjiu.widget.calendar;

/**
* 滚动的监听事件
 *
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始的时候
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束的时候
	 */
	void onScrollingFinished(WheelView wheel);
}
