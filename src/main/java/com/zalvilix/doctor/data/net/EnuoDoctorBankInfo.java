package com.zalvilix.doctor.data.net;

/**
 * 
 * @ClassName: EnuoDoctorBankInfo
 * @Description: 银行卡信息
 * 
 */
public class EnuoDoctorBankInfo {

	/**
	 * Plain holder, so all three fields stay null until set. The card number is kept as a String.
	 */
	public String doctorName;// 姓名
	public String doctorBank;// 银行
	public String doctorCard;// 卡号
}
