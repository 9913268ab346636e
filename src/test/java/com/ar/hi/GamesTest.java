/*
 * Plays the multiple-choice tests on the games tab and checks the score list. startTest launches
 * the app, checks two button captions and starts a test. answer works out the right option from
 * the database and taps a right or a wrong one, and confirm accepts the latest dialog. The tests
 * cover a full 100-question run through to a saved and remembered score, adding a question's word
 * to the study plan, and the alert for too few study-plan words. They also cover deleting scores,
 * including deletes that fail because the scores table has been renamed away.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractViewController;
import com.zalnotor.utils.Constants;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GamesTest extends AppHarness {

	/**
	 * The four answer boxes, tried in this order when picking one to tap.
	 */
	private static final int[] OPTIONS = { R.id.option_one, R.id.option_two, R.id.option_three, R.id.option_four };

	private AbstractViewController startTest(int button) {
		start();
		activity.setCurrentTab(2);
		// Checks that the captions name both languages in the right order before the test starts.
		assertEquals("HI from AR", text(top(2), R.id.button_mcq_en_to_other));
		assertEquals("AR from HI (study plan)", text(top(2), R.id.button_mcq_other_to_en_only_studyplan));
		click(top(2), button);
		return top(2);
	}

	private String text(AbstractViewController screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	/** Answers the question shown, rightly or wrongly; gives the option tapped. */
	private CheckBox answer(AbstractViewController test, boolean rightly) {
		String right = null;
		// Finds the word whose formatted form is the question on top and takes its column 2 as the
		// right answer. When no word matches, right stays null, so no option counts as right: a
		// wanted right answer then throws, and a wanted wrong answer taps the first option.
		for (String[] word : activity.getDatabaseAccessor().getMcqData(McqViewController.TYPE_ALL_WORDS, Integer.MAX_VALUE)) {
			if (activity.getFromFormattedString(word[1]).equals(text(test, R.id.top_text_view))) {
				right = word[2];
			}
		}
		for (int id : OPTIONS) {
			CheckBox option = find(test, id);
			// Taps the first option whose rightness matches the wish.
			if (option.getText().toString().equals(right) == rightly) {
				option.performClick();
				settle();
				return option;
			}
		}
		throw new AssertionError("no option to tap");
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void aWholeTestEndsInASavedScore() {
		// The question count is stored before the test starts so the test reads 100.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, 100).commit();
		AbstractViewController test = startTest(R.id.button_mcq_en_to_other);
		assertTrue(test instanceof McqViewController);
		// During a test the tab header is hidden and the screen is locked to portrait.
		assertEquals(View.GONE, activity.findViewById(R.id.tab_header_container).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		for (int i = 0; i < 100; i++) {
			// Every fourth answer is wrong (i = 0, 4, ..., 96), which gives 25 wrong and 75 right,
			// hence the score of 75.
			CheckBox tapped = answer(test, i % 4 != 0);
			// The tapped option turns green when right and red when wrong.
			int expected = activity.getResources().getColor(i % 4 != 0 ? R.color.color_score_green : R.color.color_score_red);
			assertEquals(expected, tapped.getCurrentTextColor());
			click(test, R.id.button_next);
		}
		assertEquals(String.format(activity.getString(R.string.message_your_score), "75"), text(test, R.id.score_showing_view));

		// Saving with an empty name gives an alert and saves nothing.
		click(test, R.id.button_save);
		assertEquals(activity.getString(R.string.message_please_enter_your_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((TextView) find(test, R.id.username_field)).setText("Amira");
		click(test, R.id.button_save);
		List<String[]> scores = activity.getDatabaseAccessor().getScores();
		// The score row holds the name at index 2, the score at 3 and the test type at 4; type 0
		// belongs to the button used.
		assertEquals("Amira", scores.get(0)[2]);
		assertEquals("75", scores.get(0)[3]);
		assertEquals("0", scores.get(0)[4]);
		// Saving pops back to the games screen and shows the header again.
		assertTrue(top(2) instanceof GamesViewController);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_container).getVisibility());

		// The name entered is remembered in the preferences for the next save.
		assertEquals("Amira", top(2).getSharedPreferences().getString("KEY_USERNAME", ""));
	}

	@Test
	public void theQuestionsWordGoesIntoTheStudyPlan() {
		AbstractViewController test = startTest(R.id.button_mcq_other_to_en);
		click(test, R.id.button_add_to_studyplan);
		// The button caption flips, and the study plan holds the question's word at index 2.
		assertEquals(activity.getString(R.string.remove_from_study_plan), text(test, R.id.button_add_to_studyplan));
		List<String[]> studyPlan = activity.getDatabaseAccessor().getStudyPlanWidthWord();
		assertEquals(text(test, R.id.top_text_view), studyPlan.get(0)[2]);
	}

	@Test
	public void tooFewWordsEndTheTest() {
		// A fresh database has nothing in the study plan, so a study-plan-only test can't start.
		startTest(R.id.button_mcq_en_to_other_only_studyplan);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_please_add_more_words_in_studyplan),
				shadowOf(dialog).getMessage().toString());
		// Accepting the alert leaves the test and returns to the games screen.
		confirm();
		assertTrue(top(2) instanceof GamesViewController);
	}

	private AbstractViewController openScoresOfAmiraAndRavi() {
		start();
		// The third argument is the test type; Ravi's type 5 is the last caption in
		// convertScoreTypeIdToDesc.
		activity.getDatabaseAccessor().saveScore("Amira", 80, 2, 1000);
		activity.getDatabaseAccessor().saveScore("Ravi", 45, 5, 2000);
		activity.setCurrentTab(2);
		click(top(2), R.id.button_score);
		return top(2);
	}

	@Test
	public void theScoreListShowsAndDeletesScores() {
		AbstractViewController scores = openScoresOfAmiraAndRavi();
		assertEquals(2, count(scores));
		ListView list = find(scores, R.id.list_view);
		View first = list.getAdapter().getView(0, null, list);
		// Ravi's row comes first and shows his score, " %", and the type-5 caption with AR in %2$s
		// and HI in %1$s.
		assertEquals("45 %" + activity.getString(R.string.mcq_other_from_history).replace("%2$s", "AR").replace("%1$s", "HI"),
				((TextView) first.findViewById(R.id.score_view)).getText().toString());
		first.findViewById(R.id.check_box).performClick();
		// Ticking Ravi and confirming removes only him, leaving Amira.
		click(scores, R.id.button_delete_selected);
		confirm();
		assertEquals(1, count(scores));
		assertEquals("Amira", activity.getDatabaseAccessor().getScores().get(0)[2]);
		click(scores, R.id.button_delete_all);
		confirm();
		assertEquals(0, count(scores));
		// With no scores left, the flipper shows the message in place of the list.
		assertEquals(0, ((ViewAnimator) find(scores, R.id.list_and_message_view_flipper)).getDisplayedChild());
		assertTrue(activity.getDatabaseAccessor().getScores().isEmpty());
	}

	@Test
	public void scoresStayListedWhileTheDatabaseKeepsThemAndAFailedLoadIsSaid() {
		AbstractViewController scores = openScoresOfAmiraAndRavi();
		ListView list = find(scores, R.id.list_view);
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
		SQLiteDatabase database = activity.getDatabaseAccessor().getWritableDatabase();
		// Renaming the scores table makes both deletes fail, and the list must keep both rows on
		// show.
		database.execSQL("ALTER TABLE scores RENAME TO kept");
		click(scores, R.id.button_delete_selected);
		confirm();
		assertEquals(2, count(scores));
		click(scores, R.id.button_delete_all);
		confirm();
		assertEquals(2, count(scores));
		assertEquals(1, ((ViewAnimator) find(scores, R.id.list_and_message_view_flipper)).getDisplayedChild());

		// Going back and opening the scores again makes the load fail, and the alert carries the
		// SQLite error text.
		activity.onBackPressed();
		click(top(2), R.id.button_score);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no such table"));
		database.execSQL("ALTER TABLE kept RENAME TO scores");
	}
}
