/*
 * Supplies a wheel with evenly spaced integers starting at minValue, interval apart, each
 * formatted with the format string when one is given or else printed plainly.
 */
package com.selvono.hrsanjiu.widget.calendar;

/**
 * Numbers from min to max, interval apart, for a WheelView; format (String.format) shapes each.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final int interval;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, 1, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this(minValue, maxValue, 1, format);
	}

	public NumericWheelAdapter(int minValue, int maxValue, int interval, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.interval = interval;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Integer division drops a partial last step: 1 to 10 by 4 gives 9 / 4 + 1 = 3 items,
		// which are 1, 5 and 9, so maxValue appears only when the gap divides evenly.
		return (maxValue - minValue) / interval + 1;
	}

	@Override
	public String getItem(int index) {
		// Indices outside the range give null rather than an exception.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index * interval;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		int length = Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		// The longer of the first and last strings, plus one character when minValue is negative.
		return minValue < 0 ? length + 1 : length;
	}
}
