/*
 * Keeps a registration id in default shared preferences: setRegId stores it and then passes it to
 * HttpUtils.saveGMCKey, and getRegId returns it, or null if none was saved.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.HttpUtils;

public class GCMUtils {
	public static final boolean setRegId(Context cxt, String regId) {
		boolean result = false;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
			// result reports only the commit; failures after it are caught and logged without
			// changing it.
			result = preferences.edit()
					.putString(GCMConstants.KEY_REGISTRATION_ID, regId)
					.commit();
			// send the id together with the last two characters of the package name
			String apk = cxt.getPackageName();
			apk = apk.substring(apk.length() - 2);
			HttpUtils.saveGMCKey(regId, apk);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static final String getRegId(Context cxt) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
		return preferences.getString(GCMConstants.KEY_REGISTRATION_ID, null);
	}
}
