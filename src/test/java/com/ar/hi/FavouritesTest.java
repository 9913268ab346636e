/*
 * Drives the favourites tab with the study-plan and history lists built on top of it. Each word
 * comes from a real lookup on the dictionary tab, and the tests check order, sharing, deleting,
 * font size and behaviour when a delete fails. lookUp fills tab 0 and presses translate, and can
 * also press the study-plan button. open switches to tab 1 and opens a list screen. row and word
 * build a list row through the adapter, and confirm presses the positive button of the latest
 * dialog. The tests show that a list picks up changes made on another tab only once the main
 * looper has run.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractViewController;
import com.zalnotor.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouritesTest extends AppHarness {

	private void lookUp(String word, boolean addToStudyPlan) {
		// Tab 0 is selected first so top(0) is the screen on show when the click happens.
		activity.setCurrentTab(0);
		((TextView) find(top(0), R.id.input_text_view)).setText(word);
		click(top(0), R.id.button_translate);
		if (addToStudyPlan) {
			click(top(0), R.id.button_add_to_studyplan);
		}
	}

	private AbstractViewController open(int button) {
		activity.setCurrentTab(1);
		click(top(1), button);
		return top(1);
	}

	private View row(AbstractViewController screen, int position) {
		ListView list = find(screen, R.id.list_view);
		// A null convertView makes the adapter inflate a fresh row, which is independent of any
		// row laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private String word(AbstractViewController screen, int position) {
		View row = row(screen, position);
		// Gives "source:translation" so one assertion checks both columns of a row.
		return ((TextView) row.findViewById(R.id.english_word)).getText() + ":"
				+ ((TextView) row.findViewById(R.id.trans_word)).getText();
	}

	private void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void studyPlanListsSharesDeletesAndLooksUpItsWords() {
		start();
		lookUp("شمس", true);
		lookUp("قمر", true);
		AbstractViewController studyPlan = open(R.id.button_study_plan);
		assertTrue(studyPlan instanceof StudyPlanViewController);
		assertEquals(2, count(studyPlan));
		// The word added last comes first, and its source side is shown in the formatted form that
		// getFromFormattedString gives.
		assertEquals(activity.getFromFormattedString("قمر") + ":चाँद", word(studyPlan, 0));

		// Only row 1 (شمس) is ticked, so only it goes into the share and the delete below.
		row(studyPlan, 1).findViewById(R.id.check_box).performClick();
		click(studyPlan, R.id.button_share);
		// The share goes through a chooser, and the real share intent sits in its EXTRA_INTENT;
		// the text has one "word:translation" line per ticked word.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("شمس:सूरज\n", share.getStringExtra(Intent.EXTRA_TEXT));

		click(studyPlan, R.id.button_delete);
		confirm();
		assertEquals(1, count(studyPlan));
		// The delete removes the row from the database as well as from the list.
		assertEquals(1, activity.getDatabaseAccessor().getStudyPlanWidthWord().size());
		lookUp("شمس", false);
		// After the delete, looking the word up again offers to add it to the study plan.
		assertEquals(activity.getString(R.string.add_to_study_plan),
				((TextView) find(top(0), R.id.button_add_to_studyplan)).getText().toString());

		// a word added elsewhere shows when the screen comes back
		lookUp("ماء", true);
		activity.setCurrentTab(1);
		// the list that the screen shows changes on the main thread only
		assertEquals(1, count(studyPlan));
		settle();
		assertEquals(2, count(studyPlan));

		// Tapping a row switches to the dictionary tab and looks that row's word up.
		row(studyPlan, 0).performClick();
		settle();
		assertEquals(0, activity.getCurrentTab());
		assertEquals("पानी", ((TextView) find(top(0), R.id.output_view)).getText().toString());
	}

	@Test
	public void nothingSelectedAndAnEmptyListAreSaid() {
		start();
		AbstractViewController studyPlan = open(R.id.button_study_plan);
		ViewAnimator listOrMessage = find(studyPlan, R.id.list_and_message_view_flipper);
		// Child 0 of the flipper is the message view, which an empty list shows in place of the
		// list.
		assertEquals(0, listOrMessage.getDisplayedChild());
		assertEquals(activity.getString(R.string.message_no_data_in_studyplan),
				((TextView) find(studyPlan, R.id.message_view)).getText().toString());
		// Sharing with nothing ticked raises an alert and starts no share.
		click(studyPlan, R.id.button_share);
		assertEquals(activity.getString(R.string.no_words_selected),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rowsFollowTheFontSizeAndStayWhenTheDatabaseKeepsThem() {
		start();
		lookUp("شمس", true);
		// Each table is paired by index with the button that opens its list.
		String[] tables = { "study_plan", "history" };
		int[] buttons = { R.id.button_study_plan, R.id.button_history };
		for (int i = 0; i < tables.length; i++) {
			AbstractViewController list = open(buttons[i]);
			View row = row(list, 0);
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putFloat(Constants.KEY_FONT_FACTOR_ENGLISH, 2 + i).commit();
			ListView listView = find(list, R.id.list_view);
			TextView word = (TextView) listView.getAdapter().getView(0, row, listView).findViewById(R.id.english_word);
			assertEquals(activity.getEnglishFontSize(), word.getTextSize(), 0.01f);

			find(list, R.id.check_box_all).performClick();
			SQLiteDatabase database = activity.getDatabaseAccessor().getWritableDatabase();
			// Renaming the table makes the delete fail, and the list must still show the row; the
			// name is put back before the next round opens the other list.
			database.execSQL("ALTER TABLE " + tables[i] + " RENAME TO kept");
			click(list, R.id.button_delete);
			confirm();
			database.execSQL("ALTER TABLE kept RENAME TO " + tables[i]);
			assertEquals(1, count(list));
			// Back returns tab 1 to its first screen, so the next round's button click lands
			// there.
			activity.onBackPressed();
			settle();
		}
	}

	@Test
	public void historyKeepsTheSetNumberOfLookUpsNewestFirst() {
		start();
		// With a limit of 2, a third lookup must push the oldest entry out.
		activity.setMaximimNumberOfHistoryEntries(2);
		lookUp("شمس", false);
		lookUp("قمر", false);
		AbstractViewController history = open(R.id.button_history);
		assertTrue(history instanceof HistoryViewController);
		assertEquals(2, count(history));
		lookUp("ماء", false);
		activity.setCurrentTab(1);
		// Before settling, the screen still shows the old list with قمر on top; after settling,
		// ماء leads and the count stays 2.
		assertEquals(activity.getFromFormattedString("قمر") + ":चाँद", word(history, 0));
		settle();
		assertEquals(2, count(history));
		assertEquals(activity.getFromFormattedString("ماء") + ":पानी", word(history, 0));

		// Select-all ticks every row, so the confirmed delete empties both the list and the table.
		find(history, R.id.check_box_all).performClick();
		click(history, R.id.button_delete);
		confirm();
		assertEquals(0, count(history));
		assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord().isEmpty());
	}
}
