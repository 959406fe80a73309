/*
 * Runs a three-tab list screen: ViewMainPageTab pages in a ViewPager, a MenuBarView kept in step
 * with the pager, a sliding indicator strip, and a qualification banner. init asks the server for
 * the doctor's auth state. mHandler stores the reply as auth_state and auth_state_fail_reason,
 * then showHideTitleNotification redraws the banner from them. request starts a list query per
 * tab, whose result also goes through mHandler to update that tab's label. setUpTab builds the
 * indicator at start and on configuration changes, and onPageScrolled moves it.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.AuthenticationActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.adapter.ViewYujingPageAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.view.ViewMainPageTab;
import com.zalvilix.doctor.widget.ViewPagerTab;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainPage extends BaseFragment implements MenuBarView.OnMenuBarListener, AsyncRequest {

    private static final int     MSG_YUJING_COUNT_SUCCESS                           = 10;
    /**
     * Handler message ids, one for each kind of reply that RequestComplete forwards.
     */
    private static final int     MSG_APP_GET_ZIGE_AUTH_STATE_SUCCESS                = 20;

    /**
     * Prefix followed by a one-digit tab type; RequestComplete reads the last character back as
     * the tab.
     */
    private static final String  REQUEST_YUJING_COUNT                                = "request_yujing_count_";
    private static final String REQUEST_ZIGE_AUTH_STATE                   = "request_zige_auth_state";

    /**
     * Static handle set by init and cleared in onDestroy, so getFragmentMainPage returns null
     * outside that span.
     */
    private static FragmentMainPage mFragmentMainPage;

    private MainActivity             mFragmentInstance;
    private MenuBarView              mMenuBarView                                     = null;
    private ViewPagerTab             mViewPagerTab;
    private ViewPager                mViewPager;
    /**
     * Indicator view inside mViewPagerTab, kept so setUpTab can remove it before adding a
     * replacement.
     */
    private ImageView                mChildView;
    /**
     * Current screen width in pixels, set by setUpTab; one third of it is the scroll step per
     * page.
     */
    private int                      mWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns no view when detached from an activity, and onActivityCreated repeats the check
        // before using views.
        return (getActivity() != null) ? inflater.inflate(R.layout.fragment_main_page, container, false) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            init();
            // setUpTab(false) must follow init because it uses mFragmentInstance, and it adds the
            // first indicator without removing anything.
            setUpTab(false);
        } else {
            LogUtilBase.LogD(null, "getActivity() == null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showHideTitleNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentMainPage = null;
    }

    public static FragmentMainPage getFragmentMainPage() {
        return mFragmentMainPage;
    }

    private void init() {
        mFragmentInstance = (MainActivity) getActivity();
        mFragmentMainPage = this;

        // The reply comes back to RequestComplete under REQUEST_ZIGE_AUTH_STATE, which updates the
        // stored auth state and then redraws the banner.
        WebApi.getAuthStateReturnJson(LoginUtil.getLoginDoctorId(mFragmentInstance) , this , REQUEST_ZIGE_AUTH_STATE);

        Bundle data = getArguments();
        // The starting tab comes from the ke_type argument, defaulting to 0, and selects the menu
        // item below.
        int currKeType = 0;
        if (data != null) {
            currKeType = data.getInt("ke_type");
        }

        ArrayList<View> viewList = new ArrayList<View>();
        // One page for each tab type 0, 1 and 2, the same values that request and updateTopbarText
        // accept.
        for (int i = 0; i < 3; i++) {
            ViewMainPageTab tabItem = new ViewMainPageTab(mFragmentInstance, i);
            viewList.add(tabItem);
        }

        mViewPager = (ViewPager) findViewById(R.id.mainPageViewPager);
        mViewPager.setAdapter(new ViewYujingPageAdapter(viewList, null, null));
        mViewPager.setOnPageChangeListener(new MyViewChangeListener());

        mMenuBarView = (MenuBarView) findViewById(R.id.mainPageTopMenuBar);
        mMenuBarView.setOnMenuBarListener(this);
        mMenuBarView.setSelectedIndex(currKeType);
    }

    private void showHideTitleNotification() {
        // Skips the work before init and after onDestroy, which matters because mHandler calls
        // this when the auth reply arrives.
        if(mFragmentMainPage == null)
            return;

        LinearLayout mainPage_title_information = (LinearLayout) findViewById(R.id.mainPage_title_information);
        // Unlike the manage screen, the banner is made visible first and a missing auth_state
        // reads as 0, so it stays shown unless state 2 was dismissed.
        mainPage_title_information.setVisibility(View.VISIBLE);

        LinearLayout title_information_layout = (LinearLayout) findViewById(R.id.title_information_layout);

        TextView title_information_left_textview =(TextView)findViewById(R.id.title_information_left_textview);
        TextView title_information_right_textview = (TextView) findViewById(R.id.title_information_right_textview);

        int auth_state = ShareConfig.getConfigInt(mFragmentInstance ,"auth_state",0);

        // State 0 keeps the layout's default text and only wires the tap to the authentication
        // screen. Values outside 0 to 3 leave the banner visible with no listener set here.
        if(auth_state == 0){//未申请
            title_information_layout.setOnClickListener(new MyViewOnclicklistener());

        }else if(auth_state == 1){//提交申请

            title_information_left_textview.setText(R.string.title_information_auth_begin);
            title_information_layout.setOnClickListener(new MyViewOnclicklistener());
            title_information_right_textview.setVisibility(View.GONE);

        }else if(auth_state == 2){//认证成功
            // Per-doctor flag that defaults to true; once the close button stores false, state 2
            // hides the whole banner.
            boolean show_title_notification_layout = AppConfig.getConfigBoolean(getDoctorTitleNotificationKey(), true);

            if(show_title_notification_layout){
                title_information_left_textview.setText(R.string.title_information_auth_success);
                title_information_layout.setOnClickListener(new MyViewOnclicklistener());
                title_information_right_textview.setVisibility(View.GONE);
                ImageButton     title_information_top_imgBtn = (ImageButton) findViewById(R.id.title_information_right_delete);
                title_information_top_imgBtn.setVisibility(View.VISIBLE);
                title_information_top_imgBtn.setOnClickListener(new MyViewOnclicklistener());
            }else{
                mainPage_title_information.setVisibility(View.GONE);
            }


        }else if(auth_state == 3){//认证失败
            String fail_cause_text = ShareConfig.getConfigString(mFragmentInstance , "auth_state_fail_reason" , "");

            // The stored failure reason fills the placeholder of the fail string, and it is empty
            // when the server sent none.
            String fail_text = String.format(getResources().getString(R.string.title_information_auth_fail), fail_cause_text);
            title_information_left_textview.setText(fail_text);
            title_information_layout.setOnClickListener(new MyViewOnclicklistener());
            title_information_right_textview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width may have changed, so the indicator is rebuilt and scrolled back under
        // the selected page.
        setUpTab(true);
    }

    @SuppressLint("ResourceAsColor")
    private void setUpTab(boolean remove) {
        if (remove) {
            // Removes the indicator from the strip found by the earlier call, so this path needs
            // setUpTab(false) to have run first.
            mViewPagerTab.removeView(mChildView);
        }

        mChildView = new ImageView(mFragmentInstance);

        WindowManager wm = (WindowManager) mFragmentInstance.getSystemService(Context.WINDOW_SERVICE);
        int Window_width = wm.getDefaultDisplay().getWidth();
        int Window_height = wm.getDefaultDisplay().getHeight();
        // Takes the smaller dimension in portrait and the larger in landscape; a 1080x1920 display
        // gives 1080 in portrait and 1920 in landscape.
        if (UtilityBase.isScreenOriatationPortrait(mFragmentInstance)) {
            mWidth = Math.min(Window_width, Window_height);
        } else {
            mWidth = Math.max(Window_width, Window_height);
        }

        // The indicator's layout parameters are sized from one third of mWidth, one share for each
        // of the three tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, mWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        mChildView.setBackgroundResource(R.color.color_viewpager_tab);
        mChildView.setLayoutParams(params);
        mViewPagerTab = (ViewPagerTab) findViewById(R.id.viewpager_tab);

        if (remove) {
            int index = getMenuIndexSelected();
            // Same offset formula as onPageScrolled with offset 0: with mWidth 1080 and page 2
            // selected, x is -720, so the strip's content shifts 720 pixels right, under the third
            // tab.
            int x = -index * mWidth / 3 - Math.round(0 * mWidth / 3.0f);
            mViewPagerTab.scrollTo(x, 0);
        }

        mViewPagerTab.addView(mChildView);
    }

    /**
     * Sets the label for tab type 0, 1 or 2 from its string resource; other types change nothing.
     */
    public void updateTopbarText(int type, int size) {
        if (type == 0) {
            TextView keneiTextView = (TextView) mMenuBarView.findViewById(R.id.mainPageKeneiTextView);
            String formatString = mFragmentInstance.getResources().getString(R.string.title_doctor_zhiban);
            keneiTextView.setText(formatString);
        } else if (type == 1) {
            TextView kewaiTextView = (TextView) mMenuBarView.findViewById(R.id.mainPageKewaiTextView);
            String formatString = mFragmentInstance.getResources().getString(R.string.title_doctor_private);
            kewaiTextView.setText(formatString);
        } else if (type == 2) {
            TextView dowithedTextView = (TextView) mMenuBarView.findViewById(R.id.mainPageDowithedTextView);
            String formatString = mFragmentInstance.getResources().getString(R.string.title_dowithed);
            dowithedTextView.setText(formatString);
        }
    }

    public int getMenuIndexSelected() {
        return mViewPager.getCurrentItem();
    }

    public ViewMainPageTab getCurrentView() {
        return (ViewMainPageTab) mViewPager.getChildAt(getMenuIndexSelected());
    }

    /**
     * Returns the doctortype filter for a tab, or null when the matching service flag is off,
     * which makes request skip the call. Tab 0 needs isServiceDoctorZhiBan at DOCTOR_ZHIBAN_ON and
     * gives "0". Tab 1 needs isServiceDoctorPrivate at DOCTORE_PRIVATE_ON and gives "1". Tab 2
     * gives "0,1" when both flags are on, otherwise whichever one is on.
     */
    private String checkIfRequest(int type) {
        String doctortype = null;

        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mFragmentInstance);

        // 各科状态(0:没有关注； 1：已关注状态)
        if (type == 0) {
            // 当前在科内状态
            int kefp_state = doctor.isServiceDoctorZhiBan;
            if (kefp_state == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
                doctortype = "0";
            }
        } else if (type == 1) {
            // 当前在科外状态
            int keww_state = doctor.isServiceDoctorPrivate;
            if (keww_state == EnuoDoctor.DOCTORE_PRIVATE_ON) {
                doctortype = "1";
            }
        } else if (type == 2) {
            // 当前在科内状态
            int kefp_state = doctor.isServiceDoctorZhiBan;
            // 科外
            int keww_state = doctor.isServiceDoctorPrivate;

            if (kefp_state == EnuoDoctor.DOCTOR_ZHIBAN_ON && keww_state == EnuoDoctor.DOCTORE_PRIVATE_ON) {
                doctortype = "0,1";
            } else {
                if (kefp_state == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
                    doctortype = "0";
                }

                if (keww_state == EnuoDoctor.DOCTORE_PRIVATE_ON) {
                    // In this branch at most one flag is on, so at most one of the two assignments
                    // takes effect.
                    doctortype = "1";
                }
            }
        }

        return doctortype;
    }

    /**
     * Type 2 asks with readtype 1 and the other tabs use 0. For example, type 2 with both flags on
     * sends request_yujing_count_2, readtype 1 and doctortype 0,1, for page 1.
     */
    public void request(int type) {
        String doctortype = checkIfRequest(type);
        if (!StringUtilBase.stringIsEmpty(doctortype)) {
            int readtype = 0;
            //以科室身份处理过的
            if (type == 2) {
                readtype = 1;
            }

            String requestType = REQUEST_YUJING_COUNT + String.valueOf(type);
            EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mFragmentInstance);
            WebApi.getYujingList(this, requestType, doctor.doctorId, doctor.hospitalid, readtype, doctortype, 1);
        }
    }

    // ************************************************************************************************************
    // * override part
    // ************************************************************************************************************
    @Override
    public void onMenuBarItemSelected(int index) {
        if (index != getMenuIndexSelected()) {
            mViewPager.setCurrentItem(index);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_YUJING_COUNT_SUCCESS:
                    if (mFragmentInstance != null) {
                        ArrayList<ExpertService> mainData = (ArrayList<ExpertService>) msg.obj;
                        if (mainData != null) {
                            if (mainData.size() > 0) {
                                Bundle bundle = msg.getData();
                                if (bundle != null) {
                                    int tabType = bundle.getInt("tabType");
                                    updateTopbarText(tabType, mainData.size());
                                }
                            }
                        }
                    }
                    break;

                case MSG_APP_GET_ZIGE_AUTH_STATE_SUCCESS:
                    JsonResult jsonResult = (JsonResult)msg.obj;
                    if(jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS){
                        JSONObject obj = (JSONObject)jsonResult.data;
                        int audittype = -1;
                        String auditopinion = "";
                        try {
                            // If reading audittype throws, -1 is stored; that matches none of the
                            // banner branches and leaves the banner visible.
                            audittype = obj.getInt("audittype");
                            auditopinion = UtilityBase.parseJsonKeyString(obj , "auditopinion");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ShareConfig.setConfig(mFragmentInstance ,"auth_state",audittype);
                        // These stored values are what showHideTitleNotification reads now and on
                        // every later resume, including the failure reason used in state 3.
                        ShareConfig.setConfig(mFragmentInstance ,"auth_state_fail_reason",auditopinion);

                        //修改界面
                        showHideTitleNotification();
                    }
                    break;
            }
        }
    };

    @Override
    public void RequestComplete(Object caller, Object jsonObject) {
        String reqName = (String) caller;
        if (reqName.startsWith(REQUEST_YUJING_COUNT)) {
            // The last character of the name is the tab type, e.g. request_yujing_count_2 gives 2.
            String tabType = reqName.substring(reqName.length() - 1);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_YUJING_COUNT_SUCCESS;
            msg.obj = jsonObject;

            Bundle dataBundle = new Bundle();
            dataBundle.putInt("tabType", Integer.valueOf(tabType));
            msg.setData(dataBundle);

            mHandler.sendMessage(msg);
        }else if(caller.equals(REQUEST_ZIGE_AUTH_STATE)){
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_APP_GET_ZIGE_AUTH_STATE_SUCCESS;
            msg.obj = jsonObject;

            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void RequestError(Object caller, int errorCode, String errorContent) {
        if(caller.equals(REQUEST_ZIGE_AUTH_STATE)){
        }
    }

    class MyViewChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the indicator one third of mWidth per page: position 0 with offset 0.5 and
            // mWidth 1080 gives x -180, halfway toward the second tab.
            mViewPagerTab.scrollTo(-position * mWidth / 3 - Math.round(positionOffset * mWidth / 3.0f), 0);
        }

        @Override
        public void onPageSelected(int index) {
            // Page 0 passes touch mode 1 to the sliding menu, and pages 1 and 2 pass 0.
            int nTouchMode = (index == 0 ? 1 : 0);

            mFragmentInstance.getLeftRightSlidingMenu().setTouchModeAbove(nTouchMode);
            // Keeps the menu bar highlighting the page the user swiped to.
            mMenuBarView.setSelectedIndex(index);
        }
    }

    private class MyViewOnclicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_information_layout: {//认证 资质
                    Intent intent = new Intent(mFragmentInstance, AuthenticationActivity.class);
                    mFragmentInstance.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
                break;
                case R.id.title_information_right_delete: {
                    //关闭资质提示

                    AppConfig.setConfig(getDoctorTitleNotificationKey(), false);

                    LinearLayout mainPage_title_information = (LinearLayout) findViewById(R.id.mainPage_title_information);
                    mainPage_title_information.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private String getDoctorTitleNotificationKey(){
        // The key is show_title_notification_layout followed by the logged-in doctor id, so each
        // doctor's dismissal is stored separately.
        return String.format("show_title_notification_layout%s" , LoginUtil.getLoginDoctorId(mFragmentInstance));
    }
}
