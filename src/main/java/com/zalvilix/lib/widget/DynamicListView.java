/*
 * Turns a ListView into one where, after setRefreshMoreData, the user can pull down at the top to
 * refresh and pull up at the bottom to load more. onTouchEvent tracks raw Y movement. When a drag
 * starts at an edge, in that edge's direction and with a listener set, it takes over the gesture,
 * cancels the list's own handling and keeps a damped pull distance. Releasing past the header or
 * footer height calls startRefresh or startMore, which call the listener. mRefreshing and
 * mLoadingMore block any new pull until doneRefresh or doneMore clears them, or until the listener
 * returns true.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 支持顶部下拉刷新、底部上拉加载更多的 ListView。
 * setRefreshMoreData() 加上头部与底部；拉动松开后回调 {@link DynamicListViewListener#onRefreshOrMore}，
 * 返回 false 表示稍后由调用方 doneRefresh()/doneMore() 结束，返回 true 表示立即结束。
 */
public class DynamicListView extends ListView {
	/**
	 * Each pixel of finger movement adds half a pixel of pull, so showing an 80-pixel header takes
	 * a 160-pixel drag.
	 */
	private static final float DRAG_RATE = 0.5f;
	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private DynamicListViewListener mOnRefreshListener = null;
	private DynamicListViewListener mOnMoreListener = null;
	/**
	 * While false, touches go straight to the ListView and doneRefresh/doneMore skip their view
	 * updates, because the header and footer views do not exist yet.
	 */
	private boolean mRefreshMoreEnabled = false;

	/** 头部内容，放在容器中用负的 topMargin 藏起来，拉动时逐渐露出 */
	private View mHeaderContent;
	private TextView mHeaderTextView;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderHeight;

	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	private int mFooterHeight;

	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	/**
	 * The edge the current gesture is pulling. It is set during ACTION_MOVE and reset on DOWN, UP
	 * and CANCEL, or when the pull falls back to zero.
	 */
	private int mPullMode = PULL_NONE;
	private float mLastY;
	/**
	 * The damped pull in pixels, never negative; on release it is compared with the header or
	 * footer height.
	 */
	private float mPullDistance;

	public DynamicListView(Context context) {
		super(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 顶部下拉时的监听(isRefresh 为 true) */
	public void setOnRefreshListener(DynamicListViewListener listener) {
		mOnRefreshListener = listener;
	}

	/** 底部上拉时的监听(isRefresh 为 false) */
	public void setOnMoreListener(DynamicListViewListener listener) {
		mOnMoreListener = listener;
	}

	/**
	 * 加上下拉刷新的头部与上拉加载更多的底部，须在 setAdapter 之前调用
	 */
	public void setRefreshMoreData() {
		if (mRefreshMoreEnabled) {
			return;
		}
		mRefreshMoreEnabled = true;
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The wrapper stays the list item while the negative top margin on the content inside it
		// decides how much shows: with a height of 80, a margin of -80 hides it and 0 shows all of
		// it.
		LinearLayout headerContainer = new LinearLayout(getContext());
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = inflater.inflate(R.layout.lib_refresh_header, headerContainer, false);
		mHeaderTextView = (TextView) mHeaderContent.findViewById(R.id.lib_pull_header_text);
		mHeaderProgressBar = (ProgressBar) mHeaderContent.findViewById(R.id.lib_pull_header_progressbar);
		mHeaderContent.findViewById(R.id.lib_pull_header_updated).setVisibility(View.GONE);
		// The height is measured before attachment because the layout params and the release
		// threshold need it before any layout pass.
		mHeaderHeight = measureHeight(mHeaderContent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		headerContainer.addView(mHeaderContent, params);
		// Passing false for isSelectable keeps the header and footer from being clicked or
		// selected as items.
		addHeaderView(headerContainer, null, false);

		// The footer stays fully visible; only its text and progress bar change, and its height
		// serves only as the release threshold.
		View footer = inflater.inflate(R.layout.lib_refresh_footer, this, false);
		mFooterTextView = (TextView) footer.findViewById(R.id.lib_pull_footer_text);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.lib_pull_footer_progressbar);
		mFooterHeight = measureHeight(footer);
		addFooterView(footer, null, false);
	}

	private static int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	/**
	 * 顶部刷新结束，收起头部
	 */
	public void doneRefresh() {
		mRefreshing = false;
		if (mRefreshMoreEnabled) {
			setHeaderPull(0);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderTextView.setText(R.string.lib_pull_to_refresh_pull_label);
		}
	}

	/**
	 * 底部加载结束
	 */
	public void doneMore() {
		mLoadingMore = false;
		if (mRefreshMoreEnabled) {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_pull_label);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderPull(mHeaderHeight);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.lib_pull_to_refresh_refreshing_label);
		// With no listener, or a true return, doneRefresh runs inside this same call, so the
		// header opens and collapses again at once.
		if (mOnRefreshListener == null || mOnRefreshListener.onRefreshOrMore(this, true)) {
			doneRefresh();
		}
	}

	private void startMore() {
		mLoadingMore = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_refreshing_label);
		if (mOnMoreListener == null || mOnMoreListener.onRefreshOrMore(this, false)) {
			doneMore();
		}
	}

	/** 头部露出 distance 像素(最多整个头部) */
	private void setHeaderPull(float distance) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// The added distance is capped at the header height, so the margin never goes above 0.
		// With a height of 80, a distance of 30 gives -50 and a distance of 100 gives 0.
		params.topMargin = -mHeaderHeight + (int) Math.min(distance, mHeaderHeight);
		mHeaderContent.setLayoutParams(params);
	}

	private boolean isAtTop() {
		// Position 0 is the header wrapper, so the list counts as at the top only when that item
		// is visible and not scrolled above the list padding; an empty list also counts.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtBottom() {
		// This needs at least one child, so an empty list never counts as at the bottom.
		return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}

	/** 把一个同位置的 action 事件交给 ListView 本身处理 */
	private void dispatchToList(MotionEvent ev, int action) {
		// Working on a recycled copy leaves the caller's event with its original action for the
		// rest of dispatch.
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(action);
		super.onTouchEvent(event);
		event.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mRefreshMoreEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullMode = PULL_NONE;
			mPullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getRawY();
			float dy = y - mLastY;
			mLastY = y;
			// A pull can only start while no pull, refresh or load is running, and the first MOVE
			// whose direction matches an edge decides which pull it is.
			if (mPullMode == PULL_NONE && !mRefreshing && !mLoadingMore) {
				if (dy > 0 && mOnRefreshListener != null && isAtTop()) {
					mPullMode = PULL_HEADER;
				} else if (dy < 0 && mOnMoreListener != null && isAtBottom()) {
					mPullMode = PULL_FOOTER;
				}
				if (mPullMode != PULL_NONE) {
					// 拉动期间列表本身不滚动、不触发点击或长按
					mPullDistance = 0;
					dispatchToList(ev, MotionEvent.ACTION_CANCEL);
				}
			}
			if (mPullMode == PULL_HEADER) {
				// Moving down grows the header pull and moving up shrinks it, floored at 0; for
				// example, dy = +40 adds 20.
				mPullDistance = Math.max(0, mPullDistance + dy * DRAG_RATE);
				setHeaderPull(mPullDistance);
				mHeaderTextView.setText(mPullDistance >= mHeaderHeight
						? R.string.lib_pull_to_refresh_release_label : R.string.lib_pull_to_refresh_pull_label);
			} else if (mPullMode == PULL_FOOTER) {
				// dy is negative when moving up, so subtracting it grows the footer pull; the
				// footer never moves, only its label changes.
				mPullDistance = Math.max(0, mPullDistance - dy * DRAG_RATE);
				mFooterTextView.setText(mPullDistance >= mFooterHeight
						? R.string.lib_pull_to_refresh_footer_release_label : R.string.lib_pull_to_refresh_footer_pull_label);
			} else {
				break;
			}
			if (mPullDistance == 0) {
				// 推回原位，之后的移动交还列表滚动
				mPullMode = PULL_NONE;
				// A synthetic DOWN restarts the ListView's own gesture tracking at the current
				// point, so its later scrolling starts from here.
				dispatchToList(ev, MotionEvent.ACTION_DOWN);
			}
			// Every MOVE during a pull is consumed and never reaches the ListView.
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullMode != PULL_NONE) {
				// The mode is copied and cleared first, so the gesture is over whichever branch
				// runs.
				int pullMode = mPullMode;
				mPullMode = PULL_NONE;
				if (pullMode == PULL_HEADER) {
					// With a header height of 80, the pull must reach 80, which is a 160-pixel
					// drag at DRAG_RATE 0.5.
					if (mPullDistance >= mHeaderHeight) {
						startRefresh();
					} else {
						setHeaderPull(0);
						mHeaderTextView.setText(R.string.lib_pull_to_refresh_pull_label);
					}
				} else {
					if (mPullDistance >= mFooterHeight) {
						startMore();
					} else {
						mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_pull_label);
					}
				}
				// The UP or CANCEL that ends a pull is consumed; the ListView already got a CANCEL
				// when the pull began.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface DynamicListViewListener {
		/**
		 * @param isRefresh true 为顶部下拉，false 为底部上拉
		 * @return true 表示已完成；false 表示稍后调用 doneRefresh()/doneMore()
		 */
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}
}
