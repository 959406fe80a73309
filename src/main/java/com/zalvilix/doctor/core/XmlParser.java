/*
 * Turns UTF-8 XML responses into doctor data objects using the Android pull parser.
 * parseEnuoDoctor fills one EnuoDoctor from each recognized start tag at any depth, while
 * parseExpertService collects one ExpertService per record element into a list. Both loop over
 * events until END_DOCUMENT, read a matched element's text with nextText, and close the given
 * stream in finally, so the stream is closed whatever happens. On a parse error the first returns
 * null; the second returns the records completed before the error.
 */
package com.zalvilix.doctor.core;

import android.util.Xml;

import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	/**** 登录 返回对象 ***************/
	public static EnuoDoctor parseEnuoDoctor(InputStream inpuStream) {
		// Created before parsing, so fields whose tags never appear keep their defaults.
		EnuoDoctor enuoDoctor = new EnuoDoctor();

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			// Passing an encoding fixes decoding to UTF-8 instead of letting the parser detect it.
			xmlPullParser.setInput(inpuStream, "utf-8"); // 为Pull解释器设置要解析的XML数据
			// 事件类型
			int eventType = xmlPullParser.getEventType();

			// Only START_TAG events are handled. Tags are matched by name at any depth, and a name
			// that appears twice leaves the later value. nextText leaves the parser on the
			// element's END_TAG, which next() then steps past.
			while (eventType != XmlPullParser.END_DOCUMENT) { // 未到文件尾，进行解析
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 开始标签

					if ("doctorid".equalsIgnoreCase(nodeName)) {
						// 获取医生id
						enuoDoctor.doctorId = xmlPullParser.nextText();

					} else if ("hospitalid".equalsIgnoreCase(nodeName)) {
						// 获取医院id
						enuoDoctor.hospitalid = xmlPullParser.nextText();
					} else if ("name".equalsIgnoreCase(nodeName)) {
						// 获取名字
						enuoDoctor.name = xmlPullParser.nextText();
					} else if ("sex".equalsIgnoreCase(nodeName)) {
						// 获取性别
						enuoDoctor.sex = xmlPullParser.nextText();
					} else if ("age".equalsIgnoreCase(nodeName)) {
						// 年龄
						String age = xmlPullParser.nextText();
						// Only age and the status, level and audit fields are converted with
						// parseInt; the other fields keep the raw text.
						enuoDoctor.age = UtilityBase.parseInt(age);
					} else if ("begintime".equalsIgnoreCase(nodeName)) {
						// 获取执业时间
						enuoDoctor.begintime = xmlPullParser.nextText();
					} else if ("profession".equalsIgnoreCase(nodeName)) {
						// 获取专业
						enuoDoctor.profession = xmlPullParser.nextText();
					} else if ("title".equalsIgnoreCase(nodeName)) {
						// 获取医生职称
						enuoDoctor.title = xmlPullParser.nextText();
					} else if ("department".equalsIgnoreCase(nodeName)) {
						// 获取部门
						enuoDoctor.department = xmlPullParser.nextText();
					} else if ("level".equalsIgnoreCase(nodeName)) {
						// 获取级别
						enuoDoctor.level = xmlPullParser.nextText();
					} else if ("education".equalsIgnoreCase(nodeName)) {
						// 获取学历
						enuoDoctor.education = xmlPullParser.nextText();
					} else if ("certificate".equalsIgnoreCase(nodeName)) {
						// 获取证书
						enuoDoctor.certificate = xmlPullParser.nextText();
					} else if ("resume".equalsIgnoreCase(nodeName)) {
						// 获取简历
						enuoDoctor.resume = xmlPullParser.nextText();
					} else if ("account".equalsIgnoreCase(nodeName)) {
						// 获取账号
						enuoDoctor.account = xmlPullParser.nextText();
					} else if ("mobile".equalsIgnoreCase(nodeName)) {
						// 获取手机号
						enuoDoctor.mobile = xmlPullParser.nextText();
					} else if ("mail".equalsIgnoreCase(nodeName)) {
						// 获取邮箱
						enuoDoctor.mail = xmlPullParser.nextText();
					} else if ("weibo".equalsIgnoreCase(nodeName)) {
						// 获取微博
						enuoDoctor.weibo = xmlPullParser.nextText();
					} else if ("qq".equalsIgnoreCase(nodeName)) {
						// 获取QQ
						enuoDoctor.qq = xmlPullParser.nextText();
					} else if ("weixin".equalsIgnoreCase(nodeName)) {
						// 获取微信
						enuoDoctor.weixin = xmlPullParser.nextText();
					} else if ("locate".equalsIgnoreCase(nodeName)) {
						// 获取城市
						enuoDoctor.locate = xmlPullParser.nextText();
					} else if ("zhiyepic".equalsIgnoreCase(nodeName)) {
						// 获取证书图片地址
						enuoDoctor.zhiyepic = xmlPullParser.nextText();
					} else if ("headpic".equalsIgnoreCase(nodeName)) {
						// 获取头像地址
						enuoDoctor.headpic = xmlPullParser.nextText();
					} else if ("isserviceSR".equalsIgnoreCase(nodeName)) {// 私人服务
						enuoDoctor.isServiceDoctorPrivate = UtilityBase.parseInt(xmlPullParser.nextText());
					} else if ("isserviceZB".equalsIgnoreCase(nodeName)) {// 值班
						enuoDoctor.isServiceDoctorZhiBan = UtilityBase.parseInt(xmlPullParser.nextText());
					} else if ("freetalkStatus".equalsIgnoreCase(nodeName)) {// 抢答
						// The tag names differ from the field names here: freetalkStatus fills the
						// QiangDa flag and jiahaoStatus fills the JiaHao flag.
						enuoDoctor.isServiceDoctorQiangDa = UtilityBase.parseInt(xmlPullParser.nextText());
					} else if ("jiahaoStatus".equalsIgnoreCase(nodeName)) {// 加号
						enuoDoctor.isServiceDoctorJiaHao = UtilityBase.parseInt(xmlPullParser.nextText());
					} else if ("doctorlevel".equalsIgnoreCase(nodeName)) {// 医生等级
						enuoDoctor.doctorlevel = UtilityBase.parseInt(xmlPullParser.nextText());
					} else if ("hospitalname".equalsIgnoreCase(nodeName)) {// 工作单位
						enuoDoctor.hospitalname = xmlPullParser.nextText();
					} else if ("certificatepic".equalsIgnoreCase(nodeName)) {// 资格证
						enuoDoctor.certificatepic = xmlPullParser.nextText();
					} else if ("audittype".equalsIgnoreCase(nodeName)) {// 状态值
						enuoDoctor.audittype = UtilityBase.parseInt(xmlPullParser.nextText());
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next(); // 继续下一个标签
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one midway through the document, discards the partly filled
			// object, so callers must check for null.
			enuoDoctor = null;
		} finally {
			try {
				// Runs on success and on failure, so the caller's stream is always closed after
				// this call.
				inpuStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return enuoDoctor;
	}

	/**
	 * 解析专家服务，可以是抢答，也可以是私人
	 */
	public static ArrayList<ExpertService> parseExpertService(InputStream inpuStream) {
		// Returned even when parsing fails, holding the records finished before the failure.
		ArrayList<ExpertService> datalist = new ArrayList<ExpertService>();
		ExpertService expertService = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inpuStream, "utf-8"); // 为Pull解释器设置要解析的XML数据
			// 事件类型
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) { // 未到文件尾，进行解析
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 开始标签

					if ("record".equalsIgnoreCase(nodeName)) {
						// 获取专家服务数据
						expertService = new ExpertService();
					}

					// Field tags outside a record are ignored, because expertService is null
					// between records.
					if (expertService != null) {
						if ("uid".equalsIgnoreCase(nodeName)) {
							// 获取用户id
							expertService.uid = xmlPullParser.nextText();
						} else if ("fronttype".equalsIgnoreCase(nodeName)) {
							// 获取提问类型
							expertService.frontType = xmlPullParser.nextText();
						} else if ("name".equalsIgnoreCase(nodeName)) {
							// 获取姓名
							expertService.name = xmlPullParser.nextText();
						} else if ("photo".equalsIgnoreCase(nodeName)) {
							// 获取头像地址
							expertService.photo = xmlPullParser.nextText();
						} else if ("account".equalsIgnoreCase(nodeName)) {
							// 获取账号
							expertService.account = xmlPullParser.nextText();
						} else if ("locate".equalsIgnoreCase(nodeName)) {
							// 获取所在地
							expertService.locate = xmlPullParser.nextText();
						} else if ("age".equalsIgnoreCase(nodeName)) {
							// 获取年龄
							String age = xmlPullParser.nextText();
							// Kept as text here, while EnuoDoctor stores age as an int.
							expertService.age = age;
						} else if ("value".equalsIgnoreCase(nodeName)) {
							// 疾病名称
							expertService.value = xmlPullParser.nextText();
						} else if ("range".equalsIgnoreCase(nodeName)) {
							// 距离
							expertService.range = xmlPullParser.nextText();
						} else if ("time".equalsIgnoreCase(nodeName)) {
							// 发布时间
							expertService.time = xmlPullParser.nextText();
						} else if ("type".equalsIgnoreCase(nodeName)) {
							// 类型，私人或抢答
							expertService.type = UtilityBase.parseInt(xmlPullParser.nextText());
						} else if ("times".equalsIgnoreCase(nodeName)) {
							// 咨询时间，服务时间
							expertService.times = xmlPullParser.nextText();
						} else if ("servicetime".equalsIgnoreCase(nodeName)) {
							// 服务时间
							expertService.servicetime = xmlPullParser.nextText();
						} else if ("doctor".equalsIgnoreCase(nodeName)) {
							// 医生名称
							expertService.doctor = xmlPullParser.nextText();
						} else if ("docttype".equalsIgnoreCase(nodeName)) {
							// 0是普通 1是网络云健康用户
							String doctortype = xmlPullParser.nextText();
							// Only the exact text "1" gives 1; a missing tag, "0", " 1" or "2" all
							// give 0.
							if (doctortype != null && doctortype.equals("1")) {
								expertService.doctortype = 1;
							} else {
								expertService.doctortype = 0;
							}
						} else if ("lasttime".equalsIgnoreCase(nodeName)) {
							// 上一次服务时间
							expertService.lasttime = xmlPullParser.nextText();
						} else if ("serviceNum".equalsIgnoreCase(nodeName)) {
							// 服务次数
							expertService.serviceNum = xmlPullParser.nextText();
						} else if ("doctid".equalsIgnoreCase(nodeName)) {// 抢答医生id
							// The doctor id is stored as an int, unlike uid and the other ids,
							// which keep their text.
							expertService.doctid = UtilityBase.parseInt(xmlPullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 判断结束标签等于要找的结点
					if ("record".equalsIgnoreCase(nodeName) && expertService != null) {
						// A record is added only at its end tag, then cleared so that stray tags
						// before the next record are ignored.
						datalist.add(expertService);
						expertService = null;
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next(); // 继续下一个标签
			}
		} catch (XmlPullParserException e) {
			// Only these three exception types are caught; any other exception leaves the method
			// after the finally block closes the stream.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			try {
				inpuStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Empty when the document has no record elements.
		return datalist;
	}

}
