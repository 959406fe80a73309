/*
 * Stacks a header, the wrapped content and a footer vertically, and pulling moves all of them by
 * changing only the header's top margin. A move first passes through onInterceptTouchEvent, which
 * takes over the gesture once isRefreshViewScroll finds the content at its top (pulling down) or
 * bottom (pulling up). onTouchEvent then feeds each later move into headerPrepareToRefresh or
 * footerPrepareToRefresh, and on release either starts a refresh or snaps back. mTopMargin,
 * mPullState, mHeaderState and mFooterState are shared by these calls, and a refresh stays on
 * screen until the caller invokes the matching complete method.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 下拉刷新、上拉加载更多的容器(竖直 LinearLayout)。
 * 在 XML 中包住一个 ListView(或其他 AdapterView)或 ScrollView，该子视图高度应为 match_parent。
 * 头部藏在内容上方(负的 topMargin)，底部藏在内容下方；拖动时改变头部的 topMargin 露出头部或底部。
 * 刷新结束后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States of each side: dragging toggles PULL_TO_REFRESH and RELEASE_TO_REFRESH, a release past
	 * the threshold sets REFRESHING, and only the complete methods set PULL_TO_REFRESH again.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Direction of the current gesture; isRefreshViewScroll is the only place that sets UP or
	 * DOWN, and every down and every release resets it to NONE.
	 */
	private static final int PULL_NONE_STATE = -1;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/** 头部位移与手指移动距离之比 */
	private static final float DRAG_RATE = 0.4f;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Measured once, these heights set the thresholds: the header is fully shown at topMargin 0
	 * and the footer at topMargin -(header + footer).
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/**
	 * If several children match, the last one of each kind wins; if neither kind exists,
	 * isRefreshViewScroll always returns false and no pull ever starts.
	 */
	private AdapterView<?> mAdapterView = null;
	private ScrollView mScrollView = null;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE_STATE;
	/**
	 * Screen-relative Y (getRawY) of the down event or of the last handled move; every delta is
	 * measured from it.
	 */
	private int mLastMotionY;
	/** 头部 topMargin 的精确值(拖动时按比例累加) */
	private float mTopMargin;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener = null;
	private OnFooterRefreshListener mOnFooterRefreshListener = null;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The header is inflated against this view only to get layout params, then added with a
		// top margin equal to minus its height so it sits just above the visible area; for a 60 px
		// header, both params.topMargin and mTopMargin start at -60.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.lib_refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.lib_pull_header_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.lib_pull_header_updated);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.lib_pull_header_progressbar);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		mTopMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The constructor runs before the XML children are added, so the header comes first;
		// appending the footer here places it after them, giving the order header, content,
		// footer.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.lib_refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.lib_pull_footer_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.lib_pull_footer_progressbar);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}
	}

	private static int measureHeight(View view) {
		// UNSPECIFIED in both directions lets the layout report its natural height before this
		// view has been laid out.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		// Only a move is ever intercepted, and mLastMotionY is not advanced here, so small moves
		// add up from the down point until they pass the touch slop.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE_STATE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		// When the intercepted move arrives, the gesture continues here, and mLastMotionY still
		// holds the down point, so the first handled move applies the whole distance travelled
		// since the down.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE_STATE;
			// Returning true for a down that no child consumed keeps the following moves coming to
			// this view.
			return true;
		case MotionEvent.ACTION_MOVE: {
			int deltaY = y - mLastMotionY;
			// A gesture with no direction yet is checked again on every move, and it is swallowed
			// without moving the header until a direction is accepted.
			if (mPullState == PULL_NONE_STATE && !isRefreshViewScroll(deltaY)) {
				return true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		}
		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP, so a cancelled gesture can still start a refresh.
		case MotionEvent.ACTION_CANCEL: {
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// With a 60 px header and a 50 px footer, a pull-up released at topMargin -110 or
				// lower starts loading, while one released at -90 snaps back to -60.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE_STATE;
			return true;
		}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 判断这次移动是否由本控件处理(内容已到顶部下拉，或已到底部上拉)，并记录拉动方向
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull can start while either side is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		boolean pullDown = deltaY > 0;
		// A direction whose listener is null is never claimed, so setting a listener is what
		// enables that side.
		if (pullDown && mOnHeaderRefreshListener == null) {
			return false;
		}
		if (!pullDown && mOnFooterRefreshListener == null) {
			return false;
		}
		if (mAdapterView != null) {
			if (pullDown) {
				// An empty list (no first child) counts as being at the top; otherwise the first
				// item must be position 0 and not scrolled above the top padding.
				View child = mAdapterView.getChildAt(0);
				if (child == null
						|| (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else {
				// An empty list never counts as being at the bottom, because lastChild is null.
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild != null
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		// Reached when no AdapterView is set or the list is not at its edge; the ScrollView is at
		// its bottom once its content height fits within its height plus scrollY.
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (pullDown && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (!pullDown && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The text is changed only when the state flips, not on every move; the header reaches
		// RELEASE_TO_REFRESH once it is fully shown (topMargin 0 or more).
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.lib_pull_to_refresh_release_label);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.lib_pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_release_label);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按手指移动改变头部的 topMargin；下拉时不低于隐藏位置，上拉时不高于隐藏位置
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		mTopMargin += deltaY * DRAG_RATE;
		if (mPullState == PULL_DOWN_STATE && mTopMargin < -mHeaderViewHeight) {
			mTopMargin = -mHeaderViewHeight;
		} else if (mPullState == PULL_UP_STATE && mTopMargin > -mHeaderViewHeight) {
			mTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = Math.round(mTopMargin);
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	/**
	 * Pins the header fully open and calls the listener synchronously, before this touch handler
	 * returns.
	 */
	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.lib_pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// This margin scrolls the content up just far enough to show the whole footer while it
		// loads.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Resetting mTopMargin too makes the next drag accumulate from the snapped position.
		mTopMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// While the footer is loading, the margin is what keeps the footer in view, so it is left
		// alone.
		if (mFooterState != REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		mHeaderTextView.setText(R.string.lib_pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 下拉刷新结束，收起头部，并在头部显示最后更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setText(lastUpdated);
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the text's space in the header, so the header's measured height
			// stays the same.
			mHeaderUpdateTextView.setVisibility(View.INVISIBLE);
		}
		onHeaderRefreshComplete();
	}

	/**
	 * 上拉加载结束，收起底部
	 */
	public void onFooterRefreshComplete() {
		// Mirrors onHeaderRefreshComplete: if a header refresh is still showing, the margin is
		// kept.
		if (mHeaderState != REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterTextView.setText(R.string.lib_pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * Passing null makes isRefreshViewScroll reject pull-downs from then on.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
