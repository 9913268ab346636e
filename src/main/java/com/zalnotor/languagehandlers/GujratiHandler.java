/*
 * Moves each 0xABF character one place left, before the character it follows; all other characters
 * are copied in order. A failure, including null input, yields an empty string.
 */
package com.zalnotor.languagehandlers;

public class GujratiHandler implements StringHandler {

	@Override
	public String formatToDisplay(String input) {
		String ret = "";
		try {
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				// The buffer holds exactly i chars here, so inserting at i-1 places ch before the
				// previous char.
				if (ch == 0xABF && i > 0) {
					strBuffer.insert(i - 1, ch);
				} else {
					strBuffer.append(ch);
				}
			}
			ret = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String formatInput(String input) {
		return input;
	}

	@Override
	public String reversreInput(String input) {
		return input;
	}

}
