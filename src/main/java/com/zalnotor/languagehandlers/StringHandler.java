package com.zalnotor.languagehandlers;

/**
 * Formats a language's text for display and for input.
 */
public interface StringHandler {

	public String formatToDisplay(String input);

	public String formatInput(String input);

	public String reversreInput(String input);
}
