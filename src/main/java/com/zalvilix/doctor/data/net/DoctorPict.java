/*
 * Plain holder for two certificate picture strings, with no parsing or behavior.
 */
package com.zalvilix.doctor.data.net;

//用于保存医生资格证书图片及职业证图片
public class DoctorPict {
	public String certificatepic;//资格证书
	public String certificatepic2;
}
