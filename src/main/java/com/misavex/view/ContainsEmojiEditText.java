/*
 * EditText whose input filter strips emoji-like code points from typed or pasted text and shows a
 * toast whenever it removes any.
 */
package com.misavex.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.misavex.utils.ToastUtils;

/**
 * 不能输入表情符号的输入框：输入的表情被去掉并提示
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保留布局里设置的过滤器（如maxLength）
		InputFilter[] filters = getFilters();
		// The new array is one longer, so the existing filters are kept and the emoji filter runs
		// last.
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = new EmojiFilter();
		setFilters(newFilters);
	}

	private static boolean isEmoji(int codePoint) {
		// Counts every code point outside the Basic Multilingual Plane, the 0x2600–0x27BF symbol
		// and dingbat range, VS16 (0xFE0F) and the zero-width joiner; rare CJK characters beyond
		// the BMP are therefore removed as well.
		return Character.isSupplementaryCodePoint(codePoint)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F || codePoint == 0x200D;
	}

	private class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = null;
			// Steps by code point, so a surrogate pair is tested as one character.
			for (int i = start; i < end; ) {
				int codePoint = Character.codePointAt(source, i);
				int length = Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					if (kept == null) {
						// Created at the first emoji with the text before it; later non-emoji code
						// points are appended.
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.append(source, i, i + length);
				}
				i += length;
			}
			if (kept == null) {
				return null; // 没有表情，原样接受
			}
			ToastUtils.getInstance().makeText(getContext(), "不支持输入表情符号");
			// Example: "a😀b" returns "ab"; the returned text replaces the inserted text, and spans
			// from source are not carried over.
			return kept.toString();
		}
	}
}
