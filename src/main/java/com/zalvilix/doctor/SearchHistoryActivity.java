/*
 * Keeps a per-doctor, per-tab list of past search terms and starts a patient search from it. On
 * creation it sizes the content column for the current orientation, wires the top bar and search
 * field, and loads saved entries from SearchData into one list that the list adapter also holds. A
 * second later it focuses the field, drops the history popup under it when the list is non-empty,
 * and opens the keyboard. Submitting a term moves it to the front in both the database and the
 * list, keeps at most ten entries, and opens SearchResultActivity. The top-right button toggles a
 * full-screen popup offering to clear all history or cancel.
 */
package com.zalvilix.doctor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.SearchHistoryAdapter;
import com.zalvilix.doctor.data.db.SearchData;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.EmojiFilter;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.OnMyFocusChangeListener;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;

/**
 * 搜索历史
 * 
 */
public class SearchHistoryActivity extends BaseFragmentActivity implements CustomTopBar.OnTopbarLeftButtonListener,CustomTopBar.OnTopbarRightButtonListener{
	
	/**
	 * Popup opened from the top-bar right button; dismissPopWindow sets it back to null, which is
	 * how onTopbarRightButtonSelected tells whether it is open.
	 */
	private PopupWindow  mPopuWindowCleanSearchHistory;
	/**
	 * Static so that the static dismissSearchHistoryPopupWindow can reach it without an activity
	 * reference.
	 */
	private static PopupWindow  mPopupWindowSearchHistory;
	private EditText search_editText;
	private SearchHistoryAdapter mSearch_history_list_adapter;
	
	/**
	 * The same list instance is handed to the adapter in initData, so changes made here followed
	 * by notifyDataSetChanged show up in the popup; the newest term sits at index 0.
	 */
	private ArrayList<SearchData> searchDataList;
	
	/**
	 * Tab type passed to every SearchData call and to the result screen as the "Type" extra.
	 */
	private int mTabType = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history_activity);	
		// Must run after setContentView, because it looks up contentLayout in the inflated layout.
		setPortLandWidth();
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtilBase.LogD(null, "onConfigurationChanged");
		
		setPortLandWidth();		
	}
	
	/**
	 * Portrait uses the short side and landscape uses 70% of the long side; for a 1080x1920
	 * display that is 1080 in portrait and (int)(1920 * 0.7) = 1344 in landscape.
	 */
	private void setPortLandWidth(){		
		Display disp = getWindowManager().getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();			
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		if(UtilityBase.isScreenOriatationPortrait(this)){
			layoutParam.width = Math.min(width, height);
		}else{
			layoutParam.width =  (int) (Math.max(width, height) * 0.7F);
		}
		contentLayout.setLayoutParams(layoutParam);		
	}

	private void init(){		
		//加载自定义标题
		CustomTopBar customTopBar = (CustomTopBar) findViewById(R.id.topBar);
		customTopBar.setTopbarBackground(R.color.color_topbar);
		customTopBar.setTopbarTitle(R.string.search_history);
		customTopBar.setLeftButton(R.drawable.jiantou_right_selector);
		customTopBar.setRightButton(R.drawable.main_rightbutton_selector);
		customTopBar.setOnTopbarLeftButtonListener(this);
		customTopBar.setOnTopbarRightButtonListener(this);
		
		search_editText = (EditText) findViewById(R.id.search_history_Edittext);
		search_editText.setFilters(new InputFilter[] { new EmojiFilter() });
		search_editText.setOnFocusChangeListener(new OnMyFocusChangeListener(this));
		// Tapping the field again reopens the history popup through the search_history_Edittext
		// case.
		search_editText.setOnClickListener(new MyViewOnclickListener());
		
		Button search_button = (Button) findViewById(R.id.searchHistoryManageButton);
		search_button.setOnClickListener(new MyViewOnclickListener());

		// Must run before the delayed task, which reads searchDataList and shows the adapter built
		// here.
		initData();
		
		// After the delay the field has normally been laid out, so the getWidth call used for the
		// popup width is not zero.
		new Handler().postDelayed(new Runnable(){    
			public void run() {    	
				// Nothing to show once the screen has been left.
				if (isFinishing()) {
					return;
				}
				search_editText.requestFocus();
				if(searchDataList != null && searchDataList.size() > 0){
					showSearchHistoryListPopuWindow(search_editText);
				}
				
				//打开键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.showSoftInput(search_editText, 0);				
			}    
		}, 1000);
	}	
	
	private void initData(){
		String doctorId = LoginUtil.getLoginDoctorId(this);
		// The doctor id must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		searchDataList = SearchData.queryData(Integer.parseInt(doctorId), mTabType);
		// A null query result becomes an empty list so later add and remove calls and the adapter
		// always have a list to work on.
		if(searchDataList == null){
			searchDataList = new ArrayList<SearchData>();
		}
		mSearch_history_list_adapter = new SearchHistoryAdapter(this, searchDataList,mTabType);
	}
	
	/**
	 * 右上角弹出
	 */
	private void showUpperRightPopuWindow() {
		
		View view = getLayoutInflater().inflate(R.layout.search_history_popuwindow_top_right_corner, null, false);		
		// Any touch on the overlay closes the popup; returning false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				dismissPopWindow();
				return false;
			}
		});
		
		// Full-screen and focusable, with a transparent background, so a tap anywhere outside the
		// two options lands on the overlay and closes it.
		mPopuWindowCleanSearchHistory = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);	
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.topBar);
		mPopuWindowCleanSearchHistory.setBackgroundDrawable(new PaintDrawable(this.getResources().getColor(com.zalvilix.lib.share.R.color.color_transparent)));
		ImageButton rightButton = (ImageButton)topbar.findViewById(R.id.topbarRightButton);	
		mPopuWindowCleanSearchHistory.showAsDropDown(rightButton);

		TextView cleanAll_Text = (TextView) view.findViewById(R.id.search_history_popuwindow_clean_all);	
		TextView cancel_Text = (TextView) view.findViewById(R.id.search_history_popuwindow_cancel); 
		// Both options route into the shared listener, which dispatches on view id.
		cleanAll_Text.setOnClickListener(new MyViewOnclickListener());
		cancel_Text.setOnClickListener(new MyViewOnclickListener());		
	}
	
	public void dismissPopWindow(){
		if (mPopuWindowCleanSearchHistory != null && mPopuWindowCleanSearchHistory.isShowing()) {
			mPopuWindowCleanSearchHistory.dismiss();	
			mPopuWindowCleanSearchHistory = null;
		}
	}
	
	/**
	 * Width matches the anchor view; INPUT_METHOD_NEEDED keeps the keyboard usable while the list
	 * is shown, and outside touches close the popup.
	 */
	private void showSearchHistoryListPopuWindow(View parent) {		
		LayoutInflater inflater = LayoutInflater.from(this); 
		View search_history_popuwindow_view = inflater.inflate( R.layout.search_history_list_item_popuwindow, null);	
		search_history_popuwindow_view.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				dismissSearchHistoryPopupWindow();
				return false;
			}
		});
        mPopupWindowSearchHistory = new PopupWindow(search_history_popuwindow_view,parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowSearchHistory.setBackgroundDrawable(new BitmapDrawable()); 
        mPopupWindowSearchHistory.setOutsideTouchable(true);  
        mPopupWindowSearchHistory.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindowSearchHistory.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
        
        mPopupWindowSearchHistory.showAsDropDown(parent);
        
        ListView listview = (ListView) (search_history_popuwindow_view.findViewById(R.id.search_history_listview));
        // The adapter shares searchDataList, so the shown list follows later changes to it.
        listview.setAdapter(mSearch_history_list_adapter);
	}
	
	public static void dismissSearchHistoryPopupWindow(){
		if (mPopupWindowSearchHistory != null && mPopupWindowSearchHistory.isShowing()) {
			mPopupWindowSearchHistory.dismiss();	
			mPopupWindowSearchHistory = null;
		}
	}
	
	@Override
	public void onTopbarRightButtonSelected() {
		
		// Toggles the popup: a second press closes the open one instead of stacking another.
		if (mPopuWindowCleanSearchHistory != null && mPopuWindowCleanSearchHistory.isShowing()) {
			dismissPopWindow();
		} else {
			showUpperRightPopuWindow();
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Same exit animation as onBackPressed, so the back key and the top-left button leave the
		// screen the same way.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_down_up_in, com.zalvilix.lib.R.anim.lib_push_down_up_out);
	}
	
	@Override
	public void onBackPressed() {		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_down_up_in, com.zalvilix.lib.R.anim.lib_push_down_up_out);
	}
	
	/**
	 * One listener serves the search button, the search field and the clear-all and cancel
	 * options, branching on the clicked view's id.
	 */
	private class MyViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.searchHistoryManageButton :								
					//获取搜索框值
		            EditText search_editText = (EditText) findViewById(R.id.search_history_Edittext);
		            String content = search_editText.getText().toString().trim();
		            // Empty or whitespace-only input does not search and shows a toast instead.
		            if(!StringUtilBase.stringIsEmpty(content)){
		            	String doctorId = LoginUtil.getLoginDoctorId(SearchHistoryActivity.this);
		            	
		            	//查找是否有值，有值就先删除值
						if(searchDataList != null && searchDataList.size() > 0){
							for(int i = 0; i <  searchDataList.size(); i++){
								if(searchDataList.get(i).key.equals(content)){
									searchDataList.remove(i);
									SearchData.deleteOneData(Integer.parseInt(doctorId), mTabType, content);
								}								
						    }
						}
						
						//进行添加操作
						while (searchDataList != null && searchDataList.size() >= 10) {
							SearchData removedData = searchDataList.remove(searchDataList.size() - 1);
							SearchData.deleteOneData(Integer.parseInt(doctorId), mTabType, removedData.key);
						}
						
						// The database row is written first, then the in-memory copy is added at
						// the front.
						SearchData.insertOneData(Integer.parseInt(doctorId), mTabType, content);
		            	updateSearchDataList(doctorId,content);
		            	
				        // SearchResultActivity reads "Key" as its search term.
				        Intent intent = new Intent(SearchHistoryActivity.this,SearchResultActivity.class);
				        intent.putExtra("Type", mTabType);
						intent.putExtra("Key", content);					
						startActivity(intent);				
		            }else{
		            	//请输入搜索栏位
		            	UIHelper.showToast(SearchHistoryActivity.this, R.string.search_history_tusi_please_input_search_column, Gravity.CENTER);
		            }
					break;
				case R.id.search_history_popuwindow_cancel :
					dismissPopWindow();
					break;
				case R.id.search_history_popuwindow_clean_all :
					// Clears the list in place, so the adapter holding it updates on notify.
					if(searchDataList != null && searchDataList.size() > 0){
						searchDataList.clear();
						mSearch_history_list_adapter.notifyDataSetChanged();
						
						//清除搜索历史操作成功
						UIHelper.showToast(SearchHistoryActivity.this,R.string.search_history_tusi_clean_search_history_success, Gravity.CENTER);
				   	 }
					
					String doctorId = LoginUtil.getLoginDoctorId(SearchHistoryActivity.this);		
					// The database rows are deleted even when the in-memory list was already
					// empty.
					SearchData.deleteAllData(Integer.parseInt(doctorId), mTabType);					
					dismissPopWindow();
					break;
				case R.id.search_history_Edittext :
					if(searchDataList != null && searchDataList.size() > 0){
						showSearchHistoryListPopuWindow(v);
					}
					break;
			}
		}
	}
	
	/**
	 * Adds the new term at index 0 and refreshes the adapter; the id is the list size plus one
	 * before insertion, so with four entries the new one gets id 5.
	 */
	private void updateSearchDataList(String doctorId,String search_history_editext){
		SearchData searchData = new SearchData();
		if(searchDataList!= null){
			searchData.id = searchDataList.size() + 1;
		}		
		searchData.uid = Integer.parseInt(doctorId);
		searchData.key = search_history_editext;
		searchData.type = mTabType;

		searchDataList.add(0, searchData);
		if(mSearch_history_list_adapter != null){
			mSearch_history_list_adapter.notifyDataSetChanged();
		}		
	}
}
