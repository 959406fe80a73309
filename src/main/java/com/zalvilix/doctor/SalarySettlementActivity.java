/*
 * Shows a doctor's earnings for a chosen month, but only once a bank card is on record. Every
 * onResume starts with the bank lookup. When mHandler sees a card number, it resets mDateStr to
 * the current month, requests that month's salary and stores the bank info through LoginUtil; with
 * no card it shows the unbound layout instead. The salary reply refills mSalaryList for
 * MyAdapterCallBack and sets the total and payout status. The date buttons shift mDateStr by one
 * month and request again.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.data.net.EnuoDoctorSalaryInfo;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalarySettlementActivity extends BaseActivity implements View.OnClickListener,AsyncRequest,TopBar.OnTopbarLeftButtonListener,TopBar.OnTopbarRightTextViewListener {

	private  RelativeLayout mUnbindLayout;//未添加银行卡
	private FrameLayout mBindLayout;//已添加银行卡
	private TextView mActTimeTV,mIsSalaryActTV,mSalarySumTV;//发放日期，发放状态，发放金额
	private TopBar mTopBar;

	/**
	 * Set from the bank reply and handed to AddBankCardActivity when the top bar's right text is
	 * tapped.
	 */
	private String cardNum;
	/**
	 * The selected month as yyyy-MM. It stays null until a bank reply with a card arrives, and
	 * both getDateMonth and requestSalary depend on it.
	 */
	private String mDateStr;
	
	private CommonObjectAdapter mCommonObjectAdapter;
	/**
	 * The adapter built in initView wraps this list. The handler clears and refills it in place,
	 * then notifies the adapter.
	 */
	private ArrayList<Object>  mSalaryList = new ArrayList<Object>();
	private static final int MSG_GET_DOCTOR_SALARY_SUCCESS=101;
	
	private static final int MSG_CHECK_NETWORK = 102;
	private static final int MSG_GET_DOCTOR_BANK_SUCCESS=104;
	/**
	 * Request tags compared in RequestComplete and RequestError to route each reply.
	 */
	private static final String REQUEST_GET_DOCTOR_BANK="request_get_doctor_bank";
	private static final String REQUEST_GET_DOCTOR_SALARY="request_get_doctor_salary";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_settlement);
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		mTopBar=(TopBar)this.findViewById(R.id.salary_settlement_topbar);
		mTopBar.setTopbarTitle("工资结算");
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);
		
		mUnbindLayout=(RelativeLayout)this.findViewById(R.id.unbind_bank_card);
		mBindLayout=(FrameLayout)this.findViewById(R.id.bind_bank_card);
		// Both layouts start hidden, so neither appears until the bank reply decides which one
		// applies.
		mUnbindLayout.setVisibility(View.GONE);
		mBindLayout.setVisibility(View.GONE);
		
		mActTimeTV=(TextView)this.findViewById(R.id.doct_salary_act_time);
		mSalarySumTV=(TextView)findViewById(R.id.doct_salary_sum);
		mIsSalaryActTV=(TextView)this.findViewById(R.id.doct_salary_isact_textview);
		
		this.findViewById(R.id.date_reduce).setOnClickListener(this);
		this.findViewById(R.id.date_plus).setOnClickListener(this);
		this.findViewById(R.id.unbind_btn).setOnClickListener(this);
		
		ListView salaryList=(ListView)this.findViewById(R.id.doc_salary_listview);
		// The adapter is attached only once. Later replies change mSalaryList and call
		// notifyDataSetChanged.
		mCommonObjectAdapter=new CommonObjectAdapter(mSalaryList);
		mCommonObjectAdapter.setCommonAdapterCallBack(new MyAdapterCallBack());
		salaryList.setAdapter(mCommonObjectAdapter);
		
		
		
	}

	
	/*
	 * 获取数据
	 */
	private void getData() {
		this.showProgressDialog(false);
		// The dialog shown here stays up through the follow-up salary request. It is hidden by
		// whichever message ends the chain.
		WebApi.getDoctorBank(LoginUtil.getLoginDoctorId(this), this, REQUEST_GET_DOCTOR_BANK);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs every time the screen comes back, for example after AddBankCardActivity, so a
		// newly added card is picked up.
		getData();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_NETWORK:
				// A failure of either request ends the chain here and closes the dialog.
				hideProgressDialog(false, true);
				break;
			case MSG_GET_DOCTOR_BANK_SUCCESS:
				EnuoDoctorBankInfo eDoctorBankInfo=(EnuoDoctorBankInfo) msg.obj;
				// A null reply and an empty card number both count as no card. The dialog is
				// closed here because no salary request follows.
				if(eDoctorBankInfo==null||StringUtilBase.stringIsEmpty(eDoctorBankInfo.doctorCard))
				{
					hideProgressDialog(false, false);
					mUnbindLayout.setVisibility(View.VISIBLE);
					mBindLayout.setVisibility(View.GONE);
				}
				else
				{
					mTopBar.setRightTextView("银行卡管理");
					cardNum=eDoctorBankInfo.doctorCard;
					// Every bank reply resets the month to the current one, so any month chosen
					// earlier is dropped.
					mDateStr=DateUtilBase.stringFromDate(new Date(), "yyyy-MM");
					WebApi.getDoctorSalary(SalarySettlementActivity.this, REQUEST_GET_DOCTOR_SALARY, LoginUtil.getLoginDoctorId(SalarySettlementActivity.this), mDateStr);
					LoginUtil.saveEnuoDoctorBankInfo(SalarySettlementActivity.this, eDoctorBankInfo);
				}
				break;
			case MSG_GET_DOCTOR_SALARY_SUCCESS:
				hideProgressDialog(false, false);
				mBindLayout.setVisibility(View.VISIBLE);
				mUnbindLayout.setVisibility(View.GONE);
				// The status views are hidden first, so the branches below show only what applies.
				mActTimeTV.setVisibility(View.GONE);
				mIsSalaryActTV.setVisibility(View.GONE);
				ArrayList<EnuoDoctorSalaryInfo> mainData=(ArrayList<EnuoDoctorSalaryInfo>) msg.obj;
				mSalaryList.clear();
				if(mainData!=null && mainData.size()>0)
				{
					for (int  i= 0; i < mainData.size(); i++) {
						mSalaryList.add(mainData.get(i));
					}
					// The payout status, payout time and total are read from class-level fields of
					// EnuoDoctorSalaryInfo, not from list items. isAct "1" shows the time and the
					// paid label, "0" shows only the unpaid label, and any other value leaves both
					// hidden.
					if(!StringUtilBase.stringIsEmpty(EnuoDoctorSalaryInfo.isAct))
					{
						if(EnuoDoctorSalaryInfo.isAct.equals("1"))//已发放
						{
							mActTimeTV.setVisibility(View.VISIBLE);
							mActTimeTV.setText("发放时间:"+EnuoDoctorSalaryInfo.actiTime);
							mIsSalaryActTV.setVisibility(View.VISIBLE);
							mIsSalaryActTV.setText("已发放");
							mIsSalaryActTV.setBackgroundColor(getResources().getColor(R.color.color_doct_salary_isact_bg));
						}
						else if(EnuoDoctorSalaryInfo.isAct.equals("0"))//未发放
						{
							mIsSalaryActTV.setVisibility(View.VISIBLE);
							mIsSalaryActTV.setText("未发放");
							mIsSalaryActTV.setBackgroundColor(getResources().getColor(R.color.color_doct_salary_noact_bg));
						}
					}
					mSalarySumTV.setText("¥"+EnuoDoctorSalaryInfo.salarySum);
					mCommonObjectAdapter.notifyDataSetChanged();
				}else
				{
					// A month with no entries shows an empty payout time, a zero total and an
					// empty list.
					mActTimeTV.setText("发放时间:");
					mSalarySumTV.setText("¥0");
					mCommonObjectAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unbind_btn:
			Intent intent=new Intent(SalarySettlementActivity.this,AddBankCardActivity.class);
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		case R.id.date_reduce://往前查一个月信息
			// getDateMonth needs mDateStr to be set already by a bank reply that had a card.
			getDateMonth(-1);
			requestSalary();
			break;
		case R.id.date_plus://往后查一个月信息
			getDateMonth(1);
			requestSalary();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取前（后）一个月的日期
	 * @param addNum
	 */
	private void getDateMonth(int addNum) {
		// The string goes through a Date, so year boundaries carry over. For example, a December
		// string with addNum 1 becomes January of the next year.
		Date date=DateUtilBase.dateFromString(mDateStr, "yyyy-MM");
		date=DateUtilBase.addDateOfMonth(date, addNum);
		mDateStr= DateUtilBase.stringFromDate(date, "yyyy-MM");
	}
	
	/**
	 * 适配器回调
	 */
	private class MyAdapterCallBack implements CommonObjectAdapter.CommonAdapterCallBack{

		@Override
		public View getItemView(List<Object> data, int position,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and its three TextViews are cached in a tag. A recycled
			// row only has its text replaced.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(SalarySettlementActivity.this).inflate(R.layout.item_doctor_salary, null);
				viewHolder=new ViewHolder();
				viewHolder.typeTV=(TextView)convertView.findViewById(R.id.doct_salary_type);
				viewHolder.timeTV=(TextView)convertView.findViewById(R.id.doct_salary_time);
				viewHolder.salaryTV=(TextView)convertView.findViewById(R.id.doct_salary_cost);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			EnuoDoctorSalaryInfo doctorSalaryInfo=(EnuoDoctorSalaryInfo) data.get(position);
			viewHolder.salaryTV.setText("¥"+doctorSalaryInfo.salary);
			viewHolder.timeTV.setText(doctorSalaryInfo.orderAddtime);
			// orderType codes 1 to 10 each map to a fixed label, and codes 2 and 9 share the same
			// label.
			int type=doctorSalaryInfo.orderType;
			if(type==1)
			{
				viewHolder.typeTV.setText("私人医生");
			}else if(type==2)
			{
				viewHolder.typeTV.setText("免费咨询");
			}else if(type==3)
			{
				viewHolder.typeTV.setText("加号服务");
			}else if(type==4)
			{
				viewHolder.typeTV.setText("注册奖励");
			}else if(type==5)
			{
				viewHolder.typeTV.setText("邀请奖励");
			}else if(type==6)
			{
				viewHolder.typeTV.setText("充值-商城提成");
			}else if(type==7)
			{
				viewHolder.typeTV.setText("充值-其他");
			}else if(type==8)
			{
				viewHolder.typeTV.setText("扣款-其他");
			}
			else if(type==9)
			{
				viewHolder.typeTV.setText("免费咨询");
			}
			else if(type==10)
			{
				viewHolder.typeTV.setText("上月累计");
			}
			
			return convertView;
		}
		class ViewHolder{
			TextView typeTV,timeTV,salaryTV;
		}
		
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		Intent intentCard=new Intent(SalarySettlementActivity.this,AddBankCardActivity.class);
		intentCard.putExtra("cardNum", cardNum);
		startActivityAnim(intentCard, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 获取指定时间工资
	 */
	private void requestSalary() {
		this.showProgressDialog(false);
		WebApi.getDoctorSalary(this, REQUEST_GET_DOCTOR_SALARY, LoginUtil.getLoginDoctorId(this), mDateStr);
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// Each reply is routed to the handler by its tag. The progress dialog is left for the
		// handler to close.
		if (object.equals(REQUEST_GET_DOCTOR_BANK)) {
			mHandler.obtainMessage(MSG_GET_DOCTOR_BANK_SUCCESS, data).sendToTarget();
			
		} else if (object.equals(REQUEST_GET_DOCTOR_SALARY)) {
			mHandler.obtainMessage(MSG_GET_DOCTOR_SALARY_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Errors from both requests post the same message, so they are handled the same way.
		if (object.equals(REQUEST_GET_DOCTOR_BANK)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
			
		} else if (object.equals(REQUEST_GET_DOCTOR_SALARY)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}
	
	
}
