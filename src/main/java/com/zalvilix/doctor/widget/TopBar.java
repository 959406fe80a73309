package com.zalvilix.doctor.widget;

import com.zalvilix.doctor_yuanwai.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 功能说明：页面顶部标题栏：左侧按钮、居中标题、右侧文字按钮（id topbarRightTV）。
 * 左按钮在 setLeftButton 之前、右侧文字在 setRightTextView/setRightTextViewVisibility 之前不显示。
 */
public class TopBar extends RelativeLayout {
	private ImageButton mLeftButton;
	private TextView mTitleTextView;
	private TextView mRightTextView;
	private OnTopbarLeftButtonListener mLeftButtonListener;
	private OnTopbarRightTextViewListener mRightTextViewListener;

	public TopBar(Context context) {
		super(context);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_topbar, this, true);
		// 布局里没有给出背景时使用默认颜色
		if (getBackground() == null) {
			setBackgroundResource(R.color.widget_topbar_bg);
		}
		mLeftButton = (ImageButton) findViewById(R.id.widget_topbar_left_button);
		mTitleTextView = (TextView) findViewById(R.id.widget_topbar_title);
		mRightTextView = (TextView) findViewById(R.id.topbarRightTV);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftButtonListener != null) {
					mLeftButtonListener.onTopbarLeftButtonSelected();
				}
			}
		});
	}

	/**
	 * 设置标题
	 */
	public void setTopbarTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * 设置标题（字符串资源）
	 */
	public void setTopbarTitle(int resId) {
		mTitleTextView.setText(resId);
	}

	/**
	 * 设置左按钮图标并显示左按钮
	 */
	public void setLeftButton(int drawableRes) {
		mLeftButton.setImageResource(drawableRes);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void setOnTopbarLeftButtonListener(OnTopbarLeftButtonListener listener) {
		this.mLeftButtonListener = listener;
	}

	/**
	 * 设置右侧文字并显示；null 则隐藏
	 */
	public void setRightTextView(String text) {
		if (text == null) {
			mRightTextView.setText("");
			mRightTextView.setVisibility(View.GONE);
		} else {
			mRightTextView.setText(text);
			mRightTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右侧文字（字符串资源）并显示
	 */
	public void setRightTextView(int resId) {
		mRightTextView.setText(resId);
		mRightTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 右侧文字点击监听；null 则右侧文字不再响应点击
	 */
	public void setOnTopbarRightTextViewListener(OnTopbarRightTextViewListener listener) {
		this.mRightTextViewListener = listener;
		if (listener == null) {
			mRightTextView.setOnClickListener(null);
			mRightTextView.setClickable(false);
		} else {
			mRightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRightTextViewListener != null) {
						mRightTextViewListener.onTopbarRightTextViewSelected();
					}
				}
			});
		}
	}

	public void setRightTextViewVisibility(boolean visible) {
		mRightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 右侧文字大小（sp）
	 */
	public void setRightTextViewSize(float size) {
		mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 右侧文字颜色
	 * @param colorRes 颜色资源 id
	 */
	public void setTopbarRightTitleColor(int colorRes) {
		mRightTextView.setTextColor(getResources().getColor(colorRes));
	}

	/**
	 * 标题栏背景
	 * @param colorRes 颜色资源 id
	 */
	public void setTopbarBackground(int colorRes) {
		setBackgroundResource(colorRes);
	}

	/**
	 * 左按钮点击回调
	 */
	public interface OnTopbarLeftButtonListener {
		void onTopbarLeftButtonSelected();
	}

	/**
	 * 右侧文字点击回调
	 */
	public interface OnTopbarRightTextViewListener {
		void onTopbarRightTextViewSelected();
	}
}
