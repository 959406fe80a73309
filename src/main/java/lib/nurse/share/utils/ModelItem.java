/*
 * Builds the lists of share choices for the share grid; each item pairs an icon, a label and a
 * ShareType ordinal, and the two factories differ only in whether the final "other" choice is
 * included.
 */
package lib.nurse.share.utils;

import com.zalvilix.lib.share.R;

import java.util.ArrayList;

import lib.nurse.share.model.ShareType;

/**
 * 功能说明：分享方式Item数据类
 */
public class ModelItem {
	/**
	 * resIcon and resName are resource IDs; flagId is an enum ordinal, so reordering ShareType
	 * changes which type an existing flagId means.
	 */
	public int resIcon;
	public int resName;
	public int flagId;

	/**
	 * 分享应用：短信、邮件、QQ好友、微信好友、QQ空间、朋友圈、其他
	 */
	public static ArrayList<ModelItem> getShareItems() {
		// The three arrays are parallel and their order is the grid order; WeChat comes before
		// Qzone in all three, and an entry in one array without a matching entry in the others
		// mislabels the items.
		int[] icons = new int[] { R.drawable.share_image_dx,
				R.drawable.share_image_email, R.drawable.share_image_qq,
				R.drawable.share_image_weixin, R.drawable.share_image_qq_zone,
				R.drawable.share_image_friend, R.drawable.share_image_other };
		int[] names = new int[] { R.string.share_SMS, R.string.share_Email,
				R.string.share_QQ, R.string.share_WeChat, R.string.share_Qzone,
				R.string.share_Moments, R.string.share_Other };
		ShareType[] flag = new ShareType[] { ShareType.SHARE_SMS,
				ShareType.SHARE_EMAIL, ShareType.SHARE_QQ,
				ShareType.SHARE_WECHAT, ShareType.SHARE_QZONE,
				ShareType.SHARE_MOMENTS, ShareType.SHARE_OTHER };
		return buildItems(icons, names, flag);
	}

	/**
	 * 邀请分享（二维码）：短信、邮件、QQ好友、微信好友、QQ空间、朋友圈
	 */
	public static ArrayList<ModelItem> getInviteShareItems() {
		int[] icons = new int[] { R.drawable.share_image_dx,
				R.drawable.share_image_email, R.drawable.share_image_qq,
				R.drawable.share_image_weixin, R.drawable.share_image_qq_zone,
				R.drawable.share_image_friend };
		int[] names = new int[] { R.string.share_SMS, R.string.share_Email,
				R.string.share_QQ, R.string.share_WeChat, R.string.share_Qzone,
				R.string.share_Moments };
		ShareType[] flag = new ShareType[] { ShareType.SHARE_SMS,
				ShareType.SHARE_EMAIL, ShareType.SHARE_QQ,
				ShareType.SHARE_WECHAT, ShareType.SHARE_QZONE,
				ShareType.SHARE_MOMENTS };
		return buildItems(icons, names, flag);
	}

	/**
	 * Entry i of icons, names and flags forms one item; flagId is the ShareType ordinal that
	 * ShareGridAdapter turns back into the type.
	 */
	private static ArrayList<ModelItem> buildItems(int[] icons, int[] names,
			ShareType[] flag) {
		ArrayList<ModelItem> items = new ArrayList<ModelItem>();
		// The loop runs to names.length, so icons and flag must be at least as long or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < names.length; i++) {
			ModelItem model = new ModelItem();
			model.resIcon = icons[i];
			model.resName = names[i];
			model.flagId = flag[i].ordinal();
			items.add(model);
		}
		return items;
	}
}
