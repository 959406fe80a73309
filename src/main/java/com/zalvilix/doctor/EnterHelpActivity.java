/*
 * Shows a guide of three full-screen images in a ViewPager, with a row of dots marking the current
 * page. initViewPager inflates one page per drawable id and decodes its image. It shows the go
 * button only on the last page, then setPageDots builds one dot per page. Back is ignored, so the
 * go button is the way forward: to the main screen when logged in, or to the login screen
 * otherwise. The decoded bitmaps are recycled in onDestroy.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilix.doctor.adapter.MainGridPageAdapter;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EnterHelpActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mPager;// 页卡内容
	private LinearLayout layDots;// 布局下方的圆点分页
	private List<View> mview = new ArrayList<View>();// 页卡
	private ImageView[] imgDots;// 一组圆点图片
	private ImageView[] picture;
	private Drawable[] drawables;
	private Integer id[] = { R.drawable.guides01, R.drawable.guides02,
			R.drawable.guides03};
	private List<View> myView = new ArrayList<View>();;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_help_activity);
		mPager = (ViewPager) findViewById(R.id.viewPagerContent);
		layDots = (LinearLayout) findViewById(R.id.lead_layout_page_dots);
		initViewPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
			
		// picture holds one ImageView per id, each set from readBitMap, so each entry carries a
		// BitmapDrawable whose bitmap is released here. The size check skips this when no page was
		// inflated.
		if (myView.size() > 0) {
			for (int i = 0; i < drawables.length; i++) {
				BitmapDrawable bm=(BitmapDrawable)picture[i].getDrawable();
				bm.getBitmap().recycle();
			}
		}

	}

	private void initViewPager() {
		mview.clear();
		picture = new ImageView[id.length];
		drawables = new Drawable[id.length];
		for (int i = 0; i < id.length; i++) {

			myView.add(getLayoutInflater().inflate(R.layout.lead_item, null));
			picture[i] = (ImageView) myView.get(i).findViewById(
					R.id.lead_item_img);
			// The image is decoded into a bitmap rather than set by resource id, so the activity
			// holds it and can recycle it in onDestroy.
			picture[i].setImageBitmap(readBitMap(id[i]));
			
			// Only the last page, index 2 for three ids, shows and wires the go button.
			if (i == id.length-1) {
				
				myView.get(i).findViewById(R.id.lead_btn_go)
						.setVisibility(View.VISIBLE);
				myView.get(i).findViewById(R.id.lead_btn_go)
						.setOnClickListener(this);
			}
			mview.add(myView.get(i));
		}

		MainGridPageAdapter mPagerAdapter = new MainGridPageAdapter(mview);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurPageDot(position);
				layDots.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// This must come after setAdapter, because setCurPageDot reads the page count from the
		// adapter.
		setPageDots(mview.size());
	}

	/** 设置底部分页小圆点 */
	private void setPageDots(int pages) {
		layDots.removeAllViews();

		layDots.setGravity(Gravity.CENTER);
		imgDots = new ImageView[pages];
		for (int i = 0; i < pages; i++) {
			ImageView imgDot = new ImageView(this);
			imgDot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imgDot.setPadding(15, 0, 15, 0);
			imgDots[i] = imgDot;
			layDots.addView(imgDots[i]);
		}

		setCurPageDot(0);
	}

	// 设置当前页的圆点
	private void setCurPageDot(int index) {
		// The loop bound is the adapter's count, which equals imgDots.length since both come from
		// mview.size(). Exactly one dot, the one at index, gets the white image.
		int pagercount = mPager.getAdapter().getCount();
		for (int i = 0; i < pagercount; i++) {
			if (index == i) {
				imgDots[i].setImageResource(R.drawable.guides_white);
			} else {
				imgDots[i].setImageResource(R.drawable.guides_gray);
			}
		}
	}
	@SuppressWarnings("deprecation")
	private Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
		// each guide image takes.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	/**
	 * 用户按下 Back 键的事件处理方法, 这里覆盖屏蔽掉 Back 键
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lead_btn_go:

			// 已登录进入主界面, 否则进入登录界面
			Intent intent = new Intent();
			if (LoginUtil
					.checkIsLogin(this))
				intent.setClass(this, IndexActivity.class);
			else
				intent.setClass(this,LoginActivity.class);
			
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;

		}

	}

}
