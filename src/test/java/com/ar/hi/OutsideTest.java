/*
 * Exercises the parts of the app that run outside its main screen, under Robolectric: the
 * clipboard-watching service, the boot receiver, the notification icon, push registration, push
 * messages, and the web page they open. Each test drives the component through a Robolectric
 * controller or a broadcast. It then reads back what the shadows recorded: started or stopped
 * services and activities, posted notifications, scheduled alarms and saved preferences. Tests
 * call the inherited settle() after a broadcast or push and before checking anything.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.GCMConstants;
import com.google.android.c2dm.GCMUtils;
import com.zalnotor.server.RegistrationServer;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.HttpUtils;
import com.zalnotor.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OutsideTest extends AppHarness {

	/**
	 * Robolectric's application for the current test; the system services read below come from it,
	 * so their shadows show what the app's components did.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences file; tests write switches and timestamps here to set up the
	 * conditions that the components read back.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Every notification posted so far, read through the notification manager's shadow; tests
	 * check the count to see whether the icon is shown.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theCopyScannerLooksUpTextCopiedElsewhere() {
		// The scanner service is created and started before any clip is set, so the copy that
		// follows is the one expected to open the dictionary.
		Robolectric.buildService(CopyScannerService.class).create().startCommand(0, 1);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "قمر"));
		// The scanner answers a copy by starting the dictionary with ACTION_SEND; the test starts
		// that same intent so the lookup result appears in the first tab's output view.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, opened.getAction());
		start(opened);
		assertEquals("चाँद", ((TextView) find(top(0), R.id.output_view)).getText().toString());

		// A copy time of now, saved as if the app itself had just copied text, must keep the next
		// clipboard change from opening anything; the null below checks that.
		preferences.edit().putLong(Constants.LAST_COPY_TIME, System.currentTimeMillis()).commit();
		clipboard.setPrimaryClip(ClipData.newPlainText("", "شمس"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootFollowsTheSettings() {
		// With both switches on, one boot broadcast must post exactly one notification and start
		// the scanner service.
		preferences.edit().putBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, true)
				.putBoolean(Constants.COPY_SCANNER_ON_OFF, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(1, notifications().size());
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		preferences.edit().putBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, false)
				.putBoolean(Constants.COPY_SCANNER_ON_OFF, false).commit();
		// Listing the scanner among running services lets the second boot, with both switches off,
		// find and stop it; the test expects a stop and no notification.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CopyScannerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(0, notifications().size());
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theNotificationIconOpensTheApp() {
		Utils.showNotification(app);
		// The notification's content intent is read back through its PendingIntent shadow; tapping
		// it must open the dictionary activity.
		Intent opened = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DictionaryActivity.class.getName(), opened.getComponent().getClassName());
	}

	/**
	 * Delivers one push intent carrying a single string extra to the C2DM receiver service,
	 * created and started by hand, then settles.
	 */
	private void push(String action, String extra, String value) {
		Intent intent = new Intent(action).putExtra(extra, value);
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
		settle();
	}

	@Test
	public void aRegistrationIsAskedForSavedAndReportedToTheServer() throws Exception {
		// Starting the main screen asks for a push registration, seen as a started service with
		// the REGISTER action.
		start();
		assertEquals(C2DMBaseReceiver.REGISTER, shadowOf(app).getNextStartedService().getAction());
		// A local RegistrationServer receives the report; its URL is handed over through the
		// system property named by HttpUtils.KEY_SERVER_URL.
		RegistrationServer server = new RegistrationServer();
		server.start();
		System.setProperty(HttpUtils.KEY_SERVER_URL, server.getUrl());
		try {
			push(C2DMBaseReceiver.REGISTRATION, "registration_id", "device-42");
		} finally {
			System.clearProperty(HttpUtils.KEY_SERVER_URL);
			server.stop();
		}
		assertEquals("device-42", GCMUtils.getRegId(app));
		// Exactly one report is recorded, carrying the new id and the apk name hi.
		assertEquals("[{regId=device-42, apk=hi}]", server.getRegistrations().toString());
		// An error reply must leave the saved id untouched.
		push(C2DMBaseReceiver.REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("device-42", GCMUtils.getRegId(app));
	}

	@Test
	public void pushMessagesOpenNotifyOrSchedule() {
		// a message without a payload is passed over
		push(C2DMBaseReceiver.RECEIVE, "from", "sender");
		assertNull(shadowOf(app).getNextStartedActivity());
		// Type 0 opens the URL at once in WebViewActivity, flagged to show as a dialog through
		// KEY_DIALOG.
		push(C2DMBaseReceiver.RECEIVE, "payload", "{\"type\":0,\"url\":\"https://example.com/news\"}");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://example.com/news", page.getStringExtra("URL"));
		assertTrue(page.getBooleanExtra("KEY_DIALOG", false));

		// Type 1 posts a notification titled from the payload; tapping it opens the page with the
		// body passed as KEY_GCM_MESSAGE.
		push(C2DMBaseReceiver.RECEIVE, "payload", "{\"type\":1,\"title\":\"New words\",\"body\":\"50 more\",\"url\":\"https://example.com/w\"}");
		Notification notification = notifications().get(0);
		assertEquals("New words", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("50 more", opened.getStringExtra("KEY_GCM_MESSAGE"));

		// Type 2 saves the divisor and schedules a repeating alarm; interval is given in seconds,
		// so 3600 becomes 3,600,000 ms.
		push(C2DMBaseReceiver.RECEIVE, "payload", "{\"type\":2,\"start\":60,\"interval\":3600,\"variation\":0,\"divisor\":5}");
		assertEquals(5, preferences.getInt(GCMConstants.KEY_DIVISOR, 0));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3600 * 1000, shadowOf(alarms).getNextScheduledAlarm().interval);
	}

	@Test
	public void theWebPageShowsTheUrlWithTheMessageAndCancelsItsNotification() {
		// An icon is posted first, so a count of zero afterwards shows the page cancelled it.
		Utils.showNotification(app);
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("URL", "https://example.com/w")
				.putExtra("KEY_GCM_TITLE", "New words").putExtra("KEY_GCM_MESSAGE", "50 more")
				.putExtra("KEY_GCM_NOTIFICATION_ID", 1);
		// setup() runs the create, start and resume steps, so title, message and loaded URL are
		// all in place when read.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("New words", page.getTitle().toString());
		assertEquals("50 more", ((TextView) page.findViewById(R.id.tv_message_1)).getText().toString());
		assertEquals("https://example.com/w", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals(0, notifications().size());

		// With KEY_DIALOG set, the page must use the light device-default dialog theme.
		WebViewActivity dialog = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("URL", "https://example.com").putExtra("KEY_DIALOG", true))
				.setup().get();
		assertEquals(android.R.style.Theme_DeviceDefault_Light_Dialog, dialog.getThemeResId());
	}
}
