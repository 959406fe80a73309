/*
 * Holds three service switches as strings from the server; the private-doctor switch counts as on
 * at "0", while the other two use "1".
 */
package com.zalvilix.doctor.data.net;

/**
 * 医生服务权限实体（问答抢答、私人医生、预约加号的开关）
 */
public class OuthorityBean {

	private String answer_state; // 问题抢答："1" 已开通
	private String type;         // 预约加号："1" 已开通
	private String status;       // 私人医生："0" 已开通

	public String getAnswer_state() {
		return answer_state;
	}

	public void setAnswer_state(String answer_state) {
		this.answer_state = answer_state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
