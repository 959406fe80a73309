/*
 * Only hosts the page-change callback interface; it contains no adapter logic.
 */
package com.zalvilix.doctor.view;

/**
 * 功能说明：轮播页面切换回调的宿主类（CommonBannerView 实现其回调接口）
 */
public class MyPagerAdapter {

	/**
	 * 页面切换回调
	 */
	public interface ViewPagerChangeCallback {
		void onPageChange2(int position);
	}
}
