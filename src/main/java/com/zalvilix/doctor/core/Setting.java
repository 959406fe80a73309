/*
 * Builds the full request URL strings for every backend call the doctor client makes, one static
 * method per call, and holds no connections or state of its own. Each method fills a fixed query
 * template with String.format under Locale.CHINA. Most calls go to ENUO_BASE_URL as
 * "?api=0&app=…&method=…" with fixed checkcode and from values. The rest go to JEECG_BASE_URL as
 * "jeecg/<controller>.do?<action>" paths. Both hosts are fixed when the class is first loaded.
 * PAGE_SIZE is the one shared mutable value, and the paged methods read it each time they build a
 * URL.
 */
package com.zalvilix.doctor.core;

import com.zalvilix.doctor.data.net.ServiceSettingBean;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 各种接口参数配置
 */
public class Setting {
    // Base_url
    // -Dapi.host=http://localhost:8080/ points both hosts at a stand-in on this machine
    private static final String API_HOST = System.getProperty("api.host");
    /**
     * Read once, during static initialisation, so api.host must be set before any code first
     * touches Setting; setting it later has no effect. When it is set, both hosts take the same
     * value. Templates join the host directly to "?…" or "jeecg/…", so the value needs a trailing
     * slash. Without it, a host ending in "8080" would produce "…8080jeecg/…".
     */
    private static String ENUO_BASE_URL = API_HOST != null ? API_HOST : "http://api.clinic-service.example/";
    /**
     * JEECG_BASE_URL is public and final, so other classes can read it but never reassign it.
     * ENUO_BASE_URL is private and is reachable only through the methods below.
     */
    public static final String JEECG_BASE_URL = API_HOST != null ? API_HOST : "http://203.0.113.10:9090/";
    // 分页信息
    public static int PAGE_SIZE = 10;
    // 检查更新id
    private static int APPID_DOCTOR_TEST = 25;
    /**
     * getUpdateAppVersion always sends this id, so with the current value the query carries id=28.
     */
    private static int APPID_DOCTOR_ONLINE = 28;

    // 中心统计开始、结束接口调用
    public static String getEnuoNurseCount() {
        // Takes no arguments, so every call returns the same string for the lifetime of the
        // process.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=tongjiapk&method=tongjiStartAndEnd&checkcode=abc&from=1",
                        ENUO_BASE_URL);
    }

    // 获取检查更新数据
    public static String getUpdateAppVersion() {
        // Copying the id into a local changes nothing here; the %d placeholder then formats it as
        // a plain decimal number.
        int appId = APPID_DOCTOR_ONLINE;
        return String
                .format(Locale.CHINA,
                        "%s?id=%d&app=query&api=0&category=7&method=query&from=1&checkcode=abc",
                        ENUO_BASE_URL, appId);
    }

    // 登录
    public static String getAppLoginUrl(String mobile, String pwd) {
        // Arguments are inserted exactly as given, with no URL-encoding. A mobile or password
        // containing '&', '#', '=' or a space would split or cut off the query, so callers must
        // pass values that are already safe in a query string. String.format renders a null
        // argument as the text "null".
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=login&checkcode=abc&from=1&name=%s&pwd=%s",
                        ENUO_BASE_URL, mobile, pwd);
    }

    // 退出登录
    public static String getAppLogoutUrl(String doctid) {
        // A null doctid does not fail here: %s turns it into "doctid=null" in the URL.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=logout&checkcode=abc&from=1&doctid=%s",
                        ENUO_BASE_URL, doctid);
    }

    // 获取是否有新的预警通知接口
    public static String getYujingNotificationUrl(String doctid) {
        return "http://www.baidu.com";
    }

    // 保存自动回复设置
    public static String getDataInfoSaveAutoReplayUrl(String doctid) {
        // Only the doctor id and the fixed type=update go into the URL; the reply settings
        // themselves are not part of this string.
        return String
                .format(Locale.CHINA,
                        "%s?doctid=%s&app=doctor&api=0&method=autoReplySet&from=1&checkcode=abc&type=update",
                        ENUO_BASE_URL, doctid);
    }

    // 预警处理接口
    public static String getYujingDowithYujingUrl(String uid,
                                                  String hospitalid, String docttype, String contenttype) {
        // The four arguments fill the four trailing %s placeholders in the order written, so
        // swapping two arguments silently sends each value under the other's name.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=dealAlermOrConsult&checkcode=abc&from=1&uid=%s&hospitalid=%s&docttype=%s&contenttype=%s",
                        ENUO_BASE_URL, uid, hospitalid, docttype, contenttype);
    }

    // 咨询信息是否有更新接口
    public static String getDataInfoNewZixunNumUrl(String uid,
                                                   String hospitalid, String docttype) {
        // Uses app=doctortfive rather than app=doctor, so this call goes to a different
        // server-side module than the alert handler above.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctortfive&method=getNewSuggest&checkcode=abc&from=1&uid=%s&hospitalid=%s&docttype=%s",
                        ENUO_BASE_URL, uid, hospitalid, docttype);
    }

    // 获得新数据个数接口
    public static String getDataInfoNewDataNumUrl(String uid) {
        // Only the patient uid varies, so the same patient always gets an identical URL.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctortfive&method=getNewBloodSugarNum&checkcode=abc&from=1&uid=%s",
                        ENUO_BASE_URL, uid);
    }

    // 发送消息接口
    public static String getDataInfoSendMessageUrl(String uid) {
        // Here uid comes first in the query, straight after '?', while the fixed api/app/method
        // pairs follow it. Order does not change how the pairs are parsed.
        return String
                .format(Locale.CHINA,
                        "%s?uid=%s&api=0&app=doctor&method=dealAlermSuggest&checkcode=abc&from=1",
                        ENUO_BASE_URL, uid);
    }

    /**
     * page comes from the caller, while perpage is read from PAGE_SIZE at call time. For example,
     * page=3 with the default size produces "page=3&perpage=10&apptype=2".
     */
    public static String getDataInfoMessageListUrl(String doctid, String uid,
                                                   String servicetype, int page) {
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=getMessage&checkcode=abc&from=1&doctid=%s&uid=%s&servicetype=%s"
                                + "&page=%d&perpage=%d&apptype=2", ENUO_BASE_URL,
                        doctid, uid, servicetype, page, PAGE_SIZE);
    }

    /**
     * Builds a plain lookup by patient uid, with no paging and no date range.
     */
    public static String getDataInfoPatientDataUrl(String uid) {
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=getBloodSugarData&checkcode=abc&from=1&uid=%s",
                        ENUO_BASE_URL, uid);
    }

    // 预警信息接口
    public static String getYujingListUrl(String doctid, String hospitalid,
                                          int type, String docttype, int page) {

        // type is an int formatted with %d, while docttype stays a string. The page size again
        // comes from PAGE_SIZE.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=getAlertMessage&checkcode=abc&from=1&doctid=%s&hospitalid=%s"
                                + "&type=%d&docttype=%s&page=%d&perpage=%d",
                        ENUO_BASE_URL, doctid, hospitalid, type, docttype,
                        page, PAGE_SIZE);
    }

    // 获取用户管理列表
    public static String getPatientManageListUrl(String doctid,
                                                 String hospitalid, String keywords, int page) {
        // An empty keyword is sent as "keywords=" with no value, which keeps the parameter in the
        // query.
        if (StringUtilBase.stringIsEmpty(keywords)) {
            keywords = "";
        } else {
            try {
                // Only this method encodes its input before formatting. Non-ASCII text becomes
                // percent-encoded UTF-8 bytes, and a space becomes '+'. For example, "张" becomes
                // "%E5%BC%A0".
                keywords = URLEncoder.encode(keywords, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so this branch is not expected to run. If it
                // did, keywords would keep its raw, unencoded value.
                e.printStackTrace();
            }
        }
        // The encoded keywords go last, after the page and the PAGE_SIZE-based perpage.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctor&method=getSRuser&checkcode=abc&from=1&doctid=%s&hospitalid=%s&page=%d"
                                + "&perpage=%d&keywords=%s", ENUO_BASE_URL,
                        doctid, hospitalid, page, PAGE_SIZE, keywords);
    }

    // 服务记录接口
    public static String getServiceRecordListUrl(String doctid,
                                                 String hospitalid, String servicetype, String starttime,
                                                 String endtime, int page) {
        // Start or end times that stringIsEmpty treats as empty are replaced with "", so the query
        // carries "starttime=" rather than the word "null". Non-empty values are passed through
        // without encoding.
        starttime = StringUtilBase.stringIsEmpty(starttime) ? "" : starttime;
        endtime = StringUtilBase.stringIsEmpty(endtime) ? "" : endtime;

        // Uses the doctortfive module. Both time bounds are always present in the query, even when
        // empty.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctortfive&method=getServiceHistory&checkcode=abc&from=1&doctid=%s&hospitalid=%s"
                                + "&servicetype=%s&starttime=%s&endtime=%s&page=%d&perpage=%d",
                        ENUO_BASE_URL, doctid, hospitalid, servicetype,
                        starttime, endtime, page, PAGE_SIZE);
    }

    // 易诺网查看个人信息
    public static String getEnuoDoctorInfoUrl(String doctorid) {
        // Uses app=doctoropenregister, the same module as registration and profile completion
        // below.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=getExpertDocInfo&doctid=%s&checkcode=abc&from=1",
                        ENUO_BASE_URL, doctorid);
    }

    // 获取医院列表
    public static String getHospitalListUrl() {
        // Fixed query with no arguments; it returns the whole hospital list with no paging.
        return String.format(Locale.CHINA,
                "%s?app=doctor&api=0&method=getHospital&from=1&checkcode=abc",
                ENUO_BASE_URL);
    }

    // 设置账号信息
    public static String getDataSettingAccountInforUrl(String doctid) {
        // Only the doctor id travels in the URL; the new account values are not part of this
        // string.
        return String
                .format(Locale.CHINA,
                        "%s?doctid=%s&app=doctor&api=0&method=updateDoctorInfo&from=1&checkcode=abc",
                        ENUO_BASE_URL, doctid);
    }

    /**
     * type is an int and is sent with %d next to the doctor id.
     */
    public static String getUploadPortraitUrl(String doctid, int type) {
        return String
                .format(Locale.CHINA,
                        "%s?app=doctor&api=0&method=uploadHead&from=1&checkcode=abc&doctid=%s&type=%d",
                        ENUO_BASE_URL, doctid, type);
    }

    /**
     * Both passwords go into the query as plain, unencoded text, so the precondition on query-safe
     * characters from the login method applies here too.
     */
    public static String getChangePassWordUrl(String doctid,
                                              String old_password, String new_password) {
        return String
                .format(Locale.CHINA,
                        "%s?app=doctor&checkcode=abc&api=0&method=changePassword&from=1&doctid=%s&oldpwd=%s&newpwd=%s",
                        ENUO_BASE_URL, doctid, old_password, new_password);
    }

    // 用户信息接口
    public static String getPatientInfoUrl(String uid, String doctid) {
        // uid comes before doctid in both the signature and the query.
        return String
                .format(Locale.CHINA,
                        "%s?uid=%s&doctid=%s&app=doctor&api=0&method=getUserInfo&from=1&checkcode=abc",
                        ENUO_BASE_URL, uid, doctid);
    }

    /**
     * Pairs with getPatientInfoOtherNameUrl: both call method=userAlermScope with the same uid and
     * doctid and differ only in the final type value.
     */
    public static String getPatientInfoAlarmRangeUrl(String uid, String doctid) {
        return String
                .format(Locale.CHINA,
                        "%s?uid=%s&doctid=%s&app=doctor&checkcode=abc&api=0&method=userAlermScope&from=1&type=get",
                        ENUO_BASE_URL, uid, doctid);
    }

    /**
     * Only the uid is in the URL; the memo text itself is not part of this string.
     */
    public static String getUploadtPatientInfoDoctorMemoUrl(String uid) {
        return String
                .format(Locale.CHINA,
                        "%s?app=doctor&api=0&method=updateDoctorRemarks&from=1&checkcode=abc&uid=%s",
                        ENUO_BASE_URL, uid);
    }

    // 用户信息页设置（userAlermScope，type=set）
    public static String getPatientInfoOtherNameUrl(String uid, String doctid) {
        // Same arguments as getPatientInfoAlarmRangeUrl, so a caller that picks the wrong one of
        // the two changes the request type without any compile-time difference.
        return String
                .format(Locale.CHINA,
                        "%s?uid=%s&doctid=%s&app=doctor&checkcode=abc&api=0&method=userAlermScope&from=1&type=set",
                        ENUO_BASE_URL, uid, doctid);
    }

    /**
     * 获取邀请医生二维码
     *
     * @param doctorId 医生ID
     * @param flag     isUpdata 参数
     * @return Url
     */
    public static String getDoctorCodeUrl(String doctorId, int flag) {
        // flag is sent under the name isUpdata with %d.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&doctid=%s&isUpdata=%d&method=getQrCode&checkcode=abc&from=1",
                        ENUO_BASE_URL, doctorId, flag);
    }

    /**
     * Java picks this overload or the two-argument one by argument count. This one targets
     * app=docthree with version=three, while the two-argument one targets doctoropenregister. The
     * two return different URLs for the same doctor.
     */
    public static String getDoctorCodeUrl(String doctid, int ispatient,
                                          int isUpdata) {
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docthree&method=getDocCode&checkcode=abc&from=1&doctid=%s&ispatient=%d&isUpdata=%d",
                        ENUO_BASE_URL, doctid, ispatient, isUpdata);
    }

    /**
     * Parameter order differs from query order. The arguments are passed as type, source, mobile
     * to match the placeholders, so mobile ends up last in the URL.
     */
    public static String getVerifyCodeUrl(String mobile, String type,
                                          String source) {
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&type=%s&source=%s&mobile=%s&method=getFoundMobileCodeEnc&checkcode=abc&from=1",
                        ENUO_BASE_URL, type, source, mobile);
    }

    // 注册
    public static String getRegisterUrl(String verifyCode, String mobile,
                                        String pwd, String repwd) {
        // The format arguments follow the signature order, giving verifyCode, mobile, pwd, repwd,
        // and all four are sent unencoded.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&verifyCode=%s&mobile=%s&pwd=%s&repwd=%s"
                                + "&method=docregister&checkcode=abc&from=1",
                        ENUO_BASE_URL, verifyCode, mobile, pwd, repwd);
    }

    // 重置密码
    public static String getResetPassWordUrl(String mobile, String pwd,
                                             String repwd) {
        // Uses method=getBackpwd with the same mobile/pwd/repwd layout as registration, but no
        // verification code goes in the URL.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&mobile=%s&pwd=%s&repwd=%s"
                                + "&method=getBackpwd&checkcode=abc&from=1",
                        ENUO_BASE_URL, mobile, pwd, repwd);
    }

    // 完善信息-省
    public static String getPerfectionDataProvinceUrl(String regionId) {
        // Produces exactly the same template as getPerfectionDataCityUrl, so province and city
        // lookups differ only in the regionId the caller passes.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=getRegion&regionId=%s&checkcode=abc&from=1",
                        ENUO_BASE_URL, regionId);
    }

    // 完善信息-市
    public static String getPerfectionDataCityUrl(String regionId) {
        // See the province method: the URL is identical for the same regionId.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=getRegion&regionId=%s&checkcode=abc&from=1",
                        ENUO_BASE_URL, regionId);
    }

    // 完善信息-医院
    public static String getPerfectionDataHospitalUrl(String id, String pid) {
        // The second parameter fills provinceid and the first fills locationid, the reverse of the
        // signature order. For example, ("12", "3") produces "provinceid=3&locationid=12".
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&provinceid=%s&locationid=%s"
                                + "&method=hospitalList&checkcode=abc&from=1",
                        ENUO_BASE_URL, pid, id);
    }

    // 自定义添加医院完善信息-医院
    public static String getAddHospitalNameUrl(String hospitalid,
                                               String hospitalname, String doctid, String hospitalprovince, String hospitallocation) {
        // Five values are filled in the signature order. hospitalname is not encoded, so non-ASCII
        // names reach the URL as raw characters.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&hospitalid=%s&hospitalname=%s&doctid=%s"
                                + "&hospitalprovince=%s&hospitallocation=%s&method=addCacheHospital&checkcode=abc&from=1",
                        ENUO_BASE_URL, hospitalid, hospitalname, doctid,
                        hospitalprovince, hospitallocation);
    }

    // 完善信息
    public static String getPerfectionDataUrl() {
        // Fixed URL with no doctor id; anything the server needs to identify the doctor is not
        // part of this string.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=completeDocInfo&checkcode=abc&from=1",
                        ENUO_BASE_URL);
    }

    // 修改或新增专家信息
    public static String getModifyExpertInfoUrl() {
        // The info parameter is always present and always empty in this URL.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=expertInfo&info=&checkcode=abc&from=1",
                        ENUO_BASE_URL);
    }

    // 完善信息 上传医生认证照片
    public static String getuploadingPhotoTypeUrl() {
        // Fixed URL; the photo and its type are not carried in the query.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=imgUpload&checkcode=abc&from=1",
                        ENUO_BASE_URL);
    }

    // 完善信息 查询医生认证状态
    public static String getAuthStateUrl(String doctid) {
        // The doctor id is the only variable part.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&method=getReturnCheckStatus&doctid=%s"
                                + "&checkcode=abc&from=1", ENUO_BASE_URL, doctid);
    }

    // 校验注册验证码是否正确
    public static String getVerifyCodeStateUrl(String mobile, String verifyCode) {
        // verifyCode is placed before mobile, matching the argument order.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctoropenregister&verifyCode=%s&mobile=%s"
                                + "&method=registerVerifycodeTest&checkcode=abc&from=1",
                        ENUO_BASE_URL, verifyCode, mobile);
    }

    // 查询并返回默认银行卡
    public static String getDoctorBankUrl(String doctid) {
        // Uses app=doctorbankcardinfo, shared only with postDoctorBankUrl.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctorbankcardinfo&method=getBankCardInfo&doctid=%s&checkcode=abc&from=1",
                        ENUO_BASE_URL, doctid);
    }

    // 提交新的或修改银行卡信息
    public static String postDoctorBankUrl() {
        // Fixed URL; the card details are not part of this string.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&app=doctorbankcardinfo&method=doctBankCardOrder&checkcode=abc&from=1",
                        ENUO_BASE_URL);
    }

    // 意见反馈
    public static String getFeedBack() {
        // JEECG-style path that relies on the host's trailing slash; there are no query parameters
        // beyond the action name.
        return String.format(Locale.CHINA,
                "%sjeecg/dBSnsFeedbackController.do?saveFeed", JEECG_BASE_URL);
    }

    /**
     * 我要咨询列表
     */
    public static String getAsksUrl(int perPage, int page) {
        // Page size here comes from the caller as perPage, not from PAGE_SIZE. This template uses
        // camel-cased perPage, while the older templates use perpage.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=getRobAnsList&checkcode="
                                + "abc&from=1&perPage=%d&page=%d", ENUO_BASE_URL,
                        perPage, page);
    }

    // 我的提问列表
    public static String getMyQuestionsUrl(String doctId, int perPage, int page) {
        // Same paging pattern as getAsksUrl, plus the doctor id.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=getDocRobList&checkcode="
                                + "abc&from=1&doctid=%s&perPage=%d&page=%d",
                        ENUO_BASE_URL, doctId, perPage, page);
    }

    // 医生服务权限
    public static String getOuthorityUrl(String doctId) {
        // Produces the same endpoint and action as getServiceSettingUrl, but takes the id as a
        // String with %s instead of an int with %d.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctBespeakInfoController.do?getDoctorService&doctid=%s",
                        JEECG_BASE_URL, doctId);
    }

    // 我的粉丝
    public static String getFansUrl(String doctId) {
        // Unpaged fan query; getDoctorFansUrl below is the paged one.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=getDocFans&checkcode="
                                + "abc&from=1&doctid=%s", ENUO_BASE_URL, doctId);
    }

    /**
     * 接单、接单设置：按预约状态获取预约列表
     */
    public static String getOrderOpenDoctorUrl(int doctId, int state) {
        // Both values are ints, so a missing id cannot appear as "null" here; state is sent as
        // bespeakState.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorUserBespeakInfoController.do?getUserBespeakList&"
                                + "doctid=%d&bespeakState=%d", JEECG_BASE_URL, doctId, state);
    }

    // 会诊申请确认
    public static String getOrderDocStateUrl(int orderId, int doctId, int uid,
                                             int state) {
        // The four ints are filled in the order orderId, doctId, uid, state, under the names id,
        // doctid, uid and bespeakState.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorUserBespeakInfoController.do?saveBespeak&id=%d&"
                                + "doctid=%d&uid=%d&bespeakState=%d", JEECG_BASE_URL,
                        orderId, doctId, uid, state);
    }

    // 获取医生服务设置
    public static String getServiceSettingUrl(int doctId) {
        // The int overload of the service-settings lookup; see getOuthorityUrl.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctBespeakInfoController.do?getDoctorService&doctid=%d",
                        JEECG_BASE_URL, doctId);
    }

    // 开启/保存医生服务设置，各开关值只取 1 或 0
    public static String getServiceSetUrl(ServiceSettingBean ssb) {
        // ssb must be non-null, or this first getter call throws a NullPointerException before any
        // URL is built.
        int doctid = ssb.getDoctid();
        // Each flag is normalised so only the value 1 stays 1. Any other value, such as 2 or -1,
        // becomes 0.
        int mondaymorning = ssb.getMondaymorning() == 1 ? 1 : 0;
        int mondayafternoon = ssb.getMondayafternoon() == 1 ? 1 : 0;
        int tuesdaymoring = ssb.getTuesdaymoring() == 1 ? 1 : 0;
        int tuesdayafternoon = ssb.getTuesdayafternoon() == 1 ? 1 : 0;
        int wednesdaymorning = ssb.getWednesdaymorning() == 1 ? 1 : 0;
        int wednesdayafternoon = ssb.getWednesdayafternoon() == 1 ? 1 : 0;
        int thursdaymorning = ssb.getThursdaymorning() == 1 ? 1 : 0;
        int thursdayafternoon = ssb.getThursdayafternoon() == 1 ? 1 : 0;
        int fridaymoring = ssb.getFridaymoring() == 1 ? 1 : 0;
        int fridayafternoon = ssb.getFridayafternoon() == 1 ? 1 : 0;
        int saturdaymoring = ssb.getSaturdaymoring() == 1 ? 1 : 0;
        int saturdayafternoon = ssb.getSaturdayafternoon() == 1 ? 1 : 0;
        int sundaymoring = ssb.getSundaymoring() == 1 ? 1 : 0;
        int sundayafternoon = ssb.getSundayafternoon() == 1 ? 1 : 0;
        // cost is the only int field passed through without being clamped to 0 or 1.
        int cost = ssb.getCost();
        int type = ssb.getType() == 1 ? 1 : 0;
        // A null fee becomes "0", so the query never carries "monthfee=null". Non-null fee strings
        // are sent as they are.
        String monthfee = ssb.getMonthfee() != null ? ssb.getMonthfee() : "0";
        String weekfee = ssb.getWeekfee() != null ? ssb.getWeekfee() : "0";
        // status and answer_state follow the same rule: 1 stays 1 and anything else becomes 0.
        int status = ssb.getStatus() == 1 ? 1 : 0;
        int answerState = ssb.getAnswer_state() == 1 ? 1 : 0;
        // The template has 22 placeholders, matched by the 22 arguments in order: host, doctid,
        // answer_state, both fees, status, cost, type and the 14 half-day slots. If one is added
        // to the template without the other, String.format throws or shifts values onto the wrong
        // names. Parameter names such as tuesdaymoring are sent exactly as spelled.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctBespeakInfoController.do?openService&doctid=%d&"
                                + "answer_state=%d&monthfee=%s&weekfee=%s&status=%d&cost=%d&type=%d&mondaymorning=%d&mondayafternoon=%d"
                                + "&tuesdaymoring=%d&tuesdayafternoon=%d&wednesdaymorning=%d&wednesdayafternoon=%d&thursdaymorning=%d"
                                + "&thursdayafternoon=%d&fridaymoring=%d&fridayafternoon=%d&saturdaymoring=%d&saturdayafternoon=%d"
                                + "&sundaymoring=%d&sundayafternoon=%d", JEECG_BASE_URL,
                        doctid, answerState, monthfee, weekfee, status, cost,
                        type, mondaymorning, mondayafternoon, tuesdaymoring,
                        tuesdayafternoon, wednesdaymorning, wednesdayafternoon,
                        thursdaymorning, thursdayafternoon, fridaymoring,
                        fridayafternoon, saturdaymoring, saturdayafternoon,
                        sundaymoring, sundayafternoon);
    }

    /**
     * 获取评价信息列表
     */
    public static String getEvaluateUrl(String doctId, int leval, int page) {
        // The leval argument is sent as "level", and perPage comes from PAGE_SIZE.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docthree&method=getEvaluateList&checkcode="
                                + "abc&from=1&doctid=%s&level=%d&perPage=%d&page=%d",
                        ENUO_BASE_URL, doctId, leval, PAGE_SIZE, page);
    }

    /**
     * 响应提问状态
     */
    public static String getResponderStateUrl(String doctId, String mid) {
        // mid is placed before doctid in the query, the reverse of the signature order.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=robAnswer&checkcode=abc"
                                + "&from=1&mid=%s&doctid=%s", ENUO_BASE_URL, mid, doctId);
    }

    // 获取执业证书照片
    public static String getEnuoDoctorPictureUrl(String doctorid) {
        // Single lookup by doctor id under app=docthree.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docthree&method=getLicenseImg&checkcode="
                                + "abc&from=1&doctid=%s",
                        ENUO_BASE_URL, doctorid);
    }

    // 粉丝
    public static String getDoctorFansUrl(String doctorid, int page) {
        // page is filled before perPage, and perPage is PAGE_SIZE.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=getFansList&checkcode="
                                + "abc&from=1&doctid=%s&page=%d&perPage=%d",
                        ENUO_BASE_URL, doctorid, page, PAGE_SIZE);
    }

    /**
     * time is a long formatted with %d, so values beyond the int range are written in full.
     */
    public static String getResponseRecordUrl(String doctorid, long time) {
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docthree&method=getRobAnsRecord&checkcode="
                                + "abc&from=1&doctid=%s&time=%d",
                        ENUO_BASE_URL, doctorid, time);
    }

    // 服务包价格
    public static String getServiceRecordUrl(String doctorid) {
        // Only the doctor id varies.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docthree&method=getSirenService&checkcode="
                                + "abc&from=1&doctid=%s",
                        ENUO_BASE_URL, doctorid);

    }

    // 我的主页
    public static String getDoctorDetailUrl(String docid) {
        // Builds a single lookup by doctor id under app=docclinic.
        return String
                .format(Locale.CHINA,
                        "%s?api=0&version=three&app=docclinic&method=getDocView&checkcode="
                                + "abc&from=1&doctid=%s",
                        ENUO_BASE_URL, docid);

    }

    // 医生按月的结算订单列表
    public static String getSalaryUrl(String doctorid, String date) {
        // The doctor id goes in as id, and date goes in as dateStr unencoded; settlementType is
        // always 3.
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctOrderController.do?getDoctOrderList&settlementType=3&id=%s&dateStr=%s",
                        JEECG_BASE_URL, doctorid, date);
    }

    /**
     * Fetches the doctor's message list from the JEECG message controller.
     */
    public static String getMessageUrl(String doctorid) {
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctGroupMessageController.do?queryTitleAndTime&doctid=%s",
                        JEECG_BASE_URL, doctorid);
    }

    /**
     * Acts on one message by its int id; the bulk counterparts below use the doctor id instead.
     */
    public static String getMessageDelUrl(int id) {
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctGroupMessageController.do?updateMessage&id=%d",
                        JEECG_BASE_URL, id);

    }

    /**
     * Same single-id pattern as the delete URL, with a different action name.
     */
    public static String getMessageReadUrl(int id) {
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctGroupMessageController.do?updateMessageMark&id=%d",
                        JEECG_BASE_URL, id);
    }

    /**
     * The parameter is named id but is sent as doctid, so callers must pass a doctor id here, not
     * a message id.
     */
    public static String getMessageAllDelUrl(String id) {
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctGroupMessageController.do?updateAllMessage&doctid=%s",
                        JEECG_BASE_URL, id);
    }

    /**
     * Same doctor-wide pattern as getMessageAllDelUrl: the id argument fills doctid.
     */
    public static String getMessageAllReadUrl(String id) {
        return String
                .format(Locale.CHINA,
                        "%sjeecg/dBDoctorDoctGroupMessageController.do?updateMessageMarkRead&doctid=%s",
                        JEECG_BASE_URL, id);
    }
}
