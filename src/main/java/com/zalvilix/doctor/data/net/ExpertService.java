package com.zalvilix.doctor.data.net;

/**
 * 
 * @ClassName: ExpertService
 * 
 */
public class ExpertService {
	/**
	 * range uses '|' as its separator. String.split needs "\\|", because '|' is a regex
	 * metacharacter.
	 */
	public String range; // 血压范围 范围 eg:80|100|120
	public String locate; // 测量时间
	public int doctid; // 医生id
	public String times; // 血压测量次数（90天内测量）
	public String lasttime; // 最后测量（血压）时间 时间戳
	public String doctor; // 最后评估的医生id
	public String uid; // 用户id
	public String name; // 用户姓名 未起的时候为空
	public int type; // 分级(已测试结果:1,未测试结果:0)
	public String frontType; // 体征范围类型(0:血压,1:血糖,2血氧,3体温,4体重,5身高,6腰围,7步数,8路程消化,9消化总量,10褐色尿,11血尿,12在尿排出)
	public String photo; // 头像 <为空显示默认头像>
	public String age; // 年龄 <为空>
	public String value;
	public String serviceNum; // 服务器编号 区别不同的服务
	public String servicetime; // 服务时间 推送时间戳
	public int doctortype; // 医生类型 0:普通医生,1:院长
	public String account; // 家号帐号
	public String time;
}
