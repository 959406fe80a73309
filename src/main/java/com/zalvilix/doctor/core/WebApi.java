/*
 * Sends the app's HTTP requests and turns each reply into a typed result for the screen that asked
 * for it. Every public static method first checks connectivity through Reachability, then builds a
 * URL from Setting, records a request context tagged with a numeric data type code via
 * makeRequestContext, and hands the URL to a new WebRequest whose callback is the single WebApi
 * instance. When the reply or error arrives, RequestComplete or RequestError looks up the context
 * in mContextMap by the returned Integer tag, parses the bytes according to the code, forwards the
 * result under the caller's own key and then drops the context. The code chosen in a request
 * method must match a branch in RequestComplete, or the caller never receives a parsed result.
 */
package com.zalvilix.doctor.core;

import com.zalvilix.doctor.data.net.DoctorCodeBean;
import com.zalvilix.doctor.data.net.DoctorEvaluate;
import com.zalvilix.doctor.data.net.DoctorFans;
import com.zalvilix.doctor.data.net.DoctorInfo;
import com.zalvilix.doctor.data.net.DoctorMessage;
import com.zalvilix.doctor.data.net.DoctorPict;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.data.net.EnuoDoctorSalaryInfo;
import com.zalvilix.doctor.data.net.EnuoPatientInfo;
import com.zalvilix.doctor.data.net.EnuoPatientInfoAlarmRange;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.data.net.HospitalData;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.OrderDoctor;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.data.net.ProvinceData;
import com.zalvilix.doctor.data.net.ResponderBean;
import com.zalvilix.doctor.data.net.ResposeRecord;
import com.zalvilix.doctor.data.net.ServiceRecord;
import com.zalvilix.doctor.data.net.ServiceRecordMain;
import com.zalvilix.doctor.data.net.ServiceSettingBean;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.data.net.ZixunComment;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebApiBase;
import com.zalvilix.lib.core.WebRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Acts as the shared AsyncRequest callback for every WebRequest queued here. Routing each reply
 * back to the right screen depends on the contexts held in the inherited mContextMap, not on
 * separate listener objects per request.
 */
public class WebApi extends WebApiBase implements AsyncRequest {
    /**
     * Created lazily by getInstance. The private constructor means no other instance can exist, so
     * every queued request reports back to this one object and looks up its context in the same
     * mContextMap.
     */
    private static WebApi mInstance = null;

    private WebApi() {
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards. The static
     * queue helpers call this so that all replies arrive at this one RequestComplete and
     * RequestError.
     */
    public static WebApi getInstance() {
        if (mInstance == null) {
            mInstance = new WebApi();
        }
        return mInstance;
    }

    /**
     * 纯调用接口
     */
    private static void queue(String url, Object key) {
        // Sends a request with no body. A fresh WebRequest labelled "WEB" is made for each call
        // and given the singleton as its callback. Here key is the Integer tag from
        // makeRequestContext, which comes back as the key of RequestComplete or RequestError.
        WebApi web = getInstance();
        WebRequest requset = new WebRequest("WEB");
        requset.queue(url, web, key);
    }

    /**
     * Same as the two-argument form, but it also passes httpContent to WebRequest.queue.
     * postDataReturnObj and postDataReturnJson send their data string through this form.
     */
    private static void queue(String url, Object httpContent, Object key) {
        WebApi web = getInstance();
        WebRequest requset = new WebRequest("WEB");
        requset.queue(url, httpContent, web, key);
    }

    /**
     * Uses WebRequest.queuePost instead of queue. In this class only postMyFeedBackResult sends
     * its data this way.
     */
    private static void queuePost(String url, Object httpContent, Object key) {
        WebApi web = getInstance();
        WebRequest requset = new WebRequest("WEB");
        requset.queuePost(url, httpContent, web, key);
    }

    @Override
    public void RequestComplete(Object key, Object obj) {
        // A reply whose key has no stored context is ignored. Because the context is removed after
        // handling, this also covers a second reply for a key that was already handled.
        if (mContextMap.containsKey(key)) {
            RequestContext context = mContextMap.get(key);

            // The context supplies the receiver of the result, the type code that chooses the
            // parser, and objFlag. objFlag is the key the caller passed in, so callers see their
            // own key and never the Integer tag used internally.
            AsyncRequest source = context.getSource();
            int webDataType = context.getWebDataTypeBase();
            String logUrl = context.getUrl();
            // Cuts the query string before logging. For example, "a/b?uid=5" is logged as "a/b",
            // so request parameters never reach the log. A null URL is logged unchanged.
            if (logUrl != null && logUrl.indexOf('?') >= 0) {
                logUrl = logUrl.substring(0, logUrl.indexOf('?'));
            }
            LogUtilBase.LogD(null, logUrl);

            try {
                // The transport result must be a byte array. Any other type throws
                // ClassCastException, which the catch below turns into a null result for the
                // source.
                byte[] bytes = (byte[]) obj;
                String jsonStr = StringUtilBase.bytesToString(bytes);

                // Each branch maps one type code to one parser. Many codes share
                // JsonParser.parseJsonResult because their replies are plain status results. When
                // you add a request method, its code needs a branch here: a code without one gets
                // no callback, although its context is still removed.
                if (webDataType == 101) {
                    // Code 101 (postDataReturnObj) hands back the raw JSONObject, so the caller
                    // reads its fields directly.
                    JSONObject result = JsonParser.parseJSONObject(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 100) {
                    // Code 100 (postDataReturnJson) wraps the reply in the JsonResult status type
                    // used by most update calls.
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 200) {
                    // Code 200 comes only from getCheckAppVersion and becomes a VersionInfo.
                    VersionInfo result = JsonParser.parseJsonVersion(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 300) {
                    // The login reply (code 300) is XML. The decoded string is turned back into
                    // bytes with String.getBytes(), which uses the platform default charset, and
                    // XmlParser reads that stream into an EnuoDoctor.
                    InputStream is = new ByteArrayInputStream(jsonStr.getBytes());
                    EnuoDoctor result = XmlParser.parseEnuoDoctor(is);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 301) {
                    // Logout (code 301) returns a raw JSONObject, unlike login, which is parsed
                    // from XML.
                    JSONObject result = JsonParser.parseJSONObject(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 500) {
                    // 报警类请求把整个上下文和原始数据交给调用方
                    source.RequestComplete(context, obj);
                } else if (webDataType == 400 || webDataType == 410) {
                    // Codes 400 and 410 come from the alert list and its notification variant.
                    // Both are re-encoded the same way as the login reply and parsed from XML into
                    // the same ExpertService list.
                    InputStream is = new ByteArrayInputStream(jsonStr.getBytes());
                    ArrayList<ExpertService> result = XmlParser.parseExpertService(is);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 401) {
                    // Code 401 (patient management) becomes a PatientManageMain. The next branch,
                    // 402, turns the filtered service record list into a ServiceRecordMain.
                    PatientManageMain result = JsonParser.parseJsonPatientManageMain(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 402) {
                    ServiceRecordMain result = JsonParser.parseJsonServiceRecordMain(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 403) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 404) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 406) {
                    // Code 406 (message list) arrives as a LinkedList of ZixunComment rather than
                    // the ArrayList that most list replies use.
                    LinkedList<ZixunComment> result = JsonParser.parseZixunCommentList(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 405) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 407) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 701) {
                    // Code 701 (password change) hands back a raw JSONObject rather than a
                    // JsonResult.
                    JSONObject result = JsonParser.parseJSONObject(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 700) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 703) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 702) {
                    // Code 702 (hospital list) is parsed into a map of strings by
                    // parseEnuoHospitaiList, not into a list of beans.
                    HashMap<String, String> result = JsonParser.parseEnuoHospitaiList(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 800) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 704) {
                    // Code 704 parses JSON doctor details into the same EnuoDoctor type that login
                    // builds from XML, so both paths give callers one model.
                    EnuoDoctor result = JsonParser.parseJsonEnuoDoctorInfo(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1025) {
                    // Code 1025 uses the static parser on DoctorInfo itself instead of JsonParser.
                    // Codes 1020 and 1024 further down do the same with DoctorEvaluate and
                    // EnuoDoctorSalaryInfo.
                    DoctorInfo result = DoctorInfo.parseDoctorInfo(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1022) {
                    // Code 1022 (doctor picture) is parsed into a DoctorPict.
                    DoctorPict result = JsonParser.parseJsonDoctorZhiZhao(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 801) {
                    // Code 801 yields the patient's details. The alarm range for the same patient
                    // comes separately under 803.
                    EnuoPatientInfo result = JsonParser.parseEnuoPatientInfo(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 802) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 803) {
                    EnuoPatientInfoAlarmRange result = JsonParser.parseEnuoPatientInfoAlarmRange(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 804) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 408) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 409) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 900) {
                    // Code 900 comes from the three-argument getDoctorCode and yields a bare
                    // String. The overload with ispatient and isUpdata uses 902 and gets a
                    // DoctorCodeBean.
                    String qrCode = JsonParser.parseJsonEnuoDoctorQrCode(jsonStr);
                    source.RequestComplete(context.getObjFlag(), qrCode);
                } else if (webDataType == 902) {
                    DoctorCodeBean qrCode = JsonParser.parseJsonDoctorCodeBean(jsonStr);
                    source.RequestComplete(context.getObjFlag(), qrCode);
                } else if (webDataType == 1000) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1001) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1010) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1002) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1003) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1004) {
                    // Codes 1004 (provinces) and 1005 (cities) both go through
                    // parsePerfectionDataProvinceData, so both arrive as a LinkedList of
                    // ProvinceData.
                    LinkedList<ProvinceData> result = JsonParser.parsePerfectionDataProvinceData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1012) {
                    // Codes 1012 and 1013 both yield ArrayList<ResponderBean>, but each uses its
                    // own parser, parseMyQuestionsListData or parseMyAsksListData.
                    ArrayList<ResponderBean> result = JsonParser.parseMyQuestionsListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1013) {
                    ArrayList<ResponderBean> result = JsonParser.parseMyAsksListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1014) {
                    OuthorityBean anthorityBean = JsonParser.parseJsonOuthorityBean(jsonStr);
                    source.RequestComplete(context.getObjFlag(), anthorityBean);
                } else if (webDataType == 1005) {
                    LinkedList<ProvinceData> result = JsonParser.parsePerfectionDataProvinceData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1006) {
                    // Code 1006 (hospitals under a region) becomes a LinkedList of HospitalData.
                    LinkedList<HospitalData> result = JsonParser.parsePerfectionDataHospitalData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1007) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1009) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 901) {
                    // Code 901 (bank account lookup) becomes an EnuoDoctorBankInfo.
                    EnuoDoctorBankInfo result = JsonParser.parseJsonEnuoDoctorBank(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1011) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1015) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1018) {
                    // Code 1018 yields the ServiceSettingBean that getServiceSet later turns back
                    // into a request URL through Setting.getServiceSetUrl.
                    ServiceSettingBean result = JsonParser.parseJsonServiceSettingBean(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1016) {
                    // Code 1016 yields the list of order doctors for the given doctor and state.
                    ArrayList<OrderDoctor> result = JsonParser.parseOrderDoctorListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1017) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1019) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1020) {
                    DoctorEvaluate result = DoctorEvaluate.parseDoctorEvaluate(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1021) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1023) {
                    // Code 1023 (getMyFansList) yields a DoctorFans list. getFans uses 1015
                    // instead and is handled as a plain JsonResult.
                    ArrayList<DoctorFans> result = JsonParser.parseDoctorFansListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1026) {
                    // Code 1026 yields ResposeRecord entries. Code 1031 in the next branch yields
                    // ServiceRecord entries for getServiceRecord.
                    ArrayList<ResposeRecord> result = JsonParser.parseResposeRecordList(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1031) {
                    ArrayList<ServiceRecord> result = JsonParser.parseServiceRecordList(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1024) {
                    ArrayList<EnuoDoctorSalaryInfo> result = EnuoDoctorSalaryInfo
                            .parseDoctorSalaryListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1027) {
                    // Code 1027 yields the doctor's messages. The read and delete calls that act
                    // on them answer with JsonResult under 1028 to 1030.
                    ArrayList<DoctorMessage> result = JsonParser.parseDoctorMessageListData(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1028) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1029) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1030) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                } else if (webDataType == 1029) {
                    JsonResult result = JsonParser.parseJsonResult(jsonStr);
                    source.RequestComplete(context.getObjFlag(), result);
                }
            } catch (Exception e) {
                // Any exception while decoding or parsing, or thrown by the source's own
                // RequestComplete, lands here, and the source is then called with null. Callers
                // must therefore treat a null result as failure. Here the key is objFlag even for
                // code 500.
                source.RequestComplete(context.getObjFlag(), null);
            }
            // Removal runs after both success and failure, so each context serves one reply. It
            // sits inside the containsKey check, so unknown keys leave the map untouched.
            mContextMap.remove(key);
        }
    }

    @Override
    public void RequestError(Object key, int error, String message) {
        // Mirrors RequestComplete for transport failures, but it first drops contexts whose source
        // is null, without making any callback.
        if (mContextMap.containsKey(key)) {
            RequestContext context = mContextMap.get(key);
            AsyncRequest source = context.getSource();

            if (source == null) {
                mContextMap.remove(key);
                return;
            }

            // Code 500 gets the whole RequestContext as its key, as it does on success, so that
            // receiver can read the URL and flags itself. All other codes get the caller's own key
            // back.
            if (context.getWebDataTypeBase() == 500) {
                source.RequestError(context, error, message);
            } else {
                source.RequestError(context.getObjFlag(), error, message);
            }
            // Removing the context here means a late reply for the same tag fails
            // RequestComplete's containsKey check and is dropped.
            mContextMap.remove(key);
        }
    }

    /**
     * 提交数据，返回JSONObject
     */
    public static void postDataReturnObj(String url, String data, final AsyncRequest source, final Object key) {
        // The offline check runs before any context is created. The failure is reported at once,
        // on the caller's thread, with error 0 and a null message, under the caller's own key, and
        // nothing is queued or stored. Every request method below begins with this same guard.
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // makeRequestContext stores the URL, type 101, the source and the caller's key, and
        // returns the Integer tag that WebRequest echoes back to RequestComplete. That tag, not
        // key, must go to queue.
        Integer flag = makeRequestContext(url, 101, source, key);
        // The data string travels as httpContent through queue, not queuePost.
        queue(url, data, flag);
    }

    /**
     * 提交数据，返回JsonResult
     */
    public static void postDataReturnJson(String url, String data, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Same flow as postDataReturnObj but tagged 100, so the reply is parsed into a JsonResult
        // instead of a raw JSONObject.
        Integer flag = makeRequestContext(url, 100, source, key);
        queue(url, data, flag);
    }

    /**
     * 检查应用版本
     */
    public static void getCheckAppVersion(final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // The version URL takes no parameters. The reply is tagged 200 and arrives as a
        // VersionInfo.
        String requestUrl = Setting.getUpdateAppVersion();
        Integer flag = makeRequestContext(requestUrl, 200, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询我的问答
     */
    public static void getMyQuestions(final String doctorId, final AsyncRequest source, final Object key, final int perPage, final int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // perPage and page are passed to Setting in that order. The reply is tagged 1012 and
        // becomes an ArrayList<ResponderBean>.
        String requestUrl = Setting.getMyQuestionsUrl(doctorId, perPage, page);
        Integer flag = makeRequestContext(requestUrl, 1012, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询问答列表
     */
    public static void getMyAsks(final AsyncRequest source, final Object key, final int perPage, final int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Paging works as in getMyQuestions, but with no doctor id. Code 1013 selects
        // parseMyAsksListData.
        String requestUrl = Setting.getAsksUrl(perPage, page);
        Integer flag = makeRequestContext(requestUrl, 1013, source, key);
        queue(requestUrl, flag);
    }

    public static void getOuthority(String doctorId, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Code 1014 makes the reply arrive as an OuthorityBean.
        String requestUrl = Setting.getOuthorityUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 1014, source, key);
        queue(requestUrl, flag);
    }

    public static void getFans(final AsyncRequest source, final Object key, String docId) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Code 1015 gives only a JsonResult. The paged fan list itself comes from getMyFansList.
        String requestUrl = Setting.getFansUrl(docId);
        Integer flag = makeRequestContext(requestUrl, 1015, source, key);
        queue(requestUrl, flag);
    }

    public static void getServiceSetting(final AsyncRequest source, final Object key, int docId) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // The doctor id is an int here, unlike most calls. Code 1018 yields a ServiceSettingBean.
        String requestUrl = Setting.getServiceSettingUrl(docId);
        Integer flag = makeRequestContext(requestUrl, 1018, source, key);
        queue(requestUrl, flag);
    }

    public static void getOrderOpenDoctorList(final AsyncRequest source, final Object key, int docId, int state) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // docId and state are both placed into the URL by Setting. Code 1016 yields a list of
        // OrderDoctor.
        String requestUrl = Setting.getOrderOpenDoctorUrl(docId, state);
        Integer flag = makeRequestContext(requestUrl, 1016, source, key);
        queue(requestUrl, flag);
    }

    public static void getOrderDoctorState(final AsyncRequest source, final Object key, int orderId, int doctorId, int uid, int state) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // The order, doctor and user ids plus the new state all go into the URL. Code 1017 returns
        // a JsonResult status.
        String requestUrl = Setting.getOrderDocStateUrl(orderId, doctorId, uid, state);
        Integer flag = makeRequestContext(requestUrl, 1017, source, key);
        queue(requestUrl, flag);
    }

    public static void getServiceSet(final AsyncRequest source, final Object key, ServiceSettingBean serviceSettingBeansrb) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Setting turns the whole bean into the request URL, so the fields set on the bean read by
        // getServiceSetting are what get sent. Code 1019 returns a JsonResult.
        String requestUrl = Setting.getServiceSetUrl(serviceSettingBeansrb);
        Integer flag = makeRequestContext(requestUrl, 1019, source, key);
        queue(requestUrl, flag);
    }

    public static void getDoctorDetailList(String doctorId, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1025 routes the reply to DoctorInfo.parseDoctorInfo.
        String requestUrl = Setting.getDoctorDetailUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 1025, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 按评价等级分页查询医生的评价列表
     */
    public static void getDoctorEvaluateList(final AsyncRequest source, final Object key, String doctId, int level, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // The level and page filters go into the URL. Code 1020 yields one DoctorEvaluate.
        String requestUrl = Setting.getEvaluateUrl(doctId, level, page);
        Integer flag = makeRequestContext(requestUrl, 1020, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询消息列表界面的聊天状态
     */
    public static void getResponderState(final AsyncRequest source, final Object key, String docId, String mid) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1021 returns a JsonResult describing the chat state for the given message id.
        String requestUrl = Setting.getResponderStateUrl(docId, mid);
        Integer flag = makeRequestContext(requestUrl, 1021, source, key);
        queue(requestUrl, flag);
    }

    public static void getEnuoDoctorPictureUrl(String doctorId, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1022 yields a DoctorPict.
        String requestUrl = Setting.getEnuoDoctorPictureUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 1022, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询我的粉丝接口
     */
    public static void getMyFansList(AsyncRequest source, final Object key, String doctId, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1023 yields an ArrayList of DoctorFans for the requested page.
        String requestUrl = Setting.getDoctorFansUrl(doctId, page);
        Integer flag = makeRequestContext(requestUrl, 1023, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询响应记录接口
     */
    public static void getResponseRecord(AsyncRequest source, final Object key, String doctId, long time) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // The time value is passed to Setting as a long. Code 1026 yields a ResposeRecord list.
        String requestUrl = Setting.getResponseRecordUrl(doctId, time);
        Integer flag = makeRequestContext(requestUrl, 1026, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 服务记录
     */
    public static void getServiceRecord(AsyncRequest source, final Object key, String doctorId) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1031 yields a plain ServiceRecord list. getServiceRecordList instead uses 402,
        // takes date and type filters, and yields a ServiceRecordMain.
        String requestUrl = Setting.getServiceRecordUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 1031, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询工资接口
     */
    public static void getDoctorSalary(AsyncRequest source, final Object key, String doctId, String startDate) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // startDate is passed through as the caller formatted it. Code 1024 yields a list of
        // EnuoDoctorSalaryInfo.
        String requestUrl = Setting.getSalaryUrl(doctId, startDate);
        Integer flag = makeRequestContext(requestUrl, 1024, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询消息接口
     */
    public static void getMessagesList(AsyncRequest source, final Object key, String doctId) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1027 yields an ArrayList of DoctorMessage for the doctor.
        String requestUrl = Setting.getMessageUrl(doctId);
        Integer flag = makeRequestContext(requestUrl, 1027, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 修改消息状态(已读) 接口
     */
    public static void getMessageRead(AsyncRequest source, final Object key,
                                      int id) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1028 returns a JsonResult for marking the message with this id as read.
        String requestUrl = Setting.getMessageReadUrl(id);

        Integer flag = makeRequestContext(requestUrl, 1028, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 删除消息接口
     */
    public static void getMessageDel(AsyncRequest source, final Object key,
                                     int msgid) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1029 returns a JsonResult for deleting the message with this id.
        String requestUrl = Setting.getMessageDelUrl(msgid);

        Integer flag = makeRequestContext(requestUrl, 1029, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 修改该医生所有消息状态(全部已读) 接口
     */
    public static void getMessageAllRead(AsyncRequest source,
                                         final Object key, String doctid) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Shares code 1029 with getMessageDel, so both replies arrive as the same JsonResult type.
        // A screen that sends both must tell them apart by the key it passes.
        String requestUrl = Setting.getMessageAllReadUrl(doctid);

        Integer flag = makeRequestContext(requestUrl, 1029, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 删除该医生所有消息 接口
     */
    public static void getMessageAllDel(AsyncRequest source, final Object key,
                                        String doctid) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1030 returns a JsonResult for removing all of the doctor's messages.
        String requestUrl = Setting.getMessageAllDelUrl(doctid);

        Integer flag = makeRequestContext(requestUrl, 1030, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询预警列表
     *
     * @param completeStatus 完成状态
     * @param page           页码
     */
    public static void getYujingList(final AsyncRequest source, final Object key,
                                     String doctId, String hospitalCode, int completeStatus,
                                     String doctType, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Uses the same Setting builder as getYujingListNotification. Code 400 sends the reply
        // down the XML branch into an ExpertService list.
        String requestUrl = Setting.getYujingListUrl(doctId, hospitalCode, completeStatus, doctType, page);
        Integer flag = makeRequestContext(requestUrl, 400, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询患者管理列表
     */
    public static void getPatientManageList(final AsyncRequest source, final Object key, String doctorId,
                                            String hospitalId, String searchKey, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // searchKey and page go into the URL. Code 401 yields a PatientManageMain.
        String requestUrl = Setting.getPatientManageListUrl(doctorId, hospitalId, searchKey, page);
        Integer flag = makeRequestContext(requestUrl, 401, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询服务记录列表
     */
    public static void getServiceRecordList(final AsyncRequest source, final Object key, String doctorId,
                                            String hospitalId, String serviceType, String startTime, String endTime, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // The service type, time range and page are all placed into the URL. Code 402 yields a
        // ServiceRecordMain.
        String requestUrl = Setting.getServiceRecordListUrl(doctorId, hospitalId, serviceType, startTime, endTime, page);
        Integer flag = makeRequestContext(requestUrl, 402, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询预警列表(通知使用)
     */
    public static void getYujingListNotification(final AsyncRequest source, final Object key, String doctorId,
                                                 String hospitalId, int type, String doctorType, int page) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // type fills the slot that getYujingList uses for completeStatus. Code 410 reaches the
        // same XML branch as 400, so both calls deliver ExpertService lists.
        String requestUrl = Setting.getYujingListUrl(doctorId, hospitalId, type, doctorType, page);
        Integer flag = makeRequestContext(requestUrl, 410, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 保存自动回复
     */
    public static void getDataInfoSaveAutoReplay(final AsyncRequest source, final Object key, String doctorId) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 407 returns a JsonResult status for the auto-reply save.
        String requestUrl = Setting.getDataInfoSaveAutoReplayUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 407, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 处理预警，map中的参数附加在请求地址后
     */
    public static void getYujingDowithYujing(final AsyncRequest source, final Object key, HashMap<String, String> map,
                                             String uid, String hospitalid, String doctype, String contenttype) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Builds the base URL from uid, hospitalid, doctype and contenttype, then adds '&' and the
        // string UtilityBase.getMapKeyValueString makes from map, so the map's entries travel as
        // extra query parameters. Code 404 returns a JsonResult.
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getYujingDowithYujingUrl(uid, hospitalid, doctype, contenttype));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(map));
        String requestUrl = requestUrlSB.toString();
        Integer flag = makeRequestContext(requestUrl, 404, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 添加出院医嘱和专家留言(发送消息)
     */
    public static void getDataInfoSendMessage(String uid, HashMap<String, String> map, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Same appending pattern as the alert handling call: the map entries follow '&' after the
        // per-user base URL. Code 405 returns a JsonResult.
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getDataInfoSendMessageUrl(uid));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(map));
        String requestUrl = requestUrlSB.toString();

        Integer flag = makeRequestContext(requestUrl, 405, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取消息列表
     *
     * @param page 翻页
     */
    public static void getDataInfoMessageList(String doctId, String uid, String doctType, int page, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 406 yields a LinkedList of ZixunComment for the given page.
        String requestUrl = Setting.getDataInfoMessageListUrl(doctId, uid, doctType, page);
        Integer flag = makeRequestContext(requestUrl, 406, source, key);
        queue(requestUrl, flag);
    }


    /**
     * 获取新咨询数量
     */
    public static void getDataInfoNewZixunNum(String uid, String hospitalCode, String doctType, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 408 returns a JsonResult carrying the new consult count.
        String requestUrl = Setting.getDataInfoNewZixunNumUrl(uid, hospitalCode, doctType);
        Integer flag = makeRequestContext(requestUrl, 408, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取新数据数量
     */
    public static void getDataInfoNewDataNum(String uid, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 409 returns a JsonResult for the user's new data count.
        String requestUrl = Setting.getDataInfoNewDataNumUrl(uid);
        Integer flag = makeRequestContext(requestUrl, 409, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取医生信息
     */
    public static void getEnuoDoctorInfoReturnJson(String doctorid, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Code 704 parses the JSON reply into an EnuoDoctor.
        String requestUrl = Setting.getEnuoDoctorInfoUrl(doctorid);
        Integer flag = makeRequestContext(requestUrl, 704, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取医院列表
     */
    public static void getHospitalList(final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Code 702 yields the hospital list as a HashMap of strings.
        String requestUrl = Setting.getHospitalListUrl();
        Integer flag = makeRequestContext(requestUrl,
                702, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 设置更新用户信息
     */
    public static void getSettingAccountInforReturnJson(String doctorId,
                                                        HashMap<String, String> info, final AsyncRequest source,
                                                        final Object key) {

        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // The info map is appended after '&' to the account URL from
        // Setting.getDataSettingAccountInforUrl. Code 700 returns a JsonResult.
        StringBuffer requestUrlSB = new StringBuffer();

        requestUrlSB.append(Setting.getDataSettingAccountInforUrl(doctorId));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(info));
        String requestUrl = requestUrlSB.toString();

        Integer flag = makeRequestContext(requestUrl,
                700, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 设置修改密码
     */
    public static void postSettingChangePasswordReturnJson(String doctorId,
                                                           String old_password, String new_password, final AsyncRequest source,
                                                           final Object key) {

        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // The old and new password are both handed to Setting to build the URL. Code 701 yields a
        // raw JSONObject.
        String requestUrl = Setting.getChangePassWordUrl(doctorId, old_password,
                new_password);
        Integer flag = makeRequestContext(requestUrl,
                701, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 专家信息修改
     */
    public static void getSettingExpertInfoReturnJson(String doctId, HashMap<String, String> info, final AsyncRequest source,
                                                      final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Uses the same base URL and map appending as getSettingAccountInforReturnJson. Only the
        // code differs (703 instead of 700), and both branches produce a JsonResult.
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getDataSettingAccountInforUrl(doctId));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(info));
        String requestUrl = requestUrlSB.toString();
        Integer flag = makeRequestContext(requestUrl, 703, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询患者信息
     */
    public static void getPatientInfoReturnJson(String uid, String docId, final AsyncRequest source,
                                                final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 801 yields an EnuoPatientInfo for this patient as seen by this doctor.
        String requestUrl = Setting.getPatientInfoUrl(uid, docId);
        Integer flag = makeRequestContext(requestUrl,
                801, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询患者判读参数
     */
    public static void getPatientInfoAlarmRangeReturnJson(String uid, String docId,
                                                          final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 803 yields the patient's EnuoPatientInfoAlarmRange.
        String requestUrl = Setting.getPatientInfoAlarmRangeUrl(uid, docId);
        Integer flag = makeRequestContext(requestUrl,
                803, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 主动设置判读参数
     */
    public static void getPatientInfoAlarmRangReturnJson(String uid, String docId, HashMap<String, String> info,
                                                         final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Built on Setting.getPatientInfoOtherNameUrl, the same base that the remark-name update
        // uses, with the info map appended. Code 804 returns a JsonResult.
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getPatientInfoOtherNameUrl(uid, docId));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(info));
        String requestUrl = requestUrlSB.toString();

        Integer flag = makeRequestContext(requestUrl,
                804, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 修改患者备注名
     */
    public static void getPatientInfoOtherNameReturnJson(String uid, String docId, String otherName,
                                                         final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // A single-entry map keyed "userothername" lets the shared appending helper produce the
        // parameter. Code 802 returns a JsonResult.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userothername", otherName);
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getPatientInfoOtherNameUrl(uid, docId));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(data));
        String requestUrl = requestUrlSB.toString();

        Integer flag = makeRequestContext(requestUrl,
                802, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 医生备注
     *
     * @param docId    备注的医生
     * @param memotext 备注的内容
     */
    public static void postPatientInfoDoctorMemoReturnJson(String uid, String docId, String memotext,
                                                           final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // doctid and remarks go into a map that is appended to the memo URL. The request is sent
        // through queue without a body, and code 800 yields a JsonResult.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("doctid", docId);
        data.put("remarks", memotext);
        StringBuffer requestUrlSB = new StringBuffer();
        requestUrlSB.append(Setting.getUploadtPatientInfoDoctorMemoUrl(uid));
        requestUrlSB.append('&');
        requestUrlSB.append(UtilityBase.getMapKeyValueString(data));
        String requestUrl = requestUrlSB.toString();

        Integer flag = makeRequestContext(requestUrl,
                800, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取二维码
     */
    public static void getDoctorCode(String doctorId, final int type, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 900 delivers the QR code as a plain String.
        String requestUrl = Setting.getDoctorCodeUrl(doctorId, type);
        Integer flag = makeRequestContext(requestUrl, 900, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取二维码
     */
    public static void getDoctorCode(String doctorId, final int ispatient, int isUpdata, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Same QR request family, with the patient and update flags added. Code 902 delivers a
        // DoctorCodeBean.
        String requestUrl = Setting.getDoctorCodeUrl(doctorId, ispatient, isUpdata);
        Integer flag = makeRequestContext(requestUrl, 902, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 查询银行账户
     */
    public static void getDoctorBank(String doctorId, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }
        // Code 901 yields an EnuoDoctorBankInfo.
        String requestUrl = Setting.getDoctorBankUrl(doctorId);
        Integer flag = makeRequestContext(requestUrl, 901, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取认证状态
     */
    public static void getAuthStateReturnJson(String doctId, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1009 returns a JsonResult holding the authentication state.
        String requestUrl = Setting.getAuthStateUrl(doctId);
        Integer flag = makeRequestContext(requestUrl, 1009, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 完善资料时上传资料
     */
    public static void postPerfectionDataReturnJson(String info, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        String requestUrl = Setting.getPerfectionDataUrl();
        Integer flag = makeRequestContext(requestUrl,
                1008, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 添加医院名称
     */
    public static void postAddHospitalNameReturnJson(String hospitalId, String hospitalName,
                                                     String docId, String province, String city, final AsyncRequest source,
                                                     final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // All five values go into the URL. Code 1007 returns a JsonResult.
        String requestUrl = Setting.getAddHospitalNameUrl(hospitalId, hospitalName, docId, province, city);
        Integer flag = makeRequestContext(requestUrl, 1007, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取院所信息
     */
    public static void getPerfectionDataHospital(String id, String pid,
                                                 final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // id and pid are passed to Setting together. Code 1006 yields a LinkedList of
        // HospitalData.
        String requestUrl = Setting.getPerfectionDataHospitalUrl(id,
                pid);
        Integer flag = makeRequestContext(requestUrl,
                1006, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取地区信息
     */
    public static void getPerfectionDataCity(String regionID, final AsyncRequest source,
                                             final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1005 is parsed with the province parser, so cities arrive as ProvinceData entries.
        String requestUrl = Setting.getPerfectionDataCityUrl(regionID);
        Integer flag = makeRequestContext(requestUrl,
                1005, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 获取省份信息
     */
    public static void getPerfectionDataProvince(String regionID, final AsyncRequest source,
                                                 final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1004 yields a LinkedList of ProvinceData for the given region.
        String requestUrl = Setting.getPerfectionDataProvinceUrl(regionID);
        Integer flag = makeRequestContext(requestUrl,
                1004, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 重置密码
     */
    public static void postResetPassWordReturnJson(String loginName,
                                                   String passWord, String passWord2, final AsyncRequest source,
                                                   final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Both password fields are handed to Setting. Code 1003 returns a JsonResult.
        String requestUrl = Setting.getResetPassWordUrl(loginName, passWord,
                passWord2);
        Integer flag = makeRequestContext(requestUrl,
                1003, source, key);
        queue(requestUrl, flag);

    }

    /**
     * 验证码有效性验证
     */
    public static void getVerifyCodeState(String mobile, String verifyCode, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 1010 returns a JsonResult for the mobile and code pair.
        String requestUrl = Setting.getVerifyCodeStateUrl(mobile, verifyCode);
        Integer flag = makeRequestContext(requestUrl, 1010, source, key);
        queue(requestUrl, flag);
    }

    /**
     * 忘记密码验证码功能
     */
    public static void getFindPassWordVerifyCode(String mobile, String type, String flag,
                                                 final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Builds the same Setting.getVerifyCodeUrl as getRegisterVerifyCode. Only the code
        // differs, 1002 here and 1000 there, and the tag is named iflag because flag is already a
        // parameter.
        String requestUrl = Setting.getVerifyCodeUrl(mobile, type, flag);

        Integer iflag = makeRequestContext(requestUrl, 1002, source, key);
        queue(requestUrl, iflag);
    }

    /**
     * 账号注册
     */
    public static void postRegisterReturnJson(String mobile, String verifyCode,
                                              String Pswd1, String Pswd2, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Setting.getRegisterUrl receives verifyCode before mobile, which is the reverse of this
        // method's own parameter order. Code 1001 returns a JsonResult.
        String requestUrl = Setting.getRegisterUrl(verifyCode, mobile, Pswd1, Pswd2);
        Integer flag = makeRequestContext(requestUrl, 1001,
                source, key);
        queue(requestUrl, flag);

    }

    /**
     * 获取注册验证码
     */
    public static void getRegisterVerifyCode(String mobile, String type, String flag, final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        String requestUrl = Setting.getVerifyCodeUrl(mobile, type, flag);

        // Code 1000 returns a JsonResult. The type and flag strings pass through unchanged.
        Integer iflag = makeRequestContext(requestUrl, 1000, source, key);
        queue(requestUrl, iflag);
    }

    /**
     * 账号注销接口
     */
    public static void getAppLogout(String doctorid, final AsyncRequest source,
                                    final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 301 delivers the logout reply as a raw JSONObject.
        String requestUrl = Setting.getAppLogoutUrl(doctorid);
        Integer flag = makeRequestContext(requestUrl,
                301, source, key);
        queue(requestUrl, flag);

    }

    public static void getAppLogin(String loginName, String password,
                                   final AsyncRequest source, final Object key) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(key, 0, null);
            return;
        }

        // Code 300 sends the reply down the XML branch and yields an EnuoDoctor.
        String requestUrl = Setting.getAppLoginUrl(loginName, password);
        Integer flag = makeRequestContext(requestUrl, 300,
                source, key);
        queue(requestUrl, flag);
    }

    public static void postMyFeedBackResult(AsyncRequest source, String data, Object object) {
        if (!Reachability.checkNetwork(AppManager.getAppManager()
                .currentActivity())) {
            source.RequestError(object, 0, null);
            return;
        }
        // The only request sent with queuePost: data travels as the body and code 1011 yields a
        // JsonResult. On the offline path, object serves as the caller's key.
        String requestUrl = Setting.getFeedBack();
        Integer flag = makeRequestContext(requestUrl, 1011, source, object);
        queuePost(requestUrl, data, flag);
    }
}
