/*
 * Static helpers that the app's screens call for the soft keyboard, alert dialogs, network and
 * service checks, the one ongoing notification, small text tasks, score-type captions and the
 * scheduled popup alarm. The methods keep no state of their own. showNotification gets its channel
 * from getNotificationChannel, and cancelNotification removes that notification by the same id.
 * schedulePopup stores the divisor in the default preferences before it sets the alarm, so the
 * divisor is already in place when ScheduledReceiver runs.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ar.hi.R;
import com.ar.hi.ScheduledReceiver;
import com.google.android.c2dm.GCMConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * showNotification and cancelNotification share this id, so a cancel removes exactly the
	 * notification that was shown.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL = "dictionary";
	private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showAlertMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.ok), null).show();
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many entries as the system will give, and a service
		// matches on its fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The app's notification channel, created when missing. */
	public static String getNotificationChannel(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created on every call with no check first, because the platform accepts a
		// repeated create for the same channel id.
		nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		return NOTIFICATION_CHANNEL;
	}

	/** The notification-bar icon that opens the app. */
	public static void showNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent from call to call, and
		// it only relaunches the app's own launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, getNotificationChannel(context))
				.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(contentIntent).setOngoing(true).build();
		nm.notify(NOTIFICATION_ID, notification);
	}

	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}

	public static String initCap(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		// "hELLO" becomes "Hello", and null or "" is returned as given; both case changes use the
		// default locale.
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

	/** The runs of digits in the text, in order. */
	public static String[] findNumbers(String text) {
		List<String> numbers = new ArrayList<String>();
		// "a12b3" gives {"12", "3"}, and text with no digits gives an empty array.
		Matcher matcher = NUMBER_PATTERN.matcher(text);
		while (matcher.find()) {
			numbers.add(matcher.group());
		}
		return numbers.toArray(new String[numbers.size()]);
	}

	public static String getException(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** The test type that McqViewController saves (0 to 5) in words. */
	public static String convertScoreTypeIdToDesc(Context context, int type) {
		// The type is used as a direct index, so the order here fixes which caption each type
		// gets, and a type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		int[] descriptions = { R.string.mcq_from_other, R.string.mcq_other_from,
				R.string.mcq_from_other_studyplan, R.string.mcq_other_from_studyplan,
				R.string.mcq_from_other_history, R.string.mcq_other_from_history };
		String packageName = context.getPackageName();
		// The last two characters of the package name give the app's language, so a package ending
		// in "hi" yields "HI". That code fills %1$s and the uppercased FROM_LANGUAGE_CODE fills
		// %2$s.
		String languageCode = packageName.substring(packageName.length() - 2).toUpperCase();
		return String.format(context.getString(descriptions[type]), languageCode,
				Constants.FROM_LANGUAGE_CODE.toUpperCase());
	}

	/** Keeps the interstitial divisor and schedules ScheduledReceiver. */
	public static void schedulePopup(Context context, int start, int interval, int variation, int divisor) {
		// commit() writes synchronously, so the divisor is stored before the alarm below can fire.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(GCMConstants.KEY_DIVISOR, divisor).commit();
		// nextInt gives 0 to variation-1. For example, start 60000 with variation 30000 gives a
		// first time between now+60000 and now+89999 ms, and a variation of 0 or less adds
		// nothing.
		long firstTime = System.currentTimeMillis() + start
				+ (variation > 0 ? new Random().nextInt(variation) : 0);
		// A fixed request code with FLAG_UPDATE_CURRENT gives the same pending intent on each
		// call, so a new schedule replaces the earlier alarm and does not add a second one.
		PendingIntent operation = PendingIntent.getBroadcast(context, Constants.ALARM_ID,
				new Intent(context, ScheduledReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// An interval above zero repeats from firstTime, and any other interval sets a single
		// alarm. RTC does not wake a sleeping device.
		if (interval > 0) {
			alarmManager.setRepeating(AlarmManager.RTC, firstTime, interval, operation);
		} else {
			alarmManager.set(AlarmManager.RTC, firstTime, operation);
		}
	}
}
