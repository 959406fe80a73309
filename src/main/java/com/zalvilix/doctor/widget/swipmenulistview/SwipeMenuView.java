package com.zalvilix.doctor.widget.swipmenulistview;

import java.util.List;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 功能说明：一行侧滑菜单的视图，菜单项横向排列
 */
class SwipeMenuView extends LinearLayout {

	/**
	 * 菜单项点击
	 */
	interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenu mMenu;
	private SwipeMenuLayout mLayout;
	private OnSwipeItemClickListener mOnSwipeItemClickListener;
	private int mMenuWidth;

	SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		this.mMenu = menu;
		setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	@SuppressWarnings("deprecation")
	private void addItem(SwipeMenuItem item, final int index) {
		LinearLayout itemView = new LinearLayout(getContext());
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		itemView.setBackgroundDrawable(item.getBackground());
		if (item.getIcon() != null) {
			ImageView iconView = new ImageView(getContext());
			iconView.setImageDrawable(item.getIcon());
			itemView.addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		if (!TextUtils.isEmpty(item.getTitle())) {
			TextView titleView = new TextView(getContext());
			titleView.setText(item.getTitle());
			titleView.setGravity(Gravity.CENTER);
			if (item.getTitleSize() > 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			titleView.setTextColor(item.getTitleColor());
			itemView.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSwipeItemClickListener != null && mLayout != null && mLayout.isOpen()) {
					mOnSwipeItemClickListener.onItemClick(SwipeMenuView.this, mMenu, index);
				}
			}
		});
		addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		mMenuWidth += item.getWidth();
	}

	/**
	 * 菜单总宽度（像素）
	 */
	int getMenuWidth() {
		return mMenuWidth;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	SwipeMenuLayout getLayout() {
		return mLayout;
	}

	void setLayout(SwipeMenuLayout layout) {
		this.mLayout = layout;
	}

	void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		this.mOnSwipeItemClickListener = listener;
	}
}
