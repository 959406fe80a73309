/*
 * Pairs a count, totalnum, with a list of parsed ServiceRecordItem entries.
 */
package com.zalvilix.doctor.data.net;

import java.util.ArrayList;

public class ServiceRecordMain {
	public int totalnum;
	public ArrayList<ServiceRecordItem> dataList;
	
	
}
