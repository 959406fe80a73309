/*
 * Shows the stored bank card number, holder name and bank, all read from LoginUtil when the screen
 * is created. The topbar's right text opens a password dialog, and only input equal to the
 * decrypted saved login password opens AddBankCardDetailActivity in modify mode. The static
 * instance is set in onCreate and returned by getInstance.
 */
package com.zalvilix.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.DoctorDialog;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;

public class ModificationBankCardActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener {
	/**
	 * Holds the most recently created instance; getInstance returns it.
	 */
	private static ModificationBankCardActivity mInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_modification_bank_card);
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.modification_card_topbar);
		topbar.setTopbarTitle("银行卡");
		topbar.setRightTextView("修改");
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);

		TextView numTV = (TextView) findViewById(R.id.change_card_number);
		TextView nameTV = (TextView) findViewById(R.id.change_card_name);
		TextView bankTV = (TextView) findViewById(R.id.change_card_bank);

		// Read only in onCreate, so the displayed values change only when the activity is created
		// again.
		EnuoDoctorBankInfo bankInfo = LoginUtil.getEnuoDoctorBankInfo(this);

		numTV.setText(bankInfo.doctorCard);
		nameTV.setText(bankInfo.doctorName);
		bankTV.setText(bankInfo.doctorBank);
	}

	public static ModificationBankCardActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// 校验登录密码后进入修改银行卡页面
		DoctorDialog.Builder builder = new DoctorDialog.Builder(this);
		builder.setTitle("修改银行卡");
		builder.setKey(DoctorDialog.Builder.KEY_PASSWORD);
		builder.setMessage("您需要输入登录密码才能修改银行卡");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty input only toasts a prompt; dismiss is called only after a matching
				// password.
				String mm1 = builder.getmessageOne();
				if (!StringUtilBase.stringIsEmpty(mm1)) {
					String pwd = AppConfig.getConfigString(
							"appLoginPassword", "");
					// The saved value is decrypted and compared with equals, so the input must
					// match exactly, including case and spaces.
					if (!StringEncode.decrypt(pwd).equals(mm1)) {
						UIHelper.showToast(ModificationBankCardActivity.this,
								"您输入的登录密码不正确", Gravity.CENTER);
					} else {
						dialog.dismiss();
						Intent intent = new Intent(
								ModificationBankCardActivity.this,
								AddBankCardDetailActivity.class);
						// This extra tells the next screen that it is editing an existing card.
						intent.putExtra("flag", "modify_bank_card");
						startActivity(intent);
					}
				} else {
					UIHelper.showToast(ModificationBankCardActivity.this,
							"请输入密码", Gravity.CENTER);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}
}
