/*
 * Turns logical-order Arabic text into display text in two steps: it reverses the digit runs that
 * Utils.findNumbers reports, then replaces each mapped character with a presentation form chosen
 * from its neighbours. The static glyphs table is filled once when the class loads and is only
 * read here. Characters missing from the table pass through unchanged. A lam followed by a listed
 * partner is shaped as one two-character ligature.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ArabicHandler implements StringHandler {
	/**
	 * Filled by an instance initializer of an anonymous HashMap subclass; put replaces an earlier
	 * value for the same key, so a repeated key keeps its last addGlyph entry.
	 */
	private static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {

		{
			addGlyph("\u0621", null, null, null);
			addGlyph("\u0622", "\uFE82", null, null);
			addGlyph("\u0623", "\uFE84", null, null);
			addGlyph("\u0624", "\uFE86", null, null);
			addGlyph("\u0625", "\uFE88", null, null);
			addGlyph("\u0626", "\uFE8A", "\uFE8B", "\uFE8C");
			addGlyph("\u0627", "\uFE8E", null, null);
			addGlyph("\u0628", "\uFE90", "\uFE91", "\uFE92");
			addGlyph("\u0629", "\uFE94", null, null);
			addGlyph("\u062A", "\uFE96", "\uFE97", "\uFE98");
			addGlyph("\u062B", "\uFE9A", "\uFE9B", "\uFE9C");
			addGlyph("\u062C", "\uFE9E", "\uFE9F", "\uFEA0");
			addGlyph("\u062D", "\uFEA2", "\uFEA3", "\uFEA4");
			addGlyph("\u062E", "\uFEA6", "\uFEA7", "\uFEA8");
			addGlyph("\u062F", "\uFEAA", null, null);
			addGlyph("\u0630", "\uFEAC", null, null);
			addGlyph("\u0631", "\uFEAE", null, null);
			addGlyph("\u0632", "\uFEB0", null, null);
			addGlyph("\u0633", "\uFEB2", "\uFEB3", "\uFEB4");
			addGlyph("\u0634", "\uFEB6", "\uFEB7", "\uFEB8");
			addGlyph("\u0635", "\uFEBA", "\uFEBB", "\uFEBC");
			addGlyph("\u0636", "\uFEBE", "\uFEBF", "\uFEC0");
			addGlyph("\u0637", "\uFEC2", "\uFEC3", "\uFEC4");
			addGlyph("\u0638", "\uFEC6", "\uFEC7", "\uFEC8");
			addGlyph("\u0639", "\uFECA", "\uFECB", "\uFECC");
			addGlyph("\u063A", "\uFECE", "\uFECF", "\uFED0");
			addGlyph("\u0641", "\uFED2", "\uFED3", "\uFED4");
			addGlyph("\u0642", "\uFED6", "\uFED7", "\uFED8");
			addGlyph("\u0643", "\uFEDA", "\uFEDB", "\uFEDC");
			addGlyph("\u0644", "\uFEDE", "\uFEDF", "\uFEE0");
			addGlyph("\u0645", "\uFEE2", "\uFEE3", "\uFEE4");
			addGlyph("\u0646", "\uFEE6", "\uFEE7", "\uFEE8");
			addGlyph("\u0647", "\uFEEA", "\uFEEB", "\uFEEC");
			addGlyph("\u0648", "\uFEEE", null, null);
			addGlyph("\u0649", "\uFEF0", null, null);
			addGlyph("\u064A", "\uFEF2", "\uFEF3", "\uFEF4");
			// Lam pairs have an isolated and a final form only, so a ligature can join the
			// previous letter but never the next.
			addGlyph("\u0644\u0622", "\uFEF5", "\uFEF6", null, null);
			addGlyph("\u0644\u0623", "\uFEF7", "\uFEF8", null, null);
			addGlyph("\u0644\u0625", "\uFEF9", "\uFEFA", null, null);
			addGlyph("\u0644\u0627", "\uFEFB", "\uFEFC", null, null);

			// The comma is put again further down, which replaces this entry; the keys on the next
			// two lines are the same character, once as an escape and once as a literal.
			addGlyph(",", "\u060C", null, null, null);
			addGlyph(";", "\u061B", null, null, null);
			addGlyph("\u003F", "\u061F", null, null, null);
			addGlyph("?", "\u061F", null, null, null);
			addGlyph("-", "\u0640", null, null, null);
			addGlyph("\u0025", "\u066A", null, null, null);

			// These marks and the digits below have no joining forms, so they are always emitted
			// in their isolated form.
			addGlyph(")", ")\u200F", null, null, null);
			addGlyph("!", "!\u200F", null, null, null);
			addGlyph(".", ".\u200F", null, null, null);
			addGlyph(":", ":\u200F", null, null, null);
			addGlyph("\u060C", "\u060C\u200F", null, null, null);
			addGlyph(",", ",\u200F", null, null, null);

			addGlyph("0", "\u0660", null, null, null);
			addGlyph("1", "\u0661", null, null, null);
			addGlyph("2", "\u0662", null, null, null);
			addGlyph("3", "\u0663", null, null, null);
			addGlyph("4", "\u0664", null, null, null);
			addGlyph("5", "\u0665", null, null, null);
			addGlyph("6", "\u0666", null, null, null);
			addGlyph("7", "\u0667", null, null, null);
			addGlyph("8", "\u0668", null, null, null);
			addGlyph("9", "\u0669", null, null, null);
		}

		// Here the key itself is the isolated form; the parameters come in final, initial, medial
		// order and are rearranged to fit the constructor's initial-before-final order.
		private void addGlyph(String characters, String finalForm,
				String initialForm, String medialForm) {
			put(characters, new ArabicGlyph(characters, characters,
					initialForm, finalForm, medialForm));
		}

		private void addGlyph(String characters, String isolated,
				String finalForm, String initialForm, String medialForm) {
			put(characters, new ArabicGlyph(characters, isolated, initialForm,
					finalForm, medialForm));
		}
	};

	@Override
	public String formatToDisplay(String input) {
		// Digit runs are reversed unless the input contains both a '[' and a ']'.
		if (input.indexOf("[") < 0 || input.indexOf("]") < 0) {
			StringBuffer textBuffer = new StringBuffer(input);
			String[] numbers = Utils.findNumbers(input);
			if (numbers != null && numbers.length > 0) {
				// For example, with "ab 123" and findNumbers returning {"123"}, lastIndexOf("123",
				// 5) gives 3, and chars 3 to 6 become "321".
				int pos = input.length();
				// Works from the end so each lastIndexOf searches left of the previous match's
				// start, and replacements keep the same length so positions stay valid.
				for (int i = numbers.length - 1; i >= 0; i--) {
					pos = input.lastIndexOf(numbers[i], pos - 1);
					textBuffer.replace(pos, numbers[i].length() + pos,
							new StringBuffer(numbers[i]).reverse().toString());
				}
				input = textBuffer.toString();
			}
		}
		StringBuilder mshabbek = new StringBuilder(input.length());
		int len = input.length();
		for (int i = 0; i < len; i++) {
			String current = String.valueOf(input.charAt(i));

			boolean handlingLigature = false;
			ArabicGlyph currentGlyph = null;

			// Only lam tries a two-character lookup; if the pair is not a key, the
			// single-character lookup below is used.
			if (current.equals("\u0644") && i + 1 < len) { // ligature lam-alif
				String possibleLigature = input.substring(i, i + 2);
				currentGlyph = glyphs.get(possibleLigature);
				if (currentGlyph != null) {
					current = possibleLigature;
					handlingLigature = true;
				}
			}

			if (!handlingLigature) {
				currentGlyph = glyphs.get(current);
			}

			if (currentGlyph == null) {
				mshabbek.append(current);
			} else {

				boolean previousCanConnectToNext = false;
				boolean nextCanConnectToPrevious = false;

				// Neighbours are looked up as single chars at i-1 and i+1, never as ligature keys.
				if (i > 0) {
					if (glyphs.containsKey(String.valueOf(input.charAt(i - 1)))) {
						ArabicGlyph previousGlyph = glyphs.get(String
								.valueOf(input.charAt(i - 1)));
						previousCanConnectToNext = previousGlyph
								.canConnectToNext();
					}
				}

				if (i < len - 1) {
					if (glyphs.containsKey(String.valueOf(input.charAt(i + 1)))) {
						ArabicGlyph nextGlyph = glyphs.get(String.valueOf(input
								.charAt(i + 1)));
						nextCanConnectToPrevious = nextGlyph
								.canConnectToPrevious();
					}
				}

				if (previousCanConnectToNext && nextCanConnectToPrevious
						&& currentGlyph.canConnectToBoth()) {
					// medial form
					mshabbek.append(currentGlyph.getMedialForm());

				} else if (previousCanConnectToNext
						&& currentGlyph.canConnectToPrevious()) {
					// final form
					mshabbek.append(currentGlyph.getFinalForm());

				} else if (nextCanConnectToPrevious
						&& currentGlyph.canConnectToNext()) {
					// initial form
					mshabbek.append(currentGlyph.getInitialForm());

				} else {

					// isolated form
					mshabbek.append(currentGlyph.getIsolatedForm());
				}
				if (handlingLigature) {
					// With the loop's own increment, a two-character ligature moves i by 2 in
					// total.
					i += currentGlyph.getCharacters().length() - 1;
				}
			}

		}
		return mshabbek.toString();
	}

	/**
	 * Both input hooks return the string unchanged.
	 */
	@Override
	public String formatInput(String input) {
		return input;
	}

	@Override
	public String reversreInput(String input) {
		return input;
	}

}
