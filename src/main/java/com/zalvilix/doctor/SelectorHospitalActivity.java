/*
 * Lets a doctor pick a hospital by drilling down from provinces to cities to hospitals, or submit
 * a new hospital name, and returns the choice to the caller as a result intent. Each level is
 * fetched through WebApi with this activity as the AsyncRequest callback. RequestComplete maps the
 * request tag to a message code and posts it to mHandler, which builds the list adapter for that
 * level. The static getCityData and getHospitalData advance the drill-down through the static
 * mInstance and store the chosen province and city names in static fields, which the add-hospital
 * upload later sends. Hospital responses also fill mHospitalDataList, which backs the search box
 * and the exact-name lookup done before any upload.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvilix.doctor.adapter.SelectorHospitalAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.HospitalData;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.ProvinceData;
import com.zalvilix.doctor.widget.CharacterParser;
import com.zalvilix.doctor.widget.DoctorDialog;
import com.zalvilix.doctor.widget.PinyinComparator;
import com.zalvilix.doctor.widget.SortModel;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements both the top bar back listener and AsyncRequest, so the same object is passed to
 * every WebApi call and receives every completion and error.
 */
@SuppressLint("DefaultLocale")
public class SelectorHospitalActivity extends BaseFragmentActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {
    
    /**
     * Assigned in onCreate so the static entry points, toasts and dialog callbacks can reach the
     * running activity; it holds the most recently created instance.
     */
    private static SelectorHospitalActivity mInstance = null;
    
    private TopBar topbar;
    private ListView mListView;
    
    /**
     * Province data
     */
    private static final String REQUEST_PERFECTION_DATA_PROVINCE_DATA = "request_perfection_data_province_data";
    /**
     * Each string tag routes a completion in RequestComplete and RequestError, and its paired int
     * code selects the branch in mHandler; tags and codes pair one to one.
     */
    private static final int MSG_APP_GET_PROVINCE_DATA_SUCCESS = 20;
    /**
     * City data
     */
    private static final String REQUEST_PERFECTION_DATA_CITY_DATA = "request_perfection_data_city_data";
    private static final int MSG_APP_GET_CITY_DATA_SUCCESS = 21;
    /**
     * Hospital data
     */
    private static final String REQUEST_PERFECTION_DATA_HOSPITAL_DATA = "request_perfection_data_hospiatal_data";
    private static final int MSG_APP_GET_HOSPITA_DATA_SUCCESS = 22;
    /**
     * Submit hospital data
     */
    private static final String REQUEST_PERFECTION_DATA_UPLOADING_ADD_HOSPITAL_DATA = "request_perfection_data_uploading_add_hospiatal_data";
    private static final int MSG_APP_GET_UPLOADING_ADD_HOSPITAL_DATA_SUCCESS = 23;
    
    /**
     * Chinese Analysis Tool
     */
    private CharacterParser characterParser;
    /**
     * Ranking order alphabetically
     */
    private PinyinComparator mPinyinComparator;
    
    /**
     * Holds the hospital records from the latest hospital response; the search filter and the
     * exact-name lookup in uploadingAddHospitalData both read this list.
     */
    LinkedList<HospitalData> mHospitalDataList = new LinkedList<HospitalData>();
    
    /**
     * Text typed in the add-hospital dialog, stored before validation and returned as
     * hospital_name whether the hospital is matched locally or uploaded.
     */
    private String mHospitalName;
    
    /**
     * Read from the doctorId extra; uploadingAddHospitalData neither returns a result nor uploads
     * while this is empty.
     */
    private String mDoctorId;
    /**
     * Static, set by getCityData and getHospitalData from the chosen names and GBK-encoded into
     * the upload; as static fields they outlive a single activity instance.
     */
    private static String mProvince;
    private static String mCity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_hospital_activity);
        // Must be set before init, because later static calls and request callbacks go through
        // mInstance.
        mInstance = this;
        init();
    }
    
    private void init() {
        
        // Without extras mDoctorId stays null, which blocks the add-hospital path later.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDoctorId = bundle.getString("doctorId");
        }
        
        topbar = (TopBar) findViewById(R.id.topBar);
        topbar.setTopbarTitle("选择省/市");
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
        
        characterParser = CharacterParser.getInstance();
        mPinyinComparator = new PinyinComparator();
        
        LinearLayout add_hospital_layout = (LinearLayout) findViewById(R.id.add_hospital_layout);
        // Hidden until the first hospital response is handled, so a new hospital cannot be added
        // from the province or city levels.
        add_hospital_layout.setVisibility(View.GONE);
        add_hospital_layout.setOnClickListener(new MyOnClickListener());
        mListView = (ListView) findViewById(R.id.selector_hospital_listView);
        
        // The cancel button in the search bar restarts the flow from the province list.
        findViewById(R.id.quxiao_hospital_title).setOnClickListener(new MyOnClickListener());
        
        showProgressDialog(true);
        
        // The same call with "0" is repeated by the cancel button; the reply comes back through
        // RequestComplete under this tag.
        WebApi.getPerfectionDataProvince("0", this, REQUEST_PERFECTION_DATA_PROVINCE_DATA);
    }
    
    /**
     * Put the received string types into data values
     * 
     * @param result
     * @return the sort models with their sort letters
     */
    @SuppressLint("DefaultLocale")
    private List<SortModel> filledData(LinkedList<ProvinceData> result) {
        
        // Returns an empty list rather than null for null or empty input, so DataSort can always
        // sort and bind the result.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        if (result != null && result.size() > 0) {
            
            for (int i = 0; i < result.size(); i++) {
                SortModel sortModel = new SortModel();
                sortModel.setName(result.get(i).name);
                
                sortModel.setId(result.get(i).id);
                
                sortModel.setPid(result.get(i).pid);
                
                // Only the first character of the pinyin string becomes the section letter; for
                // example, a pinyin of "guangdong" gives "G", while one starting with a digit
                // fails the [A-Z] test and gives "#".
                String pinyin = characterParser.getSelling(result.get(i).name);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                
                mSortList.add(sortModel);
            }
            return mSortList;
            
        }
        return mSortList;
        
    }
    
    private void recycleAdapter() {
        
        ListAdapter adapter = mListView.getAdapter();
        // Only SelectorHospitalAdapter instances are recycled, and they are then detached from the
        // list before the caller sets a new adapter.
        if (adapter != null && adapter instanceof SelectorHospitalAdapter) {
            ((SelectorHospitalAdapter) adapter).recycle();
            mListView.setAdapter(null);
        }
    }
    
    /**
     * Converts, sorts with PinyinComparator and binds one level; type is passed to the adapter as
     * 0 for provinces and 1 for cities, while hospital lists use 2 and skip this sorting.
     */
    private void DataSort(LinkedList<ProvinceData> data, int type) {
        
        // Ranking order by pinyin
        List<SortModel> SourceDateList = filledData(data);
        Collections.sort(SourceDateList, mPinyinComparator);
        SelectorHospitalAdapter adapter = new SelectorHospitalAdapter(SelectorHospitalActivity.this, SourceDateList, null, type);
        mListView.setAdapter(adapter);
    }
    
    /**
     * The analytical data call back to Activity
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        
        // Runs on the thread whose Looper this Handler was created with; each case casts msg.obj
        // to the type its matching request delivers.
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case MSG_APP_GET_PROVINCE_DATA_SUCCESS:
                    
                    LinkedList<ProvinceData> result = (LinkedList<ProvinceData>) msg.obj;
                    
                    // A null or empty province result leaves the current list unchanged.
                    if (result != null && result.size() > 0) {
                        DataSort(result, 0);
                    }
                    
                    break;
                
                case MSG_APP_GET_CITY_DATA_SUCCESS:
                    LinkedList<ProvinceData> mCities = (LinkedList<ProvinceData>) msg.obj;
                    
                    if (mCities != null && mCities.size() > 0) {
                        // The province adapter is recycled before the cities replace it; an empty
                        // city response keeps the provinces on screen.
                        recycleAdapter();
                        DataSort(mCities, 1);
                    }
                    break;
                case MSG_APP_GET_HOSPITA_DATA_SUCCESS:
                    topbar.setTopbarTitle("选择医院");
                    // Cleared even when the new response is empty, so search and name lookup only
                    // ever see the latest hospital response.
                    mHospitalDataList.clear();
                    LinkedList<HospitalData> mHospitals = (LinkedList<HospitalData>) msg.obj;
                    
                    if (mHospitals != null && mHospitals.size() > 0) {
                        findViewById(R.id.layout_search_hospital).setVisibility(View.VISIBLE);
                        
                        final EditText searchET = (EditText) findViewById(R.id.edittext_search_hospital);
                        
                        // The watcher shows the cancel button while text is present and rebuilds
                        // the list from the filter after every edit.
                        searchET.addTextChangedListener(new TextWatcher() {
                            
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                                if (!TextUtils.isEmpty(searchET.getText().toString())) {
                                    findViewById(R.id.quxiao_hospital_title).setVisibility(
                                    View.VISIBLE);
                                } else {
                                    findViewById(R.id.quxiao_hospital_title).setVisibility(
                                    View.GONE);
                                }
                            }
                            
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                            }
                            
                            @Override
                            public void afterTextChanged(Editable s) {
                                
                                // The filter is a case-sensitive substring match on hospitalname
                                // over mHospitalDataList; an empty query matches every record, so
                                // clearing the box restores the full list.
                                LinkedList<HospitalData> mDataList = new LinkedList<HospitalData>();
                                for (int i = 0; i < mHospitalDataList.size(); i++) {
                                    HospitalData mHospitalData = mHospitalDataList.get(i);
                                    
                                    if (mHospitalData.hospitalname.contains(searchET.getText()
                                        .toString())) {
                                        mDataList.add(mHospitalData);
                                    }
                                }
                                
                                recycleAdapter();
                                
                                // With no match the list is hidden and no_hospital_title shown;
                                // for example, typing text that no hospital name contains swaps
                                // the list for that message.
                                if (mDataList == null || mDataList.size() == 0) {
                                    findViewById(R.id.no_hospital_title).setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.no_hospital_title).setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                    SelectorHospitalAdapter adapter = new SelectorHospitalAdapter(
                                    SelectorHospitalActivity.this, null, mDataList, 2);
                                    mListView.setAdapter(adapter);
                                    
                                }
                            }
                        });
                        
                        // Copied element by element into the shared list, while the adapter below
                        // receives the response list itself.
                        for (int i = 0; i < mHospitals.size(); i++) {
                            mHospitalDataList.add(mHospitals.get(i));
                        }
                        recycleAdapter();
                        
                        SelectorHospitalAdapter adapter = new SelectorHospitalAdapter(SelectorHospitalActivity.this, null, mHospitals,
                        2);
                        mListView.setAdapter(adapter);
                    } else {
                        // With no hospitals, an empty type-2 adapter replaces the previous list
                        // and the search bar is left as it was.
                        recycleAdapter();
                        SelectorHospitalAdapter adapter = new SelectorHospitalAdapter(SelectorHospitalActivity.this, null, null, 2);
                        mListView.setAdapter(adapter);
                        
                    }
                    
                    // Shown in both branches, so a hospital can be added even when the city
                    // returned none.
                    findViewById(R.id.add_hospital_layout).setVisibility(View.VISIBLE);
                    break;
                case MSG_APP_GET_UPLOADING_ADD_HOSPITAL_DATA_SUCCESS:
                    JsonResult j_result = (JsonResult) msg.obj;
                    // Only a success code closes the screen, returning hospital_id "0" with the
                    // typed name; a null result ends silently and any other code shows a failure
                    // toast.
                    if (j_result != null && j_result.code == JsonResult.CODE_SUCCESS) {
                        
                        Intent data = new Intent(SelectorHospitalActivity.this,
                        PerfectionDataActivity.class);
                        data.putExtra("hospital_name", mHospitalName);
                        data.putExtra("hospital_id", "0");
                        setResult(RESULT_OK, data);
                        finish();
                        
                    } else if (j_result != null) {
                        UIHelper.showToast(mInstance, "提交医院失败", Gravity.CENTER);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private class MyOnClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
                case R.id.add_hospital_layout:
                    // Builds a one-text-field dialog whose positive button validates the entered
                    // name before calling uploadingAddHospitalData.
                    final DoctorDialog.Builder builder = new DoctorDialog.Builder(SelectorHospitalActivity.this);
                    builder.setTitle("添加医院");
                    builder.setKey(DoctorDialog.Builder.KEY_ONE_TEXT);
                    builder.setMessage(null);
                    builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String msg = builder.getmessageOne();
                            // Stored before validation, so a rejected name still replaces
                            // mHospitalName until the next attempt.
                            mHospitalName = msg;
                            if (!StringUtilBase.stringIsEmpty(msg)) {
                                
                                // The accepted length is 4 to 30 characters inclusive: a
                                // 3-character name gets the edit-hint toast, while a 4-character
                                // one proceeds.
                                if (msg.length() < 4 || msg.length() > 30) {
                                    UIHelper.showToast(mInstance,
                                    R.string.perfection_data_activity_layout_edit_hospital,
                                    Gravity.CENTER);
                                } else {
                                    
                                    uploadingAddHospitalData(msg);
                                }
                                
                            } else {
                                UIHelper.showToast(mInstance,
                                R.string.perfection_data_activity_layout_hospital_msg,
                                Gravity.CENTER);
                            }
                        }
                    });
                    
                    builder.create().show();
                    break;
                
                case R.id.quxiao_hospital_title:
                    // Clearing the search text fires the watcher, which hides this button and
                    // rebuilds the full hospital list, until the province reply replaces the list.
                    showProgressDialog(true);
                    EditText et = (EditText) findViewById(R.id.edittext_search_hospital);
                    et.setText(null);
                    WebApi.getPerfectionDataProvince("0",SelectorHospitalActivity.this, REQUEST_PERFECTION_DATA_PROVINCE_DATA);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Static entry for the city level: stores name as the province and requests the cities under
     * pid, with mInstance as the callback.
     */
    public static void getCityData(int which, String pid, String name) {
        mProvince = name;
        mInstance.showProgressDialog(true);
        WebApi.getPerfectionDataCity(pid, mInstance, REQUEST_PERFECTION_DATA_CITY_DATA);
    }
    
    /**
     * Stores name as the city and requests hospitals for cname and aid; the reply reaches the
     * hospital branch of mHandler.
     */
    public static void getHospitalData(int which, String cname, String aid, String name) {
        mCity = name;
        mInstance.showProgressDialog(true);
        WebApi.getPerfectionDataHospital(cname, aid, mInstance, REQUEST_PERFECTION_DATA_HOSPITAL_DATA);
        
    }
    
    /**
     * Resolves the typed name against the loaded hospitals: an exact match returns its id
     * directly, otherwise the name is posted as a new hospital with id "0".
     */
    public void uploadingAddHospitalData(String msg) {
        
        String id = "0";
        if (mHospitalDataList != null && mHospitalDataList.size() > 0) {
            
            // The loop does not stop at a match, so with duplicate names the last record's id
            // wins.
            for (int i = 0; i < mHospitalDataList.size(); i++) {
                
                if (msg.equals(mHospitalDataList.get(i).hospitalname)) {
                    id = mHospitalDataList.get(i).hospitalid;
                }
            }
        }
        
        // Without a doctor id nothing is returned or uploaded, and a toast is shown instead.
        if (!StringUtilBase.stringIsEmpty(mDoctorId)) {
            if (id.equals("0")) {
                mInstance.showProgressDialog(true);
                
                String hospitalName = "";
                String province = "";
                String city = "";
                
                // Name, province and city are GBK percent-encoded; if encoding throws, any field
                // not yet encoded stays an empty string and the request is still sent.
                try {
                    hospitalName = URLEncoder.encode(msg, "GBK");
                    
                    province = URLEncoder.encode(mProvince, "GBK");
                    city = URLEncoder.encode(mCity, "GBK");
                    
                } catch (UnsupportedEncodingException e) {
                    LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
                }
                
                WebApi.postAddHospitalNameReturnJson(id,hospitalName, mDoctorId, province, city, mInstance, REQUEST_PERFECTION_DATA_UPLOADING_ADD_HOSPITAL_DATA);
                
            } else {
                // A known hospital finishes at once with its existing id, without any network
                // call.
                Intent data = new Intent(SelectorHospitalActivity.this, PerfectionDataActivity.class);
                data.putExtra("hospital_name", mHospitalName);
                data.putExtra("hospital_id", id);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            UIHelper.showToast(mInstance, "医生id为空", Gravity.CENTER);
        }
    }
    
    @Override
    public void onTopbarLeftButtonSelected() {
        // The top bar back button and the system back key both close the screen with the same
        // slide animation.
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    @Override
    public void RequestComplete(Object object, Object data) {
        // Tags are compared by calling equals on object, so every request must carry a non-null
        // tag; an unknown tag is ignored.
        if (object.equals(REQUEST_PERFECTION_DATA_PROVINCE_DATA)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_APP_GET_PROVINCE_DATA_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
            // Each branch posts the data unchanged to mHandler, so all list work happens in
            // handleMessage, and then hides the progress dialog.
            hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_CITY_DATA)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_APP_GET_CITY_DATA_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
            mInstance.hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_HOSPITAL_DATA)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_APP_GET_HOSPITA_DATA_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
            mInstance.hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_UPLOADING_ADD_HOSPITAL_DATA)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_APP_GET_UPLOADING_ADD_HOSPITAL_DATA_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
            mInstance.hideProgressDialog(true, false);
        }
    }
    
    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
        // Errors only hide the progress dialog; no message is posted, so the list on screen and
        // mHospitalDataList keep their previous contents and no error is shown.
        if (object.equals(REQUEST_PERFECTION_DATA_PROVINCE_DATA)) {
            mInstance.hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_CITY_DATA)) {
            mInstance.hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_HOSPITAL_DATA)) {
            mInstance.hideProgressDialog(true, false);
        } else if (object.equals(REQUEST_PERFECTION_DATA_UPLOADING_ADD_HOSPITAL_DATA)) {
            mInstance.hideProgressDialog(true, false);
        }
    }
}
