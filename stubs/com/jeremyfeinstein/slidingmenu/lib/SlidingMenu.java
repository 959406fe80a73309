// Plain stand-in of the SlidingMenu library's SlidingMenu, written for this project (a small working replacement).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在下层，内容在上层；打开菜单时内容移向一侧，露出菜单
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 菜单在右侧 */
	public static final int RIGHT = 1;
	/** 左右两侧（本实现只有一个菜单，按左侧处理） */
	public static final int LEFT_RIGHT = 2;

	/** 只能从边缘滑出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容任意位置都能滑出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能滑出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	/** 动画时长（毫秒） */
	private static final int ANIM_DURATION = 250;
	/** TOUCHMODE_MARGIN 下可开始滑动的边缘宽度（dp） */
	private static final int TOUCH_MARGIN_DP = 48;
	/** 阴影图片没有固有宽度时使用的宽度（dp） */
	private static final int SHADOW_WIDTH_DP = 10;

	/** 下层菜单容器 */
	private final FrameLayout mBehind;
	/** 上层内容容器 */
	private final FrameLayout mAbove;

	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mFadeDegree = 0f;
	private boolean mFadeEnabled = false;
	private float mBehindScrollScale = 0f;
	private Drawable mShadowDrawable = null;
	private final Paint mFadePaint = new Paint();

	/** 菜单是否打开（动画进行中时为目标状态） */
	private boolean mMenuShowing = false;
	/** 打开程度：0 内容完全覆盖菜单，1 菜单完全打开 */
	private float mOpenFraction = 0f;
	private ValueAnimator mAnimator = null;

	private final int mTouchSlop;
	private final int mTouchMargin;
	private float mDownX, mDownY;
	private float mDragStartFraction;
	private boolean mDragging = false;
	/** 本次触摸是否可能由菜单处理（拖动或点击内容关闭菜单） */
	private boolean mTracking = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mFadePaint.setColor(Color.BLACK);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (TOUCH_MARGIN_DP * density + 0.5f);
	}

	/**
	 * 设置菜单视图（下层）
	 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		if (view != null) {
			mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 设置内容视图（上层）
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		if (view != null) {
			mAbove.addView(view, params);
		}
	}

	/**
	 * 菜单位置：LEFT、RIGHT 或 LEFT_RIGHT
	 */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
		applyFraction();
	}

	/**
	 * 菜单打开时内容仍露出的宽度（像素）
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = Math.max(0, offset);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/**
	 * 菜单随内容移动的比例（0 菜单不动，1 菜单与内容同速）
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyFraction();
	}

	/**
	 * 内容层的触摸方式：TOUCHMODE_MARGIN、TOUCHMODE_FULLSCREEN 或 TOUCHMODE_NONE
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/**
	 * 内容边缘的阴影
	 */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		moveTo(1f, animate);
	}

	public void showContent() {
		showContent(true);
	}

	private void showContent(boolean animate) {
		mMenuShowing = false;
		moveTo(0f, animate);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 菜单宽度：本视图宽度减去 behindOffset */
	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** 菜单是否在右侧 */
	private boolean isRight() {
		return mMode == RIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int menuWidth = Math.max(0, width - mBehindOffset);
		mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int menuWidth = Math.max(0, width - mBehindOffset);
		if (isRight()) {
			mBehind.layout(width - menuWidth, 0, width, height);
		} else {
			mBehind.layout(0, 0, menuWidth, height);
		}
		mAbove.layout(0, 0, width, height);
		applyFraction();
	}

	private void moveTo(float target, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate || getWidth() == 0 || mOpenFraction == target) {
			setOpenFraction(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
		mAnimator.setDuration((long) (ANIM_DURATION * Math.abs(target - mOpenFraction)) + 1);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpenFraction(float fraction) {
		mOpenFraction = Math.max(0f, Math.min(1f, fraction));
		applyFraction();
	}

	/** 按打开程度移动内容和菜单，并刷新渐暗与阴影 */
	private void applyFraction() {
		int menuWidth = getMenuWidth();
		float direction = isRight() ? -1f : 1f;
		mAbove.setTranslationX(direction * mOpenFraction * menuWidth);
		mBehind.setTranslationX(-direction * (1f - mOpenFraction) * menuWidth * mBehindScrollScale);
		mBehind.setVisibility(mOpenFraction > 0f ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mBehind.getVisibility() == View.VISIBLE) {
			// 菜单未完全打开时逐渐变暗
			if (mFadeEnabled && mFadeDegree > 0f && mOpenFraction < 1f) {
				mFadePaint.setAlpha((int) (255 * mFadeDegree * (1f - mOpenFraction)));
				canvas.drawRect(mBehind.getLeft(), mBehind.getTop(), mBehind.getRight(), mBehind.getBottom(), mFadePaint);
			}
		} else if (child == mAbove && mShadowDrawable != null && mOpenFraction > 0f) {
			// 内容靠菜单一侧的阴影
			int shadowWidth = mShadowDrawable.getIntrinsicWidth();
			if (shadowWidth <= 0) {
				shadowWidth = (int) (SHADOW_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5f);
			}
			int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			if (isRight()) {
				edge += mAbove.getWidth();
				mShadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			} else {
				mShadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
		return result;
	}

	/** x 是否落在内容层当前露出的区域 */
	private boolean isOnContent(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x <= left + mAbove.getWidth();
	}

	/** 在 x 处按下后能否拖动菜单 */
	private boolean canStartDrag(float x) {
		if (mMenuShowing) {
			return isOnContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return isRight() ? x >= getWidth() - mTouchMargin : x <= mTouchMargin;
		default:
			return false;
		}
	}

	/** 横向移动 dx 是否朝可拖动的方向（关闭时只能朝打开方向） */
	private boolean isDragDirection(float dx) {
		float opening = isRight() ? -dx : dx;
		return mMenuShowing ? opening < 0 : opening > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			mTracking = canStartDrag(x);
			// 菜单打开时内容层只用来关闭菜单，不把触摸交给内容
			return mTracking && mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging) {
				float dx = x - mDownX;
				float dy = y - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && isDragDirection(dx)) {
					startDrag(x);
					return true;
				}
			}
			return mDragging;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			mTracking = canStartDrag(x);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			if (!mDragging) {
				float dx = x - mDownX;
				float dy = y - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && isDragDirection(dx)) {
					startDrag(x);
				}
			}
			if (mDragging) {
				int menuWidth = getMenuWidth();
				if (menuWidth > 0) {
					float dx = x - mDownX;
					float delta = (isRight() ? -dx : dx) / menuWidth;
					setOpenFraction(mDragStartFraction + delta);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mTracking) {
				return false;
			}
			if (mDragging) {
				if (mOpenFraction > 0.5f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mMenuShowing && isOnContent(x)) {
				// 点击露出的内容关闭菜单
				showContent(true);
			}
			mDragging = false;
			mTracking = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mMenuShowing) {
					showMenu(true);
				} else {
					showContent(true);
				}
			}
			mDragging = false;
			mTracking = false;
			return true;
		default:
			return mTracking;
		}
	}

	private void startDrag(float x) {
		mDragging = true;
		mDownX = x;
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mDragStartFraction = mOpenFraction;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
}
