/*
 * Builds a titleless-window dialog from the widget_doctor_dialog layout with a title, a message,
 * one or two input fields and up to two buttons. The builder stores the settings, and create()
 * inflates the layout, configures each part and keeps the input fields so getmessageOne and
 * getmessageTwo can read them later. setKey chooses the field mode: KEY_PASSWORD or KEY_ONE_TEXT
 * shows one field, and any other value, including the default 0, shows two numeric ones.
 */
package com.zalvilix.doctor.widget;

import com.zalvilix.doctor_yuanwai.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 功能说明：带输入框的对话框。
 * key 1：一个密码输入框；key 2：一个文字输入框；未设置：两个数字输入框。
 * 确定按钮不会自动关闭对话框，由调用者在输入有效时 dismiss；取消按钮在回调后关闭对话框。
 */
public class DoctorDialog extends Dialog {

	public DoctorDialog(Context context) {
		super(context);
	}

	public DoctorDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/** 一个密码输入框 */
		public static final int KEY_PASSWORD = 1;
		/** 一个文字输入框 */
		public static final int KEY_ONE_TEXT = 2;

		private Context mContext;
		private String mTitle;
		private String mMessage;
		private int mKey;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		/**
		 * Set only by create() and replaced on each call, so the getters read the most recently
		 * built dialog and return null before create().
		 */
		private EditText mEditOne;
		private EditText mEditTwo;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * 输入框样式：1 密码，2 一个文字输入框，不设置为两个输入框
		 */
		public Builder setKey(int key) {
			this.mKey = key;
			return this;
		}

		/**
		 * 提示文字，null 不显示
		 */
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// A null text hides the button; an empty string still shows it.
			this.mPositiveText = text;
			this.mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.mNegativeText = text;
			this.mNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		/**
		 * 第一个输入框的内容
		 */
		public String getmessageOne() {
			return mEditOne == null ? null : mEditOne.getText().toString();
		}

		/**
		 * 第二个输入框的内容
		 */
		public String getmessageTwo() {
			return mEditTwo == null ? null : mEditTwo.getText().toString();
		}

		public DoctorDialog create() {
			final DoctorDialog dialog = new DoctorDialog(mContext);
			// Must come before setContentView below; requesting a window feature after the content
			// is set throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with no parent, so the root element's layout attributes are not applied.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.widget_doctor_dialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.widget_doctor_dialog_title);
			// Empty titles are hidden as well as null ones, unlike the button texts, which are
			// hidden only when null.
			if (TextUtils.isEmpty(mTitle)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(mTitle);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.widget_doctor_dialog_message);
			if (TextUtils.isEmpty(mMessage)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(mMessage);
			}

			mEditOne = (EditText) layout.findViewById(R.id.widget_doctor_dialog_edit_one);
			mEditTwo = (EditText) layout.findViewById(R.id.widget_doctor_dialog_edit_two);
			// For example, setKey(KEY_PASSWORD) masks the first field and hides the second.
			if (mKey == KEY_PASSWORD) {
				mEditOne.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mEditOne.setHint(R.string.widget_doctor_dialog_password_hint);
				mEditTwo.setVisibility(View.GONE);
				// Nulling the reference makes getmessageTwo return null in single-field modes
				// instead of the hidden field's empty text.
				mEditTwo = null;
			} else if (mKey == KEY_ONE_TEXT) {
				mEditOne.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditOne.setHint(R.string.widget_doctor_dialog_input_hint);
				mEditTwo.setVisibility(View.GONE);
				mEditTwo = null;
			} else {
				mEditOne.setInputType(InputType.TYPE_CLASS_NUMBER);
				mEditOne.setHint(R.string.widget_doctor_dialog_one_hint);
				mEditTwo.setInputType(InputType.TYPE_CLASS_NUMBER);
				mEditTwo.setHint(R.string.widget_doctor_dialog_two_hint);
			}

			Button positiveButton = (Button) layout.findViewById(R.id.widget_doctor_dialog_positive);
			if (mPositiveText == null) {
				positiveButton.setVisibility(View.GONE);
			} else {
				positiveButton.setText(mPositiveText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 不自动关闭：由回调判断输入后自行 dismiss
						if (mPositiveListener != null) {
							mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							// With no listener there is nothing to check, so the button just
							// closes the dialog.
							dialog.dismiss();
						}
					}
				});
			}

			Button negativeButton = (Button) layout.findViewById(R.id.widget_doctor_dialog_negative);
			if (mNegativeText == null) {
				negativeButton.setVisibility(View.GONE);
			} else {
				negativeButton.setText(mNegativeText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mNegativeListener != null) {
							mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						// Dismisses after the listener whatever the listener does, unlike the
						// positive button.
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
