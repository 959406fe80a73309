/*
 * Callback that WheelView fires each time its centred item index changes, with the old and new
 * indexes.
 */
package com.zalvilix.lib.ui.wheel;

/**
 * 滚轮当前条目改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
