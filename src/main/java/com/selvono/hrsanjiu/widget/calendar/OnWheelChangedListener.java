package com.selvono.hrsanjiu.widget.calendar;

/**
* 滚轮的监听事件
 */

public interface OnWheelChangedListener {
	/**
	 * 当前滚轮已经被改变了的时候就会被回调
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
