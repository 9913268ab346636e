/*
 * Checks that each script's keyboard class, built on the shared qwerty and qwerty_shift XML
 * layouts, maps its letter keys to characters of its own Unicode block. For every layout and
 * keyboard it counts the keys whose first code is positive and lies in the expected block, and it
 * requires at least five such keys.
 */
package com.zalnotor.custom.keyboard;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import org.robolectric.RuntimeEnvironment;

import com.ar.hi.R;

import java.lang.Character.UnicodeBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Most letter keys of the layout send letters of the keyboard's script. */
	private void assertLettersIn(Keyboard keyboard, UnicodeBlock block) {
		// Counts only keys that pass both checks below; five is a floor, not the full count of
		// letters.
		int inScript = 0;
		for (Keyboard.Key key : keyboard.getKeys()) {
			// Keys with no codes are skipped, and so are non-positive first codes, which Keyboard
			// uses for function keys such as shift and delete.
			if (key.codes.length > 0 && key.codes[0] > 0
					&& UnicodeBlock.of(key.codes[0]) == block) {
				inScript++;
			}
		}
		// The message names the class, the block and the count, so a failure shows how far short
		// the layout fell.
		assertTrue(keyboard.getClass().getSimpleName() + " sends " + block + " for " + inScript + " keys",
				inScript >= 5);
	}

	@Test
	public void eachKeyboardTurnsLetterKeysIntoItsScript() {
		// Both the plain and the shifted layout must pass for every keyboard.
		for (int layout : new int[] { R.xml.qwerty, R.xml.qwerty_shift }) {
			assertLettersIn(new ArabicKeyboard(context, layout), UnicodeBlock.ARABIC);
			// Urdu shares the ARABIC block with Arabic, Hindi, Marathi and Nepali all share
			// DEVANAGARI, and Punjabi is checked against GURMUKHI.
			assertLettersIn(new UrduKeyboard(context, layout), UnicodeBlock.ARABIC);
			assertLettersIn(new HindiKeyboard(context, layout), UnicodeBlock.DEVANAGARI);
			assertLettersIn(new MarathiKeyboard(context, layout), UnicodeBlock.DEVANAGARI);
			assertLettersIn(new NepaliKeyboard(context, layout), UnicodeBlock.DEVANAGARI);
			assertLettersIn(new BanglaKeyboard(context, layout), UnicodeBlock.BENGALI);
			assertLettersIn(new GujaratiKeyboard(context, layout), UnicodeBlock.GUJARATI);
			assertLettersIn(new PunjabiKeyboard(context, layout), UnicodeBlock.GURMUKHI);
			assertLettersIn(new KhmerKeyboard(context, layout), UnicodeBlock.KHMER);
			assertLettersIn(new TamilKeyboard(context, layout), UnicodeBlock.TAMIL);
			assertLettersIn(new TeluguKeyboard(context, layout), UnicodeBlock.TELUGU);
			assertLettersIn(new KannadaKeyboard(context, layout), UnicodeBlock.KANNADA);
		}
	}
}
