package com.zalvilix.doctor.widget;

import com.zalvilix.doctor_yuanwai.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 功能说明：单行/多行文字输入对话框，确定后把输入写回目标 TextView
 */
public class InputDialog {

	/**
	 * @param context   上下文
	 * @param target    显示结果的 TextView，输入框以其文字为初值
	 * @param message   提示文字
	 * @param inputType 输入类型（InputType）
	 * @param minLen    最少字数
	 * @param maxLen    最多字数
	 * @param title     对话框标题
	 */
	public static void textInputDialog(Context context, final TextView target, String message,
			int inputType, final int minLen, int maxLen, String title) {
		final Context ctx = context;
		View layout = LayoutInflater.from(context).inflate(R.layout.widget_input_dialog, null);
		final EditText editText = (EditText) layout.findViewById(R.id.widget_input_dialog_edit);
		// 只给了标志位（如多行）而没有类别时按文字输入处理
		if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
			inputType |= InputType.TYPE_CLASS_TEXT;
		}
		editText.setInputType(inputType);
		if (maxLen > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
		}
		editText.setText(target.getText());
		editText.setSelection(editText.getText().length());

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(layout)
				.setPositiveButton(R.string.widget_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = editText.getText().toString();
						if (input.length() < minLen) {
							Toast.makeText(ctx, ctx.getString(R.string.widget_input_dialog_too_short, minLen),
									Toast.LENGTH_SHORT).show();
							return;
						}
						target.setText(input);
					}
				})
				.setNegativeButton(R.string.widget_cancel, null)
				.show();
	}
}
