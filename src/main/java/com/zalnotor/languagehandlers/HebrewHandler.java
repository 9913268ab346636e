package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HebrewHandler implements StringHandler {
	/**
	 * Static table with single-character punctuation keys only; no entry has a final, initial or
	 * medial form.
	 */
	private static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {

		{
			addGlyph(")", ")\u200F", null, null, null);
			addGlyph("!", "!\u200F", null, null, null);
			addGlyph(".", ".\u200F", null, null, null);
			addGlyph(":", ":\u200F", null, null, null);
			
			addGlyph("(", "(\u200F", null, null, null);
			addGlyph("?", "?\u200F", null, null, null);

			addGlyph("\u060C", "\u060C\u200F", null, null, null);
			addGlyph(",", ",\u200F", null, null, null);

		}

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
		input = input.replace('\u2019', '\'');

		// For example, "abc 12" with findNumbers returning {"12"} becomes "abc 21"; input with
		// both '[' and ']' skips this step.
		if (input.indexOf("[") < 0 || input.indexOf("]") < 0) {
			StringBuffer textBuffer = new StringBuffer(input);
			String[] numbers = Utils.findNumbers(input);
			if (numbers != null && numbers.length > 0) {
				int pos = input.length();
				// Walks matches right to left, each search left of the previous match's start;
				// each reversal keeps length, so later offsets stay valid.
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

			// No key is two characters long, so this pair lookup always misses and the
			// single-character lookup decides.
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

				// No glyph here can connect, so every joining branch below fails and the isolated
				// form is appended.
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
				// This is never true here, because handlingLigature is set only by a two-character
				// table hit.
				if (handlingLigature) {
					i += currentGlyph.getCharacters().length() - 1;
				}
			}

		}
		return mshabbek.toString();
	}

	/**
	 * Both input hooks return the string as given.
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
