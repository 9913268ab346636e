package com.zalnotor.custom.keyboard;

import android.content.Context;

/**
 * The Bengali keyboard: the Hindi key layout with the letters of the Bengali block.
 */
public class BanglaKeyboard extends ScriptShiftedKeyboard {

	public BanglaKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	@Override
	protected int getScriptOffset() {
		// The Bengali block starts 0x80 above Devanagari: U+0915 becomes U+0995.
		return 0x80;
	}
}
