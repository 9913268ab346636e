/*
 * On each broadcast it receives, reapplies two stored preferences. It shows or cancels the app
 * notification, then starts or stops CopyScannerService so that the service's running state
 * matches the copy-scanner setting.
 */
package com.ar.hi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent bootintent) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			if(sharedPreferences.getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, Constants.DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF)){
				Utils.showNotification(context);
			} else {
				Utils.cancelNotification(context);
			}
			
			if(sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF)){
				// The running check avoids a second start request when the service is already up.
				// Likewise, a stop request is sent only if the service is running.
				if(!Utils.isServiceRunning(context, CopyScannerService.class)){
					context.startService(new Intent(context, CopyScannerService.class));
				}
			} else {
				if(Utils.isServiceRunning(context, CopyScannerService.class)){
					context.stopService(new Intent(context, CopyScannerService.class));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
