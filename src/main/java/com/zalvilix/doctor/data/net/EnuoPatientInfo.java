package com.zalvilix.doctor.data.net;

/**
 * 
 * @ClassName: EnuoPatientInfo
 * @Description: 用户档案
 * 
 */
public class EnuoPatientInfo {

	/**
	 * Plain record with no parsing of its own. Every field starts null, and doctor_remarks_time
	 * starts at 0, until the caller assigns it. Yes/no answers such as bloodhistory are kept as
	 * text like "1" or "0", so compare them as strings rather than ints.
	 */
	public String id;
	public String uid;// 用户id
	public String name;// 姓名
	public String otherName;// 备注名
	public String mytel;// 手机号码
	public String weight;// 体重
	public String profession;// 职业
	public String workType;
	public String height;// 身高
	public String education;// 学历
	public String sex;// 性别
	public String waistline;// 腰围
	public String birthday;// 出生年月日
	public String birthyear;// 出生年
	public String birthmonth;// 出生月
	public String bloodtype;// 血型
	public String blood;
	public String resideprovince;// 所在省份
	public String residecity;// 所在城市
	public String census;

	public String usedrug;// 正在使用的药品
	public String yearcost;// 年收入
	public String pay;// 支付方式
	public String contacttel;// 紧急联系电话
	public String contact;// 紧急联系人
	public String havecomputer;// 是否有电脑
	public String hereditary;// 有无家族遗传病
	public String Health;// 健康状况调查
	public String gynecologicalTumor;// 妇科肿瘤
	public String surgery;// 外科手术史
	public String ganyou;// 肝炎
	public String hepatitis;
	public String trauma;
	public String traumahistory;// 外伤史
	public String alimentaryTract;// 消化道(食管)
	public String drugallergies;// 药物过敏史
	public String allergic;
	/**
	 * In the tai, yidao and putao groups, a matching suffix goes with the same measuring point.
	 * For example, 180 is bedtime for tai180, yidao180 and putao180, and 0 is fasting or before
	 * meals.
	 */
	public String tai0;// 空腹血糖
	public String confirmdate;// 初次确诊时间
	public String oldglucometer;// 老年糖尿病
	public String diseasejihe;// 既往已知疾病
	public String deformity;// 先天畸形
	public String niao;// 肾脏
	public String body;// 婴幼儿在发育生长和免疫方面
	public String rh;// 既往史:RH血型
	public String dailyAllergen;// 日常过敏原
	public String bloodhistory;// 输血史 1 有 0无
	public String physicalAllergen; // 理化过敏原
	public String medicalCard;// 医保卡类型和数字确认
	public String medicalType;
	public String location;// 详细地址
	public String medication;// 正在从事药疗
	public String historyPharmacy;
	public String foodTime;// 进食时间:
	public String treatment;// 疾病治疗方案
	public String recordAnaphylactogen;// 何种过敏原
	public String ethnic;// 民族
	public String sugaranddrug;// 饮食方面
	// 血压
	public String gaoya; // 高压
	public String diya; // 低压
	// 餐后血糖
	public String canhou; // 血糖餐后
	public String kongfu;
	public String tanghua;// 糖化红蛋白
	// 血脂
	public String danguchun; // 总胆固醇
	public String danbaiLow;// 低密度
	public String danbaiHigh; // 高密度
	public String tai60;
	public String tai120;
	public String disease;// 疾病
	public String illness;
	public String yidao0; // 饭前胰岛素用量
	public String yidao60; // 空腹血糖合适，餐前胰岛素用量
	public String yidao120; // 餐后，胰岛素用量
	public String cartid; // 档案id

	public String weektesting;// 周测次数
	public String putao0;// 空腹血糖 平均值和出现最高值所在时间点
	public String putao30;
	public String putao60;// 餐前血糖 平均值和出现最高值所在时间点
	public String putao120;// 餐后血糖 平均值和出现最高值所在时间点
	public String tai180; // 睡前血糖，平均值和出现最高值所在时间点
	public String yidao180;// 睡前胰岛素用量
	public String putao180;// 睡前血糖

	/** 运动 **/
	public String sportRate; // 运动频率
	public String sportTime; // 运动时长
	public String sportStrength; // 运动强度

	/** 吸烟 ， 喝酒 **/
	public String smokeRate; // 吸烟频率
	public String smokeYear; // 吸烟时长
	public String drinkRate; // 喝酒频率
	public String drinktype; // 饮酒类型
	public String shengri;

	public String surgeryhistory;// 外科手术历史
	public String drugreason;// 药物原因
	public String chest;// 胸
	public String stroke;// 脑卒中
	public String coronaryArtery;// 冠状动脉
	public String dyslipidemia;// 血脂异常
	public String dabetes;// 糖尿病
	public String hypertension;// 高血压
	public String gouty;// 痛风
	public String sickWay;
	public String internet;// 上网否
	public String cancer;// 癌
	public String hip;// 髋
	public String depression;// 抑郁症
	public String skin;// 皮肤
	public String respiratoryTract;// 呼吸道（哮喘、气管、血液）

	public String microbialAllergen; // 微生物过敏原
	public String drugAllergen; // 药物过敏原
	public String foodAllergen; // 食物过敏原
	public String plantsAllergen; // 植物过敏原

	public String clinicalManifestation; // 何种临床表现
	public String diseaseSituation; // 疾病情况 （有 无）

	public String Jiazushi; // 家族史（有 无）
	public String addtime; // 档案记录时间

	public String buytime;
	public String isuse;
	// 医生诊断 医生id，名字，评论时间，评论
	public String doctor_remarks; // 医嘱
	public String doctor_remarks_doctname; // 医生名字
	public String doctor_remarks_doctid; // 医生id
	/**
	 * This is the only numeric field here, and it stays 0 until assigned.
	 */
	public long doctor_remarks_time; // 医嘱时间

	public String satisfaction; // 满意度
	public String diseaseSituationset;
	public String ishelp;
}
