/*
 * Maps wheel positions to consecutive integers as text, with index 0 being minValue.
 */
package com.zalvilix.lib.ui.wheel;

/**
 * 数字滚轮数据源：条目 0 显示 minValue，最后一个条目显示 maxValue
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMinValue;
	private int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Example: 1..12 gives 12 items and index 11 is "12"; a maxValue below minValue gives 0
		// items.
		return Math.max(0, mMaxValue - mMinValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(mMinValue + index);
		}
		return null;
	}
}
