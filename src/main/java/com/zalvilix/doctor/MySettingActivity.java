/*
 * Settings screen that shows how much space the image cache folder uses, clears it after
 * confirmation, and opens the password-change screen. On creation, initView finds the folder's
 * size with folderSize and shows it in KB. Tapping the clear row opens a dialog. Its OK button
 * shows a progress dialog and passes handler to Utils.cleanCacheFile. When handler receives
 * MSG_CLEAN_CACHE_SUCCESS, it closes the progress dialog and resets the label to 0KB.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.utils.Utils;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.io.File;

public class MySettingActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener {
	/**
	 * Message code that handler treats as a finished wipe. Any message with a different what value
	 * is ignored.
	 */
	public final static int MSG_CLEAN_CACHE_SUCCESS = 12;
	private TextView cacheSizeTV;
	/**
	 * Cache size in KB, as last computed by initView.
	 */
	private int length;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAN_CACHE_SUCCESS:
				hideProgressDialog(false, false);
				cacheSizeTV.setText("0KB");
				UIHelper.showToast(MySettingActivity.this, "清除缓存文件成功",
						Gravity.BOTTOM);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);

		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.setting_index_fragment_topbar);
		topbar.setTopbarTitle("系统设置");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		findViewById(R.id.setting_clear_info_layout).setOnClickListener(this);
		findViewById(R.id.setting_modyfi_pw_layout).setOnClickListener(this);
		cacheSizeTV = (TextView)findViewById(R.id.setting_clear_textView);
		String iconFolder = StringUtilBase.combinePath(
				SdLocal.getEnuoDoctorRootPath(), "CacheImage");
		File folder = new File(iconFolder);
		if(folder.exists()){//判断是否存在文件夹
			// Integer division plus one, so an existing folder never shows 0. For example, 2048
			// bytes gives 2 + 1 = 3KB, and an empty folder gives 1KB.
			length=(int) (folderSize(folder)/1024)+1;//折合成KB
			cacheSizeTV.setText(new StringBuilder().append(length).append("KB").toString());
			
		}else{
			cacheSizeTV.setText("0KB");
		}
		
	}

	/**
	 * Adds up the lengths of all files below dir, recursing into subfolders. When listFiles
	 * returns null (dir is not a directory, or the read fails), that branch counts as 0.
	 */
	private long folderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? folderSize(f) : f.length();
			}
		}
		return size;
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_modyfi_pw_layout:
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_clear_info_layout:// 清除缓存文件
			new MyDialog(MySettingActivity.this)
					.setTitle("清除缓存")
					.setMessage("您确认清除缓存数据吗？")
					.setIcon(R.drawable.dialog_title_icon)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showProgressDialog(false);
							// The progress dialog shown just above stays up until handler receives
							// MSG_CLEAN_CACHE_SUCCESS.
							Utils.cleanCacheFile(handler, true);// 清理缓存文件
						}
					}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).create(null).show();
			break;
		default:
			break;
		}
	}

}
