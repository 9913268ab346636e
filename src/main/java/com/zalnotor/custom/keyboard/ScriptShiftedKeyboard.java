package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

/**
 * The Hindi key layout for an Indic script whose Unicode block follows Devanagari's order: each
 * Devanagari letter a key sends moves by the script's offset, and letters the script lacks are
 * dropped.
 */
abstract class ScriptShiftedKeyboard extends HindiKeyboard {

	/**
	 * One typeface is shared by every instance. It is loaded when the first special key is built.
	 */
	private static Typeface typeface;

	ScriptShiftedKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	/** The distance from the Devanagari block to the script's block. */
	protected abstract int getScriptOffset();

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = super.createKeyFromXml(res, parent, x, y, parser);
		// Only keys drawn with a SpecialKeyDrawable are remapped; other keys keep their codes.
		if (key.icon instanceof SpecialKeyDrawable) {
			StringBuilder text = new StringBuilder();
			for (int code : key.codes) {
				// The dandas (U+0964, U+0965) are shared by the Indic scripts.
				if (code >= 0x0900 && code < 0x0980 && code != 0x0964 && code != 0x0965) {
					// Only Devanagari-block codes move. Codes outside U+0900..U+097F are kept as
					// they are.
					code += getScriptOffset();
				}
				// Code points left unassigned in the target script are dropped, so key.codes may
				// shrink or end up empty.
				if (Character.isDefined(code)) {
					text.append((char) code);
				}
			}
			if (typeface == null) {
				typeface = Typeface.createFromAsset(res.getAssets(), "typeface.ttf");
			}
			key.codes = new int[text.length()];
			for (int i = 0; i < text.length(); i++) {
				key.codes[i] = text.charAt(i);
			}
			// The first remaining code is the key's main label and the second its upper label. A
			// missing one shows as empty.
			String main = text.length() > 0 ? text.substring(0, 1) : "";
			String upper = text.length() > 1 ? text.substring(1, 2) : "";
			key.icon = new SpecialKeyDrawable((LatinKey) key, typeface, main, upper, key.width, key.height);
		}
		return key;
	}
}
