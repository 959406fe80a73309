/*
 * Builds a title bar from an inflated layout with a left image button, a centred title and a right
 * image button. Each button's click handler reads its listener field at click time. A listener can
 * therefore be set, replaced or cleared at any point, and clicks do nothing while it is null. The
 * button setters both set an image and make the button visible, and the title can be given as a
 * string resource id or as text.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 顶部标题栏：左按钮、居中标题、右按钮(子视图 id: topbarLeftButton, topbarTitle, topbarRightButton)。
 * 按钮设置图片后才显示。
 */
public class CustomTopBar extends RelativeLayout {
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private TextView mTitleTextView;
	/**
	 * Null until setOnTopbarLeftButtonListener is called; left-button clicks are ignored until
	 * then.
	 */
	private OnTopbarLeftButtonListener mLeftButtonListener = null;
	private OnTopbarRightButtonListener mRightButtonListener = null;

	public CustomTopBar(Context context) {
		super(context);
		init(context);
	}

	public CustomTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The layout must contain views with these three ids; without one, the cast or
		// setOnClickListener below throws and construction fails.
		LayoutInflater.from(context).inflate(R.layout.lib_custom_top_bar, this, true);
		mLeftButton = (ImageButton) findViewById(R.id.topbarLeftButton);
		mRightButton = (ImageButton) findViewById(R.id.topbarRightButton);
		mTitleTextView = (TextView) findViewById(R.id.topbarTitle);

		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftButtonListener != null) {
					mLeftButtonListener.onTopbarLeftButtonSelected();
				}
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightButtonListener != null) {
					mRightButtonListener.onTopbarRightButtonSelected();
				}
			}
		});
	}

	/**
	 * 标题栏背景
	 * @param colorId 颜色资源 id
	 */
	public void setTopbarBackground(int colorId) {
		// The id goes straight to setBackgroundResource, so any drawable resource id works here,
		// not just a colour.
		setBackgroundResource(colorId);
	}

	public void setTopbarTitle(int titleId) {
		// titleId is a string resource id; use the String overload for text that is already built.
		mTitleTextView.setText(titleId);
	}

	public void setTopbarTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * 左按钮图片(可为 selector)，设置后按钮显示
	 */
	public void setLeftButton(int drawableId) {
		// The image is set before the button is made visible, so it never appears empty.
		mLeftButton.setImageResource(drawableId);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 右按钮图片(可为 selector)，设置后按钮显示
	 */
	public void setRightButton(int drawableId) {
		mRightButton.setImageResource(drawableId);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setOnTopbarLeftButtonListener(OnTopbarLeftButtonListener listener) {
		mLeftButtonListener = listener;
	}

	public void setOnTopbarRightButtonListener(OnTopbarRightButtonListener listener) {
		mRightButtonListener = listener;
	}

	public interface OnTopbarLeftButtonListener {
		void onTopbarLeftButtonSelected();
	}

	public interface OnTopbarRightButtonListener {
		void onTopbarRightButtonSelected();
	}
}
