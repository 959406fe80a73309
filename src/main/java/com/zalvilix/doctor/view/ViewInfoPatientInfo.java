/*
 * Shows one patient's detail record inside a DataInfoActivity and lets the signed-in doctor edit a
 * memo, an alternate name and the blood-sugar alarm range. showData starts the WebApi requests,
 * and this view is passed as the AsyncRequest callback. RequestComplete and RequestError match
 * each request by its tag string, wrap the result in a Message and hand it to the handler, which
 * fills the TextViews and shows toasts. The click listener's dialogs send edits back through the
 * same tag, callback and handler path. The eight alarm-range integers are shared between the
 * alarm-range load result, the picker dialog and the accepted edits.
 */
package com.zalvilix.doctor.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.EnuoPatientInfo;
import com.zalvilix.doctor.data.net.EnuoPatientInfoAlarmRange;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 个人详细信息
 */
@SuppressLint("ViewConstructor")
public class ViewInfoPatientInfo extends LinearLayout implements AsyncRequest {

	/**
	 * Message codes for the handler's switch. Each one pairs with exactly one request tag in
	 * RequestComplete and RequestError, so a new request needs both a tag and a code.
	 */
	private static final int MSG_APP_POST_PATIENT_INFO_DOCOR_MEMO_SUCCESS = 10;
	private static final int MSG_APP_GET_PATIENT_INFO_SUCCESS = 20;
	private static final int MSG_APP_GET_PATIENT_INFO_ALARM_RANGE_SUCCESS = 30;
	private static final int MSG_APP_POST_PATIENT_INFO_OTHER_NAME = 40;
	private static final int MSG_APP_POST_PATIENT_INFO_ALARM_RANGE_SUCCESS = 50;

    /**
     * Tags passed to WebApi as the request key and returned as the first argument of the
     * callbacks. They are compared with equals, so only the string content matters, and it must
     * stay unique among the five.
     */
    private static final String REQUEST_POST_PATIENT_INFO_DOCOR_MEMO = "request_post_patient_info_doctor_memo";
    private static final String REQUEST_GET_PATIENT_DETAILED_INFO = "request_get_patient_detailed_info";
    private static final String REQUEST_POST_PATIENT_INFO_OTHER_NAME = "request_post_patient_info_other_name";
    private static final String REQUEST_GET_PATIENT_INFO_ALARM_RANGE = "request_get_patient__info_alarm_range";
    private static final String REQUEST_POST_PATIENT_INFO_ALARM_RANG = "request_post_patient_info_alarm_rang";
    
    /**
     * Host activity, used for the progress dialog, toasts and the logged-in doctor returned by
     * LoginUtil.
     */
    private DataInfoActivity mDataInfoActivity;
    
    /**
     * Patient id sent with every request this view makes.
     */
    private String mUid;
    /**
     * Mode flag, stored inverted from the constructor argument. When it is 1, the alternate-name
     * and alarm-range rows become clickable, and showData may load the alarm range.
     */
    private int mIsFrom;
    
    /**
     * Alarm-range bounds, each stored as an integer part ("left") and a part after the dot
     * ("right"); "5.6" becomes left 5 and right 6. They stay 0 until an alarm-range result or an
     * accepted dialog edit fills them, and they seed the picker every time it opens.
     */
    private int mAlarmRangeFrontSmall_left;
    private int mAlarmRangeFrontSmall_right;
    private int mAlarmRangeFrontBig_left;
    private int mAlarmRangeFrontBig_right;
    private int mAlarmRangeBackSmall_left;
    private int mAlarmRangeBackSmall_right;
    private int mAlarmRangeBackBig_left;
    private int mAlarmRangeBackBig_right;
    
    /**
     * Flags meant to hide the progress dialog once both the detail request and the alarm-range
     * request have finished. The callbacks reset both to false whenever both are true.
     */
    private boolean  mPatientInfoMark = false;
    private boolean  mAlarmRangeMark = false;
    
	/**
	 * The constructor inflates the layout into this view before init, because init and every later
	 * findViewById need the inflated children.
	 */
	public ViewInfoPatientInfo(DataInfoActivity dataInfoActivity, String uid, int isFrom) {
		super(dataInfoActivity);
        mDataInfoActivity = dataInfoActivity;
        mUid = uid;
        // A caller value of 0 selects editing mode 1; any other value selects read-only mode 0.
        if(isFrom == 0){
        	mIsFrom = 1;
        }else{
        	mIsFrom = 0;
        }
		LayoutInflater.from(dataInfoActivity).inflate(R.layout.view_info_patient_info,this, true);
		init();
	}
	
	/**
	 * Shows the progress dialog and starts loading. In editing mode, with a doctor whose
	 * doctorlevel is 0, it reveals the alternate-name and alarm-range rows and sends two requests
	 * that carry the doctor id. Otherwise it sends only the detail request, with an empty doctor
	 * id. Each reply arrives later through RequestComplete or RequestError.
	 */
	public void showData(){
		mDataInfoActivity.showProgressDialog(true);
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mDataInfoActivity);
		// Reads enuo.doctorlevel, so LoginUtil must return a doctor here; a null doctor would
		// throw before any request is sent.
		if(mIsFrom == 1 && enuo.doctorlevel == 0){
			TextView otherNameNullTextView = (TextView) findViewById(R.id.otherNameNullTextView);
			LinearLayout otherNameLayout = (LinearLayout) findViewById(R.id.otherNameLayout);
			RelativeLayout user_detail_info_alarm_range_layout = (RelativeLayout) findViewById(R.id.user_detail_info_alarm_range_layout);
			
			otherNameNullTextView.setVisibility(View.VISIBLE);
			otherNameLayout.setVisibility(View.VISIBLE);
			user_detail_info_alarm_range_layout.setVisibility(View.VISIBLE);
			
			// The alarm-range request goes out before the detail request, but the replies may come
			// back in either order, because each one is handled on its own tag.
			WebApi.getPatientInfoAlarmRangeReturnJson(mUid, enuo.doctorId,
					this, REQUEST_GET_PATIENT_INFO_ALARM_RANGE);
			
			WebApi.getPatientInfoReturnJson(mUid, enuo.doctorId, this,
					REQUEST_GET_PATIENT_DETAILED_INFO);
		}else{
			// An empty doctor id here, instead of enuo.doctorId, is the only difference from the
			// editing-mode detail request.
			WebApi.getPatientInfoReturnJson(mUid, "", this,
					REQUEST_GET_PATIENT_DETAILED_INFO);
		}
	}
	
	/**
	 * Locks the memo editor and attaches click listeners. The memo button is always wired, but the
	 * name row and alarm-range row are wired only in editing mode, so in mode 0 tapping them does
	 * nothing.
	 */
	private void init(){
		TextView submitMemoTextView = (TextView) findViewById(R.id.user_detail_info_submit_memo);
		// Starts the memo locked, so the first tap on the memo button unlocks it instead of
		// submitting.
		setEditable(false);
		submitMemoTextView.setOnClickListener(new MyViewOnClickListener());
		if (mIsFrom == 1){
			LinearLayout userDetailNameLayout = (LinearLayout) findViewById(R.id.user_detail_info_name_layout);
			userDetailNameLayout.setOnClickListener(new MyViewOnClickListener());
			
			RelativeLayout userDetailInfoAlarmRangeLayout = (RelativeLayout) findViewById(R.id.user_detail_info_alarm_range_layout);
			userDetailInfoAlarmRangeLayout.setOnClickListener(new MyViewOnClickListener());
		}
	}
	
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it runs on
	 * the looper of the thread that builds this view. All view updates from network callbacks are
	 * funnelled through it.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
				switch (msg.what) {
				// Memo-save result. A failed request arrives with a null obj (sent from
				// RequestError), and the null check turns it into the failure toast. Success or
				// failure, the progress dialog is hidden.
				case MSG_APP_POST_PATIENT_INFO_DOCOR_MEMO_SUCCESS:{
					JsonResult result = (JsonResult) msg.obj;
					if (result != null && result.code == JsonResult.CODE_SUCCESS) {
						// On success, the memo footer is rewritten locally from the current
						// doctor's name and the device clock, without reloading from the server.
						EnuoDoctor enuodoctor_info = LoginUtil.getEnuoDoctor(mDataInfoActivity);			    		
			    		Date  now=new Date( );   
			    		// Uses slashes, unlike the dash format used when the memo time comes from
			    		// the server, so a just-saved memo shows "2024/01/05 09:30" and a reloaded
			    		// one shows "2024-01-05 09:30".
			    		SimpleDateFormat   dateFormat=new  SimpleDateFormat("yyyy/MM/dd HH:mm");   
			    		String time =dateFormat.format(now); 
			    		TextView memoTime = (TextView) findViewById(R.id.user_detail_info_memo_time_text);
			    		memoTime.setText(enuodoctor_info.name + " " + time);
			    		UIHelper.showToast(mDataInfoActivity, R.string.save_accountinfo_success_info, Gravity.CENTER);
					}else{
						UIHelper.showToast(mDataInfoActivity, R.string.save_accountinfo_fail_info, Gravity.CENTER);
					}
					mDataInfoActivity.hideProgressDialog(false, false);
						}
		    		break;
				// Fills every detail field from the loaded record. This case never null-checks
				// obj, and RequestError never posts this code, so it runs only with data delivered
				// by RequestComplete.
				case MSG_APP_GET_PATIENT_INFO_SUCCESS:{
					EnuoPatientInfo enuoPatientInfo = (EnuoPatientInfo) msg.obj;
					TextView userDetailInfoNameView = (TextView) findViewById(R.id.patient_detail_info_name);
					TextView userDetailInfoOtherNameView = (TextView) findViewById(R.id.patient_detail_info_othername);
					TextView userDetailInfoSexView = (TextView) findViewById(R.id.user_detail_info_sex);
					TextView userDetailInfoBirthView = (TextView) findViewById(R.id.user_detail_info_birth);
					TextView userDetailInfoHeightView = (TextView) findViewById(R.id.user_detail_info_height);
					TextView userDetailInfoCircleView = (TextView) findViewById(R.id.user_detail_info_circle);
					TextView userDetailInfoHipView = (TextView) findViewById(R.id.user_detail_info_hip);
					TextView userDetailInfoWeightView = (TextView) findViewById(R.id.user_detail_info_weight);
					TextView userDetailInfoConfirmDateView = (TextView) findViewById(R.id.user_detail_info_confirm_date);
					TextView userDetailInfoDiseaseTypeView = (TextView) findViewById(R.id.user_detail_info_disease_type);
					TextView userDetailInfoSickwayView=(TextView) findViewById(R.id.user_detail_info_sickway);
					TextView userDetailInfoDrugreasonView=(TextView) findViewById(R.id.user_detail_info_drugreason);
					TextView userDetailInfoSugaranddrugView = (TextView) findViewById(R.id.user_detail_info_sugaranddrug);
					TextView userDetailInfoMedicaltypeView = (TextView) findViewById(R.id.user_detail_info_medicaltype);
					TextView userDetailInfoMedicalcardView = (TextView) findViewById(R.id.user_detail_info_medicalcard);
					TextView userDetailInfoMytelView = (TextView) findViewById(R.id.user_detail_info_mytel);
					TextView userDetailInfoResidecityView = (TextView) findViewById(R.id.user_detail_info_residecity);
					TextView userDetailInfoContactView=(TextView) findViewById(R.id.user_detail_info_contact);
					TextView userDetailInfoContacttelView=(TextView) findViewById(R.id.user_detail_info_contacttel);
					TextView userDetailInfoHealthView=(TextView) findViewById(R.id.user_detail_info_health);
					TextView userDetailInfoDiseasejiheView=(TextView) findViewById(R.id.user_detail_info_diseasejihe);
					TextView userDetailInfoRecordAnaphylactogenView = (TextView) findViewById(R.id.user_detail_info_recordanaphylactogen);
					TextView userDetailInfoClinicalManifestationView = (TextView) findViewById(R.id.user_detail_info_clinicalmanifestation);
					TextView userDetailInfoSurgeryhistoryView = (TextView) findViewById(R.id.user_detail_info_surgeryhistory);
					TextView userDetailInfoDeformityView = (TextView) findViewById(R.id.user_detail_info_deformity);
					TextView userDetailInfoWorktypeView = (TextView) findViewById(R.id.user_detail_info_worktype);
					TextView userDetailInfoFoodtimeView = (TextView) findViewById(R.id.user_detail_info_foodtime);
					TextView userDetailInfoSmokeyearView = (TextView) findViewById(R.id.user_detail_info_smokeyear);
					TextView userDetailInfoSmokerateView = (TextView) findViewById(R.id.user_detail_info_smokerate);
					TextView userDetailInfoDrinktypeView = (TextView) findViewById(R.id.user_detail_info_drinktype);
					TextView userDetailInfoDrinkrateView = (TextView) findViewById(R.id.user_detail_info_drinkrate);
					TextView userDetailInfoSportrateView = (TextView) findViewById(R.id.user_detail_info_sportrate);
					TextView userDetailInfoSportstrengthView = (TextView) findViewById(R.id.user_detail_info_sportstrength);
					TextView userDetailInfoSporttimeView = (TextView) findViewById(R.id.user_detail_info_sporttime);
					TextView userDetailInfoStrokeView = (TextView) findViewById(R.id.user_detail_info_stroke);
					TextView userDetailInfoGynecologicalTumorView = (TextView) findViewById(R.id.user_detail_info_gynecologicalTumor);
					TextView userDetailInfoCancerView = (TextView) findViewById(R.id.user_detail_info_cancer);
					TextView userDetailInfoCoronaryArteryView = (TextView) findViewById(R.id.user_detail_info_coronaryArtery);
					TextView userDetailInfoHypertensionView = (TextView) findViewById(R.id.user_detail_info_hypertension);
					TextView userDetailInfoDabetesView = (TextView) findViewById(R.id.user_detail_info_dabetes);
					TextView userDetailInfoDyslipidemiaView = (TextView) findViewById(R.id.user_detail_info_dyslipidemia);
					TextView userDetailInfoGoutyView = (TextView) findViewById(R.id.user_detail_info_gouty);
					TextView userDetailInfoHepatitisView = (TextView) findViewById(R.id.user_detail_info_hepatitis);
					TextView userDetailInfoDepressionView = (TextView) findViewById(R.id.user_detail_info_depression);
					TextView userDetailInfoDanguchunView = (TextView) findViewById(R.id.user_detail_info_danguchun);
					TextView userDetailInfoGanyouView = (TextView) findViewById(R.id.user_detail_info_ganyou);
					TextView userDetailInfoDanbaiLowView = (TextView) findViewById(R.id.user_detail_info_danbailow);
					TextView userDetailInfoDanbaiHighView = (TextView) findViewById(R.id.user_detail_info_danbaihigh);
					TextView userDetailInfoGaoyaView = (TextView) findViewById(R.id.user_detail_info_gaoya);
					TextView userDetailInfoDiyaView = (TextView) findViewById(R.id.user_detail_info_diya);
					TextView userDetailInfoKongfuView = (TextView) findViewById(R.id.user_detail_info_kongfu);
					TextView userDetailInfoCanhouView = (TextView) findViewById(R.id.user_detail_info_canhou);
					TextView userDetailInfoTanghuaView = (TextView) findViewById(R.id.user_detail_info_tanghua);
					TextView userDetailInfoPutao0View = (TextView) findViewById(R.id.user_detail_info_putao0);
					TextView userDetailInfoPutao30View = (TextView) findViewById(R.id.user_detail_info_putao30);
					TextView userDetailInfoPutao60View = (TextView) findViewById(R.id.user_detail_info_putao60);
					TextView userDetailInfoPutao120View = (TextView) findViewById(R.id.user_detail_info_putao120);
					TextView userDetailInfoPutao180View = (TextView) findViewById(R.id.user_detail_info_putao180);
					TextView userDetailInfoYidao0View = (TextView) findViewById(R.id.user_detail_info_yidao0);
					TextView userDetailInfoYidao60View = (TextView) findViewById(R.id.user_detail_info_yidao60);
					TextView userDetailInfoYidao120View = (TextView) findViewById(R.id.user_detail_info_yidao120);
					TextView userDetailInfoYidao180View = (TextView) findViewById(R.id.user_detail_info_yidao180);
					TextView userDetailInfoTai0View = (TextView) findViewById(R.id.user_detail_info_tai0);
					TextView userDetailInfoTai60View = (TextView) findViewById(R.id.user_detail_info_tai60);
					TextView userDetailInfoTai120View = (TextView) findViewById(R.id.user_detail_info_tai120);
					TextView userDetailInfoTai180View = (TextView) findViewById(R.id.user_detail_info_tai180);
					TextView userDetailInfoNiaoView = (TextView) findViewById(R.id.user_detail_info_niao);
					EditText memoEdtiView = (EditText) findViewById(R.id.user_detail_info_memo_edit_text);
					TextView memoTime = (TextView) findViewById(R.id.user_detail_info_memo_time_text);
					
					userDetailInfoOtherNameView.setText(enuoPatientInfo.otherName);
					userDetailInfoNameView.setText(enuoPatientInfo.name);
					userDetailInfoSexView.setText(enuoPatientInfo.sex);
					// Shows the birth date only when all three parts are present and the year is
					// not "0". The parts are joined without zero padding, so 1980, 5 and 3 become
					// "1980-5-3".
					if (StringUtilBase.stringIsEmpty(enuoPatientInfo.birthyear) || 
							enuoPatientInfo.birthyear.equals("0") ||
						StringUtilBase.stringIsEmpty(enuoPatientInfo.birthmonth) ||
						StringUtilBase.stringIsEmpty(enuoPatientInfo.birthday)){
						userDetailInfoBirthView.setText(null);
					}else{
						userDetailInfoBirthView.setText(new StringBuilder()
						.append(enuoPatientInfo.birthyear).append("-")
						.append(enuoPatientInfo.birthmonth).append("-")
						.append(enuoPatientInfo.birthday).toString());
					}
					
					// Empty or "0" clears the height; otherwise the value gets a "cm" suffix, for
					// example "170" becomes "170cm".
					if (StringUtilBase.stringIsEmpty(enuoPatientInfo.height) || enuoPatientInfo.height.equals("0") ){
						userDetailInfoHeightView.setText(null);
					}else{
						userDetailInfoHeightView.setText(new StringBuilder()
						.append(enuoPatientInfo.height).append("cm").toString());
					}
					
					// Weight also treats "0.00" as missing, since it may come back with two
					// decimals; "65.5" shows as "65.5kg".
					if (StringUtilBase.stringIsEmpty(enuoPatientInfo.weight) || 
							enuoPatientInfo.weight.equals("0") || enuoPatientInfo.weight.equals("0.00") ){
						userDetailInfoWeightView.setText(null);
					}else{
						userDetailInfoWeightView.setText(new StringBuilder()
						.append(enuoPatientInfo.weight).append("kg").toString());
					}
					
					// Waistline and hip follow the height rule: empty or "0" clears the field,
					// anything else gets "cm".
					if (StringUtilBase.stringIsEmpty(enuoPatientInfo.waistline) || enuoPatientInfo.waistline.equals("0")){
						userDetailInfoCircleView.setText(null);
					}else{
						userDetailInfoCircleView.setText(new StringBuilder()
						.append(enuoPatientInfo.waistline).append("cm").toString());
					}
					
					if (StringUtilBase.stringIsEmpty(enuoPatientInfo.hip) || enuoPatientInfo.hip.equals("0")){
						userDetailInfoHipView.setText(null);
					}else{
						userDetailInfoHipView.setText(new StringBuilder()
						.append(enuoPatientInfo.hip).append("cm").toString());
					}
					
					// These fields are copied as they are; a null or empty value simply leaves the
					// view blank.
					userDetailInfoDiseaseTypeView.setText(enuoPatientInfo.bloodtype);
					userDetailInfoConfirmDateView.setText(enuoPatientInfo.confirmdate);
					userDetailInfoSickwayView.setText(enuoPatientInfo.sickWay);
					userDetailInfoDrugreasonView.setText(enuoPatientInfo.drugreason);
					userDetailInfoSugaranddrugView.setText(enuoPatientInfo.sugaranddrug);
					userDetailInfoMedicaltypeView.setText(enuoPatientInfo.medicalType);
					userDetailInfoMedicalcardView.setText(enuoPatientInfo.medicalCard);
					userDetailInfoMytelView.setText(enuoPatientInfo.mytel);
					userDetailInfoResidecityView.setText(enuoPatientInfo.location);
					userDetailInfoContactView.setText(enuoPatientInfo.contact);
					userDetailInfoContacttelView.setText(enuoPatientInfo.contacttel);
					// History fields fall back to the shared "null" placeholder string resource
					// when empty, so the row never appears blank.
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.Health)){
						userDetailInfoHealthView.setText(enuoPatientInfo.Health);
					}else{
						userDetailInfoHealthView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.diseasejihe)){
						userDetailInfoDiseasejiheView.setText(enuoPatientInfo.diseasejihe);
					}else{
						userDetailInfoDiseasejiheView.setText(R.string.patient_info_show_null);
					}
					// Builds one line from up to six allergen categories. Each non-empty one adds
					// its label, its value and a trailing space. For example, only food and drug
					// allergens give "<food label>X <drug label>Y ".
					String recordAnaphylactogen = "";
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.foodAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_food) + enuoPatientInfo.foodAllergen + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.drugAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_drug) + enuoPatientInfo.drugAllergen + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.microbialAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_biology) + enuoPatientInfo.microbialAllergen + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.physicalAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_physical) + enuoPatientInfo.physicalAllergen + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.plantsAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_animal) + enuoPatientInfo.plantsAllergen + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.dailyAllergen)){
						recordAnaphylactogen = recordAnaphylactogen + getResources().getString(R.string.patient_info_show_commodity) + enuoPatientInfo.dailyAllergen + " ";
					}
					// Only an all-empty allergen set reaches the placeholder, because any single
					// category makes the string non-empty.
					if (!StringUtilBase.stringIsEmpty(recordAnaphylactogen)){
						userDetailInfoRecordAnaphylactogenView.setText(recordAnaphylactogen);
					}else{
						userDetailInfoRecordAnaphylactogenView.setText(R.string.patient_info_show_null);
					}
					
					// The clinical-manifestation line is built the same way as the allergen line,
					// from four body-system fields.
					String clinicalManifestation = "";
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.body)){
						clinicalManifestation = clinicalManifestation + getResources().getString(R.string.patient_info_show_body) + enuoPatientInfo.body + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.respiratoryTract)){
						clinicalManifestation = clinicalManifestation + getResources().getString(R.string.patient_info_show_breathe) + enuoPatientInfo.respiratoryTract + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.alimentaryTract)){
						clinicalManifestation = clinicalManifestation + getResources().getString(R.string.patient_info_show_digestion) + enuoPatientInfo.alimentaryTract + " ";
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.skin)){
						clinicalManifestation = clinicalManifestation + getResources().getString(R.string.patient_info_show_derma) + enuoPatientInfo.skin + " ";
					}
					if (!StringUtilBase.stringIsEmpty(clinicalManifestation)){
						userDetailInfoClinicalManifestationView.setText(clinicalManifestation);
					}else{
						userDetailInfoClinicalManifestationView.setText(R.string.patient_info_show_null);
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.surgeryhistory)){
						userDetailInfoSurgeryhistoryView.setText(enuoPatientInfo.surgeryhistory);
					}else{
						userDetailInfoSurgeryhistoryView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.diseaseSituation)){
						userDetailInfoDeformityView.setText(enuoPatientInfo.diseaseSituation);
					}else{
						userDetailInfoDeformityView.setText(R.string.patient_info_show_null);
					}
					userDetailInfoWorktypeView.setText(enuoPatientInfo.workType);
					userDetailInfoFoodtimeView.setText(enuoPatientInfo.foodTime);
					// Lifestyle and lab values get a unit suffix from resources only when present.
					// When a value is empty, its view is not touched and keeps whatever text it
					// already had.
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.smokeYear)){
						userDetailInfoSmokeyearView.setText(new StringBuilder().append(enuoPatientInfo.smokeYear)
								.append(getResources().getString(R.string.patient_info_show_year)).toString());
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.smokeRate)){
						userDetailInfoSmokerateView.setText(new StringBuilder().append(enuoPatientInfo.smokeRate)
								.append(getResources().getString(R.string.patient_info_show_vase_day)).toString());
					}
					userDetailInfoDrinktypeView.setText(enuoPatientInfo.drinktype);
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.drinkRate)){
						userDetailInfoDrinkrateView.setText(new StringBuilder().append(enuoPatientInfo.drinkRate)
								.append(getResources().getString(R.string.patient_info_show_ml_day)).toString());
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.sportRate)){
						userDetailInfoSportrateView.setText(new StringBuilder().append(enuoPatientInfo.sportRate)
								.append(getResources().getString(R.string.patient_info_show_time_week)).toString());
					}
					userDetailInfoSportstrengthView.setText(enuoPatientInfo.sportStrength);
					if ( !StringUtilBase.stringIsEmpty(enuoPatientInfo.sportTime)){
						userDetailInfoSporttimeView.setText(new StringBuilder().append(enuoPatientInfo.sportTime)
								.append(getResources().getString(R.string.patient_info_show_hour_week)).toString());
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.stroke)){
						userDetailInfoStrokeView.setText(enuoPatientInfo.stroke);
					}else{
						userDetailInfoStrokeView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.gynecologicalTumor)){
						userDetailInfoGynecologicalTumorView.setText(enuoPatientInfo.gynecologicalTumor);
					}else{
						userDetailInfoGynecologicalTumorView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.cancer)){
						userDetailInfoCancerView.setText(enuoPatientInfo.cancer);
					}else{
						userDetailInfoCancerView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.coronaryArtery)){
						userDetailInfoCoronaryArteryView.setText(enuoPatientInfo.coronaryArtery);
					}else{
						userDetailInfoCoronaryArteryView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.hypertension)){
						userDetailInfoHypertensionView.setText(enuoPatientInfo.hypertension);
					}else{
						userDetailInfoHypertensionView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.dabetes)){
						userDetailInfoDabetesView.setText(enuoPatientInfo.dabetes);
					}else{
						userDetailInfoDabetesView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.dyslipidemia)){
						userDetailInfoDyslipidemiaView.setText(enuoPatientInfo.dyslipidemia);
					}else{
						userDetailInfoDyslipidemiaView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.gouty)){
						userDetailInfoGoutyView.setText(enuoPatientInfo.gouty);
					}else{
						userDetailInfoGoutyView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.hepatitis)){
						userDetailInfoHepatitisView.setText(enuoPatientInfo.hepatitis);
					}else{
						userDetailInfoHepatitisView.setText(R.string.patient_info_show_null);
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.depression)){
						userDetailInfoDepressionView.setText(enuoPatientInfo.depression);
					}else{
						userDetailInfoDepressionView.setText(R.string.patient_info_show_null);
					}
					// The lab results below share one pattern: each value gets the unit string
					// resource chosen for it (mmol/L, mmHg, percent and the others), and empty
					// values leave the view unchanged.
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.danguchun)){
						userDetailInfoDanguchunView.setText(new StringBuilder().append(enuoPatientInfo.danguchun)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.ganyou)){
						userDetailInfoGanyouView.setText(new StringBuilder().append(enuoPatientInfo.ganyou)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.danbaiLow)){
						userDetailInfoDanbaiLowView.setText(new StringBuilder().append(enuoPatientInfo.danbaiLow)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
				
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.danbaiHigh)){
						userDetailInfoDanbaiHighView.setText(new StringBuilder().append(enuoPatientInfo.danbaiHigh)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.gaoya)){
						userDetailInfoGaoyaView.setText(new StringBuilder().append(enuoPatientInfo.gaoya)
								.append(getResources().getString(R.string.patient_info_show_mmhg)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.diya)){
						userDetailInfoDiyaView.setText(new StringBuilder().append(enuoPatientInfo.diya)
								.append(getResources().getString(R.string.patient_info_show_mmhg)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.kongfu)){
						userDetailInfoKongfuView.setText(new StringBuilder().append(enuoPatientInfo.kongfu)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.canhou)){
						userDetailInfoCanhouView.setText(new StringBuilder().append(enuoPatientInfo.canhou)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.tanghua)){
						userDetailInfoTanghuaView.setText(new StringBuilder().append(enuoPatientInfo.tanghua)
								.append(getResources().getString(R.string.patient_info_show_baifenhao)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.putao0)){
						userDetailInfoPutao0View.setText(new StringBuilder().append(enuoPatientInfo.putao0)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.putao30)){
						userDetailInfoPutao30View.setText(new StringBuilder().append(enuoPatientInfo.putao30)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
				
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.putao60)){
						userDetailInfoPutao60View.setText(new StringBuilder().append(enuoPatientInfo.putao60)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.putao120)){
						userDetailInfoPutao120View.setText(new StringBuilder().append(enuoPatientInfo.putao120)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.putao180)){
						userDetailInfoPutao180View.setText(new StringBuilder().append(enuoPatientInfo.putao180)
								.append(getResources().getString(R.string.patient_info_show_mmol_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.yidao0)){
						userDetailInfoYidao0View.setText(new StringBuilder().append(enuoPatientInfo.yidao0)
								.append(getResources().getString(R.string.patient_info_show_mu_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.yidao60)){
						userDetailInfoYidao60View.setText(new StringBuilder().append(enuoPatientInfo.yidao60)
								.append(getResources().getString(R.string.patient_info_show_mu_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.yidao120)){
						userDetailInfoYidao120View.setText(new StringBuilder().append(enuoPatientInfo.yidao120)
								.append(getResources().getString(R.string.patient_info_show_mu_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.yidao180)){
						userDetailInfoYidao180View.setText(new StringBuilder().append(enuoPatientInfo.yidao180)
								.append(getResources().getString(R.string.patient_info_show_mu_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.tai0)){
						userDetailInfoTai0View.setText(new StringBuilder().append(enuoPatientInfo.tai0)
								.append(getResources().getString(R.string.patient_info_show_ng_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.tai60)){
						userDetailInfoTai60View.setText(new StringBuilder().append(enuoPatientInfo.tai60)
								.append(getResources().getString(R.string.patient_info_show_ng_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.tai120)){
						userDetailInfoTai120View.setText(new StringBuilder().append(enuoPatientInfo.tai120)
								.append(getResources().getString(R.string.patient_info_show_ng_l)).toString());
					}
	
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.tai180)){
						userDetailInfoTai180View.setText(new StringBuilder().append(enuoPatientInfo.tai180)
								.append(getResources().getString(R.string.patient_info_show_ng_l)).toString());
					}
					
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.niao)){
						userDetailInfoNiaoView.setText(new StringBuilder().append(enuoPatientInfo.niao)
								.append(getResources().getString(R.string.patient_info_show_mg_l)).toString());
					}
					
					// The memo text always replaces the editor content, even with null, so a
					// reload discards any unsaved edit.
					memoEdtiView.setText(enuoPatientInfo.doctor_remarks);
					String doctor_remarks_time = "";
					// A time of 0 means no memo time. Any other value is read as milliseconds
					// since the epoch and formatted in the device's default time zone.
					if(enuoPatientInfo.doctor_remarks_time != 0){  
					      Date d = new Date(enuoPatientInfo.doctor_remarks_time);   
					      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
					      doctor_remarks_time = sdf.format(d);  
					    }  
					String enuodoctor_name = "";
					if (!StringUtilBase.stringIsEmpty(enuoPatientInfo.doctor_remarks_doctname)){
						enuodoctor_name = enuoPatientInfo.doctor_remarks_doctname;
					}
					// With no name and no time the footer becomes a single space, never null.
					memoTime.setText(enuodoctor_name + " " + doctor_remarks_time);
					}
		    		break;
				// Alternate-name save result. A failed request arrives with a null obj. The
				// TextView was already updated in the dialog, so a failure only shows a toast and
				// the name shown stays changed.
				case MSG_APP_POST_PATIENT_INFO_OTHER_NAME:
					{
						JsonResult result = (JsonResult) msg.obj;
						if (result != null && result.code == JsonResult.CODE_SUCCESS) {
				    		UIHelper.showToast(mDataInfoActivity, R.string.modify_patientinfo_success_info, 
				    				Gravity.CENTER);
						}else{
							UIHelper.showToast(mDataInfoActivity, R.string.modify_patientinfo_fail_info, 
									Gravity.CENTER);
						}
						mDataInfoActivity.hideProgressDialog(false, false);
					}
						break;
				// Alarm-range load result. It shows the four bounds as text and splits each bound
				// on the literal dot into the integer fields the picker is seeded with.
				case MSG_APP_GET_PATIENT_INFO_ALARM_RANGE_SUCCESS:
					{
						EnuoPatientInfoAlarmRange alarmRange = (EnuoPatientInfoAlarmRange) msg.obj;
						if(alarmRange != null){
							TextView userDetailInfoAlarmRangeView = (TextView) findViewById(R.id.user_detail_info_alarm_range);
							// The displayed text uses the server strings as they are, so a null
							// bound shows as "null" here even though parsing skips it.
							userDetailInfoAlarmRangeView.setText(String.format(
									"餐前血糖预警范围: %s ~ %s 餐后血糖预警范围: %s ~ %s", alarmRange.frontSmall,
									alarmRange.frontBig, alarmRange.backSmall,
									alarmRange.backBig));
							// Only values with a dot update the fields. "6.1" sets left 6 and
							// right 1, while "7" splits into one piece and leaves the previous
							// numbers in place. A part that is not an integer makes
							// Integer.parseInt throw NumberFormatException.
							if (alarmRange.frontBig != null && alarmRange.frontBig.length() > 0) {
								String[] valueFrontBig = alarmRange.frontBig.split("\\.");
								if (valueFrontBig != null && valueFrontBig.length > 1) {
									mAlarmRangeFrontBig_left = Integer.parseInt(valueFrontBig[0]);
									mAlarmRangeFrontBig_right = Integer.parseInt(valueFrontBig[1]);
								}              			
							}
							if (alarmRange.frontSmall != null && alarmRange.frontSmall.length() > 0) {
								String[] valueFrontSmall = alarmRange.frontSmall.split("\\.");
								if (valueFrontSmall != null && valueFrontSmall.length > 1) {
									mAlarmRangeFrontSmall_left = Integer.parseInt(valueFrontSmall[0]);
									mAlarmRangeFrontSmall_right = Integer.parseInt(valueFrontSmall[1]);
								}              			
							}
							if (alarmRange.backBig != null && alarmRange.backBig.length() > 0) {
								String[] valueBackBig = alarmRange.backBig.split("\\.");
								if (valueBackBig != null && valueBackBig.length > 1) {
									mAlarmRangeBackBig_left = Integer.parseInt(valueBackBig[0]);
									mAlarmRangeBackBig_right = Integer.parseInt(valueBackBig[1]);
								}              			
							}
							if (alarmRange.backSmall != null && alarmRange.backSmall.length() > 0) {
								String[] valueBackSmall = alarmRange.backSmall.split("\\.");
								if (valueBackSmall != null && valueBackSmall.length > 1) {
									mAlarmRangeBackSmall_left = Integer.parseInt(valueBackSmall[0]);
									mAlarmRangeBackSmall_right = Integer.parseInt(valueBackSmall[1]);
								}              			
							}
						}
					}
					break;
				// Alarm-range save result. Apart from the message code it is handled exactly like
				// the alternate-name result, and it uses the same toast strings.
				case MSG_APP_POST_PATIENT_INFO_ALARM_RANGE_SUCCESS:
					{
						JsonResult result = (JsonResult) msg.obj;
						if (result != null && result.code == JsonResult.CODE_SUCCESS) {
				    		UIHelper.showToast(mDataInfoActivity, R.string.modify_patientinfo_success_info, 
				    				Gravity.CENTER);
						}else{
							UIHelper.showToast(mDataInfoActivity, R.string.modify_patientinfo_fail_info, 
									Gravity.CENTER);
						}
						mDataInfoActivity.hideProgressDialog(false, false);
					}
						break;
				}
		}
	};

	/**
	 * AsyncRequest callback for finished requests. It forwards data to the handler instead of
	 * touching views, so the UI work runs on the handler's thread.
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_POST_PATIENT_INFO_DOCOR_MEMO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_POST_PATIENT_INFO_DOCOR_MEMO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);			
		}else if (object.equals(REQUEST_GET_PATIENT_DETAILED_INFO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_PATIENT_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
			// The progress dialog is hidden here, right after the message is queued and before the
			// handler has drawn the data.
			mDataInfoActivity.hideProgressDialog(true, false);
		}else if (object.equals(REQUEST_POST_PATIENT_INFO_OTHER_NAME)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_POST_PATIENT_INFO_OTHER_NAME;
			msg.obj = data;
			handler.sendMessage(msg); 
		}else if (object.equals(REQUEST_GET_PATIENT_INFO_ALARM_RANGE)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_PATIENT_INFO_ALARM_RANGE_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg); 
			
			// Marks the alarm range as done. The dialog is hidden here only if the patient-info
			// flag is also set, and both flags are then reset for the next load.
			mAlarmRangeMark = true;
			if (mPatientInfoMark && mAlarmRangeMark)
			{
				mDataInfoActivity.hideProgressDialog(true, false);
				mPatientInfoMark = false;
				mAlarmRangeMark = false;
			}
		}else if (object.equals(REQUEST_POST_PATIENT_INFO_ALARM_RANG)) {
			// The memo, alternate-name and alarm-range save paths leave dialog hiding to their
			// handler cases.
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_POST_PATIENT_INFO_ALARM_RANGE_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg); 
		}
	}

	/**
	 * AsyncRequest failure callback. Load failures only hide the progress dialog, and the views
	 * keep their previous content. Save failures post the matching code with no obj, so the
	 * handler shows the failure toast.
	 */
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_GET_PATIENT_DETAILED_INFO)) {
			mDataInfoActivity.hideProgressDialog(true, true);
		}else if (object.equals(REQUEST_GET_PATIENT_INFO_ALARM_RANGE)) {
			// Uses the same two-flag check as the success path, so the alarm-range request counts
			// as finished whether it failed or succeeded.
			mAlarmRangeMark = true;
			if (mPatientInfoMark && mAlarmRangeMark)
			{
				mDataInfoActivity.hideProgressDialog(true, true);
				mPatientInfoMark = false;
				mAlarmRangeMark = false;
			}
		}else if (object.equals(REQUEST_POST_PATIENT_INFO_DOCOR_MEMO)) {
			handler.sendEmptyMessage(MSG_APP_POST_PATIENT_INFO_DOCOR_MEMO_SUCCESS);
		}else if (object.equals(REQUEST_POST_PATIENT_INFO_OTHER_NAME)) {
			handler.sendEmptyMessage(MSG_APP_POST_PATIENT_INFO_OTHER_NAME);
		}else if (object.equals(REQUEST_POST_PATIENT_INFO_ALARM_RANG)) {
			handler.sendEmptyMessage(MSG_APP_POST_PATIENT_INFO_ALARM_RANGE_SUCCESS);
		}
	}

	/**
	 * Switches the memo editor between editable and locked, and relabels the shared button as save
	 * or alter to match. The enabled state is what the button's click handler reads to decide
	 * whether to submit or unlock.
	 */
	public void setEditable(boolean bool){
		TextView submitMemoTextView = (TextView) findViewById(R.id.user_detail_info_submit_memo);
		EditText memoEdtiView = (EditText) findViewById(R.id.user_detail_info_memo_edit_text);
		if(bool){
			memoEdtiView.setEnabled(true);
			memoEdtiView.setFocusable(true);
			memoEdtiView.setFocusableInTouchMode(true);
			// Moves focus into the memo so the doctor can type right away after unlocking.
			memoEdtiView.requestFocus();
			submitMemoTextView.setText(R.string.global_layout_button_save);	
		}else{
			memoEdtiView.setEnabled(false);
			memoEdtiView.setFocusable(false);
			memoEdtiView.setFocusableInTouchMode(false);
			submitMemoTextView.setText(R.string.global_layout_button_alter);		
		}
	}

	
	/**
	 * One listener class handles all three clickable rows and switches on the view id. Each case
	 * opens a dialog or changes the memo state, and any network reply comes back through
	 * RequestComplete or RequestError.
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Opens the alarm-range picker, seeded with the current eight integers. Until an
			// alarm-range result or an earlier edit has filled them, those are all 0.
			case R.id.user_detail_info_alarm_range_layout:
				{
					TextView userDetailInfoAlarmRangeView = (TextView) findViewById(R.id.user_detail_info_alarm_range);
					String title = getResources().getString(
							R.string.expertinfo_dialog_please_select);
					MyDialog alarmRangeDialog = new MyDialog(
							mDataInfoActivity);
					alarmRangeDialog
							.setTitle(title)
							.setIcon(R.drawable.dialog_title_icon)
							.setAlarmRangeSelectPicker(
									mAlarmRangeFrontSmall_left,
									mAlarmRangeFrontSmall_right,
									mAlarmRangeFrontBig_left,
									mAlarmRangeFrontBig_right,
									mAlarmRangeBackSmall_left,
									mAlarmRangeBackSmall_right,
									mAlarmRangeBackBig_left,
									mAlarmRangeBackBig_right)
							.setNegativeButton(R.string.cancel,
									new OnClickListener() {
										// Cancel does nothing, so the stored bounds and the shown
										// text stay as they were.
										@Override
										public void onClick(View view) {
										}
									})
							.setPositiveButton(R.string.ok, new OnClickListener() {
								// Reads the eight wheels from the view the dialog passes in. Each
								// bound is built from two wheels: the first wheel's index plus
								// one, then a dot, then the second wheel's index.
								@Override
								public void onClick(View view) {
									WheelView wv_meal_front_left = (WheelView) view
											.findViewById(R.id.meal_front_alarmRangeSelectPicker_left);
									WheelView wv_meal_front_middle_left = (WheelView) view
											.findViewById(R.id.meal_front_alarmRangeSelectPicker_middle_left);
									WheelView wv_meal_front_middle_right = (WheelView) view
											.findViewById(R.id.meal_front_alarmRangeSelectPicker_middle_right);
									WheelView wv_meal_front_right = (WheelView) view
											.findViewById(R.id.meal_front_alarmRangeSelectPicker_right);
									WheelView wv_meal_bedind_left = (WheelView) view
											.findViewById(R.id.meal_behind_alarmRangeSelectPicker_left);
									WheelView wv_meal_behind_middle_left = (WheelView) view
											.findViewById(R.id.meal_behind_alarmRangeSelectPicker_middle_left);
									WheelView wv_meal_behind_middle_right = (WheelView) view
											.findViewById(R.id.meal_behind_alarmRangeSelectPicker_middle_right);
									WheelView wv_meal_behind_right = (WheelView) view
											.findViewById(R.id.meal_behind_alarmRangeSelectPicker_right);

									// For example, wheel indexes 4 and 6 give "5.6". The +1 means
									// index 0 stands for an integer part of 1, while the digit
									// after the dot is the raw index.
									String frontSmall = new StringBuilder()
											.append(wv_meal_front_left
													.getCurrentItem() + 1)
											.append(".")
											.append(wv_meal_front_middle_left
													.getCurrentItem())
											.toString();
									String frontBig = new StringBuilder()
											.append(wv_meal_front_middle_right
													.getCurrentItem() + 1)
											.append(".")
											.append(wv_meal_front_right
													.getCurrentItem()).toString();
									String backSmall = new StringBuilder()
											.append(wv_meal_bedind_left
													.getCurrentItem() + 1)
											.append(".")
											.append(wv_meal_behind_middle_left
													.getCurrentItem())
											.toString();
									String backBig = new StringBuilder()
											.append(wv_meal_behind_middle_right
													.getCurrentItem() + 1)
											.append(".")
											.append(wv_meal_behind_right
													.getCurrentItem()).toString();

									// Parses the built strings back to doubles only to compare
									// them; the strings themselves are what gets stored and sent.
									double meal_front_small = UtilityBase
											.parseDouble(frontSmall);
									double meal_front_big = UtilityBase
											.parseDouble(frontBig);

									double meal_behind_small = UtilityBase
											.parseDouble(backSmall);
									double meal_behind_big = UtilityBase
											.parseDouble(backBig);
									// Each low bound must be strictly below its high bound. Front
									// 7.0 with 6.5, or equal values such as 6.0 and 6.0, show the
									// error toast and leave the fields, the display and the server
									// untouched.
									if (meal_front_small >= meal_front_big
											|| meal_behind_small >= meal_behind_big) {
										UIHelper.showToast(mDataInfoActivity,
												R.string.patient_info_tusi_alarm_range_wrong, Gravity.CENTER);
									} else {
										// Stores the accepted bounds with the same left/right
										// convention that the load parsing uses, so reopening the
										// dialog shows the values just chosen.
										mAlarmRangeFrontSmall_left = wv_meal_front_left
												.getCurrentItem() + 1;
										mAlarmRangeFrontSmall_right = wv_meal_front_middle_left
												.getCurrentItem();
										mAlarmRangeFrontBig_left = wv_meal_front_middle_right
												.getCurrentItem() + 1;
										mAlarmRangeFrontBig_right = wv_meal_front_right
												.getCurrentItem();
										mAlarmRangeBackSmall_left = wv_meal_bedind_left
												.getCurrentItem() + 1;
										mAlarmRangeBackSmall_right = wv_meal_behind_middle_left
												.getCurrentItem();
										mAlarmRangeBackBig_left = wv_meal_behind_middle_right
												.getCurrentItem() + 1;
										mAlarmRangeBackBig_right = wv_meal_behind_right
												.getCurrentItem();

										// The display is updated before the server replies, and a
										// failed save does not roll it back.
										userDetailInfoAlarmRangeView
												.setText(String
														.format("餐前血糖预警范围: %s ~ %s 餐后血糖预警范围: %s ~ %s",
																frontSmall,
																frontBig, backSmall,
																backBig));
										EnuoDoctor enuo = LoginUtil
												.getEnuoDoctor(mDataInfoActivity);
										// The request sends the four bounds as strings under these
										// keys, for example "frontSmall" with "5.6".
										HashMap<String, String> map = new HashMap<String, String>();  
										map.put("frontSmall", frontSmall); 
										map.put("frontBig", frontBig); 
										map.put("backSmall", backSmall); 
										map.put("backBig", backBig); 
										mDataInfoActivity.showProgressDialog(true);
										WebApi.getPatientInfoAlarmRangReturnJson(mUid, enuo.doctorId, map,
												ViewInfoPatientInfo.this, REQUEST_POST_PATIENT_INFO_ALARM_RANG);
									}
								}
							}).create(null).show();
				}
				break;
			// Opens a single-line text dialog, limited to 20 characters, that is prefilled with
			// the alternate name currently shown.
			case R.id.user_detail_info_name_layout:
				{
						TextView patient_detail_info_othername = (TextView) findViewById(R.id.patient_detail_info_othername);
						MyDialog nameDialog = new MyDialog(mDataInfoActivity);
						nameDialog.setTitle(R.string.expertinfo_dialog_please_import);
						nameDialog.setEditText(0, patient_detail_info_othername.getText().toString(), 
								getResources().getString(R.string.expertinfo_dialog_please_import),
								EditorInfo.TYPE_CLASS_TEXT, new InputFilter[] { new InputFilter.LengthFilter(20) });
						nameDialog.setNegativeButton(R.string.cancel,
								new OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								});
						nameDialog
								.setPositiveButton(R.string.ok, new OnClickListener() {
									@Override
									public void onClick(View view) {
										// The entry is trimmed first, so input made only of spaces
										// counts as empty and is rejected with a toast, without
										// sending a request.
										EditText valueText = (EditText) view.findViewById(R.id.DialogContentEditText);
										String otherNametext = valueText.getText().toString().trim();
										if (!StringUtilBase.stringIsEmpty(otherNametext)) {
											// The new name is shown at once, before the save
											// result arrives.
											patient_detail_info_othername .setText(otherNametext);
											EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mDataInfoActivity);
											mDataInfoActivity.showProgressDialog(true);
											WebApi.getPatientInfoOtherNameReturnJson(mUid, enuo.doctorId, otherNametext,
													ViewInfoPatientInfo.this, REQUEST_POST_PATIENT_INFO_OTHER_NAME);
										} else {
											UIHelper.showToast(mDataInfoActivity, R.string.patient_info_tusi_please_input_other_name, 
													Gravity.CENTER);
										}
									}
								});
						nameDialog.create(null).show();
				}
				break;
			// This button toggles between unlocking the memo and submitting it. The editor's
			// enabled state shows which step the button is on.
			case R.id.user_detail_info_submit_memo:
				{
					EditText memoEdtiView = (EditText) findViewById(R.id.user_detail_info_memo_edit_text);
					if(memoEdtiView.isEnabled()){
						EnuoDoctor enuodoctor=LoginUtil.getEnuoDoctor(mDataInfoActivity);
						// An empty memo is not sent; the toast asks for input.
						if(!StringUtilBase.stringIsEmpty(memoEdtiView.getText().toString())){
							mDataInfoActivity.showProgressDialog(true);
							WebApi.postPatientInfoDoctorMemoReturnJson(mUid, enuodoctor.doctorId, 
									memoEdtiView.getText().toString(), ViewInfoPatientInfo.this, 
									REQUEST_POST_PATIENT_INFO_DOCOR_MEMO);
						}else{
							UIHelper.showToast(mDataInfoActivity, R.string.global_tusi_please_complete_info, Gravity.CENTER);
						}
						// The editor locks again after every submit tap, including the empty-memo
						// case, so the next tap unlocks it again instead of resubmitting.
						setEditable(false);
					}else{
						setEditable(true);
					}
				}
				break;
				
			// Ids without a case are ignored.
			default:
				break;
			}
		}
	}

}
