/*
 * Supplies the cells of a share popup grid, one per ModelItem, and runs the matching share action
 * when a cell is tapped. getView binds each item's label, icon and flagId, and the click handler
 * turns that flagId into a ShareType by enum ordinal and passes it to shareItem. shareItem checks
 * that the needed messaging app is installed, adjusts text or image path by mFlag, calls
 * ShareUtil, then dismisses the static PopShareShow.pop window and tells the listener. The
 * constructor also stores the download URL in the static Const.apkDownloadUrl, which shareItem
 * reads back.
 */
package lib.nurse.share.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.lib.share.R;
import com.tencent.connect.share.QQShare;

import java.io.File;
import java.util.ArrayList;

import lib.nurse.share.model.Const;
import lib.nurse.share.model.MobileType;
import lib.nurse.share.model.ShareType;
import lib.nurse.share.utils.ModelItem;
import lib.nurse.share.utils.PopShareShow;
import lib.nurse.share.utils.ShareUtil;

@SuppressLint("DefaultLocale")
public class ShareGridAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	/**
	 * activity
	 */
	private Activity mActivity = null;
	private ArrayList<ModelItem> arrayList = null;

	/**
	 * 分享内容的信息
	 */
	private String shareName, shareInfo, shareImgPath, imagePath,
			apkDownloadUrl;

	/**
	 * 分享接口完成回调
	 */
	private ShareFinishListener mShareFinishListener = null;

	/**
	 * 当前是哪个分享的请求
	 */
	private int mFlag = 0;

	/**
	 * A flag of 0 appends the download URL to shared text and uses ico_enuodoc as the fallback
	 * image; any other flag leaves the URL out and uses new_icon.
	 */
	public ShareGridAdapter(Activity activity, ArrayList<ModelItem> arrayList,
			String shareName, String shareInfo, String shareImgPath,
			String imagePath, String apkDownloadUrl, int flag) {
		mActivity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.arrayList = arrayList;
		this.shareName = shareName;
		this.shareInfo = shareInfo;
		this.shareImgPath = shareImgPath;
		this.imagePath = imagePath;
		this.apkDownloadUrl = apkDownloadUrl;
		// The SMS, email and WeChat branches read this static copy, so constructing another
		// adapter with a different URL changes what this one sends.
		Const.apkDownloadUrl = apkDownloadUrl;
		mFlag = flag;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as zero cells.
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ModelItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (arrayList == null || arrayList.size() == 0) {
			return null;
		}

		ViewHolder viewHolder = null;
		// Inflates and caches child views only for a new cell; a recycled cell reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.popou_window_share_item, null);
			viewHolder = new ViewHolder();
			FrameLayout shareItemLayout = (FrameLayout)convertView.findViewById(R.id.framelayout);
			TextView nameView = ((TextView) convertView.findViewById(R.id.share_tv));
			ImageView iconView = ((ImageView) convertView.findViewById(R.id.share_img));
			viewHolder.shareItemLayout = shareItemLayout;
			viewHolder.name = nameView;
			viewHolder.imageView = iconView;
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ModelItem item = arrayList.get(position);
		viewHolder.name.setText(item.resName);
		viewHolder.imageView.setBackgroundResource(item.resIcon);
		// flagId must be an Integer that is a valid ShareType ordinal, because the click handler
		// indexes ShareType.values() with it.
		viewHolder.shareItemLayout.setTag(item.flagId);
		// A listener is set on every bind, since a recycled cell may now show a different item.
		viewHolder.shareItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int serviceId = (Integer) view.getTag();
				ShareType st = ShareType.values()[serviceId];
				shareItem(st);
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		FrameLayout shareItemLayout;
        TextView name;
        ImageView imageView;
    }

	private void shareItem(ShareType shareType) {
		switch (shareType) {
			case SHARE_SMS:// 短信分享
				// The field itself is extended, so the URL stays in shareInfo for every later
				// share made through this adapter.
				if (mFlag == 0)
					shareInfo += Const.apkDownloadUrl;
				ShareUtil.shareSMS(mActivity, shareName, shareInfo, shareImgPath);
				break;
				
			case SHARE_EMAIL:// 邮件分享
				if (mFlag == 0)
					shareInfo += Const.apkDownloadUrl;
				ShareUtil.shareMail(mActivity, shareName, shareInfo, shareImgPath);
				break;
				
			case SHARE_QQ:// QQ好友分享
			case SHARE_QZONE:// QQ空间分享
				// Installed-app check by package name; the QQ and Qzone branches both depend on
				// it.
				boolean isInstallQQ = isInstallWx("com.tencent.mobileqq");
				if (isInstallQQ) {
					if (shareType == ShareType.SHARE_QQ) {
						QQShare qqShare = ShareUtil.QShareInit(mActivity, mFlag);
						// With no image path, a path is produced by shareImgPath and sent through
						// shareQQ; otherwise qqShare is used with the default share type.
						if (shareImgPath == null) {
							shareImgPath = shareImgPath();
							new ShareUtil(mActivity).shareQQ(shareName, shareInfo, shareImgPath);
						} else
							new ShareUtil(mActivity).qqShare(qqShare, QQShare.SHARE_TO_QQ_TYPE_DEFAULT, shareName, shareInfo, shareImgPath);
					} else if (shareType == ShareType.SHARE_QZONE) {
						// QQ空间分享
						if (shareImgPath == null) 
							shareImgPath = shareImgPath();
						// On MOBILE_ENUO_CT devices a Qzone request is sent as a QQ friend share
						// instead.
						MobileType mobileType = ShareUtil.getMobileType();
						// MOBILE_ENUO_CT 改用QQ好友分享
						if (mobileType == MobileType.MOBILE_ENUO_CT) {
							new ShareUtil(mActivity).shareQQ(shareName, shareInfo, shareImgPath);
						} else
							new ShareUtil(mActivity).shareQzone(shareName, shareInfo, shareImgPath);
					}
				} else {
					// 提示安装QQ
					showDialog(R.string.share_QQ_reminder_message);
				}
				break;
				
			case SHARE_WECHAT:// 微信好友分享
			case SHARE_MOMENTS:// 微信朋友圈分享
				boolean isInstallWx = isInstallWx("com.tencent.mm");
				if (isInstallWx) {
					if (shareType == ShareType.SHARE_WECHAT) {
						// Only a flag of 0 passes the download URL; other flags pass null.
						if (mFlag == 0)
							new ShareUtil(mActivity).shareWechat(shareName, shareInfo, shareImgPath, Const.apkDownloadUrl, mFlag);
						else
							new ShareUtil(mActivity).shareWechat(shareName, shareInfo, shareImgPath, null, mFlag);
					} else if (shareType == ShareType.SHARE_MOMENTS) {
						if (mFlag == 0) {
							// For a flag of 0 the title becomes name and info joined by a comma,
							// and this also changes the stored shareName.
							shareName = shareName + "," + shareInfo;
							new ShareUtil(mActivity).shareMoments(shareName, shareInfo, shareImgPath, Const.apkDownloadUrl, mFlag);
						} else
							new ShareUtil(mActivity).shareMoments(shareName, shareInfo, shareImgPath, null, mFlag);
					}
				} else {
					// 提示安装相关应用
					showDialog(R.string.share_wx_reminder_message);
				}
				break;
			case SHARE_OTHER: // 其他
				// Uses the instance apkDownloadUrl rather than Const; null or empty adds nothing
				// to the text.
				String url = "";
				if (apkDownloadUrl != null && apkDownloadUrl.length() > 0) {
					url = apkDownloadUrl;
				}
				ShareUtil.share(mActivity, shareName, shareInfo + url, shareImgPath);
				break;
			default:
				break;
		}
		// Runs after every case, including a missing app, so the listener always receives true.
		cancelPopWindow();
		if (mShareFinishListener != null){
			mShareFinishListener.shareFinish(true);
		}
	}

	/**
	 * getPackageInfo throws when the package is absent; that is caught and reported as false.
	 */
	private boolean isInstallWx(String name) {
		boolean installd = false;
		try {
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				installd = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installd;
	}

	/**
	 * Returns imagePath unchanged, possibly null; when it is non-empty, not the text "null" and no
	 * file exists there, the flag-selected icon is saved to it with quality 75.
	 */
	private String shareImgPath() {
		String path = imagePath;
		Bitmap bitmap;
		if (mFlag == 0)
			bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.ico_enuodoc);
		else
			bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.new_icon);
		if (path != null && path.length() > 0 && !path.equals("")
				&& !path.equals("null")) {
			File file = new File(path);
			if (!file.exists()) {
				ShareUtil.SaveImage(bitmap, path, 75);
			}
		}
		return path;
	}

	/**
	 * 取消分享弹出框
	 */
	private void cancelPopWindow() {
		// The popup is held in a static field shared with PopShareShow.
		PopupWindow popupWindow = PopShareShow.pop;
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * 分享失败或提示安装分享工具
	 */
	private void showDialog(int messageId) {
		Toast.makeText(mActivity, messageId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Optional; without a listener, shares finish silently.
	 */
	public void setShareFinishListener(ShareFinishListener shareFinishListener){
		this.mShareFinishListener = shareFinishListener;
	}
	
	public interface ShareFinishListener{
		
		/**
		 * 分享完成通知回调
		 */
		public void shareFinish(boolean shared);
		
	}
	
}
