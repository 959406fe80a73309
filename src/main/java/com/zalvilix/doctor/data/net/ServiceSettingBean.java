/*
 * Holds one doctor's service settings as a Serializable bean, with private fields behind plain
 * getter and setter pairs. It keeps fourteen int fields for the morning and afternoon of each
 * weekday, fee and type values, hospital and doctor identity, and status flags. Nothing here
 * validates or links fields: each setter stores its argument as given, and toString prints every
 * field.
 */
package com.zalvilix.doctor.data.net;

import java.io.Serializable;

/**
 * 服务设置数据实体
 */
public class ServiceSettingBean implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back. Changing it makes
	 * previously serialized ServiceSettingBean data fail to load with InvalidClassException, so
	 * keep it unless the stored form is meant to be dropped.
	 */
	private static final long serialVersionUID = 2661107928540241150L;
	private int id;     // 服务id
	private int doctid; // 医生id
	/**
	 * The fourteen half-day slots are plain ints with no range check, so any value a caller sets
	 * is kept; their meaning is left to the code that reads them.
	 */
	private int mondaymorning; //周一上午
	private int mondayafternoon; //周一下午
	private int tuesdaymoring; //周二上午
	private int tuesdayafternoon;// 周二下午
	private int wednesdaymorning; //周三上午
	private int wednesdayafternoon;//周三下午
	private int thursdaymorning;  //周四上午
	private int thursdayafternoon;//周四下午
	private int fridaymoring;  //周五上午
	private int fridayafternoon; //周五下午
	private int saturdaymoring; //周六上午
	private int saturdayafternoon; //周六下午
	private int sundaymoring;  //周日上午
	private int sundayafternoon; //周日下午
	/**
	 * cost is an int while monthfee and weekfee below are Strings, so callers that handle these
	 * fee values need different conversions before doing any arithmetic.
	 */
	private int cost;    //每次诊费
	private int type;    //服务类型
	
	private int hospitalid;  //医院id
	private String doctname; //医生名称
	private String hospitalname;//医院名称
	
	/**
	 * Stored as a String, so nothing ensures the value is numeric; weekfee below is handled the
	 * same way.
	 */
	private String monthfee;   //服务包月包含的解答总次数，包含了上门次数 ，自定义 
	private String weekfee;
	/**
	 * status and answer_state are ints with no listed values in this class, and their setters
	 * accept any int.
	 */
	private int status;  // 此条服务当前的状态
	
	private int answer_state;  //服务设置 远程问诊
	
	/**
	 * Accessor names copy the field spellings exactly, including tuesdaymoring, fridaymoring,
	 * saturdaymoring, sundaymoring and answer_state, so renaming a field means renaming its getter
	 * and setter to match.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDoctid() {
		return doctid;
	}
	public void setDoctid(int doctid) {
		this.doctid = doctid;
	}
	public int getMondaymorning() {
		return mondaymorning;
	}
	public void setMondaymorning(int mondaymorning) {
		this.mondaymorning = mondaymorning;
	}
	public int getMondayafternoon() {
		return mondayafternoon;
	}
	public void setMondayafternoon(int mondayafternoon) {
		this.mondayafternoon = mondayafternoon;
	}
	public int getTuesdaymoring() {
		return tuesdaymoring;
	}
	public void setTuesdaymoring(int tuesdaymoring) {
		this.tuesdaymoring = tuesdaymoring;
	}
	public int getTuesdayafternoon() {
		return tuesdayafternoon;
	}
	public void setTuesdayafternoon(int tuesdayafternoon) {
		this.tuesdayafternoon = tuesdayafternoon;
	}
	public int getWednesdaymorning() {
		return wednesdaymorning;
	}
	public void setWednesdaymorning(int wednesdaymorning) {
		this.wednesdaymorning = wednesdaymorning;
	}
	public int getWednesdayafternoon() {
		return wednesdayafternoon;
	}
	public void setWednesdayafternoon(int wednesdayafternoon) {
		this.wednesdayafternoon = wednesdayafternoon;
	}
	public int getThursdaymorning() {
		return thursdaymorning;
	}
	public void setThursdaymorning(int thursdaymorning) {
		this.thursdaymorning = thursdaymorning;
	}
	public int getThursdayafternoon() {
		return thursdayafternoon;
	}
	public void setThursdayafternoon(int thursdayafternoon) {
		this.thursdayafternoon = thursdayafternoon;
	}
	public int getFridaymoring() {
		return fridaymoring;
	}
	public void setFridaymoring(int fridaymoring) {
		this.fridaymoring = fridaymoring;
	}
	public int getFridayafternoon() {
		return fridayafternoon;
	}
	public void setFridayafternoon(int fridayafternoon) {
		this.fridayafternoon = fridayafternoon;
	}
	public int getSaturdaymoring() {
		return saturdaymoring;
	}
	public void setSaturdaymoring(int saturdaymoring) {
		this.saturdaymoring = saturdaymoring;
	}
	public int getSaturdayafternoon() {
		return saturdayafternoon;
	}
	public void setSaturdayafternoon(int saturdayafternoon) {
		this.saturdayafternoon = saturdayafternoon;
	}
	public int getSundaymoring() {
		return sundaymoring;
	}
	public void setSundaymoring(int sundaymoring) {
		this.sundaymoring = sundaymoring;
	}
	public int getSundayafternoon() {
		return sundayafternoon;
	}
	public void setSundayafternoon(int sundayafternoon) {
		this.sundayafternoon = sundayafternoon;
	}
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHospitalid() {
		return hospitalid;
	}
	public void setHospitalid(int hospitalid) {
		this.hospitalid = hospitalid;
	}
	public String getDoctname() {
		return doctname;
	}
	public void setDoctname(String doctname) {
		this.doctname = doctname;
	}
	public String getHospitalname() {
		return hospitalname;
	}
	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}
	public String getMonthfee() {
		return monthfee;
	}
	public void setMonthfee(String monthfee) {
		this.monthfee = monthfee;
	}
	public String getWeekfee() {
		return weekfee;
	}
	public void setWeekfee(String weekfee) {
		this.weekfee = weekfee;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAnswer_state() {
		return answer_state;
	}
	public void setAnswer_state(int answer_state) {
		this.answer_state = answer_state;
	}
	/**
	 * Lists all twenty-five instance fields in declaration order and omits serialVersionUID; null
	 * String fields print as the text null, and ints print their numeric value.
	 */
	@Override
	public String toString() {
		return "ServiceSettingBean [id=" + id + ", doctid=" + doctid
				+ ", mondaymorning=" + mondaymorning + ", mondayafternoon="
				+ mondayafternoon + ", tuesdaymoring=" + tuesdaymoring
				+ ", tuesdayafternoon=" + tuesdayafternoon
				+ ", wednesdaymorning=" + wednesdaymorning
				+ ", wednesdayafternoon=" + wednesdayafternoon
				+ ", thursdaymorning=" + thursdaymorning
				+ ", thursdayafternoon=" + thursdayafternoon
				+ ", fridaymoring=" + fridaymoring + ", fridayafternoon="
				+ fridayafternoon + ", saturdaymoring=" + saturdaymoring
				+ ", saturdayafternoon=" + saturdayafternoon + ", sundaymoring="
				+ sundaymoring + ", sundayafternoon=" + sundayafternoon
				+ ", cost=" + cost + ", type=" + type + ", hospitalid="
				+ hospitalid + ", doctname=" + doctname + ", hospitalname="
				+ hospitalname + ", monthfee=" + monthfee + ", weekfee="
				+ weekfee + ", status=" + status + ", answer_state="
				+ answer_state + "]";
	}

	
}
