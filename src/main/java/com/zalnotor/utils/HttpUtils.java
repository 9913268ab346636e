package com.zalnotor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends registration ids to the server as an HTML form POST.
 */
public class HttpUtils {

	/** The system property that points the app at another server for the registrations. */
	public static final String KEY_SERVER_URL = "com.ar.hi.server";
	private static final String DEFAULT_SERVER_URL = "https://push.example/register";

	/** Reports a push registration id with the app's language code to the app's server. */
	public static void saveGMCKey(String regId, String apk) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty(KEY_SERVER_URL, DEFAULT_SERVER_URL)).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Both values are form-encoded, so an '&' or '=' inside an id can't split the body
			// into extra fields.
			String body = "regId=" + URLEncoder.encode(regId, "UTF-8") + "&apk=" + URLEncoder.encode(apk, "UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// Only 200 counts as success; any other status, a 204 included, is thrown as an
			// IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("The server answered " + connection.getResponseCode());
			}
		} finally {
			// This runs on every path, a thrown exception included, so the connection is never
			// left open.
			connection.disconnect();
		}
	}
}
