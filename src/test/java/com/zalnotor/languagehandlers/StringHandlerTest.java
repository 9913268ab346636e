package com.zalnotor.languagehandlers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHandlerTest {

	@Test
	public void arabicLettersTakeTheirJoiningForms() {
		ArabicHandler handler = new ArabicHandler();
		// beh alone, then beh-beh-beh: initial, medial, final
		assertEquals("\u0628", handler.formatToDisplay("\u0628"));
		// Initial FE91, medial FE92, final FE90; the letters keep their typed order.
		assertEquals("\uFE91\uFE92\uFE90", handler.formatToDisplay("\u0628\u0628\u0628"));
		// alef does not join the next letter: beh after it starts again
		assertEquals("\uFE91\uFE8E\u0628", handler.formatToDisplay("\u0628\u0627\u0628"));
	}

	@Test
	public void arabicLamAlifBecomesOneLigature() {
		ArabicHandler handler = new ArabicHandler();
		assertEquals("\uFEFB", handler.formatToDisplay("\u0644\u0627"));
		// after a joining letter the ligature takes its final form
		assertEquals("\uFE91\uFEFC", handler.formatToDisplay("\u0628\u0644\u0627"));
		// lam with alef-hamza-below is a ligature; lam with waw-hamza stays two letters
		assertEquals("\uFEF9", handler.formatToDisplay("\u0644\u0625"));
		assertEquals("\uFEDF\uFE86", handler.formatToDisplay("\u0644\u0624"));
	}

	@Test
	public void digitsAreReversedUnlessTheTextHasBrackets() {
		ArabicHandler arabic = new ArabicHandler();
		// Arabic also writes its own digits
		assertEquals("\u0662\u0661 x \u0665\u0664\u0663", arabic.formatToDisplay("12 x 345"));
		// Inside brackets, or anywhere once the text has brackets, digits change script but keep
		// their order.
		assertEquals("[\u0661\u0662] x \u0663\u0664\u0665", arabic.formatToDisplay("[12] x 345"));
		// a number that starts the later one, and a number written twice
		assertEquals("\u0662\u0661 x \u0663\u0662\u0661", arabic.formatToDisplay("12 x 123"));
		HebrewHandler hebrew = new HebrewHandler();
		// The curly apostrophe becomes a plain one, and Hebrew keeps Western digits.
		assertEquals("it's 01", hebrew.formatToDisplay("it\u2019s 10"));
		// A number written twice is reversed both times.
		assertEquals("01 x 01", hebrew.formatToDisplay("10 x 10"));
	}

	@Test
	public void banglaPrefixVowelSignsMoveBetweenDisplayAndInputOrder() {
		BanglaHandler handler = new BanglaHandler();
		// typed as e-sign then ka, stored as ka then e-sign
		assertEquals("\u0995\u09C7", handler.formatInput("\u09C7\u0995"));
		// reversreInput undoes formatInput.
		assertEquals("\u09C7\u0995", handler.reversreInput("\u0995\u09C7"));
		// e-sign, ka, aa-sign is the two-part o-sign
		assertEquals("\u0995\u09CB", handler.formatInput("\u09C7\u0995\u09BE"));
		assertEquals("\u09C7\u0995\u09BE", handler.reversreInput("\u0995\u09CB"));
		// a lone prefix sign at the end is kept after an underscore
		assertEquals("\u0995_\u09C7", handler.formatInput("\u0995\u09C7"));
	}

	@Test
	public void banglaConjunctsComeBeforeTheirPartsAndSignsAtTheStartAreShown() {
		BanglaHandler handler = new BanglaHandler();
		// The expected values are display characters, compared as they stand.
		String[][] conjuncts = { { "ঙ্ক্ষ", "•¶" }, { "ন্দ্ব", "›Ø" }, { "ম্ভ্র", "¤£" }, { "ষ্ক্র", "®Œ" }, { "স্তু", "¯‘" } };
		for (String[] conjunct : conjuncts) {
			assertEquals(conjunct[1], handler.formatToDisplay(conjunct[0]));
		}
		// a prefix sign or a hasanta that starts the text
		assertEquals("wK", handler.formatToDisplay("\u09BF\u0995"));
		assertEquals("&K", handler.formatToDisplay("\u09CD\u0995"));
		// With a leading hasanta, the i-sign goes before the hasanta as well.
		assertEquals("w&K", handler.formatToDisplay("\u09CD\u0995\u09BF"));
	}

	@Test
	public void gujaratiMovesItsPrefixSignBeforeTheLetter() {
		GujratiHandler handler = new GujratiHandler();
		// Display order puts the i-sign before ka, but formatInput keeps the stored order.
		assertEquals("\u0ABF\u0A95", handler.formatToDisplay("\u0A95\u0ABF"));
		assertEquals("\u0A95\u0ABF", handler.formatInput("\u0A95\u0ABF"));
	}
}
