/*
 * Limits an edit field's text to 8 characters when isChinese flags the existing or incoming text,
 * and to 15 otherwise, trimming input that would exceed the limit.
 */
package com.zalvilix.doctor.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.zalvilix.lib.utils.StringUtilBase;

/**
 * 昵称过滤器
 */
public class NameLengthFilter implements InputFilter {
	private static final int LENGTH_ZNAME = 8;
	private static final int LENGTH_ENAME = 15;
	
	
	private int nMax;
	
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (StringUtilBase.isChinese(dest.toString()) || StringUtilBase.isChinese(source.toString())) {
			nMax = LENGTH_ZNAME;
		} else {
			nMax = LENGTH_ENAME;
		}
		
		// Example: with 13 characters and nothing selected, typing "xyz" gives nKeep 2, so only
		// "xy" is inserted.
		int nKeep = nMax - (dest.length() - (dend - dstart));
		if (nKeep <= 0) {
			return "";
		} else if (nKeep >= end - start) {
			return null; // keep original
		} else {
			return source.subSequence(start, start + nKeep);
		}
		
	}
	
}
