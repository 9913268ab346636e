/*
 * Drives the settings tab of the dictionary activity and checks that each control both saves its
 * preference and takes effect, either at once or after the restart the app asks for. Helpers open
 * the settings through the options menu, confirm the latest alert dialog and report a single
 * spinner choice. Another helper swaps the finishing activity for the one it started. The settings
 * field holds the controller that openSettings found on tab 3, and select and askForBackground
 * read from it, so openSettings must run first. After each restart() a test calls openSettings()
 * again, since the earlier controller belongs to the destroyed activity.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.tab.AbstractViewController;
import com.zalnotor.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppHarness {

	/**
	 * Set by openSettings and read by select and askForBackground; it belongs to whichever
	 * activity was current when it was set.
	 */
	private AbstractViewController settings;

	/**
	 * Starts the app only when no activity exists, so a call after restart() uses the new one; the
	 * settings menu item must then switch to tab 3 and put the settings controller on top.
	 */
	private AbstractViewController openSettings() {
		if (activity == null) {
			start();
		}
		shadowOf(activity).clickMenuItem(R.id.button_settings);
		settle();
		settings = top(3);
		assertTrue(settings instanceof SettingsViewController);
		assertEquals(3, activity.getCurrentTab());
		return settings;
	}

	/**
	 * The preferences the first tab's controller uses; tests compare them with what each control
	 * should have written.
	 */
	private SharedPreferences preferences() {
		return top(0).getSharedPreferences();
	}

	/**
	 * Confirms the latest alert dialog; used where a setting needs a restart or a reset asks
	 * before acting.
	 */
	private void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** One choice by the user (Robolectric's setSelection would report it twice). */
	private void select(int id, int position) {
		Spinner spinner = find(settings, id);
		// position doubles as the row id, and the listener receives no view.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		settle();
	}

	/** Restarts the app as restartApp asked. */
	private void restart() {
		// The restart must finish the current activity and start a fresh DictionaryActivity; the
		// old controller is torn down before the new intent starts.
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause().stop().destroy();
		start(intent);
	}

	/**
	 * Turning both boxes off must give no suggestions for a typed letter and keep the built-in
	 * keyboard hidden.
	 */
	@Test
	public void autoSuggestionsAndBuiltInKeyboardsTurnOff() {
		openSettings();
		assertEquals(View.VISIBLE, find(settings, R.id.container_keyboard_options).getVisibility());
		find(settings, R.id.check_box_auto_suggestion).performClick();
		find(settings, R.id.check_box_builtin_keyboard).performClick();
		assertFalse(preferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, true));
		assertFalse(preferences().getBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, true));
		activity.setCurrentTab(0);
		AutoCompleteTextView input = find(top(0), R.id.input_text_view);
		input.setText("ك");
		settle();
		assertEquals(0, input.getAdapter().getCount());
		// Clearing the field and pressing clear, each followed by a half-second idle, give the
		// keyboard its chances to come back; it must stay GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		input.setText("");
		click(top(0), R.id.button_clear);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
	}

	@Test
	public void notificationIconAndCopyScannerFollowTheirBoxes() {
		openSettings();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first click turns the icon on and posts one notification; the second click removes
		// it.
		find(settings, R.id.check_box_show_on_notification_bar).performClick();
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertTrue(preferences().getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, false));
		find(settings, R.id.check_box_show_on_notification_bar).performClick();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// Started services are cleared so the next one found is the scanner the box starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		find(settings, R.id.check_box_copy_scanner).performClick();
		assertTrue(preferences().getBoolean(Constants.COPY_SCANNER_ON_OFF, false));
		assertEquals(CopyScannerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The scanner is listed as running so that unticking the box finds it and stops it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, CopyScannerService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		find(settings, R.id.check_box_copy_scanner).performClick();
		assertFalse(preferences().getBoolean(Constants.COPY_SCANNER_ON_OFF, true));
		assertEquals(CopyScannerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void fullscreenThemeAndFontApplyAfterTheRestart() {
		openSettings();
		// Fullscreen shows the restart notice; the theme spinner changes the theme index before
		// the user confirms.
		find(settings, R.id.check_box_fullscreen).performClick();
		assertEquals(activity.getString(R.string.message_theme_effect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		select(R.id.spinner_theme, Constants.THEME_ID_HOLO_DARK);
		assertEquals(Constants.THEME_ID_HOLO_DARK, activity.getThemeIndex());
		answerYes();
		restart();
		// After the restart the window carries FLAG_FULLSCREEN and the holo dark fullscreen style.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.style.AppHoloDarkFullscreenTheme, activity.getThemeResId());

		openSettings();
		// Clicking the holo box while dark and fullscreen are still set gives the black fullscreen
		// theme.
		find(settings, R.id.check_box_holo_style).performClick();
		answerYes();
		restart();
		assertEquals(R.style.AppBlackFullscreenTheme, activity.getThemeResId());

		openSettings();
		// The source typeface starts out different from Typeface.DEFAULT; font choice 1 makes it
		// DEFAULT. No dialog is answered before restart(), so this spinner restarts without
		// asking.
		assertNotEquals(Typeface.DEFAULT, activity.getFromTypeface());
		select(R.id.spinner_font, 1);
		restart();
		assertSame(Typeface.DEFAULT, activity.getFromTypeface());
	}

	@Test
	public void aBackgroundOfTheSameStyleAppliesAtOnce() {
		openSettings();
		View main = activity.findViewById(R.id.main_layout);
		// Background 9 is drawn from background_10 and applies at once with no dialog.
		select(R.id.spinner_background, 9);
		assertEquals(9, activity.getBackgroundIndex());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(R.drawable.background_10, shadowOf(main.getBackground()).getCreatedFromResId());
		Drawable applied = main.getBackground();
		// Background 2 is saved but brings the restart notice and leaves the old drawable in place
		// until the restart; afterwards the expandable text colour is opaque white.
		select(R.id.spinner_background, 2);
		assertEquals(2, activity.getBackgroundIndex());
		assertEquals(activity.getString(R.string.message_theme_effect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertSame(applied, main.getBackground());
		answerYes();
		restart();
		assertEquals(0xFFFFFFFF, activity.getExpandableTextColor());
	}

	/** Picks the image source in the background-image dialog; gives the request it starts. */
	private Intent askForBackground(int source) {
		// Opens the background-image dialog, clicks the source button with the given id and
		// returns the intent started for a result.
		click(settings, R.id.button_background_image);
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void aGalleryImageBecomesTheBackgroundAndStays() throws Exception {
		openSettings();
		Intent request = askForBackground(R.id.open_gallery);
		// The gallery request comes wrapped in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, request.getAction());
		// A real 40×30 PNG is written so the returned URI can be decoded into a BitmapDrawable.
		File image = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the file's URI must save the image background type and set a bitmap
		// background.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Constants.BACKGROUND_TYPE_IMG, preferences().getInt(Constants.KEY_BACKGROUND_TYPE, 0));
		assertTrue(activity.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);
		// Choosing the current background index again must keep the image choice instead of going
		// back to a drawable resource.
		select(R.id.spinner_background, activity.getBackgroundIndex());
		assertEquals(Constants.BACKGROUND_TYPE_IMG, preferences().getInt(Constants.KEY_BACKGROUND_TYPE, 0));
		assertTrue(activity.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aCameraPhotoBecomesTheBackgroundAndACancelledOneLeavesNoEntry() throws Exception {
		openSettings();
		Intent request = askForBackground(R.id.start_camera);
		// The request names the photo's destination in EXTRA_OUTPUT; registering a PNG stream
		// there lets the app read the photo back.
		Uri photo = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(out.toByteArray()));
		// the camera answers with an intent that carries no location
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		// With no data URI, the app must fall back to EXTRA_OUTPUT, so the image type is still
		// saved.
		assertEquals(Constants.BACKGROUND_TYPE_IMG, preferences().getInt(Constants.KEY_BACKGROUND_TYPE, 0));

		request = askForBackground(R.id.start_camera);
		// A cancelled capture must delete exactly that request's output URI and nothing else.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)),
				shadowOf(activity.getContentResolver()).getDeletedUris());
	}

	@Test
	public void questionsPerTestAndHistorySizeAreUsed() {
		openSettings();
		// Position 0 of each spinner gives 10 questions per test and a 50-entry history.
		select(R.id.number_of_question_in_test, 0);
		select(R.id.spinner_max_number_of_entry_in_history, 0);
		assertEquals(10, preferences().getInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, 20));
		assertEquals(50, activity.getMaximimNumberOfHistoryEntries());
		// Ten words go into the study plan, enough for a 10-question study-plan-only test, so no
		// warning dialog may appear.
		for (String[] word : activity.getDatabaseAccessor().getMcqData(McqViewController.TYPE_ALL_WORDS, 10)) {
			activity.getDatabaseAccessor().addToStudyPlan(word[0], word[1], 1);
		}
		activity.setCurrentTab(2);
		click(top(2), R.id.button_mcq_en_to_other_only_studyplan);
		assertTrue(top(2) instanceof McqViewController);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fontSizesFollowThePickers() {
		openSettings();
		// One step up on the English picker and one step down on the other give factors 1.1 and
		// 0.9.
		settings.getView().findViewById(R.id.english_font_size).findViewById(R.id.increment).performClick();
		settings.getView().findViewById(R.id.other_font_size).findViewById(R.id.decrement).performClick();
		assertEquals(1.1f, preferences().getFloat(Constants.KEY_FONT_FACTOR_ENGLISH, 1), 0.001f);
		assertEquals(0.9f, preferences().getFloat(Constants.KEY_FONT_FACTOR_OTHER, 1), 0.001f);
		// The input field's size is 18sp times the English factor, 19.8sp, turned into pixels with
		// the display metrics; the 0.5px tolerance covers rounding.
		float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18 * 1.1f,
				activity.getResources().getDisplayMetrics());
		assertEquals(expected, ((TextView) find(top(0), R.id.input_text_view)).getTextSize(), 0.5f);
		// The output view follows the activity's own computed other-language size.
		assertEquals(activity.getOtherFontSize(), ((TextView) find(top(0), R.id.output_view)).getTextSize(), 0.5f);
	}

	@Test
	public void resetDatabaseAndRestoreDefaults() {
		openSettings();
		// The added word's id feeds the second addWord; the reset must remove that word while the
		// built-in words return.
		activity.getDatabaseAccessor().addWord(activity.getDatabaseAccessor().addWord("ركض"), "दौड़", null);
		click(settings, R.id.button_reset_database);
		assertEquals(activity.getString(R.string.message_reset_database),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerYes();
		assertEquals(null, activity.getDatabaseAccessor().getDataFromWord("ركض"));
		assertEquals("किताब", activity.getDatabaseAccessor().getDataFromWord("كتاب")[1]);

		// A stored theme id must vanish on restore; restore asks nothing and restarts, and the
		// default holo light theme comes back.
		preferences().edit().putInt(Constants.KEY_THEME_ID, Constants.THEME_ID_DARK).commit();
		click(settings, R.id.button_restore_default);
		assertFalse(preferences().contains(Constants.KEY_THEME_ID));
		restart();
		assertEquals(R.style.AppHoloLightTheme, activity.getThemeResId());
	}
}
