package com.zalvilix.doctor.data.net;

/**
 * @ClassName: ProvinceData
 * @Description: 城市数据实体类
 */
public class ProvinceData {
	/**
	 * All four are strings and stay null until set, so porder orders as text unless parsed.
	 */
	public String id;
	public String porder;
	public String pid;
	public String name;

}
