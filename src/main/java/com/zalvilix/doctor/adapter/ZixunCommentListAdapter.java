/*
 * Adapts a LinkedList of ZixunComment records into chat-style list rows, one row per comment.
 * getView inflates a row or reuses one, and keeps the row's child views in a ViewHolder tag. It
 * shows a minute-level time header only when that minute differs from the previous comment's, then
 * fills either the doctor half or the user half of the row by comment type. Avatars load through
 * showThumbnail, and a long press on message text copies it to the clipboard through
 * MyViewOnLongClickListener, which uses the shared activity instance.
 */
package com.zalvilix.doctor.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.data.net.ZixunComment;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.view.ViewInfoZixunChat;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;

import java.util.Date;
import java.util.LinkedList;

public class ZixunCommentListAdapter extends EnuoBaseAdapter {
	/**
	 * Requested avatar size, passed to BitmapManager.loadBitmap as width and height together with
	 * ReqHeight.
	 */
	private static final int ReqWidth = 100;
	private static final int ReqHeight = 100;

	private LayoutInflater mLayoutInflater = null;

	private DataInfoActivity mActivityInstance = null;// 页面实例
	private ViewInfoZixunChat mViewInstance = null;
	/**
	 * Kept as the caller's own reference, so getCount and getView read whatever the list holds at
	 * the time of each call.
	 */
	private LinkedList<ZixunComment> mArrayList = null;// 数据源

	public ZixunCommentListAdapter(DataInfoActivity activityInstance,
			ViewInfoZixunChat viewInstance, LinkedList<ZixunComment> list) {
		this.mActivityInstance = activityInstance;
		this.mViewInstance = viewInstance;
		mLayoutInflater = LayoutInflater.from(this.mActivityInstance);
		mArrayList = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the list view asks for no rows
		// from either.
		return (mArrayList == null || mArrayList.size() <= 0) ? 0
				: mArrayList.size();
	}

	@Override
	public View getItem(int position) {
		// Builds a fresh row with no recycled view and no parent, so each call inflates a new
		// layout instead of returning a row already on screen.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so a given item's id changes when items are
		// inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// the ViewHolder stored as its tag, which avoids repeated findViewById calls.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					R.layout.zixun_comment_listitem, null);
			mViewHolder = new ViewHolder();
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.comment_time);

			RelativeLayout doctorLayout = (RelativeLayout) convertView
					.findViewById(R.id.doctorLayout);
			CircularImageView doctorImage = (CircularImageView) convertView
					.findViewById(R.id.doctorIconImageView);
			TextView doctorContentTextView = (TextView) convertView
					.findViewById(R.id.comment_doctor_content_textview);
			TextView doctorNameTextView = (TextView) convertView
					.findViewById(R.id.doctorNameTextView);
			ProgressBar doctorSendResultProgress = (ProgressBar) convertView
					.findViewById(R.id.doctorSendResultProgress);
			ImageButton doctorSendResultImageButton = (ImageButton) convertView
					.findViewById(R.id.doctorSendResultImageButton);

			RelativeLayout userLayout = (RelativeLayout) convertView
					.findViewById(R.id.userLayout);
			CircularImageView userImage = (CircularImageView) convertView
					.findViewById(R.id.userIconImageView);
			TextView userContentTextView = (TextView) convertView
					.findViewById(R.id.comment_user_content_textview);
			TextView userNameTextView = (TextView) convertView
					.findViewById(R.id.userNameTextView);

			mViewHolder.timeTextView = timeTextView;

			mViewHolder.doctorLayout = doctorLayout;
			mViewHolder.doctorImage = doctorImage;
			mViewHolder.doctorContentTextView = doctorContentTextView;
			mViewHolder.doctorNameTextView = doctorNameTextView;
			mViewHolder.doctorSendResultProgress = doctorSendResultProgress;
			mViewHolder.doctorSendResultImageButton = doctorSendResultImageButton;

			mViewHolder.userLayout = userLayout;
			mViewHolder.userImage = userImage;
			mViewHolder.userContentTextView = userContentTextView;
			mViewHolder.userNameTextView = userNameTextView;

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		ZixunComment comment = mArrayList.get(position);
		// Formatting to the minute makes the header comparison below ignore seconds.
		String timeStr = DateUtilBase.stringFromDate(new Date(comment.time),
				"yyyy-MM-dd HH:mm");
		// A header shows on the first row and wherever the minute changes. For example, comments
		// at 10:05:12 and 10:05:48 format to the same minute string, so the second row hides its
		// header, while a comment at 10:06:03 shows one again.
		if (position > 0) {
			ZixunComment comment_pre = mArrayList
					.get(position - 1);
			String timeStr_pre = DateUtilBase.stringFromDate(new Date(
					comment_pre.time), "yyyy-MM-dd HH:mm");
			if (timeStr.equals(timeStr_pre)) {
				// Visibility is set on every path because a recycled row may still carry the
				// previous row's header state.
				mViewHolder.timeTextView.setVisibility(View.GONE);
			} else {
				mViewHolder.timeTextView.setVisibility(View.VISIBLE);
				mViewHolder.timeTextView.setText(timeStr);
			}
		} else {
			mViewHolder.timeTextView.setVisibility(View.VISIBLE);
			mViewHolder.timeTextView.setText(timeStr);
		}

		// Each branch hides the other type's layout, so a row recycled from the other comment type
		// does not show both halves.
		if (comment.type == ZixunComment.TYPE_DOCTOR) {
			mViewHolder.doctorLayout.setVisibility(View.VISIBLE);
			mViewHolder.userLayout.setVisibility(View.GONE);
			String doctorName = comment.name;
			// An empty doctor name falls back to a fixed default label, while user names are shown
			// exactly as given.
			if (StringUtilBase.stringIsEmpty(doctorName)) {
				doctorName = "医生";
			}
			mViewHolder.doctorNameTextView.setText(doctorName);
			mViewHolder.doctorContentTextView.setText(comment.content);
			// A new listener is attached on each bind; it holds no per-row state, so reusing the
			// row needs no cleanup.
			mViewHolder.doctorContentTextView
					.setOnLongClickListener(new MyViewOnLongClickListener());
			showThumbnail(comment.headImageUrl, mViewHolder.doctorImage);
		} else if (comment.type == ZixunComment.TYPE_USER) {
			mViewHolder.doctorLayout.setVisibility(View.GONE);
			mViewHolder.userLayout.setVisibility(View.VISIBLE);
			SpannableString spanFaceString = new SpannableString(comment.content);
			mViewHolder.userContentTextView.setText(spanFaceString);
			mViewHolder.userNameTextView.setText(comment.name);
			mViewHolder.userContentTextView
					.setOnLongClickListener(new MyViewOnLongClickListener());
			showThumbnail(comment.headImageUrl, mViewHolder.userImage);
		}
		return convertView;
	}

	/**
	 * Derives a file name from the URL with MD5UtilBase.getMd5 and resolves its local icon path
	 * with SdLocal. It then hands the URL and the path to BitmapManager with the 100 by 100
	 * request size.
	 */
	public void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		String fileName = MD5UtilBase.getMd5(thumbnailUrl);
		String filePath = SdLocal.getIconPath(fileName);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, filePath,
				iconImageView, null, ReqWidth, ReqHeight, true);
	}

	@Override
	public void recycle() {

	}

	// view事件监听
	class MyViewOnClickListener implements View.OnClickListener {
		private ZixunComment mComment;
		private int mPosition;

		public MyViewOnClickListener(ZixunComment item, int position) {
			mComment = item;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			default:
				break;
			}
		}
	}

	// 长按复制文本内容
	class MyViewOnLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Only TextViews are handled: the whole displayed text is copied, then a centered
			// toast confirms the copy.
			if (v instanceof TextView) {
				TextView textView = (TextView) v;
				String content = textView.getText().toString();
				ClipboardManager copy = (ClipboardManager) mActivityInstance
						.getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(content);
				UIHelper.showToast(mActivityInstance, R.string.zixun_fuzhi,
						Gravity.CENTER);
			}
			// Returning false leaves the long press unconsumed, so other long-click handling on
			// the view can still run.
			return false;
		}
	}

	/**
	 * Holds the child views found once per inflated row; the doctor and user groups match the two
	 * layouts that getView toggles.
	 */
	static class ViewHolder {
		TextView timeTextView;

		RelativeLayout doctorLayout;
		CircularImageView doctorImage;
		TextView doctorContentTextView;
		TextView doctorNameTextView;
		ProgressBar doctorSendResultProgress;
		ImageButton doctorSendResultImageButton;

		RelativeLayout userLayout;
		CircularImageView userImage;
		TextView userContentTextView;
		TextView userNameTextView;
	}
}
