/*
 * Builds a title-less android.app.Dialog around one inflated root layout, whose title, message,
 * button and content sections are made visible by the setters that fill them. Content setters
 * create or inflate a view and append it to the content LinearLayout in call order, so several can
 * be stacked. create wraps the root in a new Dialog and keeps it. showMyDialog, isShowing, dismiss
 * and setCancelable then act on that kept dialog. Button handlers run the caller's listener and
 * then close it, unless setClickDismiss(false) was called.
 */
package com.zalvilix.lib.widget;

import java.util.Calendar;
import java.util.Date;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilix.lib.R;
import com.zalvilix.lib.ui.wheel.NumericWheelAdapter;
import com.zalvilix.lib.ui.wheel.OnWheelChangedListener;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;

/**
 * 对话框构建器(不是 Dialog 的子类)。
 * 各 set 方法返回自身以便链式调用，{@link #create(View)} 生成 android.app.Dialog。
 * 按钮的监听收到的是对话框的内容根视图，可从中 findViewById 取滚轮、输入框等；
 * 监听执行后对话框关闭，除非 setClickDismiss(false)。
 */
public class MyDialog {
	/** 日期滚轮的起止年份 */
	private static final int START_YEAR = 1900;
	/**
	 * The year wheel has END_YEAR - START_YEAR + 1 = 201 items, and item i is year START_YEAR + i.
	 */
	private static final int END_YEAR = 2100;
	/** 预警范围整数滚轮显示 1..ALARM_RANGE_MAX */
	private static final int ALARM_RANGE_MAX = 30;

	private Context mContext;
	/**
	 * Null until create() runs. The single-choice callback reads this field at click time and
	 * passes it on.
	 */
	private Dialog mDialog = null;
	private View mRootView;
	private LinearLayout mContentLayout;
	private boolean mClickDismiss = true;
	/**
	 * Kept so that a setCancelable call made before create is applied when the dialog is built.
	 */
	private boolean mCancelable = true;
	private ProgressBar mProgressBar = null;
	private TextView mProgressBarTextView = null;

	public MyDialog(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.lib_my_dialog, null, false);
		mContentLayout = (LinearLayout) mRootView.findViewById(R.id.lib_dialog_content);
	}

	public MyDialog setTitle(int titleId) {
		// The resource is turned into a string here, through the context passed to the
		// constructor.
		return setTitle(mContext.getString(titleId));
	}

	public MyDialog setTitle(String title) {
		TextView titleView = (TextView) mRootView.findViewById(R.id.lib_dialog_title);
		titleView.setText(title);
		showTitleLayout();
		return this;
	}

	public MyDialog setIcon(int iconId) {
		ImageView iconView = (ImageView) mRootView.findViewById(R.id.lib_dialog_icon);
		iconView.setImageResource(iconId);
		iconView.setVisibility(View.VISIBLE);
		showTitleLayout();
		return this;
	}

	private void showTitleLayout() {
		mRootView.findViewById(R.id.lib_dialog_title_layout).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.lib_dialog_title_divider).setVisibility(View.VISIBLE);
	}

	public MyDialog setMessage(int messageId) {
		return setMessage(mContext.getString(messageId));
	}

	public MyDialog setMessage(String message) {
		TextView messageView = (TextView) mRootView.findViewById(R.id.lib_dialog_message);
		messageView.setText(message);
		mRootView.findViewById(R.id.lib_dialog_message_layout).setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(R.id.lib_dialog_positive_button, textId, listener);
		return this;
	}

	public MyDialog setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(R.id.lib_dialog_negative_button, textId, listener);
		return this;
	}

	private void setButton(int buttonId, int textId, final View.OnClickListener listener) {
		Button button = (Button) mRootView.findViewById(buttonId);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.lib_dialog_button_layout).setVisibility(View.VISIBLE);
		// Each call replaces the button's earlier handler. mClickDismiss is read at click time, so
		// a later setClickDismiss still takes effect.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(mRootView);
				}
				if (mClickDismiss) {
					dismiss();
				}
			}
		});
	}

	/**
	 * 单选列表；点选条目时回调 listener(dialog, which)，对话框不关闭
	 */
	public MyDialog setSingleChoiceItems(String[] items, int checkedItem,
			final DialogInterface.OnClickListener listener) {
		ListView listView = new ListView(mContext);
		listView.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_single_choice, items));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An out-of-range checkedItem, such as -1, leaves no row checked.
		if (checkedItem >= 0 && checkedItem < items.length) {
			listView.setItemChecked(checkedItem, true);
			listView.setSelection(checkedItem);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onClick(mDialog, position);
				}
			}
		});
		addContentView(listView);
		return this;
	}

	/**
	 * 网格内容(如分享条目)
	 */
	public MyDialog setGridView(BaseAdapter adapter, AdapterView.OnItemClickListener listener,
			int numColumns, int horizontalSpacing, int verticalSpacing) {
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(numColumns);
		gridView.setHorizontalSpacing(horizontalSpacing);
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setAdapter(adapter);
		if (listener != null) {
			gridView.setOnItemClickListener(listener);
		}
		addContentView(gridView);
		return this;
	}

	/**
	 * 日期滚轮(id: year, month, day)。条目：年 = 年份-1900，月 = 月份-1，日 = 日期-1。
	 * date 为 null 时取今天；YEAR_MONTH 隐藏日，YEAR 隐藏月和日。
	 */
	public MyDialog setDateTimePicker(Date date, DateType dateType) {
		// Inflating against mContentLayout without attaching resolves the XML params as
		// LinearLayout params, but addContentView then replaces them with match-width,
		// wrap-height.
		View pickerView = LayoutInflater.from(mContext).inflate(
				R.layout.lib_dialog_date_picker, mContentLayout, false);
		final WheelView yearView = (WheelView) pickerView.findViewById(R.id.year);
		final WheelView monthView = (WheelView) pickerView.findViewById(R.id.month);
		final WheelView dayView = (WheelView) pickerView.findViewById(R.id.day);

		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		yearView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		yearView.setVisibleItems(5);
		yearView.setCyclic(false);
		// Example: 2024 gives item 124; years before 1900 or after 2100 clamp to item 0 or item
		// 200.
		yearView.setCurrentItem(clamp(year - START_YEAR, 0, END_YEAR - START_YEAR));

		monthView.setAdapter(new NumericWheelAdapter(1, 12));
		monthView.setVisibleItems(5);
		monthView.setCyclic(true);
		// Calendar.MONTH is already 0-based, so it is the item directly: January is item 0 and
		// shows 1.
		monthView.setCurrentItem(clamp(month, 0, 11));

		dayView.setVisibleItems(5);
		dayView.setCyclic(true);
		// dayView has no adapter until this call builds one from the current year and month items,
		// so the day can only be set after it.
		updateDays(yearView, monthView, dayView);
		// The day of the month minus 1 is the item; the 15th is item 14.
		dayView.setCurrentItem(clamp(day - 1, 0, 30));

		// 年、月改变时日的数量跟着改变
		OnWheelChangedListener dateChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearView, monthView, dayView);
			}
		};
		yearView.addChangingListener(dateChangedListener);
		// For example, month item 1 with year item 124 (2024) rebuilds the day wheel with 29
		// entries, and with year item 123 it has 28.
		monthView.addChangingListener(dateChangedListener);

		// Hidden wheels keep their adapters and items; only their visibility changes.
		if (dateType == DateType.YEAR_MONTH || dateType == DateType.YEAR) {
			dayView.setVisibility(View.GONE);
			pickerView.findViewById(R.id.lib_date_picker_day_label).setVisibility(View.GONE);
		}
		if (dateType == DateType.YEAR) {
			monthView.setVisibility(View.GONE);
			pickerView.findViewById(R.id.lib_date_picker_month_label).setVisibility(View.GONE);
		}
		addContentView(pickerView);
		return this;
	}

	private static void updateDays(WheelView yearView, WheelView monthView, WheelView dayView) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time fields, and day 1 keeps the date inside the chosen month before
		// getActualMaximum reads that month's length.
		calendar.clear();
		calendar.set(Calendar.YEAR, START_YEAR + yearView.getCurrentItem());
		calendar.set(Calendar.MONTH, monthView.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayView.setAdapter(new NumericWheelAdapter(1, maxDays));
	}

	/**
	 * 单个数字滚轮(id: simpleSelectPicker)，显示 minValue..maxValue，条目 = 数值-minValue。
	 * label 不为 null 时显示在滚轮右侧。
	 */
	public MyDialog setSimpleSelectPicker(int currentItem, int minValue, int maxValue, Object label) {
		View pickerView = LayoutInflater.from(mContext).inflate(
				R.layout.lib_dialog_simple_picker, mContentLayout, false);
		WheelView wheelView = (WheelView) pickerView.findViewById(R.id.simpleSelectPicker);
		wheelView.setAdapter(new NumericWheelAdapter(minValue, maxValue));
		wheelView.setVisibleItems(5);
		wheelView.setCyclic(false);
		// The max(0, ...) upper bound keeps clamp sane when minValue exceeds maxValue. Example:
		// the range 5..20 with currentItem 30 lands on item 15, which is value 20.
		wheelView.setCurrentItem(clamp(currentItem, 0, Math.max(0, maxValue - minValue)));
		if (label != null) {
			TextView labelView = (TextView) pickerView.findViewById(R.id.lib_simple_picker_label);
			labelView.setText(label.toString());
			labelView.setVisibility(View.VISIBLE);
		}
		addContentView(pickerView);
		return this;
	}

	/**
	 * 餐前、餐后血糖预警范围的 8 个滚轮。参数依次为 餐前下限整数、小数，餐前上限整数、小数，
	 * 餐后下限整数、小数，餐后上限整数、小数。整数滚轮显示 1..30(条目 = 数值-1)，小数滚轮显示 0..9。
	 */
	public MyDialog setAlarmRangeSelectPicker(int frontSmallInt, int frontSmallDec, int frontBigInt,
			int frontBigDec, int behindSmallInt, int behindSmallDec, int behindBigInt, int behindBigDec) {
		View pickerView = LayoutInflater.from(mContext).inflate(
				R.layout.lib_dialog_alarm_range_picker, mContentLayout, false);
		// Each integer wheel and the decimal wheel after it read as integer.decimal, for example 7
		// and 8 for 7.8. The order is lower bound, then upper bound, before the meal and then
		// after it.
		initIntegerWheel(pickerView, R.id.meal_front_alarmRangeSelectPicker_left, frontSmallInt);
		initDecimalWheel(pickerView, R.id.meal_front_alarmRangeSelectPicker_middle_left, frontSmallDec);
		initIntegerWheel(pickerView, R.id.meal_front_alarmRangeSelectPicker_middle_right, frontBigInt);
		initDecimalWheel(pickerView, R.id.meal_front_alarmRangeSelectPicker_right, frontBigDec);
		initIntegerWheel(pickerView, R.id.meal_behind_alarmRangeSelectPicker_left, behindSmallInt);
		initDecimalWheel(pickerView, R.id.meal_behind_alarmRangeSelectPicker_middle_left, behindSmallDec);
		initIntegerWheel(pickerView, R.id.meal_behind_alarmRangeSelectPicker_middle_right, behindBigInt);
		initDecimalWheel(pickerView, R.id.meal_behind_alarmRangeSelectPicker_right, behindBigDec);
		addContentView(pickerView);
		return this;
	}

	private static void initIntegerWheel(View parent, int id, int value) {
		WheelView wheelView = (WheelView) parent.findViewById(id);
		wheelView.setAdapter(new NumericWheelAdapter(1, ALARM_RANGE_MAX));
		wheelView.setVisibleItems(3);
		wheelView.setCyclic(false);
		// The wheel starts at 1, so the value 7 is item 6, and a value of 0 or less lands on item
		// 0.
		wheelView.setCurrentItem(clamp(value - 1, 0, ALARM_RANGE_MAX - 1));
	}

	private static void initDecimalWheel(View parent, int id, int value) {
		WheelView wheelView = (WheelView) parent.findViewById(id);
		wheelView.setAdapter(new NumericWheelAdapter(0, 9));
		wheelView.setVisibleItems(3);
		wheelView.setCyclic(true);
		wheelView.setCurrentItem(clamp(value, 0, 9));
	}

	/**
	 * 输入框(id: DialogContentEditText)。labelId 为 0 时不显示说明文字。
	 */
	public MyDialog setEditText(int labelId, String text, String hint, int inputType, InputFilter[] filters) {
		View editView = LayoutInflater.from(mContext).inflate(
				R.layout.lib_dialog_edit_text, mContentLayout, false);
		if (labelId != 0) {
			TextView labelView = (TextView) editView.findViewById(R.id.lib_dialog_edit_label);
			labelView.setText(labelId);
			labelView.setVisibility(View.VISIBLE);
		}
		EditText editText = (EditText) editView.findViewById(R.id.DialogContentEditText);
		editText.setInputType(inputType);
		if (filters != null) {
			editText.setFilters(filters);
		}
		editText.setHint(hint);
		editText.setText(text);
		// Puts the cursor after the preset text.
		editText.setSelection(editText.getText().length());
		addContentView(editView);
		return this;
	}

	/**
	 * 进度条与百分比文字，用 getProgressBar()/getProgressBarTextView() 更新。
	 * label 不为 null 时显示在进度条上方。
	 */
	public MyDialog setProgressLayout(Object label) {
		View progressView = LayoutInflater.from(mContext).inflate(
				R.layout.lib_dialog_progress, mContentLayout, false);
		// Every call adds another view, but the getters return only the views from the latest
		// call.
		mProgressBar = (ProgressBar) progressView.findViewById(R.id.lib_dialog_progressbar);
		mProgressBarTextView = (TextView) progressView.findViewById(R.id.lib_dialog_progress_text);
		if (label != null) {
			TextView labelView = (TextView) progressView.findViewById(R.id.lib_dialog_progress_label);
			labelView.setText(label.toString());
			labelView.setVisibility(View.VISIBLE);
		}
		addContentView(progressView);
		return this;
	}

	/**
	 * Null until setProgressLayout has been called.
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getProgressBarTextView() {
		return mProgressBarTextView;
	}

	private void addContentView(View view) {
		// Every content view is made full width and as tall as its content, overriding its own
		// layout params.
		mContentLayout.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 生成对话框；contentView 不为 null 时加在内容区
	 */
	public Dialog create(View contentView) {
		if (contentView != null) {
			addContentView(contentView);
		}
		// A view can have only one parent, so the root is detached from any earlier dialog.
		// Calling create again builds a new Dialog and appends contentView once more.
		if (mRootView.getParent() instanceof ViewGroup) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mRootView);
		mDialog.setCancelable(mCancelable);
		return mDialog;
	}

	/**
	 * 显示对话框，尚未 create 时先 create
	 */
	public void showMyDialog() {
		if (mDialog == null) {
			create(null);
		}
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			// Exceptions from dismiss are swallowed, so closing never throws here.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				// 所属窗口已销毁
			}
		}
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		// Applied to a dialog that already exists; before create, the value is only stored.
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	/**
	 * 点按钮后是否关闭对话框，默认 true
	 */
	public void setClickDismiss(boolean clickDismiss) {
		mClickDismiss = clickDismiss;
	}

	private static int clamp(int value, int min, int max) {
		// Example: clamp(-3, 0, 11) = 0 and clamp(14, 0, 11) = 11.
		return Math.max(min, Math.min(value, max));
	}
}
