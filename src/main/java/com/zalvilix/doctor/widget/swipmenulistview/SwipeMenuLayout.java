package com.zalvilix.doctor.widget.swipmenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 功能说明：列表的一行：适配器给出的内容视图，右侧藏着侧滑菜单。
 * 左滑时内容与菜单一起左移 offset 像素，offset 为菜单宽度时菜单完全露出。
 */
class SwipeMenuLayout extends ViewGroup {
	private static final long ANIM_DURATION = 200;

	private View mContentView;
	private SwipeMenuView mMenuView;
	private int mPosition;
	private int mOffset;
	private boolean mOpen;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
		super(context);
		this.mMenuView = menuView;
		menuView.setLayout(this);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(contentView);
		addView(menuView);
	}

	View getContentView() {
		return mContentView;
	}

	/**
	 * 替换内容视图（适配器没有复用旧视图时）
	 */
	void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		addView(contentView, 0);
		contentView.setTranslationX(-mOffset);
	}

	SwipeMenuView getMenuView() {
		return mMenuView;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		this.mPosition = position;
	}

	int getMenuWidth() {
		return mMenuView.getMenuWidth();
	}

	boolean hasMenu() {
		return getMenuWidth() > 0;
	}

	boolean isOpen() {
		return mOpen;
	}

	int getOffset() {
		return mOffset;
	}

	/**
	 * x 为本行坐标系中的横坐标，判断是否落在已露出的菜单上
	 */
	boolean isInMenu(float x) {
		return mOffset > 0 && x >= getWidth() - mOffset;
	}

	/**
	 * 手指拖动中：直接移到 offset（限制在 0 到菜单宽度之间）
	 */
	void swipeTo(int offset) {
		cancelAnimation();
		applyOffset(Math.max(0, Math.min(offset, getMenuWidth())));
	}

	/**
	 * 手指抬起：露出超过一半则打开，否则关闭
	 */
	void finishSwipe() {
		if (hasMenu() && mOffset > getMenuWidth() / 2) {
			smoothOpenMenu();
		} else {
			smoothCloseMenu();
		}
	}

	void smoothOpenMenu() {
		mOpen = true;
		animateTo(getMenuWidth());
	}

	void smoothCloseMenu() {
		mOpen = false;
		animateTo(0);
	}

	/**
	 * 立即关闭（行被复用到别的位置时）
	 */
	void closeMenuNow() {
		mOpen = false;
		cancelAnimation();
		applyOffset(0);
	}

	private void animateTo(int target) {
		cancelAnimation();
		if (mOffset == target) {
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void cancelAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void applyOffset(int offset) {
		mOffset = offset;
		mContentView.setTranslationX(-offset);
		mMenuView.setTranslationX(-offset);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = mContentView.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mContentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
		// 菜单放在行的右边界之外，随 offset 平移进来
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
