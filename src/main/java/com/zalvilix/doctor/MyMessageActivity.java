/*
 * Shows the logged-in doctor's message list, with swipe actions on each row (mark read, delete)
 * and a top-bar popup to mark all read or delete all. Each action shows a progress dialog and
 * calls a WebApi method with its own request tag. RequestComplete and RequestError close the
 * dialog and turn the tag into a message code for mHandler. mHandler updates mMessageList,
 * refreshes mMessageAdapter and switches between the list and the empty-state layout. Replies for
 * a single item carry no position, so the swipe handler stores it in mMesPosion before sending and
 * the handler reads it back. Whenever the list ends up empty, setRightViewBg disables the more
 * button.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.MessageAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.DoctorMessage;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.model.ImageUtil;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor.widget.swipmenulistview.SwipeMenu;
import com.zalvilix.doctor.widget.swipmenulistview.SwipeMenuCreator;
import com.zalvilix.doctor.widget.swipmenulistview.SwipeMenuItem;
import com.zalvilix.doctor.widget.swipmenulistview.SwipeMenuListView;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;

public class MyMessageActivity extends  BaseActivity implements TopBar.OnTopbarLeftButtonListener,TopBar.OnTopbarRightTextViewListener,AsyncRequest{
	
	private SwipeMenuListView mMessageListView;
	private RelativeLayout relayout_no_data;
	/**
	 * Backing list shared with MessageAdapter. It is filled in place and never replaced, so
	 * notifyDataSetChanged sees every change. Elements are DoctorMessage and are cast back when
	 * read.
	 */
	private ArrayList<Object> mMessageList = new ArrayList<Object>();
	private MessageAdapter mMessageAdapter;
	private PopupWindow mPopupWindow;
	private TextView rightTextView;
	/**
	 * Position of the row whose single read or delete request was sent last; set in
	 * onMenuItemClick and read by the matching success branch of mHandler.
	 */
	private int mMesPosion;
	
	/**
	 * Each request tag is paired with a success code and a fail code; the callbacks compare the
	 * tag and forward the matching code.
	 */
	private static final String REQUEST_GET_MESSAGE_LIST = "request_get_message_list";
	private static final int MSG_GET_MESSAGE_LIST_SUCCESS = 100;
	private static final int MSG_GET_MESSAGE_LIST_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;

	private static final String REQUEST_GET_MESSAGE_READ = "request_get_message_read";
	private static final int MSG_GET_MESSAGE_READ_SUCCESS = 200;
	private static final int MSG_GET_MESSAGE_READ_FAIL = 201;
	
	private static final String REQUEST_GET_MESSAGE_DEL= "request_get_message_del";;
	private static final int MSG_GET_MESSAGE_DEL_SUCCESS = 300;
	private static final int MSG_GET_MESSAGE_DEL_FAIL = 301;
	
	private static final String REQUEST_GET_MESSAGE_READ_ALL = "request_get_message_read_all";
	private static final int MSG_GET_MESSAGE_READ_ALL_SUCCESS = 400;
	private static final int MSG_GET_MESSAGE_READ_ALL_FAIL = 401;
	
	private static final String REQUEST_GET_MESSAGE_DEL_ALL = "request_get_message_del_all";
	private static final int MSG_GET_MESSAGE_DEL_ALL_SUCCESS = 500;
	private static final int MSG_GET_MESSAGE_DEL_ALL_FAIL = 501;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		
		initView();
	}
	
	private void initView() {
		 //topbar
		TopBar topbar = (TopBar) findViewById(R.id.message_index_fragment_topbar);
		topbar.setTopbarTitle("我的消息");
		topbar.setRightTextViewVisibility(true);
		rightTextView = (TextView) findViewById(R.id.topbarRightTV);
		rightTextView.setBackgroundResource(R.drawable.more_ico_default);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarRightTextViewListener(this);
		
		mMessageListView = (SwipeMenuListView) findViewById(R.id.message_list_view);
		mMessageAdapter = new MessageAdapter(MyMessageActivity.this,mMessageList);
		mMessageListView.setAdapter(mMessageAdapter);
		
		// 侧滑菜单（已读/删除）
		MySwipeMenuCreator swipeMenuCreator = new MySwipeMenuCreator();

		mMessageListView.setMenuCreator(swipeMenuCreator);
		
		// 点击事件
		mMessageListView.setOnMenuItemClickListener(new MyOnMenuItemClickListener());
		mMessageListView.setOnItemClickListener(new MyOnItemClickListener());
		
		// The empty-state layout is looked up before the list request below is sent, because the
		// handler shows or hides it when the reply arrives.
		relayout_no_data = (RelativeLayout) findViewById(R.id.message_re_layout_no_data);
		
		// 请求消息列表数据
		requestMessageList();
	}
	
	/**
	 * 请求消息列表数据
	 */
	private void requestMessageList() {
		showProgressDialog(false);
		// Loads messages for the logged-in doctor id; the reply reaches the handler as a list of
		// DoctorMessage.
		WebApi.getMessagesList(this, REQUEST_GET_MESSAGE_LIST, LoginUtil.getLoginDoctorId(
				this));
	}
	
	/**
	 * 标为已读
	 * @param item 
	 */
	private void requestReadMes( DoctorMessage item) {
		showProgressDialog(false);
		WebApi.getMessageRead(this, REQUEST_GET_MESSAGE_READ,item.id);
	}
	
	/**
	 * 请求删除消息
	 * @param item
	 */
	private void requestDelMes(DoctorMessage item) {
		showProgressDialog(false);
		WebApi.getMessageDel(this, REQUEST_GET_MESSAGE_DEL,item.id);
	}

	private class MySwipeMenuCreator implements SwipeMenuCreator {
		@Override
		public void create(SwipeMenu menu) {
			// Menus are built from each row's view type: type 0 gets mark-read plus delete, type 1
			// gets delete only, and any other type gets no swipe items.
			int type = menu.getViewType();
			switch (type) {
			case 0:
				createMenu(menu);
				break;
			case 1:
				createMenuDel(menu);
				break;
			default:
				break;
			}
		}

		/**
		 * 删除
		 */
		private void createMenuDel(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// Red background for the delete action; the mark-read item uses grey.
			deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
			// The width is 90 dp converted to pixels for the current screen.
			deleteItem.setWidth(ImageUtil.dip2px(getApplicationContext(), 90.0F));
			deleteItem.setIcon(R.drawable.delet);
			menu.addMenuItem(deleteItem);
		}

		/**
		 * 已读和删除
		 */
		private void createMenu(SwipeMenu menu) {
			// 标为已读
			SwipeMenuItem readItem = new SwipeMenuItem(getApplicationContext());
			readItem.setBackground(new ColorDrawable(Color.rgb(200, 199, 205)));
			readItem.setWidth(ImageUtil.dip2px(getApplicationContext(), 90.0F));
			readItem.setTitle("标为已读");
			readItem.setTitleSize(18);
			readItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(readItem);

			// 删除
			createMenuDel(menu);
		}
	}
	
	/**
	 * Swipe action handler; index is the position of the tapped item within that row's menu.
	 */
	private class MyOnMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// The delete item has an icon and no title, so the title tells the two actions apart.
			// Only a title equal to the mark-read label sends a read request; anything else,
			// including an empty title, deletes.
			DoctorMessage item = (DoctorMessage) mMessageList.get(position);
			String title = menu.getMenuItem(index).getTitle();
			if(!StringUtilBase.stringIsEmpty(title) && title.equals("标为已读")){
				mMesPosion = position;
				requestReadMes(item);
			}else{
				mMesPosion = position;
				requestDelMes(item);
			}
			return false;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			// The row is marked read locally only, with no server call here, so it redraws as read
			// before the detail screen opens; that screen gets the message id under the key mesId.
			DoctorMessage item = (DoctorMessage) mMessageList.get(position);
			// 更新为已读
			item.isRead = 1;
			mMessageAdapter.notifyDataSetChanged();
			
			// 跳转到详细页
			Intent intent = new Intent(MyMessageActivity.this,MessageDetailActivity.class);
			intent.putExtra("mesId", item.id);
			startActivity(intent);
		}
	}

	/**
	 * Used whenever the list is empty or failed to load: swaps in the inactive icon, stops the
	 * more button from taking clicks and closes any open popup.
	 */
	private void setRightViewBg() {
		rightTextView.setBackgroundResource(R.drawable.more_ico_nor);
		rightTextView.setClickable(false);
		dismissPopWindow();
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// The dialog is closed before dispatch, so every reply, whatever its tag, ends the spinner
		// its request started.
		hideProgressDialog(true, false);
		if(object.equals(REQUEST_GET_MESSAGE_LIST)){
			// obtainMessage carries the raw reply in obj; the handler casts it to a DoctorMessage
			// list for the list tag and to JsonResult for the others.
			mHandler.obtainMessage(MSG_GET_MESSAGE_LIST_SUCCESS,data).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_READ)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_READ_SUCCESS,data).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_DEL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_DEL_SUCCESS,data).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_READ_ALL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_READ_ALL_SUCCESS,data).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_DEL_ALL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_DEL_ALL_SUCCESS,data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object,int statusCode, String message) {
		// Errors carry no data, so only the fail code is sent; a list-load error shows the
		// empty-state layout, just as an empty reply does.
		hideProgressDialog(true, true);
		if(object.equals(REQUEST_GET_MESSAGE_READ)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_READ_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_DEL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_DEL_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_READ_ALL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_READ_ALL_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_DEL_ALL)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_DEL_ALL_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_MESSAGE_LIST)){
			mHandler.obtainMessage(MSG_GET_MESSAGE_LIST_FAIL).sendToTarget();
		}
	}
	
	@Override
	public void onTopbarRightTextViewSelected() {
		// Acts as a toggle: a showing popup is closed, otherwise a new one is built.
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			dismissPopWindow();
		}else{
			showPopWindow();
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int rId = v.getId();
			switch (rId) {
			case R.id.pop_window_message_read:
				requestReadAllMes();
				break;
			case R.id.pop_window_message_del:
				requestDelAllMes();
				break;
			default:
				break;
			}
		}
	}
	
	private void requestReadAllMes() {
		// Read-all and delete-all act on every message of the logged-in doctor, identified by the
		// same id the list request uses.
		showProgressDialog(false);
		WebApi.getMessageAllRead(this, REQUEST_GET_MESSAGE_READ_ALL, LoginUtil.getLoginDoctorId(
				this));
	}
	
	private void requestDelAllMes() {
		showProgressDialog(false);
		WebApi.getMessageAllDel(this, REQUEST_GET_MESSAGE_DEL_ALL, LoginUtil.getLoginDoctorId(
				this));
	}
	
	@SuppressWarnings("deprecation")
	private void showPopWindow(){
		// A new content view and popup are inflated on every open, with fresh click listeners for
		// the two actions.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_message, null);
		mPopupWindow = new PopupWindow(contentView,
												LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		TextView mesReadAllTV = (TextView) contentView.findViewById(R.id.pop_window_message_read);
		TextView mesDelAllTV = (TextView) contentView.findViewById(R.id.pop_window_message_del);
		mesReadAllTV.setOnClickListener(new MyOnClickListener());
		mesDelAllTV.setOnClickListener(new MyOnClickListener());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		//设置背景
		mPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.color_message_more_bg)));
		// Anchored below the more button in the top bar.
		mPopupWindow.showAsDropDown(rightTextView);
	}
	
	private void dismissPopWindow(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
			// Cleared so that onTopbarRightTextViewSelected builds a new popup next time.
			mPopupWindow = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 查询成功
			case MSG_GET_MESSAGE_LIST_SUCCESS:
				ArrayList<DoctorMessage> messages =(ArrayList<DoctorMessage>)msg.obj;
				// The list is cleared before the reply is checked, so a null or empty reply leaves
				// no old rows behind.
				mMessageList.clear();
				if(messages != null && messages.size() > 0){
					relayout_no_data.setVisibility(View.GONE);
					mMessageListView.setVisibility(View.VISIBLE);
					// Rows are copied into the shared list, so the adapter keeps the same
					// reference.
					for(int i=0;i < messages.size();i++){
						DoctorMessage doctorMessage = messages.get(i);
						mMessageList.add(doctorMessage);
					}	
					mMessageAdapter.notifyDataSetChanged();
				}else{
					setRightViewBg();
					relayout_no_data.setVisibility(View.VISIBLE);
					mMessageListView.setVisibility(View.GONE);
				}
				break;
			// 查询消息列表失败
			case MSG_GET_MESSAGE_LIST_FAIL:
				setRightViewBg();
				relayout_no_data.setVisibility(View.VISIBLE);
				mMessageListView.setVisibility(View.GONE);
				break;
			// 标为已读成功
			case MSG_GET_MESSAGE_READ_SUCCESS:
				JsonResult jsonResult = (JsonResult) msg.obj;
				// A null reply or any non-success code counts as failure and only shows a toast;
				// the row keeps its unread state.
				if(jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS){
					DoctorMessage item = (DoctorMessage) mMessageList.get(mMesPosion);
					item.isRead = 1;
					mMessageAdapter.notifyDataSetChanged();
				}else{
					UIHelper.showToast(MyMessageActivity.this, "标为已读失败！", Gravity.BOTTOM);
				}
				break;
			// 标为已读失败
			case MSG_GET_MESSAGE_READ_FAIL:
				// Transport errors and rejected replies end with the same toast.
				UIHelper.showToast(MyMessageActivity.this, "标为已读失败！", Gravity.BOTTOM);
				break;
			// 删除消息成功
			case MSG_GET_MESSAGE_DEL_SUCCESS:
				JsonResult jsonResult_del = (JsonResult) msg.obj;
				if(jsonResult_del != null && jsonResult_del.code == JsonResult.CODE_SUCCESS){
					// Removes by index: with three rows and mMesPosion 1, the middle row goes and
					// two remain. Removing the last row switches to the empty layout below.
					mMessageList.remove(mMesPosion);
					mMessageAdapter.notifyDataSetChanged();
					if(mMessageList.size() == 0){
						setRightViewBg();
						relayout_no_data.setVisibility(View.VISIBLE);
						mMessageListView.setVisibility(View.GONE);
					}
				}else{
					UIHelper.showToast(MyMessageActivity.this, "删除失败！", Gravity.BOTTOM);
				}
				break;
			// 删除消息失败
			case MSG_GET_MESSAGE_DEL_FAIL:
				UIHelper.showToast(MyMessageActivity.this, "删除失败！", Gravity.BOTTOM);
				break;
			// 标为已读全部成功
			case MSG_GET_MESSAGE_READ_ALL_SUCCESS:
				JsonResult jsonResult_read_all = (JsonResult) msg.obj;
				if(jsonResult_read_all != null && jsonResult_read_all.code == JsonResult.CODE_SUCCESS){
					// Every loaded row is marked read locally after the server confirms, without
					// reloading the list.
					for(int i  = 0 ;i < mMessageList.size();i++){
						DoctorMessage mes = (DoctorMessage) mMessageList.get(i);
						mes.isRead = 1;
					}
					mMessageAdapter.notifyDataSetChanged();
					UIHelper.showToast(MyMessageActivity.this, "标为已读成功！", Gravity.BOTTOM);
				}else{
					UIHelper.showToast(MyMessageActivity.this, "标为已读失败！", Gravity.BOTTOM);
				}
				break;
			// 全部标为已读失败
			case MSG_GET_MESSAGE_READ_ALL_FAIL:
				UIHelper.showToast(MyMessageActivity.this, "标为已读失败！", Gravity.BOTTOM);
				break;
			// 删除所有消息成功
			case MSG_GET_MESSAGE_DEL_ALL_SUCCESS:
				JsonResult jsonResult_del_all = (JsonResult) msg.obj;
				if(jsonResult_del_all != null && jsonResult_del_all.code == JsonResult.CODE_SUCCESS){
					// The local list is emptied only after the server confirms; on failure the
					// rows stay.
					mMessageList.clear();
					mMessageAdapter.notifyDataSetChanged();
					setRightViewBg();
					relayout_no_data.setVisibility(View.VISIBLE);
					mMessageListView.setVisibility(View.GONE);
					UIHelper.showToast(MyMessageActivity.this, "删除成功！", Gravity.BOTTOM);
				}else{
					UIHelper.showToast(MyMessageActivity.this, "删除失败！", Gravity.BOTTOM);
				}
				break;
			// 删除所有消息失败
			case MSG_GET_MESSAGE_DEL_ALL_FAIL:
				UIHelper.showToast(MyMessageActivity.this, "删除失败！", Gravity.BOTTOM);
				break;
			}
		};
	};
}
