/*
 * Lists a doctor's appointment requests in two pull-to-refresh lists, pending and handled, after
 * first checking whether the appointment feature is enabled for the logged-in doctor. onCreate
 * builds the views and asks for the feature state; only a positive answer in mHandler shows the
 * tab bar and loads both lists. Every WebApi callback comes through RequestComplete or
 * RequestError, which turn the request tag into a Message for mHandler, where lists are replaced,
 * adapters notified and the empty hint updated. Accept and refuse buttons in pending rows carry
 * their OrderDoctor as the view tag, and a successful state change reloads both lists. flag
 * records the visible tab for showNoData and for reloads from the empty hint.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.OrderDoctor;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约号源：患者的预约，分待处理和已处理两个列表，待处理的预约可接受或拒绝
 */
public class OrderPlusActivity extends BaseActivity implements
        TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
    /**
     * bespeakState 的取值代码里没有命名，这里取 0 待处理、1 已接受、2 已拒绝；已处理列表显示已接受的预约
     */
    private static final int BESPEAK_STATE_PENDING = 0;
    private static final int BESPEAK_STATE_ACCEPTED = 1;
    /**
     * Only sent as the new state when refusing. The handled list asks for BESPEAK_STATE_ACCEPTED,
     * so refused requests show in neither list.
     */
    private static final int BESPEAK_STATE_REFUSED = 2;

    private TopBar topbar;
    private ListView pendingList, handledList;
    private RelativeLayout relayout_no_data;
    private RelativeLayout relayout_off;
    private LinearLayout chooseLayout;
    private LinearLayout mTabLayout;
    private TextView mPendingTV;
    private TextView mHandledTV;
    private CommonObjectAdapter pendingObjectAdapter, handledObjectAdapter;
    private PullToRefreshView mPendingPullToRefreshView, mHandledPullToRefreshView;
    /**
     * Backing lists for the two adapters. The handler clears and refills these same objects
     * instead of assigning new ones.
     */
    private ArrayList<Object> mPendingList = new ArrayList<Object>();
    private ArrayList<Object> mHandledList = new ArrayList<Object>();
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * true 待处理页在前，false 已处理页在前
     */
    private boolean flag = true;

    /**
     * 预约号源是否开通
     */
    private static final String REQUEST_GET_OUTHORITY = "request_order_plus_get_outhority";
    /**
     * 待处理的预约列表
     */
    private static final String REQUEST_GET_PENDING_LIST = "request_order_plus_get_pending_list";
    /**
     * 已处理的预约列表
     */
    private static final String REQUEST_GET_HANDLED_LIST = "request_order_plus_get_handled_list";
    /**
     * 接受、拒绝预约
     */
    private static final String REQUEST_ACCEPT_ORDER = "request_order_plus_accept_order";
    /**
     * Request tags. RequestComplete and RequestError match on them, so each must stay unique
     * within this screen.
     */
    private static final String REQUEST_REFUSE_ORDER = "request_order_plus_refuse_order";

    /**
     * Values of Message.what, handled in mHandler.
     */
    private static final int MSG_GET_PENDING_LIST_SUCCESS = 100;
    private static final int MSG_GET_PENDING_LIST_FAIL = 101;
    /**
     * Posted for every request error; it hides the dialog and shows a toast.
     */
    private static final int MSG_CHECK_NETWORK = 102;
    private static final int MSG_GET_HANDLED_LIST_SUCCESS = 103;
    private static final int MSG_GET_HANDLED_LIST_FAIL = 104;
    private static final int MSG_GET_OUTHORITY_SUCCESS = 105;
    private static final int MSG_ACCEPT_ORDER_SUCCESS = 106;
    private static final int MSG_REFUSE_ORDER_SUCCESS = 107;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_GET_PENDING_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    ArrayList<OrderDoctor> pendingData = (ArrayList<OrderDoctor>) msg.obj;
                    mPendingList.clear();
                    // A null or empty result still clears the list, so old rows disappear and the
                    // empty hint shows; only a non-empty result sets the "updated at" label.
                    if (pendingData != null && pendingData.size() > 0)
                    {
                        mPendingList.addAll(pendingData);
                        mPendingPullToRefreshView.onHeaderRefreshComplete("更新于:"
                                + new Date().toLocaleString());
                    } else
                    {
                        mPendingPullToRefreshView.onHeaderRefreshComplete();
                    }
                    pendingObjectAdapter.notifyDataSetChanged();
                    showNoData();
                    hideProgressDialog(false, false);
                    break;
                case MSG_GET_PENDING_LIST_FAIL:
                    // A failure only stops the refresh spinner and keeps the old rows; the toast
                    // comes from MSG_CHECK_NETWORK.
                    mPendingPullToRefreshView.onHeaderRefreshComplete();
                    break;
                case MSG_GET_HANDLED_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    ArrayList<OrderDoctor> handledData = (ArrayList<OrderDoctor>) msg.obj;
                    mHandledList.clear();
                    if (handledData != null && handledData.size() > 0)
                    {
                        mHandledList.addAll(handledData);
                        mHandledPullToRefreshView.onHeaderRefreshComplete("更新于:"
                                + new Date().toLocaleString());
                    } else
                    {
                        mHandledPullToRefreshView.onHeaderRefreshComplete();
                    }
                    handledObjectAdapter.notifyDataSetChanged();
                    showNoData();
                    hideProgressDialog(false, false);
                    break;
                case MSG_GET_HANDLED_LIST_FAIL:
                    mHandledPullToRefreshView.onHeaderRefreshComplete();
                    break;
                // 预约号源开通（type 为 "1"）时才显示两个列表并请求数据，否则显示未开通
                case MSG_GET_OUTHORITY_SUCCESS:
                    OuthorityBean outhorityBean = (OuthorityBean) msg.obj;
                    if (outhorityBean != null && "1".equals(outhorityBean.getType()))
                    {
                        relayout_off.setVisibility(View.GONE);
                        chooseLayout.setVisibility(View.VISIBLE);
                        // Applies the remembered tab before data arrives, so the empty hint shows
                        // until the first list returns.
                        showTab(flag);
                        // Both requests run at once, and whichever list returns first hides the
                        // dialog opened in initOuthorityApi.
                        requestPending();
                        requestHandled();
                    } else
                    {
                        hideProgressDialog(false, false);
                        relayout_off.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_ACCEPT_ORDER_SUCCESS:
                // Accept and refuse share this case; msg.what only picks the success toast.
                case MSG_REFUSE_ORDER_SUCCESS:
                    JsonResult result = (JsonResult) msg.obj;
                    // On success the dialog stays open until a list reload returns; on failure it
                    // is hidden here.
                    if (result != null && result.code == JsonResult.CODE_SUCCESS)
                    {
                        UIHelper.showToast(OrderPlusActivity.this,
                                msg.what == MSG_ACCEPT_ORDER_SUCCESS ? R.string.order_plus_accept_success
                                        : R.string.order_plus_refuse_success, Gravity.CENTER);
                        // 预约状态变了，两个列表都重新加载
                        requestPending();
                        requestHandled();
                    } else
                    {
                        hideProgressDialog(false, false);
                        UIHelper.showToast(OrderPlusActivity.this, R.string.order_plus_state_fail, Gravity.CENTER);
                    }
                    break;
                case MSG_CHECK_NETWORK:
                    hideProgressDialog(false, false);
                    UIHelper.showToast(OrderPlusActivity.this, R.string.data_parse_fail, Gravity.CENTER);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_plus);
        // 列表行会调用 displayImage，所以先初始化图片加载器
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // initView must come first, because the handler's cases use the views and adapters it
        // creates.
        initView();
        initOuthorityApi();
    }

    private void initView()
    {
        // 返回
        topbar = (TopBar) findViewById(R.id.order_plus_topbar);
        topbar.setTopbarTitle(R.string.order_plus_title);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
        // 待处理、已处理
        chooseLayout = (LinearLayout) findViewById(R.id.order_plus_choose_bar);
        mTabLayout = (LinearLayout) findViewById(R.id.order_plus_tab_layout);
        mPendingTV = (TextView) findViewById(R.id.order_plus_pending_tab);
        mHandledTV = (TextView) findViewById(R.id.order_plus_handled_tab);
        mPendingTV.setOnClickListener(this);
        mHandledTV.setOnClickListener(this);
        pendingList = (ListView) findViewById(R.id.order_plus_pending_list);
        handledList = (ListView) findViewById(R.id.order_plus_handled_list);
        // 没数据、未开通
        relayout_no_data = (RelativeLayout) findViewById(R.id.order_plus_no_data_layout);
        relayout_off = (RelativeLayout) findViewById(R.id.order_plus_off_layout);
        findViewById(R.id.order_plus_no_data_text).setOnClickListener(this);
        // 刷新
        mPendingPullToRefreshView = (PullToRefreshView) findViewById(R.id.order_plus_pending_pull_refresh_view);
        mHandledPullToRefreshView = (PullToRefreshView) findViewById(R.id.order_plus_handled_pull_refresh_view);
        mPendingPullToRefreshView.setOnHeaderRefreshListener(this);
        mPendingPullToRefreshView.setOnFooterRefreshListener(this);
        mHandledPullToRefreshView.setOnHeaderRefreshListener(this);
        mHandledPullToRefreshView.setOnFooterRefreshListener(this);

        pendingObjectAdapter = new CommonObjectAdapter(mPendingList);
        // The flag tells the row builder whether to show the accept and refuse buttons.
        pendingObjectAdapter.setCommonAdapterCallBack(new OrderAdapterCallBack(true));
        pendingList.setAdapter(pendingObjectAdapter);
        handledObjectAdapter = new CommonObjectAdapter(mHandledList);
        handledObjectAdapter.setCommonAdapterCallBack(new OrderAdapterCallBack(false));
        handledList.setAdapter(handledObjectAdapter);
    }

    /**
     * 请求预约号源是否开通
     */
    private void initOuthorityApi()
    {
        showProgressDialog(false);
        // The answer arrives as MSG_GET_OUTHORITY_SUCCESS, or as MSG_CHECK_NETWORK on error.
        WebApi.getOuthority(LoginUtil.getLoginDoctorId(this), this, REQUEST_GET_OUTHORITY);
    }

    /**
     * 待处理的预约
     */
    private void requestPending()
    {
        // No dialog is shown here; callers that want one open it first.
        WebApi.getOrderOpenDoctorList(this, REQUEST_GET_PENDING_LIST, getDoctorId(), BESPEAK_STATE_PENDING);
    }

    /**
     * 已处理的预约
     */
    private void requestHandled()
    {
        WebApi.getOrderOpenDoctorList(this, REQUEST_GET_HANDLED_LIST, getDoctorId(), BESPEAK_STATE_ACCEPTED);
    }

    /**
     * 接受或拒绝一条预约
     */
    private void changeOrderState(OrderDoctor order, boolean accept)
    {
        showProgressDialog(false);
        // order.id and order.uid come from the row's tag. The state sent is BESPEAK_STATE_ACCEPTED
        // or BESPEAK_STATE_REFUSED, and the tag sent lets the handler choose the toast.
        WebApi.getOrderDoctorState(this, accept ? REQUEST_ACCEPT_ORDER : REQUEST_REFUSE_ORDER,
                order.id, getDoctorId(), order.uid, accept ? BESPEAK_STATE_ACCEPTED : BESPEAK_STATE_REFUSED);
    }

    private int getDoctorId()
    {
        // The stored id is a string, so a non-numeric value throws NumberFormatException from
        // here.
        return Integer.parseInt(LoginUtil.getLoginDoctorId(this));
    }

    /**
     * 切换到待处理（true）或已处理（false）
     */
    private void showTab(boolean pending)
    {
        // flag is set first so showNoData checks the list that is now shown.
        flag = pending;
        mPendingTV.setTextColor(getResources().getColor(pending ? com.zalvilix.lib.R.color.color_white
                : com.zalvilix.lib.R.color.color_green));
        mHandledTV.setTextColor(getResources().getColor(pending ? com.zalvilix.lib.R.color.color_green
                : com.zalvilix.lib.R.color.color_white));
        // One background drawable marks which half of the tab bar is selected.
        mTabLayout.setBackgroundResource(pending ? R.drawable.yujing_selected : R.drawable.dispose_selected);
        mPendingPullToRefreshView.setVisibility(pending ? View.VISIBLE : View.GONE);
        mHandledPullToRefreshView.setVisibility(pending ? View.GONE : View.VISIBLE);
        showNoData();
    }

    /**
     * 当前页的列表为空时显示空白提示
     */
    private void showNoData()
    {
        // Only the visible tab's list is checked; the hint is shared by both tabs.
        if ((flag ? mPendingList : mHandledList).size() == 0)
        {
            relayout_no_data.setVisibility(View.VISIBLE);
        } else
        {
            relayout_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows for both lists; one instance per adapter, told apart by pending.
     */
    private class OrderAdapterCallBack implements CommonObjectAdapter.CommonAdapterCallBack
    {
        /**
         * 待处理的行才有接受、拒绝按钮
         */
        private boolean pending;

        OrderAdapterCallBack(boolean pending)
        {
            this.pending = pending;
        }

        @Override
        public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.item_order_plus, null);
                holder = new ViewHolder();
                holder.headIV = (CircularImageView) convertView.findViewById(R.id.order_plus_head_image);
                holder.nameTV = (TextView) convertView.findViewById(R.id.order_plus_name);
                holder.sexTV = (TextView) convertView.findViewById(R.id.order_plus_sex);
                holder.ageTV = (TextView) convertView.findViewById(R.id.order_plus_age);
                holder.proTV = (TextView) convertView.findViewById(R.id.order_plus_province);
                holder.cityTV = (TextView) convertView.findViewById(R.id.order_plus_city);
                holder.timeTV = (TextView) convertView.findViewById(R.id.order_plus_time);
                holder.buttonLayout = convertView.findViewById(R.id.order_plus_button_layout);
                holder.acceptBtn = (Button) convertView.findViewById(R.id.order_plus_accept);
                holder.refuseBtn = (Button) convertView.findViewById(R.id.order_plus_refuse);
                // Listeners are attached once per inflated row; which order a click acts on comes
                // from the tags set on every bind.
                holder.acceptBtn.setOnClickListener(OrderPlusActivity.this);
                holder.refuseBtn.setOnClickListener(OrderPlusActivity.this);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderDoctor item = (OrderDoctor) data.get(position);
            // The avatar is loaded on every bind, so a recycled row shows the current patient's
            // picture.
            imageLoader.displayImage(item.headpic, holder.headIV);
            holder.nameTV.setText(item.name);
            // 性别 1 为男，其他为女
            holder.sexTV.setText(item.sex == 1 ? R.string.order_plus_sex_male : R.string.order_plus_sex_female);
            // 年龄 0 表示没有填写出生年
            holder.ageTV.setText(item.age > 0 ? getString(R.string.order_plus_age, item.age) : "");
            holder.proTV.setText(item.userresideprovince);
            holder.cityTV.setText(item.userresidecity);
            holder.timeTV.setText(item.orderTime);
            // Set on every bind, since rows are recycled within a list.
            holder.buttonLayout.setVisibility(pending ? View.VISIBLE : View.GONE);
            // Tags are reset on every bind, so a recycled row's buttons act on the order now
            // shown, not the one shown before.
            holder.acceptBtn.setTag(item);
            holder.refuseBtn.setTag(item);
            return convertView;
        }

        class ViewHolder
        {
            CircularImageView headIV;
            TextView nameTV;
            TextView sexTV;
            TextView ageTV;
            TextView proTV;
            TextView cityTV;
            TextView timeTV;
            View buttonLayout;
            Button acceptBtn;
            Button refuseBtn;
        }
    }

    @Override
    public void onTopbarLeftButtonSelected()
    {
        // Closes the screen without setting a result.
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.order_plus_pending_tab:
                showTab(true);
                break;
            case R.id.order_plus_handled_tab:
                showTab(false);
                break;
            case R.id.order_plus_no_data_text:
                // 点击空白提示重新加载当前页
                showProgressDialog(false);
                if (flag)
                {
                    requestPending();
                } else
                {
                    requestHandled();
                }
                break;
            case R.id.order_plus_accept:
                // The tag is the OrderDoctor set in getItemView.
                changeOrderState((OrderDoctor) v.getTag(), true);
                break;
            case R.id.order_plus_refuse:
                changeOrderState((OrderDoctor) v.getTag(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void RequestComplete(Object object, Object data)
    {
        // 结果都交给 mHandler，在主线程里更新界面
        if (object.equals(REQUEST_GET_PENDING_LIST))
        {
            // data must match the casts in mHandler: an ArrayList of OrderDoctor for the two list
            // tags, an OuthorityBean for the feature check and a JsonResult for the state changes.
            mHandler.obtainMessage(MSG_GET_PENDING_LIST_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_GET_HANDLED_LIST))
        {
            mHandler.obtainMessage(MSG_GET_HANDLED_LIST_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_GET_OUTHORITY))
        {
            mHandler.obtainMessage(MSG_GET_OUTHORITY_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_ACCEPT_ORDER))
        {
            mHandler.obtainMessage(MSG_ACCEPT_ORDER_SUCCESS, data).sendToTarget();
        } else if (object.equals(REQUEST_REFUSE_ORDER))
        {
            mHandler.obtainMessage(MSG_REFUSE_ORDER_SUCCESS, data).sendToTarget();
        }
    }

    @Override
    public void RequestError(Object object, int errorId, String errorMessage)
    {
        // Hides the dialog at once. Feature-check and state-change errors get only the toast from
        // MSG_CHECK_NETWORK.
        hideProgressDialog(false, true);
        mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
        // List errors also end that list's header refresh.
        if (object.equals(REQUEST_GET_PENDING_LIST))
        {
            mHandler.obtainMessage(MSG_GET_PENDING_LIST_FAIL).sendToTarget();
        } else if (object.equals(REQUEST_GET_HANDLED_LIST))
        {
            mHandler.obtainMessage(MSG_GET_HANDLED_LIST_FAIL).sendToTarget();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // 预约列表没有分页，上拉直接结束
        view.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Any other view, which here can only be the pending one, reloads the pending list.
        if (view == mHandledPullToRefreshView)
        {
            requestHandled();
        } else
        {
            requestPending();
        }
    }

}
