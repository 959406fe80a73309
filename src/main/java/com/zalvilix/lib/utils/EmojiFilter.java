/*
 * Input filter for text fields that drops emoji-like code points as the user types or pastes and
 * keeps every other character. filter walks the inserted range one code point at a time and builds
 * a new string only once the first match is found.
 */
package com.zalvilix.lib.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤: 去掉表情符号 (补充平面字符、符号与装饰符号、变体选择符等), 其余字符保留
 */
public class EmojiFilter implements InputFilter {

	public EmojiFilter() {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		int i = start;
		while (i < end) {
			int codePoint = Character.codePointAt(source, i);
			int count = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				if (sb == null) {
					// Copies the clean prefix up to the first emoji; e.g. for "a", "b", a
					// supplementary character, "c", the builder gets "ab" here and "abc" at the
					// end.
					sb = new StringBuilder(end - start);
					sb.append(source, start, i);
				}
			} else if (sb != null) {
				sb.append(source, i, Math.min(i + count, end));
			}
			i += count;
		}
		// 没有表情时返回 null 表示原样接受
		return sb == null ? null : sb.toString();
	}

	private static boolean isEmoji(int codePoint) {
		// Everything outside the Basic Multilingual Plane matches, so supplementary CJK characters
		// are dropped as well.
		return codePoint > 0xFFFF
				|| (codePoint >= 0xD800 && codePoint <= 0xDFFF) // 不成对的代理字符
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头与符号
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // 变体选择符
				|| codePoint == 0x200D || codePoint == 0x20E3
				|| codePoint == 0x3030 || codePoint == 0x303D
				|| codePoint == 0x3297 || codePoint == 0x3299;
	}
}
