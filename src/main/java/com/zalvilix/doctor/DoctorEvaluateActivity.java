/*
 * Shows one user's review of the doctor from values passed in the Intent: head image URL, name,
 * score, comment text and time. onCreate reads the five extras and sets up the image loader.
 * initView then fills the top bar, text views and head image, and setStar colours the five star
 * images from the score.
 */
package com.zalvilix.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DoctorEvaluateActivity extends BaseActivity implements  TopBar.OnTopbarLeftButtonListener{

	/**
	 * All five fields come from extras of the same names in onCreate and are read only in initView
	 * and setStar.
	 */
	private String head;//头像
	private String username;//名字
	private String level;//评分
	private String content;//评论内容
	private String time;//时间

	// 下载图片
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	
	
	private ImageView starImg1;
	private ImageView starImg2;
	private ImageView starImg3;
	private ImageView starImg4;
	private ImageView starImg5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_evaluate);
		// Set up before initView, which calls displayImage for the head image.
		imageLoader = ImageLoader.getInstance(); // 初始化
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		head = getIntent().getStringExtra("head");
		username = getIntent().getStringExtra("username");
		level = getIntent().getStringExtra("level");
		content = getIntent().getStringExtra("content");
		time = getIntent().getStringExtra("time");
		
		initView();
	}
	
	private void initView() {
		TopBar topBar = (TopBar)findViewById(R.id.doctorEvaluateTopBar);
		topBar.setTopbarTitle("用户评价");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		
		// The content and score lines are set only when their values are non-empty, so otherwise
		// the layout's own text stays. Name and time are always set.
		if (!TextUtils.isEmpty(content)) {
			TextView tvContent = (TextView)findViewById(R.id.doctor_evaluate_text);
			tvContent.setText("评价内容："+content);
		}
		
		if (!TextUtils.isEmpty(level)) {
			TextView tvGold = (TextView)findViewById(R.id.doctor_evaluate_gold);
			// The score is shown with a fixed ".0" suffix; for example, level "4" gives
			// "此次评分为：4.0分".
			tvGold.setText("此次评分为："+level+".0分");
		}
		
		TextView nameTV = (TextView)findViewById(R.id.doctor_evaluate_name_textview);
		TextView timeTV = (TextView)findViewById(R.id.doctor_evaluate_hospital_textview);
		nameTV.setText(username);
		// DateUtilBase formats the raw time extra before it is shown.
		timeTV.setText(DateUtilBase.getStandardTime(time));
		
		CircularImageView civ = (CircularImageView)findViewById(R.id.doctor_evaluate_imageview);
		imageLoader.displayImage(head, civ);
		setStar();
	}

	private void setStar(){
		// The views are looked up before the empty check, so the star fields are set even when no
		// score is given.
		starImg1 = (ImageView)findViewById(R.id.item_doc_evaluate_star_img1);
		starImg2 = (ImageView)findViewById(R.id.item_doc_evaluate_star_img2);
		starImg3 = (ImageView)findViewById(R.id.item_doc_evaluate_star_img3);
		starImg4 = (ImageView)findViewById(R.id.item_doc_evaluate_star_img4);
		starImg5 = (ImageView)findViewById(R.id.item_doc_evaluate_star_img5);
		// 没有评分时保持默认星星
		if (TextUtils.isEmpty(level)) {
			return;
		}
		// Only the exact strings "1" to "5" match: the first n stars get the selected image and
		// the rest the default. For example, "3" selects stars 1 to 3 and resets 4 and 5. Any
		// other value, such as "0" or "4.5", leaves the layout's star backgrounds unchanged.
		if (level.equals("1")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_default);
			starImg3.setBackgroundResource(R.drawable.small_star_default);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}else if (level.equals("2")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_default);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}else if (level.equals("3")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}else if (level.equals("4")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_selected);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}else if (level.equals("5")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_selected);
			starImg5.setBackgroundResource(R.drawable.small_star_selected);
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar back button closes the screen with a slide animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
}
