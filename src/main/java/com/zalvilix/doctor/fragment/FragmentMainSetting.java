/*
 * Hosts the settings screen: a ViewPager of three setting tabs, a top MenuBarView that selects
 * them, a sliding indicator strip (ViewPagerTab) that follows page scrolling, and a banner whose
 * content depends on a stored authentication state. onActivityCreated must run init before
 * setUpTab, because setUpTab reads the activity reference that init stores. Page changes flow from
 * the pager's listener to the indicator scroll and the menu bar selection, and menu bar clicks
 * flow back to the pager. The banner is rebuilt on each resume from shared configuration, and its
 * close button stores a per-doctor flag that keeps it hidden afterwards.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.AuthenticationActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.widget.ViewPagerTab;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.adapter.FragmentPageAdapter;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

public class FragmentMainSetting extends BaseFragment implements MenuBarView.OnMenuBarListener{
	private ViewPager mViewPager;
	/**
	 * Host activity, set in init; setUpTab, the banner code and the click handlers all use it, so
	 * none of them may run before init.
	 */
	private MainActivity mFragmentInstance;
	private MenuBarView mMenuBarView = null;
	private ViewPagerTab mViewPagerTab;
	/**
	 * Display span used to size and place the indicator: the shorter display side in portrait, the
	 * longer in landscape. Each page moves the indicator by mWidth/3.
	 */
	private int mWidth;
	/**
	 * Indicator view currently inside mViewPagerTab, kept so the next setUpTab(true) can remove it
	 * before adding a fresh one.
	 */
	private ImageView childView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_main_settings, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    init();
	    // false on the first build because there is no earlier indicator to remove and no scroll
	    // position to restore.
	    setUpTab(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		showHideTitleNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The indicator is rebuilt because the display width, and so mWidth, changes with
		// orientation.
		setUpTab(true);
	}
	
	@SuppressLint("ResourceAsColor")
    private void setUpTab( boolean isCut ) {
         // On a rebuild the old indicator is removed first, otherwise the strip would hold two.
         // mViewPagerTab is only looked up further down, so this step uses the field set by the
         // previous call.
         if( isCut ) {
              mViewPagerTab.removeView(childView);
        	}
        childView = new ImageView(mFragmentInstance);
        WindowManager wm = (WindowManager) mFragmentInstance.getSystemService(Context.WINDOW_SERVICE);
	    int Window_width = wm.getDefaultDisplay().getWidth();
	    int Window_height = wm.getDefaultDisplay().getHeight();
		
		if( UtilityBase.isScreenOriatationPortrait(mFragmentInstance) ){
			// Example: a 720x1280 display gives mWidth 720 in portrait and 1280 in landscape.
			mWidth = Math.min( Window_width, Window_height);
	    }else{
	    	mWidth = Math.max( Window_width, Window_height);
	    }
		
	    // Width 0 with a weight lets the weight decide the width, and the second argument,
	    // mWidth/3, is the height. For mWidth 720 that is 240.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, mWidth/3,-2.0F);
	    childView.setBackgroundResource(R.color.color_viewpager_tab);
	    childView.setLayoutParams(params);
	    mViewPagerTab = (ViewPagerTab)findViewById(R.id.viewpager_tab);
	    if( isCut ) {
	        final int position = getMenuIndexSelected();
	        final int positionOffset = 0;
	        // Puts the indicator back under the current page after a rebuild, using the
	        // onPageScrolled formula with a zero offset. Example: page 2 with mWidth 720 gives x =
	        // -1440/3 = -480, and a negative scroll x moves the strip's content to the right.
	        int x = (-position * mWidth/3) - Math.round(mWidth * positionOffset/3 );
	        mViewPagerTab.scrollTo(x, 0);
	    }
	    mViewPagerTab.addView(childView);
	}
	
	private void init(){
		mFragmentInstance = (MainActivity) getActivity();
		FragmentSettingTabExpertInfo tabExpertInfo = new FragmentSettingTabExpertInfo();
		FragmentSettingTabAccountInfo tabAccountInfo = new FragmentSettingTabAccountInfo();
		FragmentSettingTabModifyPwd tabModifyPwd = new FragmentSettingTabModifyPwd();
		
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add( tabExpertInfo );
		fragmentList.add( tabAccountInfo );
		fragmentList.add( tabModifyPwd );
		
		mViewPager = (ViewPager)findViewById( R.id.mainSettingViewPager );
		mViewPager.setAdapter(new FragmentPageAdapter(getFragmentManager(), fragmentList, null, null));
		mViewPager.setOnPageChangeListener(new MyViewChangeListener());
		
		mMenuBarView = (MenuBarView)findViewById(R.id.mainSettingTopMenuBar);
		mMenuBarView.setOnMenuBarListener(this);
		// Starts on the first tab, matching the pager's default item 0.
		mMenuBarView.setSelectedIndex(0);
	}

	private void showHideTitleNotification(){
		LinearLayout mainSetting_title_information = (LinearLayout)findViewById(R.id.mainSetting_title_information);
		LinearLayout title_information_layout = (LinearLayout)findViewById(R.id.title_information_layout);
		TextView title_information_left_textview = (TextView)findViewById(R.id.title_information_left_textview);
		TextView title_information_right_textview = (TextView)findViewById(R.id.title_information_right_textview);
		
		// -1 means no state is stored, and 0 to 3 select the branches below. Any other stored
		// value leaves the banner visible with its layout defaults.
		int authState = ShareConfig.getConfigInt(mFragmentInstance, "auth_state", -1);	
		if( authState == -1 ){
			mainSetting_title_information.setVisibility( View.GONE );
		}
		else{
			mainSetting_title_information.setVisibility( View.VISIBLE );
		}
		
		// States 0, 1 and 3 make the whole banner open the authentication screen. State 0 keeps
		// the text the layout already has.
		if( authState == 0 ){
			title_information_layout.setOnClickListener(new MyViewOnclicklistener());
		}
		else if( authState == 1 ){		
			title_information_left_textview.setText(R.string.title_information_auth_begin);
			title_information_layout.setOnClickListener(new MyViewOnclicklistener());
			title_information_right_textview.setVisibility(View.GONE);
		}
		else if( authState == 2 ){
			// State 2 shows a closable success banner unless this doctor closed it before. The
			// flag defaults to true, so a doctor with no stored flag sees it.
			boolean show_title_notification_layout = AppConfig.getConfigBoolean( getDoctorTitleNotificationKey(), true);
			if( show_title_notification_layout )
			{
				title_information_left_textview.setText(R.string.title_information_auth_success);
				title_information_layout.setOnClickListener(new MyViewOnclicklistener());
				title_information_right_textview.setVisibility(View.GONE);
				ImageButton title_information_top_imgBtn = (ImageButton)findViewById(R.id.title_information_right_delete);
				title_information_top_imgBtn.setVisibility(View.VISIBLE);
				title_information_top_imgBtn.setOnClickListener(new MyViewOnclicklistener());
			}
			else
			{
				mainSetting_title_information.setVisibility( View.GONE );
			}
		}
		else if( authState == 3 ){
			String fail_cause_text = ShareConfig.getConfigString(mFragmentInstance, "auth_state_fail_reason", "");
			// The stored failure reason is substituted into the format held by the
			// title_information_auth_fail resource.
			String fail_text = String.format(getResources().getString(R.string.title_information_auth_fail), fail_cause_text );
			title_information_left_textview.setText(fail_text);
			title_information_layout.setOnClickListener(new MyViewOnclicklistener());
			title_information_right_textview.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * One listener type serves both the banner body and its close button, dispatching on the
	 * clicked view's id.
	 */
	class MyViewOnclicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.title_information_layout:	//无认证或认证退回的跳转的认证界面
				Intent intent = new Intent(mFragmentInstance, AuthenticationActivity.class);
				mFragmentInstance.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case R.id.title_information_right_delete:
				// Storing false under the per-doctor key keeps the state-2 branch hiding the
				// banner on later resumes, not only for this click.
				AppConfig.setConfig( getDoctorTitleNotificationKey() , false);
				LinearLayout mainSetting_title_information = (LinearLayout)findViewById(R.id.mainSetting_title_information);
				mainSetting_title_information.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	}
	
	 public int getMenuIndexSelected() {
		 return mViewPager.getCurrentItem();
	 }
	 
	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Skips setCurrentItem when the tapped item is already shown. Otherwise the pager's
		// onPageSelected then updates the menu bar selection.
		if ( menuIndex != getMenuIndexSelected() ){
			mViewPager.setCurrentItem(menuIndex);
		}
	}
	
	 private String getDoctorTitleNotificationKey(){
		 // Gives each logged-in doctor a separate close flag. A doctor id of 42 gives
		 // show_title_notification_layout42.
		 return String.format("show_title_notification_layout%s", LoginUtil.getLoginDoctorId(mFragmentInstance));
	 }
	
	/**
     * Android提供了一个接口ViewPager.OnPageChangeListener，
     * 这货有三个回调函数，无论用户干了什么，这三个回调函数总有一个得到调用
     */
    class MyViewChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        //当前页面，以及你偏移量比例以及偏移量
        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
        	// Moves the indicator one third of mWidth per page, plus the fractional part while
        	// dragging. Example: position 1, offset 0.5 and mWidth 720 give -240 - round(120) =
        	// -360.
        	mViewPagerTab.scrollTo((-position * mWidth/3) - Math.round(mWidth * positionOffset/3 ), 0);
        }
        //当前页面
        @Override
        public void onPageSelected(int index) {
        	// The sliding menu's touch mode gets 1 on the first page and 0 on any other page.
        	int menuType = 0;
    		if( index == 0 ){
    			menuType = 1;
    		}
    		
    		mFragmentInstance.getLeftRightSlidingMenu().setTouchModeAbove(menuType);
    		mMenuBarView.setSelectedIndex(index);
        }
    }
}
