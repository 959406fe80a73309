package com.zalvilix.doctor.data.net;

import java.util.ArrayList;

/**
 * dataList is null until a list is assigned. totalnum is stored separately and is not derived from
 * the list size.
 */
public class YujingMain {
	public int totalnum;
	public ArrayList<YuJingItem> dataList;
}
