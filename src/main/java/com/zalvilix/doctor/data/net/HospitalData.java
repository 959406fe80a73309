package com.zalvilix.doctor.data.net;

/**
 * @ClassName: HospitalData
 * @Description: 医院数据实体类
 */
public class HospitalData {
	/**
	 * Plain pair, both null until set. The id is kept as a String.
	 */
	public String hospitalid; // 医院ID
	public String hospitalname; // 医院名称
}
