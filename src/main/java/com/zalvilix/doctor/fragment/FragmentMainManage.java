/*
 * Shows a one-page patient-management screen under a top menu bar, plus a qualification banner
 * whose text and click targets depend on the stored auth_state value. init connects a ViewPager
 * holding one ViewMainManageTab to the MenuBarView, so that menu selection and page selection
 * follow each other. It also publishes the instance through a static field until onDestroy clears
 * it. request starts a patient list query whose name carries the tab type, and RequestComplete
 * passes the result to mHandler, which writes the list size into the matching menu label. Tapping
 * the banner opens AuthenticationActivity, and its close button stores a per-doctor flag that
 * hides the banner.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.AuthenticationActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.adapter.ViewManagePageAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.view.ViewMainManageTab;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

public class FragmentMainManage extends BaseFragment implements MenuBarView.OnMenuBarListener, AsyncRequest {

    private static final int     MSG_PATIENT_MANAGE_COUNT_SUCCESS            = 10;
    /**
     * Static handle set by init and reset to null in onDestroy, so getFragmentMainManage returns
     * null before the activity is created and after destruction.
     */
    private static FragmentMainManage mFragmentMainManage;

    /**
     * Prefix for request names. request appends the tab type, and RequestComplete matches on the
     * prefix and reads the last character back, so a tab type round-trips only while it is a
     * single digit.
     */
    private static final String  REQUEST_PATIENT_MANAGE_COUNT                 = "request_patient_manage_count_";

    /**
     * Host activity cast to MainActivity; it is null until init runs, which the handler checks
     * before touching views.
     */
    private MainActivity         mFragmentInstance;
    private MenuBarView          mMenuBarView                                 = null;
    private ViewPager            mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_main_manage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs both the inflated view and the host activity, so it runs here rather than in
        // onCreateView.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the banner each time the fragment resumes, so a stored auth_state that changed
        // since the last showing is picked up.
        showHideTitleNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentMainManage = null;
    }

    public static FragmentMainManage getFragmentMainManage() {
        return mFragmentMainManage;
    }

    private void init() {
        mFragmentInstance = (MainActivity) getActivity();
        mFragmentMainManage = this;

        showHideTitleNotification();

        ArrayList<View> viewList = new ArrayList<View>();
        // Builds exactly one page, so the adapter and the menu bar both see a single tab at index
        // 0.
        for (int i = 0; i < 1; i++) {
            ViewMainManageTab tabItem = new ViewMainManageTab(mFragmentInstance);
            viewList.add(tabItem);
        }

        mViewPager = (ViewPager) findViewById(R.id.mainManageViewPager);
        mViewPager.setAdapter(new ViewManagePageAdapter(viewList, null, null));
        mViewPager.setOnPageChangeListener(new MyViewChangeListener());

        mMenuBarView = (MenuBarView) findViewById(R.id.mainManageTopMenuBar);
        mMenuBarView.setOnMenuBarListener(this);
        // Index 0 highlights the first menu item to match the ViewPager's initial page.
        mMenuBarView.setSelectedIndex(0);
    }

    private void showHideTitleNotification() {
        LinearLayout mainManage_title_information = (LinearLayout) findViewById(R.id.mainManage_title_information);
        LinearLayout title_information_layout = (LinearLayout) findViewById(R.id.title_information_layout);

        TextView     title_information_left_textview =(TextView)findViewById(R.id.title_information_left_textview);
        TextView     title_information_right_textview = (TextView) findViewById(R.id.title_information_right_textview);

        // A missing auth_state reads as -1, which hides the banner. Values 0 to 3 show it and
        // choose the text and listeners below, and any other value shows it with the layout's
        // default text.
        int auth_state = ShareConfig.getConfigInt(mFragmentInstance ,"auth_state",-1);

        if(auth_state == -1){
            mainManage_title_information.setVisibility(View.GONE);
        }else{
            mainManage_title_information.setVisibility(View.VISIBLE);
        }

        // State 0 keeps the layout's default texts and only makes the banner open the
        // authentication screen.
        if(auth_state == 0){//未申请

            title_information_layout.setOnClickListener(new MyViewOnclicklistener());

        }else if(auth_state == 1){//提交申请

            title_information_left_textview.setText(R.string.title_information_auth_begin);
            title_information_layout.setOnClickListener(new MyViewOnclicklistener());
            title_information_right_textview.setVisibility(View.GONE);

        }else if(auth_state == 2){//认证成功

            // The per-doctor flag defaults to true, so the success banner shows until this doctor
            // taps the close button; after that, state 2 hides the whole banner.
            boolean show_title_notification_layout = AppConfig.getConfigBoolean(getDoctorTitleNotificationKey(), true);

            if(show_title_notification_layout){
                title_information_left_textview.setText(R.string.title_information_auth_success);
                title_information_layout.setOnClickListener(new MyViewOnclicklistener());
                title_information_right_textview.setVisibility(View.GONE);
                ImageButton     title_information_top_imgBtn = (ImageButton) findViewById(R.id.title_information_right_delete);
                title_information_top_imgBtn.setVisibility(View.VISIBLE);
                title_information_top_imgBtn.setOnClickListener(new MyViewOnclicklistener());
            }else{

                mainManage_title_information.setVisibility(View.GONE);
            }

        }else if(auth_state == 3){//认证失败
            String fail_cause_text = ShareConfig.getConfigString(mFragmentInstance , "auth_state_fail_reason" , "");

            // The stored failure reason fills the format placeholder of the fail string, and it is
            // empty when none was saved.
            String fail_text = String.format(getResources().getString(R.string.title_information_auth_fail), fail_cause_text);
            title_information_left_textview.setText(fail_text);
            title_information_layout.setOnClickListener(new MyViewOnclicklistener());
            title_information_right_textview.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a request name such as request_patient_manage_count_1 for tabType 1 and asks for page
     * 1 of the logged-in doctor's patient list. The answer arrives through RequestComplete.
     */
    public void request(int tabType) {
        String requestType = REQUEST_PATIENT_MANAGE_COUNT + String.valueOf(tabType);
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mFragmentInstance);
        WebApi.getPatientManageList(this, requestType, doctor.doctorId, doctor.hospitalid, null, 1);
    }

    /**
     * type 0 formats the count into the first menu label and type 1 into the second; other values
     * change nothing. For example, size 5 with type 1 fills the placeholder of
     * title_doctor_private with 5.
     */
    public void updateTopbarText(int type, int size) {
        if (type == 0) {
            TextView keneiTextView = (TextView) mMenuBarView.findViewById(R.id.mainManageKeneiTextView);
            String formatString = mFragmentInstance.getResources().getString(R.string.title_doctor_zhiban);
            keneiTextView.setText(String.format(formatString, size));
        } else if (type == 1) {
            TextView kewaiTextView = (TextView) mMenuBarView.findViewById(R.id.mainManageKewaiTextView);
            String formatString = mFragmentInstance.getResources().getString(R.string.title_doctor_private);
            kewaiTextView.setText(String.format(formatString, size));
        }
    }

    public int getMenuIndexSelected() {
        return mViewPager.getCurrentItem();
    }

    // ************************************************************************************************************
    // * override part
    // ************************************************************************************************************
    @Override
    public void onMenuBarItemSelected(int index) {
        // Moves the pager only when a different item is chosen; onPageSelected then sets the menu
        // bar, which keeps the two in step.
        if (index != getMenuIndexSelected()) {
            mViewPager.setCurrentItem(index);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PATIENT_MANAGE_COUNT_SUCCESS:
                if (mFragmentInstance != null) {
                    PatientManageMain mainData = (PatientManageMain) msg.obj;
                    if (mainData != null) {
                        if (mainData.dataList.size() > 0) {
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                int tabType = bundle.getInt("tabType");
                                updateTopbarText(tabType, mainData.dataList.size());
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    public void RequestComplete(Object caller, Object jsonObject) {
        String reqName = (String) caller;
        if (reqName.startsWith(REQUEST_PATIENT_MANAGE_COUNT)) {
            // Takes the last character of the name as the tab type, e.g.
            // request_patient_manage_count_0 gives 0, which Integer.valueOf turns into the int
            // stored under tabType.
            String tabType = reqName.substring(reqName.length() - 1);

            Message msg = mHandler.obtainMessage();
            msg.what = MSG_PATIENT_MANAGE_COUNT_SUCCESS;
            msg.obj = jsonObject;

            Bundle dataBundle = new Bundle();
            dataBundle.putInt("tabType", Integer.valueOf(tabType));
            msg.setData(dataBundle);

            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void RequestError(Object caller, int errorCode, String errorContent) {

    }

    class MyViewChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Page 0 passes touch mode 1 to the sliding menu and any other page passes 0; with the
            // single page built in init, only 1 is used.
            int nTouchMode = (index == 0 ? 1 : 0);
            mFragmentInstance.getLeftRightSlidingMenu().setTouchModeAbove(nTouchMode);
            mMenuBarView.setSelectedIndex(index);
        }
    }

    /**
     * One listener serves both the banner and its close button, and the clicked view's id picks
     * the action.
     */
    private class MyViewOnclicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_information_layout: {//认证 资质
                    Intent intent = new Intent(mFragmentInstance , AuthenticationActivity.class);
                    mFragmentInstance.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
                    break;
                case R.id.title_information_right_delete: {//关闭资质提示

                    // Stored under the per-doctor key, so the banner stays hidden on later
                    // resumes, but only for this doctor.
                    AppConfig.setConfig(getDoctorTitleNotificationKey(), false);

                    LinearLayout mainManage_title_information = (LinearLayout) findViewById(R.id.mainManage_title_information);
                    mainManage_title_information.setVisibility(View.GONE);
                }
                    break;
            }
        }
    }

    private String getDoctorTitleNotificationKey(){
        // The key is show_title_notification_layout followed by the logged-in doctor id; for
        // example, id 42 gives show_title_notification_layout42.
        return String.format("show_title_notification_layout%s" , LoginUtil.getLoginDoctorId(mFragmentInstance));
    }
}
