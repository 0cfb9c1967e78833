/*
 * Contract through which a wheel gets its item count, item texts and maximum length.
 */
package com.selvono.hrsanjiu.widget.calendar;

/**
 * 滚轮的适配器
 *
 */
public interface WheelAdapter {
	
    int getItemsCount();/** 返回当前Adapter的item个数*/
	
	String getItem(int index); /* 为滚轮提供的显示项*/
     
	int getMaximumLength(); /*具体项的最大的长度**/
}
