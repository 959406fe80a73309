/*
 * Builds the left and right menu lists; each item pairs a drawable id, a string id and a menu type
 * ordinal taken from the same index of three parallel arrays.
 */
package com.zalvilix.doctor.model;

import com.zalvilix.doctor_yuanwai.R;

import java.util.ArrayList;

/**
 * 功能说明：菜单Item数据类
 * 
 */
public class ModelItem {
	public int resIcon;
	public int resName;
	public int flagId;

	public static ArrayList<ModelItem> getLeftMenuItems() {
		ArrayList<ModelItem> menuItems = new ArrayList<ModelItem>();
		int[] Icons = new int[] {
				R.drawable.left_menu_icon_yujing_selector,
				R.drawable.left_menu_icon_patient_manage_selector,
				R.drawable.left_menu_icon_setting_selector };
		int[] names = new int[] { R.string.left_menu_zixun,
				R.string.left_menu_manage, R.string.left_menu_setting };
		LeftMenuType[] flag = new LeftMenuType[] { LeftMenuType.TYPE_ZIXUN,
				LeftMenuType.TYPE_MANAGE, LeftMenuType.TYPE_SETTING };
		// The loop runs over names and reads the same index from all three arrays, so they must
		// keep equal length and order; left items get flagId 0, 1 and 2.
		for (int i = 0; i < names.length; i++) {
			ModelItem model = new ModelItem();
			model.resIcon = Icons[i];
			model.resName = names[i];
			model.flagId = flag[i].ordinal();
			menuItems.add(model);
		}
		return menuItems;
	}

	public static ArrayList<ModelItem> getRightMenuItems() {
		ArrayList<ModelItem> menuItems = new ArrayList<ModelItem>();
		int[] Icons = new int[] { R.drawable.right_menu_icon_add_selector,
				R.drawable.right_menu_icon_setting_selector,
				R.drawable.right_menu_icon_logout_selector };
		int[] names = new int[] { R.string.right_menu_add,
				R.string.right_menu_setting, R.string.right_menu_logout };
		RightMenuType[] flag = new RightMenuType[] {
				RightMenuType.RIGHT_TYPE_ADD, RightMenuType.RIGHT_TYPE_SETTING,
				RightMenuType.RIGHT_TYPE_LOGOUT };
		for (int i = 0; i < names.length; i++) {

			ModelItem model = new ModelItem();
			model.resIcon = Icons[i];
			model.resName = names[i];
			// RIGHT_TYPR_MESSAGE holds ordinal 0 and is not listed, so add, setting and logout get
			// flagId 1, 2 and 3.
			model.flagId = flag[i].ordinal();
			menuItems.add(model);
		}
		return menuItems;
	}
}
