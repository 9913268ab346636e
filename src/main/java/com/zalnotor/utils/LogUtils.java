/*
 * Declares a report URL and a log method whose body is empty, so calls have no effect.
 */
package com.zalnotor.utils;

import android.content.Context;

public class LogUtils {

	private static final String SERVER_URL = "http://reports.example/collect";

	public static void log(final Context context, final Exception exception) {
	}

}
