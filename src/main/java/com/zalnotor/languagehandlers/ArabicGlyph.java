/*
 * Holds one key string, either a single character or a two-character ligature, together with its
 * isolated, initial, final and medial presentation forms. Whether the glyph joins a neighbour
 * depends on which forms are non-null. A final form lets it join the previous letter, an initial
 * form the next one, and a medial form both. Equality and hashing use only the key string, so
 * comparisons and lookups ignore the forms.
 */
package com.zalnotor.languagehandlers;

import java.util.Formatter;

public class ArabicGlyph {
	private String characters;
	private String isolatedForm;
	private String initialForm;
	private String finalForm;
	private String medialForm;

	public ArabicGlyph(String characters, String isolatedForm,
			String initialForm, String finalForm, String medialForm) {
		this.characters = characters;
		this.isolatedForm = isolatedForm;
		this.initialForm = initialForm;
		this.finalForm = finalForm;
		this.medialForm = medialForm;
	}

	public boolean isLigature() {
		return characters.length() > 1;
	}

	public boolean canConnectToPrevious() {
		return (finalForm != null);
	}

	public boolean canConnectToNext() {
		return (initialForm != null);
	}

	public boolean canConnectToBoth() {
		return (medialForm != null);
	}

	public String getCharacters() {
		return characters;
	}

	public String getIsolatedForm() {
		return isolatedForm;
	}

	public String getInitialForm() {
		return initialForm;
	}

	public String getFinalForm() {
		return finalForm;
	}

	public String getMedialForm() {
		return medialForm;
	}

	/**
	 * Hashes only characters, matching equals, so glyphs with the same key but different forms are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((characters == null) ? 0 : characters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArabicGlyph other = (ArabicGlyph) obj;
		if (characters == null) {
			if (other.characters != null)
				return false;
		} else if (!characters.equals(other.characters))
			return false;
		return true;
	}

	/**
	 * Writes each UTF-16 char of str as a backslash-u escape with four lowercase hex digits, one
	 * per line; a null str throws at toCharArray.
	 */
	public static String dumpUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (Character c : str.toCharArray()) {
			Formatter f = new Formatter();
			sb.append(f.format("\\u%04x", (int) c)).append("\n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "ArabicGlyph [characters=" + dumpUnicode(characters) + ", isLigature()="
				+ isLigature() + ", canConnectToPrevious()="
				+ canConnectToPrevious() + ", canConnectToNext()="
				+ canConnectToNext() + ", canConnectToBoth()="
				+ canConnectToBoth() + "]";
	}

}
