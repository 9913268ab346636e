package com.zalnotor.custom.keyboard;

import android.content.Context;

/**
 * The Nepali keyboard: Nepali is written in Devanagari, so it takes the Hindi key layout.
 */
public class NepaliKeyboard extends HindiKeyboard {

	/**
	 * No letters are shifted: the Hindi keys and their Devanagari codes are used as they are.
	 */
	public NepaliKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
