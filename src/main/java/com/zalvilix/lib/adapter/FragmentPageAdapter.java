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
	private final FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments;
	private String[] mTabTitles;
	private Fragment mCurrentPrimaryItem = null;
	/** 等待加入后再设为可见的当前页 */
	private Fragment mPendingVisibleItem = null;

	public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] tabTitles,
			int[] tabDrawableIds) {
		super(fm);
		mFragmentManager = fm;
		mFragments = fragments;
		mTabTitles = tabTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/**
	 * 宿主 Fragment 被替换后，旧 ViewPager 的页面仍以同一标签(容器 id + 位置)留在 FragmentManager 中，
	 * 父类会把它们当作本页重新 attach(视图不会进入新的 ViewPager)：换成本适配器的页面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String name = "android:switcher:" + container.getId() + ":" + position;
		Fragment old = mFragmentManager.findFragmentByTag(name);
		Fragment fragment = getItem(position);
		if (old == null || old == fragment) {
			return super.instantiateItem(container, position);
		}
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragmentManager.beginTransaction().remove(old).add(container.getId(), fragment, name).commit();
		return fragment;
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
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			if (e.getMessage() == null || !e.getMessage().startsWith("Recursive entry")) {
				throw e;
			}
			// ViewPager.setAdapter 立即 populate，适配器又是在 FragmentManager 执行事务的过程中设置的(宿主 Fragment 的 onActivityCreated)：
			// 已提交的事务由这一轮执行随后完成
		}
		if (mPendingVisibleItem != null && !mPendingVisibleItem.isAdded()) {
			// 事务尚未执行：执行完后再给可见提示(只再试一次)
			final Fragment pending = mPendingVisibleItem;
			container.post(new Runnable() {
				@Override
				public void run() {
					if (mPendingVisibleItem == pending && pending.isAdded()) {
						showPendingItem();
					}
				}
			});
		} else if (mPendingVisibleItem != null) {
			showPendingItem();
		}
	}

	private void showPendingItem() {
		Fragment fragment = mPendingVisibleItem;
		mPendingVisibleItem = null;
		fragment.setUserVisibleHint(true);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTabTitles != null && position >= 0 && position < mTabTitles.length) {
			return mTabTitles[position];
		}
		return null;
	}
}
