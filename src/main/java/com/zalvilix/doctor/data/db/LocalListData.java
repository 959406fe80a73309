/*
 * Builds fixed in-memory item lists for choice popups without touching a database. Each call
 * returns a new list of ListViewItem objects whose ids start at 0 in display order.
 */
package com.zalvilix.doctor.data.db;

import com.zalvilix.doctor.model.ListViewItem;

import java.util.ArrayList;
import java.util.List;

public class LocalListData {
	//设置付费
	public static List<Object> settingPay(){
		// Id 0 carries the heading, ids 1 to 4 the price choices, and id 5 the cancel entry, so a
		// caller can branch on the id.
		List<Object> list = new ArrayList<Object>();
		ListViewItem data = new ListViewItem();
		data.setId(0);
		data.setTitle("付费标准");
		list.add(data);
			data = new ListViewItem();
			data.setId(1);
			data.setTitle("免费");
		list.add(data);
			data = new ListViewItem();
			data.setId(2);
			data.setTitle("18元/周 68元/月");
		list.add(data);
			data = new ListViewItem();
			data.setId(3);
			data.setTitle("30元/周 108元/月");
		list.add(data);
			data = new ListViewItem();
			data.setId(4);
			data.setTitle("50元/周 188元/月");
		list.add(data);
			data = new ListViewItem();
			data.setId(5);
			data.setTitle("取消");
		list.add(data);
		return list;
	}
	
	//添加身份验证
	public static List<Object> aythenPop(){
		// Holds a single item with id 0 and no title.
		List<Object> list = new ArrayList<Object>();
		ListViewItem data = new ListViewItem();
		data.setId(0);
		list.add(data);
		return list;
	}
}
