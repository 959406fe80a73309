/*
 * One static slot for the share PopupWindow, null until something assigns it.
 */
package lib.nurse.share.utils;

import android.widget.PopupWindow;

/**
 * 分享弹出框；分享完成后 ShareGridAdapter 关闭正在显示的 pop
 */
public class PopShareShow {

	public static PopupWindow pop;
}
