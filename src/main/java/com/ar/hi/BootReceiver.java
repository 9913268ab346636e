package com.ar.hi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent bootintent) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			if(sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false)){
				Utils.showNotification(context);
			} else {
				Utils.cancelNotification(context);
			}
			
			if(sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", false)){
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
