package com.pelnenex.util;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * A plain stand-in for the app store's billing service, which can't be had here: nothing is
 * ever bought through it, so it answers unpaid. Only a test's own call to setPurchasedForTest
 * makes it answer paid.
 */
public class BillingService {

	private static final Set<String> purchasedForTest = new HashSet<String>();

	public static boolean isPurchased(SharedPreferences preferences, String productId) {
		return purchasedForTest.contains(productId);
	}

	/** A purchase request: there is no store, so it never succeeds. */
	public static boolean requestPurchase(String productId) {
		return false;
	}

	/** For tests only. */
	public static void setPurchasedForTest(String productId, boolean purchased) {
		if (purchased) {
			purchasedForTest.add(productId);
		} else {
			purchasedForTest.remove(productId);
		}
	}
}
