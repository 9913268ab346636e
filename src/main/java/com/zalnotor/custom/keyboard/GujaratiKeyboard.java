package com.zalnotor.custom.keyboard;

import android.content.Context;

/**
 * The Gujarati keyboard: the Hindi key layout with the letters of the Gujarati block.
 */
public class GujaratiKeyboard extends ScriptShiftedKeyboard {

	public GujaratiKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	@Override
	protected int getScriptOffset() {
		// The Gujarati block starts 0x180 above Devanagari: U+0915 becomes U+0A95.
		return 0x180;
	}
}
