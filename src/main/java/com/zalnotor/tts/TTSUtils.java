/*
 * Fetches spoken audio for a piece of text from a remote speech web service and plays it. playBack
 * is the entry point: it cancels any earlier request, then runs an AsyncTask that disables the
 * given view, maps the language code with getLanguageCode, downloads the audio bytes with
 * getTTSData on a worker thread, and back on the UI thread hands them to playMp3 and re-enables
 * the view. The static asyncTask field is shared state, so only the latest request is tracked.
 * getTTSData is synchronized, so two downloads never run at once.
 */
package com.zalnotor.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zalnotor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TTSUtils {

	/**
	 * Filled in order with the URL-encoded text and then the voice name; speed and action stay
	 * fixed in the template.
	 */
	private static final String ISPEECH_FORMAT = "http://www.ispeech.org/p/generic/getaudio?text=%s&voice=%s&speed=0&action=convert";

	/**
	 * Codes that getLanguageCode passes through unchanged; lookups compare against lowercase text.
	 */
	private static final List<String> availbleLanguages;
	static {
		String languages[] = { "ar" };
		availbleLanguages = Arrays.asList(languages);
	}

	/**
	 * Gives true for "ar" and "fa" in any letter case, e.g. "FA" lowercases to "fa" and passes.
	 * Any other code gives false.
	 */
	public static boolean isGoogleTTSAvailabe(final String languageCode) {
		boolean ret = false;

		String s = languageCode.toLowerCase();

		if (availbleLanguages.contains(s)) {
			ret = true;
		} else if ("fa".equals(s)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * "Fa" lowercases to "fa" and maps to "ar", "AR" gives "ar", and "en" gives null, which makes
	 * doInBackground skip the download.
	 */
	private static String getLanguageCode(final String languageCode) {
		String ret = null;

		String s = languageCode.toLowerCase(Locale.ENGLISH);

		if (availbleLanguages.contains(s)) {
			ret = s;
		} else if ("fa".equals(s)) {
			// Persian is spoken with the Arabic voice
			ret = "ar";
		}

		return ret;
	}

	/**
	 * Only "ar" builds a URL. The whole response is read into memory in 2048-byte chunks and
	 * returned as a single array.
	 */
	private static final synchronized byte[] getTTSData(String targetLanguage,
			String text) throws IOException {
		URL url = null;

		if ("ar".equalsIgnoreCase(targetLanguage)) {
			String voice = "arabicmale";
			url = new URL(String.format(Locale.ENGLISH, ISPEECH_FORMAT,
					URLEncoder.encode(text, "UTF-8"), voice));
		}

		URLConnection urlConn = url.openConnection();
		// Request headers have to be set before connect(); URLConnection rejects changes once it
		// is connected.
		urlConn.setRequestProperty("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		urlConn.connect();

		InputStream audioSrc = urlConn.getInputStream();

		byte bytes[] = new byte[2048];
		int rd = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((rd = audioSrc.read(bytes)) != -1) {
				baos.write(bytes, 0, rd);
			}
		} finally {
			// Runs even when read throws, and the exception then reaches the catch in
			// doInBackground.
			audioSrc.close();
		}
		baos.close();

		return baos.toByteArray();
	}

	/**
	 * Replaced on each playBack call and cleared when that same task finishes.
	 */
	private static AsyncTask<String, Void, String> asyncTask;

	public static void playBack(final String languageCode, final String text,
			final Context context, final View view) {
		try {

			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
			// never re-enables a view itself; here the view passed to this call is enabled.
			if (asyncTask != null) {
				if (view != null) {
					view.setEnabled(true);
				}
				asyncTask.cancel(true);
			}
			asyncTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		// thread, so the view is only touched from the UI thread.
		asyncTask = new AsyncTask<String, Void, String>() {

			// Written by the worker and read in onPostExecute. It stays null when the language is
			// unsupported or the download fails, and then nothing plays.
			private byte[] data;

			protected void onPreExecute() {
				try {
					if (view != null) {
						view.setEnabled(false);
					}
				} catch (Exception e) {
				}
			};

			@Override
			protected String doInBackground(String... arg0) {
				try {
					String originalCode = getLanguageCode(languageCode);
					if (originalCode != null) {
						data = getTTSData(originalCode, text);
					}
				} catch (Exception e) {
					Log.i("DREG", "DREG:" + Utils.getException(e));
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					if (data != null) {
						playMp3(data, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (view != null) {
						view.setEnabled(true);
					}
				} catch (Exception e) {
				}
				// A finished task lets go of the screen's context and view
				if (asyncTask == this) {
					asyncTask = null;
				}

				super.onPostExecute(result);
			}

		};

		// Takes no parameters, because the task reads the captured final arguments. AsyncTask
		// requires execute() to be called on the UI thread.
		asyncTask.execute();
	}

	private static void playMp3(byte[] data, Context context) throws Exception {
		// createTempFile adds the suffix as given, with no dot, so a name looks like
		// "temp12345mp3". The file sits in the app's cache directory.
		File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir());
		tempMp3.deleteOnExit();

		FileOutputStream fos = new FileOutputStream(tempMp3);
		fos.write(data);
		fos.close();

		MediaPlayer mediaPlayer = new MediaPlayer();
		FileInputStream fis = new FileInputStream(tempMp3);
		try {
			mediaPlayer.setDataSource(fis.getFD());
		} finally {
			// The player holds its own copy of the descriptor, so the stream and the file can go
			fis.close();
			tempMp3.delete();
		}
		// Releasing in the completion listener frees the player once playback ends. If prepare or
		// start throws, the exception reaches the catch in onPostExecute.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// Synchronous, so it blocks the calling thread, here the UI thread, until the source is
		// ready.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
}
