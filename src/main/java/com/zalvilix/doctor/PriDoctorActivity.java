/*
 * Shows a doctor two paged lists of alerts, pending and processed, as two tabs, and opens a detail
 * screen when an item is tapped. Before either list loads, onResume asks the server whether the
 * service is open; the lists are fetched only when its status is "0", and otherwise a prompt
 * layout is shown. Every WebApi request carries a string tag, and RequestComplete and RequestError
 * match it to post a message to mHandler, which updates the lists, adapters, refresh headers and
 * progress dialog. The flag field and mDowithType record the active tab; refresh, pull-up paging
 * and the item-tap extras depend on them.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 私人医生
 */
public class PriDoctorActivity extends BaseActivity implements
        TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
    /**
     * Hidden when the server reports status "0", so the tab bar in chooseLayout takes its place.
     */
    private TopBar topbar;
    /**
     * orderList holds pending alerts (request type 0) and agreedList holds processed ones (type
     * 1); only one is visible at a time.
     */
    private ListView orderList, agreedList;
    /**
     * Empty-state view, shown only for the pending tab when mOrderList is empty.
     */
    private RelativeLayout relayout_no_data;
    private TextView tvRR;
    private TextView mOutpatientServiceTV;
    private TextView mMyOutpatientServiceTV;
    private LinearLayout mOutpatientLayout;
    private LinearLayout chooseLayout;
    /**
     * Each adapter is built over the matching list field below, so the lists are filled in place
     * and then the adapter is notified.
     */
    private CommonObjectAdapter agreedObjectAdapter,orderObjectAdapter;
    private PullToRefreshView mPriDocPullToRefreshView, mPriAgreePullToRefreshView;
    /**
     * Backing lists for the two adapters. They are cleared and refilled, never reassigned, because
     * the adapters keep these exact instances.
     */
    private ArrayList<Object> mOrderList = new ArrayList<Object>();
    private ArrayList<Object> mAgreedList = new ArrayList<Object>();
    /**
     * Request tags. WebApi gets one of these with each call, and RequestComplete and RequestError
     * compare against them with equals() to route the reply.
     */
    private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";
    // 请求预警咨询列表
    /**
     * 待确认咨询列表
     */
    private static final String REQUEST_GET_YUJING_LIST = "request_get_yujing_list";
    /**
     * The _MORE tags mark pull-up page loads, whose results are appended instead of replacing the
     * list.
     */
    private static final String REQUEST_GET_YUJING_LIST_MORE = "request_get_yujing_list_more";
    /**
     * 已处理咨询列表
     */
    private static final String REQUEST_GET_DISPOSED_LIST = "REQUEST_GET_DISPOSED_LIST";
    private static final String REQUEST_GET_DISPOSED_LIST_MORE = "request_get_disposed_list_more";
    /**
     * 获取私人医生是否开启隐私
     */
    private static final String REQUEST_GET_OUTHORITY_LIST = "REQUEST_GET_OUTHORITY_LIST";
    /**
     * 0进医嘱咨询列表、1进已处理咨询列表
     */
    private int mDowithType = EnuoDoctor.DOWITH_TYPE_NO;
    /**
     * 当前页
     */
    private int mCurrentPage = 1;
    /**
     * 已处理列表的当前页
     */
    private int mDisposedPage = 1;
    /**
     * Status string from the last authority reply; "0" is the only value that loads the lists.
     */
    private String on_off;
    /**
     * Last authority reply; only its status is read.
     */
    private OuthorityBean outhorityBean;
    /**
     * Layout shown instead of the lists when the status is not "0"; its pri_btn leads to settings
     * or to the index screen.
     */
    private RelativeLayout relativeLayout;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * Set from the doctor-info reply: authState "0"→1, "1"→2, "2"→3, anything else→4. It stays 0
     * until that reply arrives, and only 3 opens SettingActivity.
     */
    private int authenType ;
    /**
     * True while the pending tab is active, false on the processed tab. onResume reloads only when
     * it is true, and pri_bg_t uses it to pick which list to reload.
     */
    private boolean flag = true;
    /**
     * Per-position row cache for the pending list: a position's view is inflated once and reused
     * after that, whatever convertView the ListView passes.
     */
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    /**
     * The same per-position cache for the processed list.
     */
    private HashMap<Integer, View> hashMap2 = new HashMap<Integer, View>();
    /**
     * Message codes for mHandler. The _MORE codes (200s) are page appends, and the plain ones
     * (100s) are full reloads or status replies.
     */
    private static final int MSG_GET_YUJING_LIST_SUCCESS = 100;
    private static final int MSG_GET_YUJING_LIST_FAIL = 101;
    private static final int MSG_GET_DISPOSED_LIST_SUCCESS = 103;
    private static final int MSG_GET_DISPOSED_LIST_FAIL = 104;

    private static final int MSG_GET_OUTHORITY_LIST_SUCCESS = 105;
    private static final int MSG_GET_OUTHORITY_LIST_FAIL = 106;
    /**
     * Posted on every request error, whatever its tag, to hide the dialog and show a toast.
     */
    private static final int MSG_CHECK_NETWORK = 102;
    private static final int MSG_GET_YUJING_LIST_SUCCESS_MORE = 200;
    private static final int MSG_GET_YUJING_LIST_FAIL_MORE = 201;
    private static final int MSG_GET_DISPOSED_LIST_SUCCESS_MORE = 203;
    private static final int MSG_GET_DISPOSED_LIST_FAIL_MORE = 204;
    /**
     * Doctor-info reply, which sets authenType.
     */
    private static final int MSG_APP_GET_ENUO_INFO_SUCCESS = 108;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity, so
     * every view change below runs on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Full reload of the pending list: its contents are replaced by the reply, and the
                // header gets an "updated at" time stamp only when rows came back.
                case MSG_GET_YUJING_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExpertService> mainData = (ArrayList<ExpertService>) msg.obj;
                    // Clearing first means a null or empty reply leaves the list empty instead of
                    // keeping stale rows.
                    mOrderList.clear();
                    if (mainData != null && mainData.size() > 0)
                    {
                        for (int i = 0; i < mainData.size(); i++)
                        {
                            mOrderList.add(mainData.get(i));
                        }
                        orderObjectAdapter.notifyDataSetChanged();
                        // For example, a reply of 3 items leaves mOrderList holding exactly those
                        // 3 and stamps the header with the current local time.
                        mPriDocPullToRefreshView.onHeaderRefreshComplete("更新于:"
                                + new Date().toLocaleString());
                    } else
                    {
                    	orderObjectAdapter.notifyDataSetChanged();
                    	mPriDocPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // The empty-state view is tied to the pending tab. When the processed tab is
                    // active (flag false), it stays hidden even if the pending list is empty.
                    if (flag && mOrderList.size() == 0)
                    {
                        relayout_no_data.setVisibility(View.VISIBLE);
                    } else
                    {
                        relayout_no_data.setVisibility(View.GONE);
                    }
                    // Closes the dialog opened by initOuthorityApi or by a pri_bg_t reload.
                    hideProgressDialog(false, false);
                    break;
                // Only stops the header spinner; the error toast comes from MSG_CHECK_NETWORK,
                // which RequestError posts first.
                case MSG_GET_YUJING_LIST_FAIL:
                	mPriDocPullToRefreshView.onHeaderRefreshComplete();
                    break;
                // Same as the pending reload but for mAgreedList. It does not touch the
                // empty-state view.
                case MSG_GET_DISPOSED_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExpertService> disData = (ArrayList<ExpertService>) msg
                            .obj;
                    // Replaces the processed list; a null reply leaves it empty.
                    mAgreedList.clear();
                    if (disData != null && disData.size() > 0)
                    {
                        for (int i = 0; i < disData.size(); i++)
                        {
                            mAgreedList.add(disData.get(i));
                        }
                        agreedObjectAdapter.notifyDataSetChanged();
                        mPriAgreePullToRefreshView
                                .onHeaderRefreshComplete("更新于:"
                                        + new Date().toLocaleString());
                    } else
                    {
                    	agreedObjectAdapter.notifyDataSetChanged();
                    	mPriAgreePullToRefreshView.onHeaderRefreshComplete();
                    }
                    // Either list's success hides the dialog, so the first of the two initial
                    // replies closes it.
                    hideProgressDialog(false, false);
                    break;
                case MSG_GET_DISPOSED_LIST_FAIL:
                	mPriAgreePullToRefreshView.onHeaderRefreshComplete();
                    break;
                // msg.obj is cast without a check, and both the bean and its status are
                // dereferenced, so a reply under this tag must carry a non-null OuthorityBean with
                // a non-null status.
                case MSG_GET_OUTHORITY_LIST_SUCCESS:
                    outhorityBean = (OuthorityBean) msg.obj;
                    on_off = outhorityBean.getStatus();
                    // Status "0" loads both lists from page 1 with no extra dialog, since
                    // initOuthorityApi already shows one, and switches to the pending tab.
                    if (on_off.equals("0"))
                    {
                        // Both lists load here, so switching tabs later shows data without a new
                        // request.
                        initOrderApi(false);
                        initMyOrderApi(false);
                        relativeLayout.setVisibility(View.GONE);
                        // The tab bar replaces the top bar while the lists are shown.
                        chooseLayout.setVisibility(View.VISIBLE);
                        topbar.setVisibility(View.GONE);
                        orderList.setVisibility(View.VISIBLE);
                        mPriDocPullToRefreshView.setVisibility(View.VISIBLE);
                        agreedList.setVisibility(View.GONE);
                        mPriAgreePullToRefreshView.setVisibility(View.GONE);

                    } else
                    {
                        // Any other status shows the prompt layout, and the dialog is closed here
                        // because no list reply will close it.
                        relativeLayout.setVisibility(View.VISIBLE);
                        hideProgressDialog(false, false);
                    }
                    break;
                // RequestError never posts this code, so it has no effect.
                case MSG_GET_OUTHORITY_LIST_FAIL:
                    break;
                // Covers every failed request. The toast text is the data-parse-failure string.
                case MSG_CHECK_NETWORK:
                    hideProgressDialog(false, false);
                    UIHelper.showToast(PriDoctorActivity.this, R.string.data_parse_fail, Gravity.CENTER);
                    break;
                // The pages in this reply were already appended to mOrderList in RequestComplete;
                // here the adapter is refreshed and the page counter advanced.
                case MSG_GET_YUJING_LIST_SUCCESS_MORE:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExpertService> moreData1 = (ArrayList<ExpertService>) msg
                            .obj;
                    if (moreData1 != null && moreData1.size() > 0)
                    {
                        orderObjectAdapter.notifyDataSetChanged();
                        // The counter moves on only when the page had rows. For example, with
                        // mCurrentPage at 2, a 10-row reply for page 3 sets it to 3, while an
                        // empty page 3 leaves it at 2, so the next pull-up asks for page 3 again.
                        mCurrentPage++;
                    }
                    mPriDocPullToRefreshView.onFooterRefreshComplete();
                    break;
                case MSG_GET_YUJING_LIST_FAIL_MORE:
                	mPriDocPullToRefreshView.onFooterRefreshComplete();
                    break;
                // Mirror of the pending append, using agreedObjectAdapter and mDisposedPage.
                case MSG_GET_DISPOSED_LIST_SUCCESS_MORE:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExpertService> moreData = (ArrayList<ExpertService>) msg
                            .obj;
                    if (moreData != null && moreData.size() > 0)
                    {
                        agreedObjectAdapter.notifyDataSetChanged();
                        // Like mCurrentPage, mDisposedPage advances only when the fetched page was
                        // not empty.
                        mDisposedPage++;
                    }
                    mPriAgreePullToRefreshView.onFooterRefreshComplete();
                    break;
                case MSG_GET_DISPOSED_LIST_FAIL_MORE:
                	mPriAgreePullToRefreshView.onFooterRefreshComplete();
                    break;
                // The dialog is hidden before the object is checked, so a null reply still closes
                // it and leaves authenType unchanged.
                case MSG_APP_GET_ENUO_INFO_SUCCESS:
        			hideProgressDialog(false, false);
        			EnuoDoctor enuodoctor_info = (EnuoDoctor)msg.obj;
        			if(enuodoctor_info != null ) {
        				// authState is dereferenced directly, so it must not be null when the info
        				// is present.
        				if(enuodoctor_info.authState.equals("0")) {
        					authenType = 1;
        				} else if(enuodoctor_info.authState.equals("1")) {
        					authenType = 2;
        				}else if(enuodoctor_info.authState.equals("2")) {
        					authenType = 3;
        				} else {
        					authenType = 4;
        				}
        			}
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters: the image loader must exist before initView builds the adapters that call
     * displayImage, and initView must run before any reply reaches the handler's view code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_doctor);
        // The singleton loader is initialised with its default configuration; options is built
        // with memory caching but is not passed to the displayImage calls below.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .build();
        // ImageLoader.init takes the application-wide configuration; the adapters use this loader
        // for head photos.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initView();
        // Starts the doctor-info request that sets authenType; the list-status request is left to
        // onResume.
        initAuth();
    }

	/**
	 * Reads the logged-in doctor from LoginUtil and asks for their info under the
	 * GETDATA_ENUO_DOCTOR_INFO tag.
	 */
	private void initAuth() {
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
		WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this, GETDATA_ENUO_DOCTOR_INFO);
	}


    /**
     * Finds every view, sets the tab labels and click targets, and registers this activity as the
     * header and footer listener of both refresh views before building both adapters.
     */
    private void initView()
    {
        // 返回
        topbar = (TopBar) findViewById(R.id.pri_doctor_topbar);
        topbar.setTopbarTitle("私人医生");
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
        relativeLayout = (RelativeLayout) findViewById(R.id.pri_re_layout);
        // pri_btn sits in the prompt layout; its click routes on authenType.
        findViewById(R.id.pri_btn).setOnClickListener(this);
        findViewById(R.id.outpatientTopbarLeftButton).setOnClickListener(this);
        // 咨询和处理的listview
        orderList = (ListView) findViewById(R.id.pri_doctor_listview);
        agreedList = (ListView) findViewById(R.id.pri_agreed_list);
        // 标题
        mOutpatientServiceTV = (TextView) findViewById(R.id.textview_outpatient_service);
        mMyOutpatientServiceTV = (TextView) findViewById(R.id.textview_my_outpatient_service);
        mOutpatientServiceTV.setText("预警咨询");
        mMyOutpatientServiceTV.setText("已处理");

        tvRR = (TextView) findViewById(R.id.textview_my_record_service);
        tvRR.setText("服务记录");
        tvRR.setOnClickListener(this);

        mOutpatientServiceTV.setOnClickListener(this);
        mMyOutpatientServiceTV.setOnClickListener(this);
        // 没数据
        relayout_no_data = (RelativeLayout) findViewById(R.id.pri_re_layout_no_data);
        // 全局背景
        mOutpatientLayout = (LinearLayout) findViewById(R.id.outpatient_layout);
        chooseLayout = (LinearLayout) findViewById(R.id.pri_choose_top_bar);
        // 刷新
        mPriDocPullToRefreshView = (PullToRefreshView) findViewById(R.id.pri_doctor_pull_refresh_view);
        mPriAgreePullToRefreshView = (PullToRefreshView) findViewById(R.id.pri_agreed_pull_refresh_view);
        // Both refresh views share these listeners; the callbacks pick a list by mDowithType, not
        // by which view fired.
        mPriDocPullToRefreshView.setOnHeaderRefreshListener(this);
        mPriDocPullToRefreshView.setOnFooterRefreshListener(this);
        mPriAgreePullToRefreshView.setOnHeaderRefreshListener(this);
        mPriAgreePullToRefreshView.setOnFooterRefreshListener(this);
        // Tapping pri_bg_t reloads the active tab's first page with a dialog.
        findViewById(R.id.pri_bg_t).setOnClickListener(this);
        // The adapters are created here, before any reply can call notifyDataSetChanged on them.
        initOrderListView();
        initAgreedListView();
    }


    /**
     * 请求私人医生是否开启\关闭
     */
    public void initOuthorityApi()
    {
        // The authority handler hides the dialog shown here only when the lists are not requested.
        // The list-success handlers hide it, as do RequestError and the doctor-info handler.
        this.showProgressDialog(false);
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
        WebApi.getOuthority(doctor.doctorId, this, REQUEST_GET_OUTHORITY_LIST);
    }

    /**
     * 待确认预警列表数据 mType:0未处理1，处理
     */
    private void initOrderApi(boolean isShow)
    {
        // isShow is true only for the manual pri_bg_t reload; the authority path already shows a
        // dialog and passes false.
        if(isShow){
            this.showProgressDialog(false);
        }
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
        // Always page 1 with type 0. Like requestPriDoc(false), this resets
        // mCurrentPage, so a later pull-up continues from page 2.
        mCurrentPage = 1;
        WebApi.getYujingList(this, REQUEST_GET_YUJING_LIST, doctor.doctorId, doctor.hospitalid, 0, "1", 1);
    }


    /**
     * 已处理的列表
     */
    private void initMyOrderApi(boolean isShow)
    {
        if(isShow){
            this.showProgressDialog(false);
        }
        // Same request as initOrderApi but with type 1 under the processed tag, and the processed
        // page counter reset to 1.
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
        mDisposedPage = 1;
        WebApi.getYujingList(this, REQUEST_GET_DISPOSED_LIST, doctor.doctorId, doctor.hospitalid, 1, "1", 1);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The status check, and so the list reload, runs on first show and on every return while
        // the pending tab was last active; after tapping a processed item (flag false), returning
        // reloads nothing.
        if (flag)
        {
            initOuthorityApi();
        }
    }

    /**
     * The NewApi suppression covers View.setBackground in the row binder, which requires API 16.
     */
    @SuppressLint("NewApi")
    private void initOrderListView()
    {
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Opening a pending item marks the pending tab active, so the status and both
                // lists reload on return.
                flag = true;
                itemDetail((ExpertService) mOrderList.get(position));

            }
        });

        // The adapter reads mOrderList itself, so the handler updates show up after
        // notifyDataSetChanged.
        orderObjectAdapter = new CommonObjectAdapter(mOrderList);
        orderObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack()
        {
            @Override
            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public View getItemView(List<Object> data, int position,
                                    View convertView, ViewGroup parent)
            {
                ExpertService item = (ExpertService) data.get(position);
                // 每个位置的视图只创建一次并缓存
                if (hashMap.get(position) == null){
                    // A fresh row is inflated only the first time a position is seen, and its
                    // holder is stored as the view's tag; afterwards the cached view for that
                    // position is returned and refilled.
                    convertView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.item_yujing_zixun, null);
                    ViewHolder holder = new ViewHolder();
                    holder.headIV = (CircularImageView) convertView.findViewById(R.id.pri_head_image);
                    holder.nameTV = (TextView) convertView.findViewById(R.id.pri_name);
                    holder.statusTV = (ImageView) convertView.findViewById(R.id.pri_zhaungtai);
                    holder.duanTV = (TextView) convertView.findViewById(R.id.pri_canshi);
                    holder.dataTV = (TextView) convertView.findViewById(R.id.pri_number);
                    holder.timeTV = (TextView) convertView.findViewById(R.id.pri_time);
                    holder.unitTV = (TextView) convertView.findViewById(R.id.pri_unit);
                    hashMap.put(position, convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = hashMap.get(position);
                }
                // Every returned view carries a ViewHolder tag, because it was set when that
                // position's view was created.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                imageLoader.displayImage(item.photo, holder.headIV);
                holder.nameTV.setText(item.name);
                holder.timeTV.setText(item.time);
                holder.dataTV.setText(item.value);
                holder.dataTV.setVisibility(View.VISIBLE);
                holder.unitTV.setVisibility(View.VISIBLE);
                // frontType picks the status icon: "高" high, "低" low, "问" ask. The "问" case also
                // hides the value and unit, which other rows re-show just above since views are
                // reused.
                if ("高".equals(item.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.high));
                    holder.duanTV.setText(item.times);
                }
                else if ("低".equals(item.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.low));
                    holder.duanTV.setText(item.times);
                }
                else if ("问".equals(item.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.ask));
                    // A "问" row has no reading to show, so the value and its unit are hidden.
                    holder.dataTV.setVisibility(View.GONE);
                    holder.unitTV.setVisibility(View.GONE);
                    holder.duanTV.setText(item.times);
                }
                return convertView;
            }
            class ViewHolder {
                CircularImageView headIV;
                TextView nameTV;
                ImageView statusTV;
                TextView duanTV;
                TextView dataTV;
                TextView timeTV;
                TextView unitTV;
            }
        });
        orderList.setAdapter(orderObjectAdapter);

    }

    @SuppressLint("NewApi")
    private void initAgreedListView()
    {
        agreedList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {

                // Opening a processed item marks that tab active, so onResume skips reloading when
                // coming back.
                flag = false;
                itemDetail((ExpertService) mAgreedList.get(position));
            }
        });

        // Built over mAgreedList, the list the processed-reload and append paths fill.
        agreedObjectAdapter = new CommonObjectAdapter(mAgreedList);
        agreedObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack()
        {
            @Override
            @SuppressLint("NewApi")
            public View getItemView(List<Object> data, int position,
                                    View convertView, ViewGroup parent)
            {
                ExpertService itemDis = (ExpertService) data.get(position);
                // 每个位置的视图只创建一次并缓存
                if (hashMap2.get(position) == null){
                    // Same per-position caching as the pending list, with the processed row layout
                    // and the "ser_" status icons.
                    convertView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.item_disposed, null);
                    ViewHolder holder = new ViewHolder();
                    holder.headIV = (CircularImageView) convertView.findViewById(R.id.dis_head_image);
                    holder.nameTV = (TextView) convertView.findViewById(R.id.dis_name);
                    holder.statusTV = (ImageView) convertView.findViewById(R.id.dis_zhaungtai);
                    holder.duanTV = (TextView) convertView.findViewById(R.id.dis_canshi);
                    holder.dataTV = (TextView) convertView.findViewById(R.id.dis_number);
                    holder.timeTV = (TextView) convertView.findViewById(R.id.dis_time);
                    holder.unitTV = (TextView) convertView.findViewById(R.id.dis_unit);
                    hashMap2.put(position, convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = hashMap2.get(position);
                }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                imageLoader.displayImage(itemDis.photo, holder.headIV);
                holder.nameTV.setText(itemDis.name);
                // duanTV is set here for every row and set again in each frontType branch.
                holder.duanTV.setText(itemDis.times);
                holder.timeTV.setText(itemDis.time);
                holder.dataTV.setText(itemDis.value);
                holder.dataTV.setVisibility(View.VISIBLE);
                holder.unitTV.setVisibility(View.VISIBLE);
                if ("高".equals(itemDis.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_high));
                    holder.duanTV.setText(itemDis.times);
                }
                else if ("低".equals(itemDis.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_low));
                    holder.duanTV.setText(itemDis.times);
                }
                else if ("问".equals(itemDis.frontType))
                {
                    holder.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_ask));
                    holder.dataTV.setVisibility(View.GONE);
                    holder.unitTV.setVisibility(View.GONE);
                    holder.duanTV.setText(itemDis.times);
                }
                return convertView;
            }
            class ViewHolder {
                CircularImageView headIV;
                TextView nameTV;
                ImageView statusTV;
                TextView duanTV;
                TextView dataTV;
                TextView timeTV;
                TextView unitTV;
            }
        });
        agreedList.setAdapter(agreedObjectAdapter);
    }

    /**
     * Builds the extras for DataInfoActivity from one alert item. mDowithType is read at tap time,
     * so it reflects the tab active when the item is opened.
     */
    private void itemDetail(ExpertService mItem)
    {
        Intent intent = new Intent(this, DataInfoActivity.class);
        int defaultIndex;
        String frontType = mItem.frontType;
        // "问" items open the detail on index 0 and every other type, including an empty one, on
        // index 1; contenttype below follows the same split with "1" and "0".
        if (!StringUtilBase.stringIsEmpty(frontType) && frontType.equals("问"))
        {
            defaultIndex = 0;
        } else
        {
            defaultIndex = 1;
        }

        String nameString = mItem.name;
        // An empty or missing name is sent as "未知".
        if (StringUtilBase.stringIsEmpty(nameString))
        {
            nameString = "未知";
        }
        intent.putExtra("defaultIndex", defaultIndex);
        intent.putExtra("uid", mItem.uid);
        Log.i("YujingListAdapter", mItem.uid + "");
        intent.putExtra("username", nameString);
        intent.putExtra("doctorType", String.valueOf(mItem.doctortype));
        intent.putExtra("enuo_type", EnuoDoctor.ENUO_YUJING);
        intent.putExtra("front_type", frontType);
        intent.putExtra("times", mItem.times);
        intent.putExtra("blood_value", mItem.value);
        intent.putExtra("yjtime", mItem.time);
        // Tells the detail screen whether the item came from the pending or the processed list.
        intent.putExtra("dowith_status", mDowithType);
        intent.putExtra("headImageInfo", mItem.photo);
        intent.putExtra("contenttype", "问".equals(frontType) ? "1":"0");
        intent.putExtra("is_from", 0);
        startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Closes the screen with the shared slide animation; the outpatientTopbarLeftButton click does
     * the same.
     */
    @Override
    public void onTopbarLeftButtonSelected()
    {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Handles tab switches, the reload area, the prompt button, the back button and the
     * service-record link.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pri_bg_t:
                // flag is a plain boolean, so exactly one branch runs: true reloads pending, false
                // reloads processed.
                if (flag == true){
                    initOrderApi(true);
                }else if (flag == false)
                {
                    initMyOrderApi(true);
                }
                break;
            case R.id.pri_btn:
            	// Setting flag true makes onResume recheck the status when the user comes back
            	// from settings or index.
            	flag = true;
            	// Only authenType 3 (authState "2") opens settings; 0, 1, 2 and 4, including the
            	// state before the info reply arrives, go to IndexActivity with unAuth set.
            	if (authenType == 3) {
            		Intent intent = new Intent(this, SettingActivity.class);
            		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
            				com.zalvilix.lib.R.anim.lib_push_left_right_out);
                } else {
                	Intent intent = new Intent(this, IndexActivity.class);
                	intent.putExtra("unAuth", true);
                	startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                			com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
                break;
            case R.id.outpatientTopbarLeftButton:
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            // Switches to the pending tab: colours, background, visible list, and mDowithType for
            // paging and item extras. No request is made; the list already holds the last reply.
            case R.id.textview_outpatient_service:
                flag = true;
                mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
                mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
                mOutpatientLayout.setBackgroundResource(R.drawable.yujing_selected);
                orderList.setVisibility(View.VISIBLE);
                mPriDocPullToRefreshView.setVisibility(View.VISIBLE);
                agreedList.setVisibility(View.GONE);
                mPriAgreePullToRefreshView.setVisibility(View.GONE);
                mDowithType = EnuoDoctor.DOWITH_TYPE_NO;
                // flag was just set true, so this only tests for an empty pending list; the early
                // return skips nothing, since break follows.
                if (flag && mOrderList.size() == 0)
                {
                    relayout_no_data.setVisibility(View.VISIBLE);
                    return;
                }else
                {
                    relayout_no_data.setVisibility(View.GONE);
                }
                break;
            case R.id.textview_my_outpatient_service:
                // Switches to the processed tab without a request, and sets mDowithType to
                // DOWITH_TYPE_YES so refreshes go to the processed list.
                flag = false;
                mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
                mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
                mOutpatientLayout.setBackgroundResource(R.drawable.dispose_selected);
                agreedList.setVisibility(View.VISIBLE);
                mPriAgreePullToRefreshView.setVisibility(View.VISIBLE);
                orderList.setVisibility(View.GONE);
                mPriDocPullToRefreshView.setVisibility(View.GONE);
                mDowithType = EnuoDoctor.DOWITH_TYPE_YES;
                // Unlike the list-reply handler, the processed tab also shows the empty-state view
                // when its own list is empty.
                if (!flag && mAgreedList.size() == 0)
                {
                    relayout_no_data.setVisibility(View.VISIBLE);
                    return;
                }else
                {
                    relayout_no_data.setVisibility(View.GONE);
                }
                break;
            // Opens the service record screen; tab state is left as it is, so flag decides the
            // reload on return.
            case R.id.textview_my_record_service:
                Intent intent2 = new Intent(this, ServiceRecordActivity.class);
                this.startActivityAnim(intent2, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            default:
                break;
        }
    }


    /**
     * Routes a finished request by its tag. Full reloads and status replies go to the handler
     * untouched, while page appends add their rows to the backing list here before posting.
     */
    @Override
    public void RequestComplete(Object object, Object data)
    {
        if (object.equals(REQUEST_GET_YUJING_LIST))
        {
            mHandler.obtainMessage(MSG_GET_YUJING_LIST_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_GET_DISPOSED_LIST))
        {
            mHandler.obtainMessage(MSG_GET_DISPOSED_LIST_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_GET_YUJING_LIST_MORE))
        {
            // The appended rows go straight into mOrderList; the handler then notifies the adapter
            // and advances mCurrentPage if the page was not empty.
            @SuppressWarnings("unchecked")
            ArrayList<ExpertService> list = (ArrayList<ExpertService>) data;

            if (list != null && list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    ExpertService item = list.get(i);
                    mOrderList.add(item);
                }
            }
            // The page list rides along so the handler can tell whether the page had rows.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_GET_YUJING_LIST_SUCCESS_MORE;
            msg.obj = list;
            mHandler.sendMessage(msg);
        } else if (object.equals(REQUEST_GET_DISPOSED_LIST_MORE))
        {
            @SuppressWarnings("unchecked")
            ArrayList<ExpertService> list = (ArrayList<ExpertService>) data;

            if (list != null && list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    ExpertService item = list.get(i);
                    mAgreedList.add(item);
                }
            }
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_GET_DISPOSED_LIST_SUCCESS_MORE;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }else if (object.equals(REQUEST_GET_OUTHORITY_LIST)){
            mHandler.obtainMessage(MSG_GET_OUTHORITY_LIST_SUCCESS,data).sendToTarget();
        }else if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
            mHandler.obtainMessage(MSG_APP_GET_ENUO_INFO_SUCCESS, data).sendToTarget();
        }
    }

    /**
     * Every failure hides the dialog and posts the toast message first; the list tags then also
     * post a failure code so the matching header or footer spinner stops.
     */
    @Override
    public void RequestError(Object object, int errorId, String errorMessage)
    {
        // Any open dialog is closed at once, whatever request failed.
        hideProgressDialog(false, true);
        mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
        // Status and doctor-info failures post nothing more, so the prompt layout, the lists and
        // authenType keep their previous state.
        if (object.equals(REQUEST_GET_YUJING_LIST))
        {
            mHandler.obtainMessage(MSG_GET_YUJING_LIST_FAIL).sendToTarget();
        } else if (object.equals(REQUEST_GET_DISPOSED_LIST))
        {
            mHandler.obtainMessage(MSG_GET_DISPOSED_LIST_FAIL).sendToTarget();
        } else if (object.equals(REQUEST_GET_YUJING_LIST_MORE))
        {
            mHandler.obtainMessage(MSG_GET_YUJING_LIST_FAIL_MORE).sendToTarget();
        } else if (object.equals(REQUEST_GET_DISPOSED_LIST_MORE))
        {
            mHandler.obtainMessage(MSG_GET_DISPOSED_LIST_FAIL_MORE).sendToTarget();
        }
    }

    /**
     * Pull-up asks for the next page of whichever tab mDowithType marks as active.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        if (mDowithType == EnuoDoctor.DOWITH_TYPE_YES)
        {
            requestPriAgree(true);
        } else if (mDowithType == EnuoDoctor.DOWITH_TYPE_NO)
        {
            requestPriDoc(true);
        }
    }

    /**
     * Pull-down reloads page 1 of the active tab, replacing its rows.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        if (mDowithType == EnuoDoctor.DOWITH_TYPE_YES)
        {
            requestPriAgree(false);
        } else if (mDowithType == EnuoDoctor.DOWITH_TYPE_NO)
        {
            requestPriDoc(false);
        }
    }

    /**
     * 请求私人医生数据
     */
    public void requestPriDoc(boolean isMore)
    {
        // mCurrentPage counts the pending list's pages; the processed list keeps mDisposedPage.
        String request;
        // The page is computed from the counter but not stored; the counter advances only in the
        // handler once a non-empty page arrives. For example, with mCurrentPage 1, pull-up
        // requests page 2.
        int page = 1;
        if (isMore)
        {
            request = REQUEST_GET_YUJING_LIST_MORE;
            page = mCurrentPage + 1;
        } else
        {
            request = REQUEST_GET_YUJING_LIST;
            page = 1;
            // A pull-down resets the counter to 1, so the next pull-up requests page 2.
            mCurrentPage = page;
        }
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(PriDoctorActivity.this);
        WebApi.getYujingList(PriDoctorActivity.this, request, doctor.doctorId,
                doctor.hospitalid, 0, "1", page);
    }

    /**
     * 请求私人医生数据
     */
    public void requestPriAgree(boolean isMore)
    {
        String request;
        int page = 1;
        // isMore picks the append tag and the next page; otherwise page 1 is reloaded under the
        // replace tag.
        if (isMore)
        {
            request = REQUEST_GET_DISPOSED_LIST_MORE;
            // Same paging rule as requestPriDoc, but type 1 selects the disposed list and uses its
            // own counter.
            page = mDisposedPage + 1;
        } else
        {
            request = REQUEST_GET_DISPOSED_LIST;
            page = 1;
            mDisposedPage = page;
        }
        EnuoDoctor doctor = LoginUtil.getEnuoDoctor(PriDoctorActivity.this);
        // Type 1 asks for processed alerts, and the reply is routed by the tag chosen above.
        WebApi.getYujingList(PriDoctorActivity.this, request, doctor.doctorId,
                doctor.hospitalid, 1, "1", page);
    }

}
