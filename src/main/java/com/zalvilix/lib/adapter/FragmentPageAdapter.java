package com.zalvilix.lib.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * 以 Fragment 列表为页面的 ViewPager 适配器。
 * 当前页收到 setUserVisibleHint(true)，其余页收到 false。
 * 页面的 Fragment 尚未加入(onCreate 未执行)时，可见提示推迟到 finishUpdate 执行完添加事务之后，
 * 以免页面在 onCreate 之前加载数据。
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;
	private String[] mTabTitles;
	private Fragment mCurrentPrimaryItem = null;
	/** 等待加入后再设为可见的当前页 */
	private Fragment mPendingVisibleItem = null;

	public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] tabTitles,
			int[] tabDrawableIds) {
		super(fm);
		mFragments = fragments;
		mTabTitles = tabTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			mPendingVisibleItem = null;
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				if (fragment.isAdded()) {
					fragment.setUserVisibleHint(true);
				} else {
					mPendingVisibleItem = fragment;
				}
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// 提交并执行添加事务，之后新加入的当前页才可见
		super.finishUpdate(container);
		if (mPendingVisibleItem != null && mPendingVisibleItem.isAdded()) {
			Fragment fragment = mPendingVisibleItem;
			mPendingVisibleItem = null;
			fragment.setUserVisibleHint(true);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTabTitles != null && position >= 0 && position < mTabTitles.length) {
			return mTabTitles[position];
		}
		return null;
	}
}
