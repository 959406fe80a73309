/*
 * A vertical picker that draws adapter items as text rows of equal height around a highlighted
 * centre band. Its state is mCurrentItem plus a pixel offset, mScrollingOffset. Drags, flings and
 * the snap animation all feed pixel deltas into doScroll, which moves the current item once the
 * offset passes a whole row and keeps the remainder as offset. A Scroller drives flings and snaps
 * through computeScroll, and when motion stops justify brings the offset back to zero. Listeners
 * hear every change of the current item, during scrolling too.
 */
package com.zalvilix.lib.ui.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择条目，停止后居中对齐到最近的条目。
 * 条目由 {@link WheelAdapter} 提供，{@link #getCurrentItem()} 返回居中条目的下标。
 */
public class WheelView extends View {
	/** 默认可见条目数 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 条目文字大小(sp) */
	private static final int TEXT_SIZE = 18;
	/** 条目上下留白(dp) */
	private static final int ITEM_PADDING = 8;
	/** 条目左右留白(dp) */
	private static final int TEXT_PADDING = 12;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 250;

	private static final int ITEM_COLOR = 0xFF999999;
	private static final int CENTER_ITEM_COLOR = 0xFF222222;
	private static final int CENTER_BAND_COLOR = 0x202A8CE6;
	private static final int CENTER_LINE_COLOR = 0xFF2A8CE6;

	private WheelAdapter mAdapter = null;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean mIsCyclic = false;
	/** 当前条目相对居中位置的偏移(像素)，正数表示条目向下移动 */
	private int mScrollingOffset = 0;
	private List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();

	private TextPaint mItemPaint;
	private TextPaint mCenterItemPaint;
	private Paint mCenterBandPaint;
	private Paint mCenterLinePaint;
	private int mItemHeight;
	private int mTextPadding;

	private Scroller mScroller;
	/**
	 * The last Scroller y seen, which lets computeScroll turn the Scroller's absolute position
	 * into per-frame deltas; it is reset to 0 before each fling or justify.
	 */
	private int mLastScrollY;
	/** true: 正在进行对齐滚动；false: 正在惯性滚动 */
	private boolean mJustifying = false;
	private VelocityTracker mVelocityTracker = null;
	private float mLastTouchY;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		mItemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(TEXT_SIZE * dm.scaledDensity);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(ITEM_COLOR);

		mCenterItemPaint = new TextPaint(mItemPaint);
		mCenterItemPaint.setColor(CENTER_ITEM_COLOR);

		mCenterBandPaint = new Paint();
		mCenterBandPaint.setColor(CENTER_BAND_COLOR);

		mCenterLinePaint = new Paint();
		mCenterLinePaint.setColor(CENTER_LINE_COLOR);
		mCenterLinePaint.setStrokeWidth(Math.max(1, dm.density));

		Paint.FontMetrics fm = mItemPaint.getFontMetrics();
		// Row height is the text height plus 8dp above and below; e.g. density 2 with descent
		// minus ascent of 42px gives 42 + 32 = 74px.
		mItemHeight = (int) Math.ceil(fm.descent - fm.ascent + 2 * ITEM_PADDING * dm.density);
		mTextPadding = (int) (TEXT_PADDING * dm.density);

		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置数据源；当前条目超出新数据范围时移到最后一个条目
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		int count = getItemsCount();
		// A count of 0 leaves the index unchanged; otherwise an index past the end moves to the
		// last item and listeners fire.
		if (count > 0 && mCurrentItem >= count) {
			setCurrentItemInternal(count - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 设置当前条目；超出范围时循环滚轮取模，否则取最近的有效条目
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (mIsCyclic) {
				// Java's % keeps the sign of the dividend, so negative results get count added:
				// with 12 items, index -1 gives -1 and then 11, and index 25 gives 1.
				index %= count;
				if (index < 0) {
					index += count;
				}
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		setCurrentItemInternal(index);
		invalidate();
	}

	/**
	 * 当前居中条目的下标
	 */
	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * 是否循环：首尾条目相接
	 */
	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangedListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void setCurrentItemInternal(int index) {
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Iterates a copy so a listener may add listeners during the callback without a
			// ConcurrentModificationException; nothing fires when the index is unchanged.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangedListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxTextWidth = 0;
		int count = getItemsCount();
		// Width fits the widest item, so every item's text is measured on each measure pass.
		for (int i = 0; i < count; i++) {
			String text = mAdapter.getItem(i);
			if (text != null) {
				maxTextWidth = Math.max(maxTextWidth, (int) Math.ceil(mItemPaint.measureText(text)));
			}
		}
		int desiredWidth = maxTextWidth + 2 * mTextPadding + getPaddingLeft() + getPaddingRight();
		// Height shows exactly mVisibleItems rows, e.g. 5 rows of 74px give 370px plus padding.
		int desiredHeight = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int centerX = (left + right) / 2;
		int centerY = (top + bottom) / 2;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);

		// 居中条目的背景与上下分隔线
		float bandTop = centerY - mItemHeight / 2f;
		float bandBottom = centerY + mItemHeight / 2f;
		canvas.drawRect(left, bandTop, right, bandBottom, mCenterBandPaint);
		canvas.drawLine(left, bandTop, right, bandTop, mCenterLinePaint);
		canvas.drawLine(left, bandBottom, right, bandBottom, mCenterLinePaint);

		int count = getItemsCount();
		if (count > 0) {
			Paint.FontMetrics fm = mItemPaint.getFontMetrics();
			// Shifts the baseline so the text's vertical centre, not its baseline, sits on y.
			float baselineOffset = -(fm.ascent + fm.descent) / 2f;
			// One extra row on each side covers rows coming into view while scrolling: 5 visible
			// rows give half 3, so up to 7 rows are drawn.
			int half = mVisibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = mCurrentItem + i;
				if (mIsCyclic) {
					index %= count;
					if (index < 0) {
						index += count;
					}
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = mAdapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * mItemHeight + mScrollingOffset;
				// A positive offset pushes every row down; whichever row lies within half a row of
				// the centre gets the dark paint, so the highlight can move before mCurrentItem
				// changes.
				Paint paint = Math.abs(y - centerY) < mItemHeight / 2f ? mCenterItemPaint : mItemPaint;
				canvas.drawText(text, centerX, y + baselineOffset, paint);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over vertical drags once a touch starts on
				// the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Touching stops any fling or snap where it is, keeping the current offset.
			mScroller.forceFinished(true);
			mJustifying = false;
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				doScroll(delta);
				// Advancing by the truncated delta, not to event.getY(), carries the fractional
				// pixels into the next move.
				mLastTouchY += delta;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Velocity in pixels per second, capped at the system's maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float velocityY = mVelocityTracker.getYVelocity();
			releaseVelocityTracker();
			if (Math.abs(velocityY) > mMinFlingVelocity) {
				fling((int) velocityY);
			} else {
				justify();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();
			justify();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 按像素滚动；返回 true 表示非循环滚轮已到达首尾
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		mScrollingOffset += delta;
		// Division truncates toward zero, so the remaining offset keeps its sign and stays under
		// one row. Example: height 100, current item 5 and offset 250 give itemsMoved 2, item 3
		// and offset 50.
		int itemsMoved = mScrollingOffset / mItemHeight;
		int pos = mCurrentItem - itemsMoved;
		boolean atEdge = false;
		if (mIsCyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else if (pos < 0) {
			// Clamped to the first item: current item 1 with offset 250 gives item 0 with offset
			// 150, which the check below sets to zero.
			itemsMoved = mCurrentItem;
			pos = 0;
			atEdge = true;
		} else if (pos >= count) {
			itemsMoved = mCurrentItem - (count - 1);
			pos = count - 1;
			atEdge = true;
		}
		int offset = mScrollingOffset - itemsMoved * mItemHeight;
		if (!mIsCyclic) {
			// At the first item a downward offset, or at the last an upward one, would show empty
			// space, so the offset is cut to zero and the edge is reported.
			if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
				offset = 0;
				atEdge = true;
			}
		}
		setCurrentItemInternal(pos);
		mScrollingOffset = offset;
		invalidate();
		return atEdge;
	}

	private void fling(int velocityY) {
		mJustifying = false;
		mLastScrollY = 0;
		// Bounds of ±Integer.MAX_VALUE / 2 leave the fling practically unlimited; the ends of the
		// list are enforced by doScroll.
		mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		postInvalidateOnAnimation();
	}

	/**
	 * 滚动到最近条目的居中位置
	 */
	private void justify() {
		if (mScrollingOffset == 0) {
			mJustifying = false;
			return;
		}
		int distance;
		if (Math.abs(mScrollingOffset) > mItemHeight / 2) {
			// Past half a row the wheel moves on to the neighbour. With height 100, offset 70
			// gives distance 30, reaching offset 100, which doScroll turns into the previous index
			// with offset 0. Offset 30 gives -30, back to the centre.
			distance = mScrollingOffset > 0 ? mItemHeight - mScrollingOffset : -mItemHeight - mScrollingOffset;
		} else {
			distance = -mScrollingOffset;
		}
		mJustifying = true;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			boolean atEdge = delta != 0 && doScroll(delta);
			// A fling that hits the end of a non-cyclic wheel stops at once, while a justify is
			// allowed to finish.
			if (atEdge && !mJustifying) {
				mScroller.forceFinished(true);
			}
			if (mScroller.isFinished()) {
				if (mJustifying) {
					mJustifying = false;
					// A justify that ends with some offset left starts another one; an exact one
					// ends the chain.
					if (mScrollingOffset != 0) {
						justify();
					}
				} else {
					// A finished fling always ends in justify, which does nothing when the row is
					// already centred.
					justify();
				}
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mScroller.forceFinished(true);
		// A detached wheel drops any partial offset, so it comes back centred on the current item.
		mScrollingOffset = 0;
		releaseVelocityTracker();
		super.onDetachedFromWindow();
	}
}
