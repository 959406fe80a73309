/*
 * Works as a menu bar whose items are its XML children, where tapping child i selects item i.
 * onFinishInflate binds each child's click handler to its index. setSelectedIndex marks only that
 * child as selected, clears the rest and tells the listener.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 菜单栏：子视图即各个菜单项(在 XML 中声明)。点选第 i 个子视图即选中菜单 i，
 * 选中项 setSelected(true)，其余 setSelected(false)，并通知监听。
 */
public class MenuBarView extends LinearLayout {
	private OnMenuBarListener mOnMenuBarListener = null;

	public MenuBarView(Context context) {
		super(context);
	}

	public MenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs once after inflation, so children added later in code get no click handler.
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(index);
				}
			});
		}
	}

	public void setOnMenuBarListener(OnMenuBarListener listener) {
		mOnMenuBarListener = listener;
	}

	/**
	 * 选中第 index 个菜单项并通知监听
	 */
	public void setSelectedIndex(int index) {
		// An index outside 0..childCount-1 clears every item, yet the listener is still told that
		// index.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		if (mOnMenuBarListener != null) {
			mOnMenuBarListener.onMenuBarItemSelected(index);
		}
	}

	public interface OnMenuBarListener {
		void onMenuBarItemSelected(int index);
	}
}
