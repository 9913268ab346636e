/*
 * Receives push messages and acts on a JSON payload. Registration stores the given id through
 * GCMUtils inside an AsyncTask, off the calling thread. Each message's "payload" extra is parsed,
 * and its integer "type" picks one of three actions: open a URL in WebViewActivity as a dialog,
 * post a status-bar notification that opens the URL, or schedule popups through Utils. Any other
 * type, or a payload that fails to parse, produces no action beyond a printed stack trace.
 */
package com.ar.hi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalnotor.utils.Utils;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.GCMConstants;
import com.google.android.c2dm.GCMUtils;

import java.io.IOException;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
    /**
     * Used both as the notification id and as the PendingIntent request code. It starts at 101 and
     * grows by one per handled payload, so each notification posted by this instance gets its own
     * id.
     */
    private int initialValue = 101;
	
	public C2DMReceiver() {
		super(GCMConstants.SENDER_ID);
	}

	@Override
	public void onRegistered(final Context context, final String registrationId) throws IOException {
		new AsyncTask<String, String, String>() {
        	protected String doInBackground(String[] params) {
        		try {
        			GCMUtils.setRegId(context, registrationId);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		return null;
        	};
		}.execute();
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
	    // Messages with no extras, or with no payload extra, are ignored.
	    if (extras != null && extras.get("payload") != null){
	    	String data = extras.get("payload").toString();
	    	handleNotification(context, data);
	    }
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.e("C2DM", "Error occured!!!");
	}
	
	private void handleNotification(Context context, String data){
		try {
			Log.i("DREG", "RECEIVED=" + data);
			// Incremented before parsing, so even a payload that fails to parse uses up a value.
			initialValue ++;
			JSONObject jo = new JSONObject(data);
			// optInt returns 0 when "type" is missing or not numeric. Such a payload matches a
			// branch only if one of the type constants is 0.
			int type = jo.optInt("type");
			
			if(type == GCMConstants.TYPE_POPUP){ //url
				String url = jo.optString("url");
				Intent contentIntent = new Intent(this, WebViewActivity.class);
				contentIntent.putExtra("URL", url);
				contentIntent.putExtra("KEY_DIALOG", true);
				// NEW_TASK is needed because the activity is started from a non-activity context.
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(contentIntent);
				
			} else if(type == GCMConstants.TYPE_SHOW_ON_NOTIFICATION_BAR){ //notification
				String title = jo.optString("title");
				String message = jo.optString("body");
				String url = jo.optString("url");
				
				Intent contentIntent = new Intent(this, WebViewActivity.class);
				contentIntent.putExtra(GCMConstants.KEY_GCM_TITLE, title);
				contentIntent.putExtra(GCMConstants.KEY_GCM_MESSAGE, message);
				contentIntent.putExtra("URL", url);
				contentIntent.putExtra("KEY_DIALOG", false);
				contentIntent.putExtra(GCMConstants.KEY_GCM_NOTIFICATION_ID, initialValue);
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A distinct request code per notification keeps each PendingIntent separate, so
				// FLAG_UPDATE_CURRENT does not replace the extras of an earlier notification's
				// intent.
				PendingIntent appIntent = PendingIntent.getActivity(this, initialValue, contentIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				Notification notification = new Notification.Builder(this, Utils.getNotificationChannel(this))
						.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message)
						.setContentIntent(appIntent).build();
				
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(initialValue, notification);
				
			} else if(type == GCMConstants.TYPE_CONFIGURE_INTERSTITIAL){ //app popup
				// Payload values are seconds converted to milliseconds; for example, start 30
				// becomes 30000. Missing keys give 0. The divisor is passed through unscaled.
				int start = jo.optInt("start") * 1000;
				int interval = jo.optInt("interval") * 1000;
				int variation = jo.optInt("variation") * 1000;
				int divisor = jo.optInt("divisor");
				
				Utils.schedulePopup(context, start, interval, variation, divisor);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
