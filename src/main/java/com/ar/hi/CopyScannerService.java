/*
 * Background service that watches the clipboard. When new text is copied, it launches
 * DictionaryActivity with an ACTION_SEND intent carrying that text. The listener is registered in
 * onStart and removed in onDestroy, in both cases only on API 11 and above. A timestamp stored
 * under LAST_COPY_TIME in the default shared preferences suppresses reactions within two seconds
 * of that time.
 */
package com.ar.hi;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Constants;

@SuppressLint("NewApi")
public class CopyScannerService extends Service {

	private OnPrimaryClipChangedListener onPrimaryClipChangedListener;

	/**
	 * Returns null, so clients cannot bind to this service; it works only as a started service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		try {
			super.onStart(intent, startId);

			if (android.os.Build.VERSION.SDK_INT >= 11) {

				final SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				
				final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				// A new listener is created and registered on every start call. Only the latest
				// one is kept in the field, and that is the one onDestroy removes.
				onPrimaryClipChangedListener = new OnPrimaryClipChangedListener() {
					public void onPrimaryClipChanged() {
						try {
							
							long currentTime = System.currentTimeMillis();
							// A missing key reads as 0, so a change is handled unless a copy was
							// recorded under two seconds ago. For example, lastTime 10000 and
							// currentTime 11500 differ by 1500, which is not over 2000, so that
							// change is ignored.
							long lastTime = sharedPreferences.getLong(
									Constants.LAST_COPY_TIME, 0);
							// ignore clip changes shortly after the app copied text itself
							if (currentTime - lastTime > 2000) {
								// Only the first item of the clip is used.
								ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
								String pasteData = item.getText().toString();
								if (pasteData != null && pasteData.length() > 0) {
									Intent intent = new Intent(
											CopyScannerService.this,
											DictionaryActivity.class);
									intent.setAction(Intent.ACTION_SEND);
									intent.putExtra(android.content.Intent.EXTRA_TEXT, pasteData);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				clipboard
						.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
