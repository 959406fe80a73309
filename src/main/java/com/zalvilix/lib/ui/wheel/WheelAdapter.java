package com.zalvilix.lib.ui.wheel;

/**
 * 滚轮数据源：条目数量与每个条目显示的文字
 */
public interface WheelAdapter {
	/** 条目数量 */
	int getItemsCount();

	/** 第 index 个条目显示的文字 */
	String getItem(int index);
}
