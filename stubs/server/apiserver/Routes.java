// Stand-in of the app's API for tests and local runs: the answer of every host A and host B route, computed from the Store.
package apiserver;

import static apiserver.Store.find;
import static apiserver.Store.obj;
import static apiserver.Store.put;
import static apiserver.Store.s;

import apiserver.ApiServer.Reply;
import apiserver.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Envelopes and types, as the app reads them: JsonResult {"result":{"status":{"code","msg"},"data"}},
 * XML for login and getAlertMessage, a bare array for getMessage, top-level JSON for version, logout and
 * changePassword, HTML for the two WebView pages. Times are epoch seconds unless noted.
 */
class Routes {
	/** The 14 schedule slots of the service settings, spelled as the app spells them. */
	static final String[] SLOTS = { "mondaymorning", "mondayafternoon", "tuesdaymoring", "tuesdayafternoon",
			"wednesdaymorning", "wednesdayafternoon", "thursdaymorning", "thursdayafternoon", "fridaymoring",
			"fridayafternoon", "saturdaymoring", "saturdayafternoon", "sundaymoring", "sundayafternoon" };
	private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";

	private final Store st;

	Routes(Store store) {
		st = store;
	}

	// ---------- envelopes ----------

	static String ok(Object data) {
		return envelope(1, "ok", data);
	}

	static String fail(String msg) {
		return envelope(0, msg, "");
	}

	private static String envelope(int code, String msg, Object data) {
		return obj("result", obj("status", obj("code", code, "msg", msg), "data", data)).toString();
	}

	private static Reply okJson(Object data) {
		return Reply.json(ok(data));
	}

	private static Reply failJson(String msg) {
		return Reply.json(fail(msg));
	}

	private static JSONArray array(List<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) {
			a.put(o);
		}
		return a;
	}

	private static String or(JSONObject o, String key, String def) {
		String v = s(o, key);
		return v.isEmpty() ? def : v;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void tag(StringBuilder x, String name, String value) {
		x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append(">\n");
	}

	private static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	// ---------- routing ----------

	Reply hostA(Req r) {
		String app = r.get("app");
		String method = r.get("method");
		switch (app + "/" + method) {
		case "query/query": return version(r);
		case "doctor/login": return login(r);
		case "doctor/logout": return logout(r);
		case "doctor/changePassword": return changePassword(r);
		case "doctor/updateDoctorInfo": return updateDoctorInfo(r);
		case "doctor/getAlertMessage": return alertList(r);
		case "doctor/getSRuser": return myPatients(r);
		case "doctor/dealAlermOrConsult": return dealAlert(r);
		case "doctor/getMessage": return chatList(r);
		case "doctor/dealAlermSuggest": return sendChat(r);
		case "doctor/autoReplySet": return autoReply(r);
		case "doctor/getBloodSugarData": return readingsPage(r);
		case "doctor/getUserInfo": return patientInfo(r);
		case "doctor/userAlermScope": return "set".equals(r.get("type")) ? setAlarmScope(r) : getAlarmScope(r);
		case "doctor/updateDoctorRemarks": return remarks(r);
		case "doctor/getHospital": return allHospitals();
		case "doctor/uploadHead": return upload(r);
		case "doctoropenregister/getFoundMobileCodeEnc": return sendCode(r);
		case "doctoropenregister/registerVerifycodeTest": return checkCode(r);
		case "doctoropenregister/docregister": return register(r);
		case "doctoropenregister/getBackpwd": return resetPassword(r);
		case "doctoropenregister/getRegion": return regions(r);
		case "doctoropenregister/hospitalList": return hospitals(r);
		case "doctoropenregister/addCacheHospital": return addHospital(r);
		case "doctoropenregister/completeDocInfo": return completeInfo(r);
		case "doctoropenregister/getExpertDocInfo": return doctorInfo(r);
		case "doctoropenregister/expertInfo": return expertInfo(r);
		case "doctoropenregister/imgUpload": return upload(r);
		case "doctoropenregister/getReturnCheckStatus": return auditStatus(r);
		case "doctoropenregister/getQrCode": return qrCode(r, false);
		case "docthree/getLicenseImg": return licenses(r);
		case "docthree/getDocCode": return qrCode(r, true);
		case "docthree/getEvaluateList": return evaluations(r);
		case "docthree/getRobAnsRecord": return answerRecords(r);
		case "docthree/getSirenService": return serviceRecords(r);
		case "doctorbankcardinfo/getBankCardInfo": return bankCard(r);
		case "doctorbankcardinfo/doctBankCardOrder": return saveBankCard(r);
		case "docclinic/getDocFans": return fanCount(r);
		case "docclinic/getFansList": return fanList(r);
		case "docclinic/getDocView": return homePage(r);
		case "docclinic/getRobAnsList": return openQuestions(r);
		case "docclinic/getDocRobList": return myQuestions(r);
		case "docclinic/robAnswer": return grab(r);
		case "doctortfive/getNewSuggest": return newChatCount(r);
		case "doctortfive/getNewBloodSugarNum": return newReadingCount(r);
		case "doctortfive/getServiceHistory": return serviceHistory(r);
		case "tongjiapk/tongjiStartAndEnd": return okJson("");
		default: return failJson("unknown method " + app + "/" + method);
		}
	}

	Reply hostB(String controller, String method, Req r) {
		switch (controller + "?" + method) {
		case "dBDoctorDoctBespeakInfoController?getDoctorService": return serviceSettings(r);
		case "dBDoctorDoctBespeakInfoController?openService": return saveServiceSettings(r);
		case "dBDoctorUserBespeakInfoController?getUserBespeakList": return bookings(r);
		case "dBDoctorUserBespeakInfoController?saveBespeak": return saveBooking(r);
		case "dBDoctorDoctOrderController?getDoctOrderList": return salary(r);
		case "dBDoctorDoctGroupMessageController?queryTitleAndTime": return sysMessages(r);
		case "dBDoctorDoctGroupMessageController?updateMessageMark": return sysMessageEdit(r, false, false);
		case "dBDoctorDoctGroupMessageController?updateMessage": return sysMessageEdit(r, true, false);
		case "dBDoctorDoctGroupMessageController?updateMessageMarkRead": return sysMessageEdit(r, false, true);
		case "dBDoctorDoctGroupMessageController?updateAllMessage": return sysMessageEdit(r, true, true);
		case "dBDoctorDoctGroupMessageController?MessageDetail": return sysMessagePage(r);
		case "dBSnsFeedbackController?saveFeed": return saveFeedback(r);
		default: return failJson("unknown method " + controller + ".do?" + method);
		}
	}

	// ---------- version, login, account ----------

	private Reply version(Req r) {
		JSONObject v = st.version;
		if (!r.get("id").equals(s(v, "id"))) {
			return Reply.json(obj("msg", "no version record for id " + r.get("id"), "data", "").toString());
		}
		JSONObject data = obj("id", v.optInt("id"), "version", v.optInt("version"), "force", or(v, "force", "0"),
				"content", s(v, "content"), "downfiles", r.url(s(v, "downfiles")));
		return Reply.json(obj("msg", "ok", "data", data).toString());
	}

	private String hospitalName(JSONObject d) {
		return s(st.hospital(s(d, "hospitalid")), "hospitalname");
	}

	private Reply login(Req r) {
		JSONObject d = st.doctorByLogin(r.gbk("name"));
		String error = d == null ? "account does not exist" : !s(d, "password").equals(r.raw("pwd")) ? "password is wrong" : null;
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<doctor>\n");
		if (error != null) {
			tag(x, "status", "0");
			tag(x, "msg", error);
			return Reply.xml(x.append("</doctor>\n").toString());
		}
		long birthday = Store.parseDay(s(d, "birthday"));
		tag(x, "doctorid", s(d, "doctid"));
		tag(x, "hospitalid", s(d, "hospitalid"));
		tag(x, "name", s(d, "name"));
		tag(x, "sex", s(d, "sex"));
		tag(x, "age", birthday == 0 ? "0" : String.valueOf(Store.yearOf(Store.now()) - Store.yearOf(birthday)));
		tag(x, "begintime", s(d, "starttime"));
		tag(x, "profession", s(d, "department"));
		tag(x, "title", s(d, "title"));
		tag(x, "department", s(d, "department"));
		tag(x, "level", s(d, "title"));
		tag(x, "education", s(d, "education"));
		tag(x, "certificate", s(d, "certificatepic").isEmpty() ? "0" : "1");
		tag(x, "resume", s(d, "intro"));
		tag(x, "account", s(d, "username"));
		tag(x, "mobile", s(d, "mobile"));
		tag(x, "mail", s(d, "email"));
		tag(x, "weibo", s(d, "weibo"));
		tag(x, "qq", s(d, "qq"));
		tag(x, "weixin", s(d, "weixin"));
		tag(x, "locate", s(d, "location"));
		tag(x, "zhiyepic", r.url(s(d, "professionpic")));
		tag(x, "headpic", r.url(s(d, "head")));
		for (String flag : new String[] { "isserviceSR", "isserviceZB", "freetalkStatus", "jiahaoStatus", "doctorlevel" }) {
			tag(x, flag, or(d, flag, "0"));
		}
		tag(x, "hospitalname", hospitalName(d));
		tag(x, "certificatepic", r.url(s(d, "certificatepic")));
		tag(x, "audittype", or(d, "audittype", "0"));
		return Reply.xml(x.append("</doctor>\n").toString());
	}

	private Reply logout(Req r) {
		boolean known = st.doctor(r.get("doctid")) != null;
		return Reply.json(obj("status", known ? 1 : 0, "msg", known ? "ok" : "doctor does not exist").toString());
	}

	private Reply changePassword(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		String newpwd = r.raw("newpwd");
		if (d == null || !s(d, "password").equals(r.raw("oldpwd")) || newpwd.isEmpty()) {
			return Reply.json(obj("status", "0", "msg", d == null ? "doctor does not exist" : "old password is wrong").toString());
		}
		put(d, "password", newpwd);
		return Reply.json(obj("status", "1", "msg", "ok").toString());
	}

	private Reply sendCode(Req r) {
		String mobile = r.get("mobile");
		String source = r.get("source");
		if (!mobile.matches("1\\d{10}")) {
			return failJson("mobile is wrong");
		}
		boolean registered = find(st.doctors, "mobile", mobile) != null;
		if ("1".equals(source) && registered) {
			return failJson("mobile has registered");
		}
		if ("2".equals(source) && !registered) {
			return failJson("mobile has not registered");
		}
		if (!"1".equals(source) && !"2".equals(source)) {
			return failJson("source is wrong");
		}
		// a code stays valid until it is used: a resend repeats it
		String code = st.codes.computeIfAbsent(mobile + "|" + source, k -> st.newCode());
		System.out.println("[apiserver] verify code for " + mobile + " (source " + source + "): " + code);
		return okJson("");
	}

	private Reply checkCode(Req r) {
		String mobile = r.get("mobile");
		String code = st.codes.get(mobile + "|2");
		if (code == null || !code.equals(r.get("verifyCode"))) {
			return failJson("verifyCode is wrong");
		}
		st.resetVerified.add(mobile);
		return okJson("");
	}

	static JSONObject defaultService() {
		JSONObject svc = obj("answer_state", "0", "type", "0", "status", "1", "weekfee", "0", "monthfee", "0", "cost", 0);
		for (String slot : SLOTS) {
			put(svc, slot, 0);
		}
		return svc;
	}

	private Reply register(Req r) {
		String mobile = r.get("mobile");
		String pwd = r.raw("pwd");
		if (st.doctorByLogin(mobile) != null) {
			return failJson("the mobile has registered");
		}
		String code = st.codes.get(mobile + "|1");
		if (code == null || !code.equals(r.get("verifyCode"))) {
			return failJson("verifyCode is wrong");
		}
		if (pwd.isEmpty() || !pwd.equals(r.raw("repwd"))) {
			return failJson("the two passwords differ");
		}
		String id = st.nextId();
		JSONObject d = obj("doctid", id, "mobile", mobile, "username", mobile, "password", pwd, "name", "", "sex", "1",
				"hospitalid", "", "audittype", 0, "doctorlevel", 0, "isserviceSR", 0, "isserviceZB", 0,
				"freetalkStatus", 0, "jiahaoStatus", 0, "doctorsrfees", "0", "jiahaoType", "1");
		put(d, "service", defaultService());
		st.doctors.add(d);
		st.codes.remove(mobile + "|1");
		return okJson(obj("doctid", id));
	}

	private Reply resetPassword(Req r) {
		String mobile = r.get("mobile");
		String pwd = r.raw("pwd");
		JSONObject d = find(st.doctors, "mobile", mobile);
		if (d == null) {
			return failJson("mobile has not registered");
		}
		if (!st.resetVerified.contains(mobile)) {
			return failJson("verify the code first");
		}
		if (pwd.isEmpty() || !pwd.equals(r.raw("repwd"))) {
			return failJson("the two passwords differ");
		}
		put(d, "password", pwd);
		st.resetVerified.remove(mobile);
		st.codes.remove(mobile + "|2");
		return okJson("");
	}

	// ---------- regions, hospitals, doctor profile ----------

	private Reply regions(Req r) {
		String pid = r.get("regionId");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.regions) {
			if (s(g, "pid").equals(pid)) {
				list.add(obj("id", s(g, "id"), "pid", s(g, "pid"), "name", s(g, "name"), "porder", or(g, "porder", "0")));
			}
		}
		list.sort((a, b) -> Integer.compare(a.optInt("porder"), b.optInt("porder")));
		return okJson(array(list));
	}

	private Reply hospitals(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : st.hospitals) {
			if (!"1".equals(s(h, "custom")) && s(h, "provinceid").equals(r.get("provinceid"))
					&& s(h, "locationid").equals(r.get("locationid"))) {
				list.add(obj("hospitalid", s(h, "hospitalid"), "hospitalname", s(h, "hospitalname")));
			}
		}
		return list.isEmpty() ? okJson("") : okJson(array(list));
	}

	private Reply allHospitals() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : st.hospitals) {
			if (!"1".equals(s(h, "custom"))) {
				list.add(obj("hospitalid", s(h, "hospitalid"), "hospitalname", s(h, "hospitalname")));
			}
		}
		return okJson(array(list));
	}

	private JSONObject regionByName(String name, String pid) {
		for (JSONObject g : st.regions) {
			if (s(g, "name").equals(name) && (pid == null || s(g, "pid").equals(pid))) {
				return g;
			}
		}
		return null;
	}

	/** A hospital the doctor typed in: kept (unlisted) until completeDocInfo picks it with hospitalid 0. */
	private Reply addHospital(Req r) {
		String name = r.gbk("hospitalname");
		if (name.isEmpty()) {
			return failJson("hospitalname is empty");
		}
		JSONObject province = regionByName(r.gbk("hospitalprovince"), "0");
		JSONObject city = province == null ? null : regionByName(r.gbk("hospitallocation"), s(province, "id"));
		st.hospitals.add(obj("hospitalid", st.nextId(), "hospitalname", name, "provinceid", s(province, "id"),
				"locationid", s(city, "id"), "custom", "1", "doctid", r.get("doctid")));
		return okJson("");
	}

	private Reply completeInfo(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		if (r.get("name").isEmpty()) {
			return failJson("name is empty");
		}
		String hospitalid = r.get("hospitalid");
		JSONObject h = null;
		if (hospitalid.isEmpty() || hospitalid.equals("0")) {
			for (JSONObject c : st.hospitals) {
				if ("1".equals(s(c, "custom")) && s(c, "doctid").equals(s(d, "doctid"))) {
					h = c; // the latest one wins
				}
			}
		} else {
			h = st.hospital(hospitalid);
		}
		if (h == null) {
			return failJson("hospital does not exist");
		}
		put(d, "name", r.get("name"));
		put(d, "sex", r.get("sex").equals("0") ? "0" : "1");
		put(d, "hospitalid", s(h, "hospitalid"));
		put(d, "province", s(find(st.regions, "id", s(h, "provinceid")), "name"));
		put(d, "location", s(find(st.regions, "id", s(h, "locationid")), "name"));
		put(d, "department", r.get("department"));
		put(d, "title", r.get("title"));
		return okJson("");
	}

	private Reply doctorInfo(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		return okJson(obj("doctname", s(d, "name"), "sex", or(d, "sex", "1"),
				"birthday", String.valueOf(Store.parseDay(s(d, "birthday"))), "province", s(d, "province"),
				"location", s(d, "location"), "department", s(d, "department"), "title", s(d, "title"),
				"starttime", s(d, "starttime"), "goodat", s(d, "goodat"), "intro", s(d, "intro"),
				"doctorsrfees", or(d, "doctorsrfees", "0"), "hospitalname", hospitalName(d), "hospitalid", s(d, "hospitalid"),
				"head", r.url(s(d, "head")), "certificatepic", r.url(s(d, "certificatepic")),
				"professionpic", r.url(s(d, "professionpic")), "username", s(d, "username"), "mobile", s(d, "mobile"),
				"email", s(d, "email"), "doctqq", s(d, "qq"), "doctweibo", s(d, "weibo"), "doctweixin", s(d, "weixin"),
				"audittype", or(d, "audittype", "0")));
	}

	private Reply expertInfo(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		String birth = r.get("birthyear");
		if (!birth.isEmpty() && Store.parseDay(birth) == 0) {
			return failJson("birthyear is wrong");
		}
		if (!r.get("starttime").matches("(\\d{4})?")) {
			return failJson("starttime is wrong");
		}
		String hospitalid = r.get("hospitalid");
		if (!hospitalid.isEmpty() && st.hospital(hospitalid) == null) {
			return failJson("hospital does not exist");
		}
		for (String k : new String[] { "name", "province", "location", "department", "title", "starttime", "goodat",
				"intro", "doctorsrfees", "hospitalid" }) {
			if (r.has(k) && !(k.equals("hospitalid") && hospitalid.isEmpty())) {
				put(d, k, r.get(k));
			}
		}
		if (r.has("sex")) {
			put(d, "sex", r.get("sex").equals("0") ? "0" : "1");
		}
		if (r.has("birthyear")) {
			put(d, "birthday", birth);
		}
		return okJson("");
	}

	/** Multipart upload: type 0 head, 1 practice licence, 2/3 certificate pages 1/2 (both pages there put the audit in review). */
	private Reply upload(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		if (r.file == null || r.file.length == 0) {
			return failJson("no image");
		}
		String type = r.get("type");
		String field = type.equals("0") ? "head" : type.equals("1") ? "professionpic"
				: type.equals("2") ? "certificatepic" : type.equals("3") ? "certificatepic2" : null;
		if (field == null) {
			return failJson("type is wrong");
		}
		String path = "files/upload/" + s(d, "doctid") + "-" + type + "-" + st.nextId() + ".png";
		st.files.put(path, r.file);
		put(d, field, path);
		if ((type.equals("2") || type.equals("3")) && d.optInt("audittype") != 2 && !s(d, "certificatepic").isEmpty()
				&& !s(d, "certificatepic2").isEmpty()) {
			put(d, "audittype", 1);
			put(d, "auditopinion", "");
		}
		return okJson(r.url(path));
	}

	private Reply auditStatus(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		return okJson(obj("audittype", d.optInt("audittype"), "auditopinion", s(d, "auditopinion")));
	}

	private Reply licenses(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		return okJson(obj("certificatepic", r.url(s(d, "certificatepic")), "certificatepic2", r.url(s(d, "certificatepic2"))));
	}

	private Reply updateDoctorInfo(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		String mobile = r.get("mobile");
		JSONObject other = find(st.doctors, "mobile", mobile);
		if (r.has("mobile") && !mobile.isEmpty() && other != null && other != d) {
			return failJson("mobile has registered");
		}
		String[][] keys = { { "mobile", "mobile" }, { "email", "email" }, { "doctqq", "qq" }, { "doctweibo", "weibo" },
				{ "doctweixin", "weixin" } };
		for (String[] k : keys) {
			if (r.has(k[0])) {
				put(d, k[1], r.get(k[0]));
			}
		}
		return okJson("");
	}

	private Reply qrCode(Req r, boolean both) {
		String id = r.get("doctid");
		if (st.doctor(id) == null) {
			return failJson("doctor does not exist");
		}
		String doc = r.url("files/qr/" + id + "-doc.png");
		return okJson(both ? obj("doccode", doc, "patcode", r.url("files/qr/" + id + "-pat.png")) : obj("qrcode", doc));
	}

	private Reply bankCard(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		JSONObject b = d.optJSONObject("bank");
		return b == null ? okJson("") : okJson(obj("docbankcard", s(b, "docbankcard"), "doctruename", s(b, "doctruename"),
				"docbankname", s(b, "docbankname")));
	}

	/** Add (doctorFlag 0) or modify (1); both store the one card of the doctor. */
	private Reply saveBankCard(Req r) {
		JSONObject d = st.doctor(r.get("doctorId"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		String card = r.get("doctorBankCard").replace(" ", "");
		if (!card.matches("\\d{12,19}")) {
			return failJson("bank card is wrong");
		}
		if (!r.get("doctorBankName").equals(s(d, "name"))) {
			return failJson("card holder must be the doctor");
		}
		if (r.get("doctorBank").isEmpty()) {
			return failJson("bank is empty");
		}
		put(d, "bank", obj("docbankcard", card, "doctruename", r.get("doctorBankName"), "docbankname", r.get("doctorBank")));
		return okJson("");
	}

	// ---------- fans, evaluations, home page ----------

	private Reply fanCount(Req r) {
		String id = r.get("doctid");
		if (st.doctor(id) == null) {
			return failJson("doctor does not exist");
		}
		int count = ofDoctor(st.fans, id, "addtime").size();
		int rank = 1;
		for (JSONObject other : st.doctors) {
			if (ofDoctor(st.fans, s(other, "doctid"), "addtime").size() > count) {
				rank++;
			}
		}
		return okJson(obj("count", String.valueOf(count), "rank", String.valueOf(rank)));
	}

	private String age(JSONObject p) {
		int year = p.optInt("birthyear");
		return year == 0 ? "" : String.valueOf(Store.yearOf(Store.now()) - year);
	}

	private Reply fanList(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject f : Store.page(ofDoctor(st.fans, r.get("doctid"), "addtime"), r.getInt("page", 1), r.getInt("perPage", 10))) {
			JSONObject p = st.patient(s(f, "uid"));
			if (p != null) {
				items.add(obj("uid", p.optInt("uid"), "name", s(p, "name"), "age", age(p), "head", r.url(s(p, "photo")),
						"sex", "0".equals(s(p, "sex")) ? "女" : "男", "resideprovince", s(p, "resideprovince"),
						"residecity", s(p, "residecity")));
			}
		}
		return okJson(array(items));
	}

	/** level = tab 1 good (4-5 stars), 2 middle (3), 3 bad (1-2); item level = stars. */
	private Reply evaluations(Req r) {
		int good = 0, mid = 0, bad = 0;
		int tab = r.getInt("level", 1);
		List<JSONObject> inTab = new ArrayList<JSONObject>();
		for (JSONObject e : ofDoctor(st.evaluations, r.get("doctid"), "addtime")) {
			int stars = e.optInt("level");
			int kind = stars >= 4 ? 1 : stars == 3 ? 2 : 3;
			good += kind == 1 ? 1 : 0;
			mid += kind == 2 ? 1 : 0;
			bad += kind == 3 ? 1 : 0;
			if (kind == tab) {
				inTab.add(obj("info", s(e, "info"), "level", String.valueOf(stars), "mobile", s(e, "mobile"),
						"addtime", s(e, "addtime")));
			}
		}
		List<JSONObject> page = Store.page(inTab, r.getInt("page", 1), r.getInt("perPage", 10));
		return okJson(obj("good", String.valueOf(good), "mid", String.valueOf(mid), "bad", String.valueOf(bad), "list", array(page)));
	}

	private int countLinks(String doctid, String docttype) {
		int n = 0;
		for (JSONObject l : st.links) {
			n += s(l, "doctid").equals(doctid) && s(l, "docttype").equals(docttype) ? 1 : 0;
		}
		return n;
	}

	private Reply homePage(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		List<JSONObject> evals = ofDoctor(st.evaluations, s(d, "doctid"), "addtime");
		double sum = 0;
		for (JSONObject e : evals) {
			sum += e.optInt("level");
		}
		int bookingCount = 0;
		for (JSONObject b : st.bookings) {
			bookingCount += s(b, "doctid").equals(s(d, "doctid")) ? 1 : 0;
		}
		JSONObject svc = service(d);
		return okJson(obj("head", r.url(s(d, "head")), "intro", s(d, "intro"), "title", s(d, "title"),
				"hospitalname", hospitalName(d), "doctname", s(d, "name"), "department", s(d, "department"),
				"fans", String.valueOf(ofDoctor(st.fans, s(d, "doctid"), "addtime").size()), "weekfee", s(svc, "weekfee"),
				"sirenC", String.valueOf(countLinks(s(d, "doctid"), "1")),
				"avg", evals.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / evals.size()),
				"jiahaoType", or(d, "jiahaoType", "1"), "jiahaoCost", String.valueOf(svc.optInt("cost")),
				"jiahaoCount", String.valueOf(bookingCount), "audittype", or(d, "audittype", "0")));
	}

	// ---------- Q&A ----------

	private JSONObject questionItem(JSONObject q, Req r) {
		JSONObject p = st.patient(s(q, "uid"));
		return obj("messages", s(q, "messages"), "addtime", s(q, "addtime"), "solvetime", s(q, "solvetime"),
				"uid", s(q, "uid"), "head", r.url(s(p, "photo")), "mid", s(q, "mid"), "name", s(p, "name"));
	}

	/** The entries of one doctor (fans, evaluations, questions; "" = nobody's), newest first by sortKey. */
	private static List<JSONObject> ofDoctor(List<JSONObject> all, String doctid, String sortKey) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject x : all) {
			if (s(x, "doctid").equals(doctid)) {
				list.add(x);
			}
		}
		Store.newestFirst(list, sortKey);
		return list;
	}

	private Reply openQuestions(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject q : Store.page(ofDoctor(st.questions, "", "addtime"), r.getInt("page", 1), r.getInt("perPage", 20))) {
			items.add(questionItem(q, r));
		}
		return okJson(array(items));
	}

	private Reply myQuestions(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		String doctid = r.get("doctid");
		for (JSONObject q : Store.page(ofDoctor(st.questions, doctid.isEmpty() ? "-" : doctid, "solvetime"), r.getInt("page", 1),
				r.getInt("perPage", 20))) {
			items.add(questionItem(q, r));
		}
		return okJson(array(items));
	}

	private Reply grab(Req r) {
		String doctid = r.get("doctid");
		if (st.doctor(doctid) == null) {
			return failJson("doctor does not exist");
		}
		JSONObject q = find(st.questions, "mid", r.get("mid"));
		if (q == null) {
			return failJson("question does not exist");
		}
		if (s(q, "doctid").equals(doctid)) {
			return okJson("");
		}
		if (!s(q, "doctid").isEmpty()) {
			return failJson("this has been robbed");
		}
		put(q, "doctid", doctid);
		put(q, "solvetime", Store.now());
		return okJson("");
	}

	/** Questions this doctor answered in the month starting at {@code time}. */
	private Reply answerRecords(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		long from = 0;
		try {
			from = Long.parseLong(r.get("time"));
		} catch (NumberFormatException e) {
			return failJson("time is wrong");
		}
		long to = Store.nextMonth(from);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject q : ofDoctor(st.questions, s(d, "doctid"), "solvetime")) {
			long solved = q.optLong("solvetime");
			if (solved >= from && solved < to) {
				JSONObject p = st.patient(s(q, "uid"));
				items.add(obj("uid", s(q, "uid"), "name", s(p, "name"), "messages", s(q, "messages"), "title", s(d, "title"),
						"hospitalname", hospitalName(d), "addtime", s(q, "addtime"), "head", r.url(s(p, "photo")),
						"info", s(q, "info"), "level", s(q, "level")));
			}
		}
		return okJson(array(items));
	}

	// ---------- patients, alerts, chat ----------

	private List<JSONObject> chat(String doctid, String uid, String servicetype) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : st.messages) {
			if (s(m, "doctid").equals(doctid) && s(m, "uid").equals(uid) && s(m, "servicetype").equals(servicetype)) {
				list.add(m);
			}
		}
		list.sort((a, b) -> a.optLong("timeFlag") != b.optLong("timeFlag") ? Long.compare(b.optLong("timeFlag"), a.optLong("timeFlag"))
				: Long.compare(b.optLong("id"), a.optLong("id")));
		return list;
	}

	/** Private-doctor patients with their last chat message. */
	private Reply serviceRecords(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject l : st.links) {
			if (!s(l, "doctid").equals(s(d, "doctid")) || !s(l, "docttype").equals("1")) {
				continue;
			}
			List<JSONObject> talk = chat(s(d, "doctid"), s(l, "uid"), "1");
			JSONObject p = st.patient(s(l, "uid"));
			if (talk.isEmpty() || p == null) {
				continue;
			}
			items.add(obj("uid", s(p, "uid"), "username", s(p, "account"), "name", s(p, "name"),
					"message", s(talk.get(0), "message"), "title", s(d, "title"), "hospitalname", hospitalName(d),
					"time", s(talk.get(0), "timeFlag"), "head", r.url(s(p, "photo")), "info", s(l, "info"), "level", s(l, "level")));
		}
		Store.newestFirst(items, "time");
		return okJson(array(items));
	}

	private String lastReadingTime(String uid) {
		long last = 0;
		for (JSONObject g : st.readings) {
			if (s(g, "uid").equals(uid)) {
				last = Math.max(last, g.optLong("time"));
			}
		}
		return last == 0 ? "" : Store.format(last, DAY_TIME);
	}

	private Reply myPatients(Req r) {
		String doctid = r.get("doctid");
		String keywords = r.get("keywords");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject l : st.links) {
			JSONObject p = st.patient(s(l, "uid"));
			if (p == null || !s(l, "doctid").equals(doctid) || !s(l, "docttype").equals("1")) {
				continue;
			}
			if (!keywords.isEmpty() && !(s(p, "name") + "|" + s(l, "userothername") + "|" + s(p, "uid") + "|" + s(p, "account"))
					.contains(keywords)) {
				continue;
			}
			items.add(obj("uid", s(p, "uid"), "status", or(l, "status", "1"), "userothername", s(l, "userothername"),
					"name", s(p, "name"), "sex", or(p, "sex", "1"), "birthyear", s(p, "birthyear"),
					"confirmdate", s(p, "confirmdate"), "bloodtype", s(p, "bloodtype"), "testtime", lastReadingTime(s(p, "uid")),
					"age", age(p), "bingcheng", s(p, "bingcheng"), "photo", r.url(s(p, "photo"))));
		}
		List<JSONObject> page = Store.page(items, r.getInt("page", 1), r.getInt("perpage", 10));
		return page.isEmpty() ? okJson("") : okJson(array(page));
	}

	private Reply alertList(Req r) {
		String doctid = r.get("doctid");
		int processed = r.getInt("type", 0);
		List<String> types = Arrays.asList(r.get("docttype").split(","));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : st.alerts) {
			if (s(a, "doctid").equals(doctid) && a.optInt("type") == processed && types.contains(s(a, "docttype"))) {
				list.add(a);
			}
		}
		Store.newestFirst(list, processed == 1 ? "lasttime" : "time");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n");
		for (JSONObject a : Store.page(list, r.getInt("page", 1), r.getInt("perpage", 10))) {
			JSONObject p = st.patient(s(a, "uid"));
			JSONObject l = st.link(doctid, s(a, "uid"));
			boolean after = s(a, "times").contains("后");
			int served = 0;
			for (JSONObject o : st.alerts) {
				served += s(o, "doctid").equals(doctid) && s(o, "uid").equals(s(a, "uid")) && o.optInt("type") == 1 ? 1 : 0;
			}
			x.append("<record>\n");
			tag(x, "uid", s(a, "uid"));
			tag(x, "fronttype", s(a, "fronttype"));
			tag(x, "name", s(p, "name"));
			tag(x, "photo", r.url(s(p, "photo")));
			tag(x, "account", s(p, "account"));
			tag(x, "locate", s(p, "residecity"));
			tag(x, "age", age(p));
			tag(x, "value", s(a, "value"));
			tag(x, "range", "问".equals(s(a, "fronttype")) ? "" : after ? or(l, "backSmall", "4.4") + "-" + or(l, "backBig", "10.0")
					: or(l, "frontSmall", "4.4") + "-" + or(l, "frontBig", "7.0"));
			tag(x, "time", Store.format(a.optLong("time"), DAY_TIME));
			tag(x, "type", String.valueOf(a.optInt("type")));
			tag(x, "times", s(a, "times"));
			tag(x, "servicetime", s(l, "servicetime"));
			tag(x, "doctor", s(a, "doctname"));
			tag(x, "docttype", s(a, "docttype"));
			tag(x, "lasttime", a.optLong("lasttime") == 0 ? "" : Store.format(a.optLong("lasttime"), DAY_TIME));
			tag(x, "serviceNum", String.valueOf(served));
			tag(x, "doctid", String.valueOf(a.optInt("doctid")));
			x.append("</record>\n");
		}
		return Reply.xml(x.append("</data>\n").toString());
	}

	/** Marks the pending alerts of a patient handled: contenttype "1" the questions, "0" the readings. */
	private Reply dealAlert(Req r) {
		String doctid = r.get("doctid");
		boolean question = "1".equals(r.get("contenttype"));
		int n = 0;
		for (JSONObject a : st.alerts) {
			if (s(a, "uid").equals(r.get("uid")) && s(a, "doctid").equals(doctid) && s(a, "docttype").equals(r.get("docttype"))
					&& a.optInt("type") == 0 && "问".equals(s(a, "fronttype")) == question) {
				put(a, "type", 1);
				put(a, "doctname", r.get("doctname"));
				put(a, "lasttime", Store.now());
				n++;
			}
		}
		return okJson(String.valueOf(n));
	}

	private JSONObject chatItem(JSONObject m, Req r) {
		boolean patient = m.optInt("type") == 0;
		JSONObject p = st.patient(s(m, "uid"));
		JSONObject d = st.doctor(s(m, "doctid"));
		JSONObject item = obj("type", m.optInt("type"), "uid", s(m, "uid"), "doctid", s(m, "doctid"),
				"head", r.url(patient ? s(p, "photo") : s(d, "head")), "message", s(m, "message"), "timeFlag", m.optLong("timeFlag"));
		put(item, patient ? "realname" : "doctname", patient ? s(p, "name") : s(d, "name"));
		return item;
	}

	/** A bare array, newest first; no messages on the page gives a non-array answer (the app reads it as none). */
	private Reply chatList(Req r) {
		List<JSONObject> talk = chat(r.get("doctid"), r.get("uid"), r.get("servicetype"));
		List<JSONObject> page = Store.page(talk, r.getInt("page", 1), r.getInt("perpage", 10));
		if (page.isEmpty()) {
			return failJson("no messages");
		}
		if (r.getInt("page", 1) == 1) {
			for (JSONObject m : talk) {
				put(m, "read", "1");
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject m : page) {
			a.put(chatItem(m, r));
		}
		return Reply.json(a.toString());
	}

	private Reply sendChat(Req r) {
		String text = r.get("message");
		if (text.isEmpty()) {
			return failJson("message is empty");
		}
		if (st.doctor(r.get("doctid")) == null || st.patient(r.get("uid")) == null) {
			return failJson("doctor or patient does not exist");
		}
		long now = Store.now();
		st.messages.add(obj("id", st.nextId(), "doctid", r.get("doctid"), "uid", r.get("uid"), "servicetype", r.get("servicetype"),
				"type", 1, "message", text, "timeFlag", now, "read", "1"));
		return okJson(obj("message", text, "dateline", now));
	}

	private Reply autoReply(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		put(d, "autoreply", r.get("type"));
		return okJson("");
	}

	private Reply newChatCount(Req r) {
		int n = 0;
		for (JSONObject m : st.messages) {
			n += s(m, "uid").equals(r.get("uid")) && s(m, "servicetype").equals(r.get("docttype")) && m.optInt("type") == 0
					&& !"1".equals(s(m, "read")) ? 1 : 0;
		}
		return okJson(String.valueOf(n));
	}

	private Reply newReadingCount(Req r) {
		int n = 0;
		for (JSONObject g : st.readings) {
			n += s(g, "uid").equals(r.get("uid")) && !"1".equals(s(g, "seen")) ? 1 : 0;
		}
		return okJson(String.valueOf(n));
	}

	/** The WebView page of a patient's readings (marks them seen). */
	private Reply readingsPage(Req r) {
		JSONObject p = st.patient(r.get("uid"));
		if (p == null) {
			return page("血糖数据", "<p>没有这个患者</p>");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.readings) {
			if (s(g, "uid").equals(s(p, "uid"))) {
				list.add(g);
			}
		}
		Store.newestFirst(list, "time");
		StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "name")) + " 的血糖数据</h3>");
		if (list.isEmpty()) {
			b.append("<p>暂无数据</p>");
		} else {
			b.append("<table border=\"1\" cellpadding=\"4\"><tr><th>时间</th><th>时段</th><th>血糖(mmol/L)</th></tr>");
			for (JSONObject g : list) {
				b.append("<tr><td>").append(Store.format(g.optLong("time"), "yyyy-MM-dd HH:mm")).append("</td><td>")
						.append(esc(s(g, "times"))).append("</td><td>").append(esc(s(g, "value"))).append("</td></tr>");
				put(g, "seen", "1");
			}
			b.append("</table>");
		}
		return page("血糖数据", b.toString());
	}

	private Reply patientInfo(Req r) {
		JSONObject p = st.patient(r.get("uid"));
		if (p == null) {
			return failJson("patient does not exist");
		}
		JSONObject data;
		try {
			data = new JSONObject(p.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		data.remove("photo");
		data.remove("account");
		put(data, "sex", "0".equals(s(p, "sex")) ? "女" : "男");
		put(data, "userothername", s(st.link(r.get("doctid"), s(p, "uid")), "userothername"));
		for (String k : new String[] { "doctor_remarks", "doctor_remarks_doctid", "doctor_remarks_doctname" }) {
			put(data, k, s(p, k));
		}
		put(data, "doctor_remarks_time", or(p, "doctor_remarks_time", "0"));
		for (String k : new String[] { "jiazushi", "clinicalManifestation", "recordAnaphylactogen" }) {
			if (p.optJSONObject(k) == null) {
				put(data, k, "");
			}
		}
		return okJson(data);
	}

	private static final String[] RANGE_KEYS = { "frontSmall", "frontBig", "backSmall", "backBig" };
	private static final String[] RANGE_DEFAULTS = { "4.4", "7.0", "4.4", "10.0" };

	private Reply getAlarmScope(Req r) {
		if (st.patient(r.get("uid")) == null) {
			return failJson("patient does not exist");
		}
		JSONObject l = st.link(r.get("doctid"), r.get("uid"));
		JSONObject data = obj("userothername", s(l, "userothername"));
		for (int i = 0; i < RANGE_KEYS.length; i++) {
			put(data, RANGE_KEYS[i], or(l, RANGE_KEYS[i], RANGE_DEFAULTS[i]));
		}
		return okJson(data);
	}

	private Reply setAlarmScope(Req r) {
		if (st.patient(r.get("uid")) == null || st.doctor(r.get("doctid")) == null) {
			return failJson("doctor or patient does not exist");
		}
		for (String k : RANGE_KEYS) {
			if (r.has(k) && !r.get(k).matches("\\d+\\.\\d+")) {
				return failJson(k + " is wrong");
			}
		}
		JSONObject l = st.linkOrNew(r.get("doctid"), r.get("uid"));
		for (String k : new String[] { "userothername", "frontSmall", "frontBig", "backSmall", "backBig" }) {
			if (r.has(k)) {
				put(l, k, r.get(k));
			}
		}
		return okJson("");
	}

	private Reply remarks(Req r) {
		JSONObject p = st.patient(r.get("uid"));
		JSONObject d = st.doctor(r.get("doctid"));
		if (p == null || d == null) {
			return failJson("doctor or patient does not exist");
		}
		put(p, "doctor_remarks", r.get("remarks"));
		put(p, "doctor_remarks_doctid", s(d, "doctid"));
		put(p, "doctor_remarks_doctname", s(d, "name"));
		put(p, "doctor_remarks_time", String.valueOf(Store.now()));
		return okJson("");
	}

	/** (Never called by the app.) Per patient of the doctor: readings, alerts and handled alerts. */
	private Reply serviceHistory(Req r) {
		String doctid = r.get("doctid");
		String type = r.get("servicetype");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject l : st.links) {
			JSONObject p = st.patient(s(l, "uid"));
			if (p == null || !s(l, "doctid").equals(doctid) || (!type.isEmpty() && !s(l, "docttype").equals(type))) {
				continue;
			}
			int readings = 0, alerts = 0, dealt = 0;
			long last = 0;
			for (JSONObject g : st.readings) {
				readings += s(g, "uid").equals(s(p, "uid")) ? 1 : 0;
			}
			for (JSONObject a : st.alerts) {
				if (s(a, "uid").equals(s(p, "uid")) && s(a, "doctid").equals(doctid)) {
					alerts++;
					dealt += a.optInt("type");
					last = Math.max(last, a.optLong("lasttime"));
				}
			}
			items.add(obj("uid", s(p, "uid"), "servicetype", s(l, "docttype"), "name", s(p, "name"), "department", "",
					"bednumber", "", "lastdealtime", String.valueOf(last), "bloodsugarnum", String.valueOf(readings),
					"alermnum", String.valueOf(alerts), "dealnum", String.valueOf(dealt), "status", l.optInt("status", 1)));
		}
		List<JSONObject> page = Store.page(items, r.getInt("page", 1), r.getInt("perpage", 10));
		return okJson(obj("totalnum", items.size(), "servicedata", array(page)));
	}

	// ---------- host B: services, bookings, salary, system messages, feedback ----------

	private JSONObject service(JSONObject d) {
		JSONObject svc = d.optJSONObject("service");
		if (svc == null) {
			svc = defaultService();
			put(d, "service", svc);
		}
		return svc;
	}

	private Reply serviceSettings(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		JSONObject svc = service(d);
		JSONObject data = obj("answer_state", or(svc, "answer_state", "0"), "type", or(svc, "type", "0"),
				"status", or(svc, "status", "1"), "weekfee", or(svc, "weekfee", "0"), "monthfee", or(svc, "monthfee", "0"),
				"cost", svc.optInt("cost"));
		for (String slot : SLOTS) {
			put(data, slot, svc.optInt(slot));
		}
		return okJson(data);
	}

	private Reply saveServiceSettings(Req r) {
		JSONObject d = st.doctor(r.get("doctid"));
		if (d == null) {
			return failJson("doctor does not exist");
		}
		List<String> ints = new ArrayList<String>(Arrays.asList(SLOTS));
		ints.addAll(Arrays.asList("answer_state", "status", "type", "cost"));
		for (String k : ints) {
			if (r.has(k) && r.getInt(k, -1) < 0) {
				return failJson(k + " is wrong");
			}
		}
		JSONObject svc = service(d);
		for (String k : ints) {
			if (r.has(k)) {
				boolean text = k.equals("answer_state") || k.equals("status") || k.equals("type");
				put(svc, k, text ? (Object) String.valueOf(r.getInt(k, 0)) : (Object) r.getInt(k, 0));
			}
		}
		for (String k : new String[] { "weekfee", "monthfee" }) {
			if (r.has(k)) {
				put(svc, k, r.get(k).isEmpty() ? "0" : r.get(k));
			}
		}
		return okJson("");
	}

	private Reply bookings(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject b : st.bookings) {
			JSONObject p = st.patient(s(b, "uid"));
			if (p != null && s(b, "doctid").equals(r.get("doctid")) && s(b, "bespeakState").equals(r.get("bespeakState"))) {
				items.add(obj("uid", p.optInt("uid"), "id", b.optInt("id"), "username", s(p, "name"),
						"userresideprovince", s(p, "resideprovince"), "userresidecity", s(p, "residecity"),
						"usersex", p.optInt("sex", 1), "userbirthyear", s(p, "birthyear"), "head", r.url(s(p, "photo")),
						"bespeaktime", b.optLong("bespeaktime")));
			}
		}
		Store.newestFirst(items, "bespeaktime");
		return okJson(array(items));
	}

	private Reply saveBooking(Req r) {
		JSONObject b = find(st.bookings, "id", r.get("id"));
		if (b == null || !s(b, "doctid").equals(r.get("doctid"))) {
			return failJson("booking does not exist");
		}
		put(b, "bespeakState", r.get("bespeakState"));
		return okJson("");
	}

	/** Orders of one month ("yyyy-MM"); a month is paid out on the 10th of the next one. */
	private Reply salary(Req r) {
		String month = r.get("dateStr");
		List<JSONObject> items = new ArrayList<JSONObject>();
		int sum = 0;
		long monthStart = 0;
		for (JSONObject o : st.orders) {
			long t = o.optLong("actionTime");
			if (s(o, "doctid").equals(r.get("id")) && Store.format(t, "yyyy-MM").equals(month)) {
				items.add(obj("actionTime", t, "orderAddtime", o.optLong("orderAddtime", t), "cost", o.optInt("cost"),
						"orderType", o.optInt("orderType")));
				sum += o.optInt("cost");
				monthStart = t;
			}
		}
		if (items.isEmpty()) {
			return okJson("");
		}
		Store.newestFirst(items, "actionTime");
		long payday = Store.nextMonth(monthStart) + 9 * 86400 + 10 * 3600;
		boolean paid = payday <= Store.now();
		return okJson(obj("sumCost", sum, "giveOutType", paid ? "1" : "0", "giveOutTime", paid ? payday : 0, "obj", array(items)));
	}

	private Reply sysMessages(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject m : st.sysmessages) {
			if (s(m, "doctid").equals(r.get("doctid"))) {
				items.add(obj("id", m.optInt("id"), "messagetype", s(m, "messagetype"), "messagetheme", s(m, "messagetheme"),
						"messagetime", m.optLong("messagetime"), "readmark", m.optInt("readmark") == 1 ? 1 : 0));
			}
		}
		Store.newestFirst(items, "messagetime");
		return okJson(array(items));
	}

	/** Read (or delete) one message by id, or all of a doctor's. */
	private Reply sysMessageEdit(Req r, boolean delete, boolean all) {
		String key = all ? "doctid" : "id";
		int n = 0;
		for (Iterator<JSONObject> it = st.sysmessages.iterator(); it.hasNext();) {
			JSONObject m = it.next();
			if (s(m, key).equals(r.get(key))) {
				n++;
				if (delete) {
					it.remove();
				} else {
					put(m, "readmark", 1);
				}
			}
		}
		return n == 0 && !all ? failJson("message does not exist") : okJson("");
	}

	private Reply sysMessagePage(Req r) {
		JSONObject m = find(st.sysmessages, "id", r.get("id"));
		if (m == null) {
			return page("消息", "<p>消息不存在</p>");
		}
		return page(s(m, "messagetheme"), "<h3>" + esc(s(m, "messagetheme")) + "</h3><p>"
				+ Store.format(m.optLong("messagetime"), "yyyy-MM-dd HH:mm") + "</p><div>" + esc(s(m, "body")) + "</div>");
	}

	private Reply saveFeedback(Req r) {
		String text = r.get("feedcontent");
		if (text.isEmpty()) {
			return failJson("feedcontent is empty");
		}
		st.feedback.add(obj("id", r.get("id"), "feedbackType", r.get("feedbackType"), "feedcontent", text, "time", Store.now()));
		return okJson("");
	}

	// ---------- state changes made by tests (ApiServer's test methods) ----------

	String addAlert(String doctid, String uid, String docttype, String fronttype, String value, String times) {
		if (st.doctor(doctid) == null || st.patient(uid) == null) {
			throw new IllegalArgumentException("unknown doctor " + doctid + " or patient " + uid);
		}
		String id = st.nextId();
		st.alerts.add(obj("id", id, "doctid", doctid, "uid", uid, "docttype", docttype, "fronttype", fronttype,
				"value", value, "times", times, "time", Store.now(), "type", 0));
		return id;
	}

	/** A doctor with a complete name at hospital 5 (log-in goes to the home screen). Returns the doctid. */
	String addDoctor(String mobile, String password, String name) {
		if (st.doctorByLogin(mobile) != null) {
			throw new IllegalArgumentException("mobile " + mobile + " is taken");
		}
		String id = st.nextId();
		JSONObject d = obj("doctid", id, "mobile", mobile, "username", mobile, "password", password, "name", name, "sex", "1",
				"hospitalid", "5", "audittype", 0, "doctorlevel", 0, "isserviceSR", 0, "isserviceZB", 0,
				"freetalkStatus", 0, "jiahaoStatus", 0, "doctorsrfees", "0", "jiahaoType", "1");
		put(d, "service", defaultService());
		st.doctors.add(d);
		return id;
	}

	/** An unread system message to a doctor, newest. Returns its id. */
	String addSysMessage(String doctid, String theme, String body) {
		String id = st.nextId();
		st.sysmessages.add(obj("id", id, "doctid", doctid, "messagetype", "系统消息", "messagetheme", theme,
				"messagetime", Store.now(), "readmark", 0, "body", body));
		return id;
	}

	/** A patient's evaluation (1..5 stars) of a doctor, newest. */
	void addEvaluation(String doctid, int stars, String info, String mobile) {
		st.evaluations.add(obj("doctid", doctid, "info", info, "level", String.valueOf(stars), "mobile", mobile,
				"addtime", Store.now()));
	}

	/** The text of the last feedback a doctor sent, "" if none. */
	String lastFeedback(String doctid) {
		String text = "";
		for (JSONObject f : st.feedback) {
			text = s(f, "id").equals(doctid) ? s(f, "feedcontent") : text;
		}
		return text;
	}

	String addQuestion(String uid, String messages) {
		if (st.patient(uid) == null) {
			throw new IllegalArgumentException("unknown patient " + uid);
		}
		String mid = st.nextId();
		st.questions.add(obj("mid", mid, "uid", uid, "messages", messages, "addtime", Store.now(), "doctid", "",
				"solvetime", "", "info", "", "level", ""));
		return mid;
	}

	String addBooking(String doctid, String uid, long secondsFromNow) {
		if (st.doctor(doctid) == null || st.patient(uid) == null) {
			throw new IllegalArgumentException("unknown doctor " + doctid + " or patient " + uid);
		}
		String id = st.nextId();
		st.bookings.add(obj("id", id, "doctid", doctid, "uid", uid, "bespeakState", "0", "bespeaktime", Store.now() + secondsFromNow));
		return id;
	}

	String addReading(String uid, String value, String times) {
		if (st.patient(uid) == null) {
			throw new IllegalArgumentException("unknown patient " + uid);
		}
		String id = st.nextId();
		st.readings.add(obj("id", id, "uid", uid, "value", value, "times", times, "time", Store.now()));
		return id;
	}

	String addPatientMessage(String doctid, String uid, String servicetype, String message) {
		if (st.doctor(doctid) == null || st.patient(uid) == null) {
			throw new IllegalArgumentException("unknown doctor " + doctid + " or patient " + uid);
		}
		String id = st.nextId();
		st.messages.add(obj("id", id, "doctid", doctid, "uid", uid, "servicetype", servicetype, "type", 0,
				"message", message, "timeFlag", Store.now(), "read", "0"));
		boolean open = false;
		for (JSONObject a : st.alerts) {
			open |= s(a, "doctid").equals(doctid) && s(a, "uid").equals(uid) && s(a, "docttype").equals(servicetype)
					&& "问".equals(s(a, "fronttype")) && a.optInt("type") == 0;
		}
		if (!open) {
			addAlert(doctid, uid, servicetype, "问", message, "咨询");
		}
		return id;
	}
}
