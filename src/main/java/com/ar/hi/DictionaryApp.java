/*
 * Application subclass that decides where database files live. When the stored APP_MODE flag is
 * set, which is the default, databases go in an external-storage folder named from
 * FROM_LANGUAGE_CODE plus the last segment of the package name. Otherwise they use the usual
 * internal location. The flag is loaded lazily on first use and persisted by setOnSdCard.
 */
package com.ar.hi;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.FileUtils;

import java.io.File;

public class DictionaryApp extends Application {

	public static final File ROOT = Environment.getExternalStorageDirectory();
	
	private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";
	private boolean isOnSdCard;
	private SharedPreferences sharedPreferences;

	private void initSharedPreference() {
		try {
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("APP_MODE", 0);
				isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnSdCard(boolean isOnSdCard) {
		initSharedPreference();
		this.isOnSdCard = isOnSdCard;
		sharedPreferences.edit().putBoolean(KEY_IS_ON_SDCARD, isOnSdCard).commit();
	}
	
	public boolean isOnSdCard() {
		initSharedPreference();
		return isOnSdCard;
	}

	@Override
	public File getDatabasePath(String name) {
		File file = null;
		try {
			initSharedPreference();
			if (isOnSdCard) {
				String packageName = getPackageName();
				
				// For package com.ar.hi the folder is ROOT/<FROM_LANGUAGE_CODE>hi/.
				File path = new File(
						ROOT,
						Constants.FROM_LANGUAGE_CODE
								+ packageName.substring(packageName.lastIndexOf('.') + 1)
								+ File.separator);
				file = new File(path, name);
				// fall back to internal storage when a new database would not fit on external storage
				if (!file.exists() && FileUtils.getExternalAvailableSpaceInMB() < 20){
					file = super.getDatabasePath(name);
				} else {
					// Only the external path gets its directory created. A database that already
					// exists there is kept even when less than 20 MB is free.
					if (!path.exists()) {
						path.mkdirs();
					}
				}
			} else {
				file = super.getDatabasePath(name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if an exception occurred before a path was chosen.
		return file;
	}
}
