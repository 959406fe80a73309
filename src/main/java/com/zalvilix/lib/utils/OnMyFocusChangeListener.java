/*
 * Focus listener that hides the soft keyboard when a view loses focus, using the context given at
 * construction or, if that is null, the view's own context.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入框失去焦点时隐藏软键盘
 */
public class OnMyFocusChangeListener implements View.OnFocusChangeListener {

	private final Context mContext;

	public OnMyFocusChangeListener(Context context) {
		mContext = context;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus || v == null) {
			return;
		}
		Context context = mContext != null ? mContext : v.getContext();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden through the view's window token, and 0 applies none of the
			// HIDE_ flags.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
