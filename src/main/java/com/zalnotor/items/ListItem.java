package com.zalnotor.items;

import java.util.List;

/**
 * Plain holder for a key and its list of value rows. Getters and setters share the stored list, so
 * callers changing it change this item.
 */
public class ListItem {
	private String key;
	private List<List<String>> vals;
	private boolean isFirstTime;

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the vals
	 */
	public List<List<String>> getVals() {
		return vals;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param vals
	 *            the vals to set
	 */
	public void setVals(List<List<String>> vals) {
		this.vals = vals;
	}

	/**
	 * @return the isFirstTime
	 */
	public boolean isFirstTime() {
		return isFirstTime;
	}

	/**
	 * @param isFirstTime
	 *            the isFirstTime to set
	 */
	public void setFirstTime(boolean isFirstTime) {
		this.isFirstTime = isFirstTime;
	}

}
