package com.zalvilix.doctor.widget.swipmenulistview;

/**
 * 功能说明：为列表的每种条目类型创建侧滑菜单
 */
public interface SwipeMenuCreator {

	/**
	 * menu.getViewType() 为该行在适配器中的 getItemViewType
	 */
	void create(SwipeMenu menu);
}
