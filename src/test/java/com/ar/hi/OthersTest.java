/*
 * Drives the "others" tab: adding and editing dictionary words, backing up and restoring user data
 * through FileDialog, and the rate, share, mail, more-apps, FAQ and remove-ads buttons. open
 * starts the app itself, so a test that calls it does not call start first. answer, group and
 * child reach into the word-details dialog and its expandable list. backUp and restore answer
 * FileDialog by handing a result to the activity, and lookUp reads the dictionary's output for a
 * word. The tests also show that failed saves and backups are reported in an alert while the
 * screen and its edits stay as they were.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.custom.tab.AbstractViewController;
import com.pelnenex.util.BillingService;
import com.zalnotor.browser.FileDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OthersTest extends AppHarness {

	private AbstractViewController open(int button) {
		start();
		activity.setCurrentTab(3);
		click(top(3), button);
		return top(3);
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills the dialog's field and presses its button. */
	private void answer(int field, String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(dialog).getView().findViewById(field)).setText(text);
		dialog.getButton(button).performClick();
		settle();
	}

	private ExpandableListAdapter groups(AbstractViewController details) {
		return ((ExpandableListView) find(details, R.id.expandable_list_view)).getExpandableListAdapter();
	}

	private View group(AbstractViewController details, int position) {
		// A null convertView makes the adapter build a fresh group row to press buttons on.
		return groups(details).getGroupView(position, true, null, find(details, R.id.expandable_list_view));
	}

	private View child(AbstractViewController details, int group, int child) {
		return groups(details).getChildView(group, child, false, null, find(details, R.id.expandable_list_view));
	}

	private String lookUp(String word) {
		activity.setCurrentTab(0);
		((TextView) find(top(0), R.id.input_text_view)).setText(word);
		click(top(0), R.id.button_translate);
		return ((TextView) find(top(0), R.id.output_view)).getText().toString();
	}

	@Test
	public void addsANewWordThatTheDictionaryThenFinds() {
		AbstractViewController addWords = open(R.id.button_add_words);
		assertEquals("Hindi writing is supported", ((TextView) find(addWords, R.id.message_view)).getText().toString());
		// Pressing OK with no word entered gives an alert and moves on to no other screen.
		click(addWords, R.id.button_ok);
		assertEquals(activity.getString(R.string.messge_empty_string), alert());
		((TextView) find(addWords, R.id.english_word_field)).setText("ركض");
		click(addWords, R.id.button_ok);
		AbstractViewController details = top(3);
		// A word the dictionary lacks opens with 8 empty groups to fill; group 1 is the one the
		// test fills.
		assertEquals(8, groups(details).getGroupCount());
		assertEquals(0, groups(details).getChildrenCount(1));

		group(details, 1).findViewById(R.id.button_add).performClick();
		// An empty meaning is rejected with message_empty_word.
		answer(R.id.et_other_words, "", DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.message_empty_word), alert());
		group(details, 1).findViewById(R.id.button_add).performClick();
		answer(R.id.et_other_words, "भागना", DialogInterface.BUTTON_POSITIVE);
		group(details, 1).findViewById(R.id.button_add).performClick();
		// Adding the same meaning twice is rejected, so group 1 keeps a single child.
		answer(R.id.et_other_words, "भागना", DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.message_aleray_exists), alert());
		assertEquals(1, groups(details).getChildrenCount(1));
		child(details, 1, 0).findViewById(R.id.button_add).performClick();
		// A child's own add button opens a dialog with et_eng_words, which attaches a word to that
		// meaning.
		answer(R.id.et_eng_words, "جرى", DialogInterface.BUTTON_POSITIVE);

		// Saving needs a main meaning in output_view; once it is filled, saving goes back to the
		// add-words screen.
		click(details, R.id.button_save);
		assertEquals(activity.getString(R.string.message_empty_main_meaning), alert());
		((TextView) find(details, R.id.output_view)).setText("दौड़");
		click(details, R.id.button_save);
		assertTrue(top(3) instanceof AddWordsViewController);

		assertEquals("दौड़", lookUp("ركض"));
		// Column 3 stores the groups as JSON: group 1 with the meaning and the word attached to
		// it.
		assertEquals("[[1,[\"भागना\",\"جرى\"]]]", activity.getDatabaseAccessor().getDataFromWord("ركض")[3]);
	}

	@Test
	public void editsAKnownWordsMeanings() {
		AbstractViewController addWords = open(R.id.button_add_words);
		((TextView) find(addWords, R.id.english_word_field)).setText("قلم");
		click(addWords, R.id.button_ok);
		AbstractViewController details = top(3);
		assertEquals("क़लम", ((TextView) find(details, R.id.output_view)).getText().toString());
		// A known word opens with its meaning filled in and its first group titled "noun" with two
		// children.
		assertEquals("noun", ((TextView) group(details, 0).findViewById(R.id.title_text_view)).getText().toString());
		assertEquals(2, groups(details).getChildrenCount(0));
		child(details, 0, 1).findViewById(R.id.button_remove).performClick();
		// Removing a child asks first, and only the positive button removes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, groups(details).getChildrenCount(0));
		// a save that fails keeps the screen and its edits, and says so
		SQLiteDatabase database = activity.getDatabaseAccessor().getWritableDatabase();
		// With user_words renamed the save fails, the alert names the table, and the same details
		// screen stays on top with the edit kept.
		database.execSQL("ALTER TABLE user_words RENAME TO kept");
		click(details, R.id.button_save);
		assertTrue(alert().contains("user_words"));
		assertSame(details, top(3));
		database.execSQL("ALTER TABLE kept RENAME TO user_words");
		click(details, R.id.button_save);
		assertEquals("क़लम", lookUp("قلم"));
		// After the edit, group 0 keeps only its remaining child.
		assertEquals("[[0,[\"क़लम\",\"قلم\"]]]", activity.getDatabaseAccessor().getDataFromWord("قلم")[3]);
	}

	private Intent fileDialogRequest(int mode) {
		// Checks that the button started FileDialog for a result in the given mode: 1 picks a
		// folder for a backup and 0 picks a file for a restore.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileDialog.class.getName(), request.getComponent().getClassName());
		assertEquals(mode, request.getIntExtra("FILE_SELECTION_MODE", -1));
		return request;
	}

	/** Backs up into a new folder; gives the backup file. */
	private File backUp() throws Exception {
		activity.setCurrentTab(3);
		File folder = Files.createTempDirectory("backup").toFile();
		click(top(3), R.id.button_backup);
		// Sending the folder path back makes the activity write backup.txt into it.
		shadowOf(activity).receiveResult(fileDialogRequest(1), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", folder.getAbsolutePath()));
		return new File(folder, "backup.txt");
	}

	private void restore(File file) {
		click(top(3), R.id.button_restore);
		shadowOf(activity).receiveResult(fileDialogRequest(0), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", file.getAbsolutePath()));
		settle();
	}

	@Test
	public void backsUpAndRestoresTheUsersData() throws Exception {
		start();
		lookUp("شمس");
		click(top(0), R.id.button_add_to_studyplan);
		File backup = backUp();
		assertTrue(backup.exists());

		activity.resetDatabase();
		// The reset empties the data; restoring brings back the study-plan entry and the history
		// entry that the lookup made.
		restore(backup);
		assertEquals(activity.getString(R.string.restored), alert());
		assertEquals("شمس", activity.getDatabaseAccessor().getStudyPlanWidthWord().get(0)[1]);
		assertEquals("شمس", activity.getDatabaseAccessor().getHistoryWidthWord().get(0)[1]);

		File other = new File(backup.getParentFile(), "notes.txt");
		// A text file that isn't a backup is rejected with not_a_valid_file.
		Files.write(other.toPath(), "shopping list".getBytes());
		restore(other);
		assertEquals(activity.getString(R.string.not_a_valid_file), alert());

		// Clearing the dialogs first lets the null check below prove that a cancelled pick shows
		// nothing.
		ShadowAlertDialog.reset();
		click(top(3), R.id.button_restore);
		shadowOf(activity).receiveResult(fileDialogRequest(0), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// a folder that can't be written is said
		click(top(3), R.id.button_backup);
		// A folder that doesn't exist can't take the backup, and the alert names it.
		shadowOf(activity).receiveResult(fileDialogRequest(1), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", new File(backup.getParentFile(), "gone").getPath()));
		assertTrue(alert().contains("gone"));
	}

	private String studyPlanLabel(String word) {
		lookUp(word);
		return ((TextView) find(top(0), R.id.button_add_to_studyplan)).getText().toString();
	}

	@Test
	public void theDictionaryFollowsTheStudyPlanAfterATestAndARestore() throws Exception {
		start();
		activity.setCurrentTab(1);
		click(top(1), R.id.button_history);
		// The history screen is opened before the test and kept, to check that it follows the
		// reset and the restore.
		AbstractViewController history = top(1);
		activity.setCurrentTab(2);
		click(top(2), R.id.button_mcq_en_to_other);
		click(top(2), R.id.button_add_to_studyplan);
		// Column 1 of the study-plan row is the word the test question added, and the dictionary
		// must show it as already in the plan.
		String word = activity.getDatabaseAccessor().getStudyPlanWidthWord().get(0)[1];
		assertEquals(activity.getString(R.string.remove_from_study_plan), studyPlanLabel(word));

		File backup = backUp();
		activity.resetDatabase();
		activity.setCurrentTab(1);
		// Settling after the switch lets the kept history screen reload: 0 rows after the reset
		// and 1 after the restore.
		settle();
		assertEquals(0, count(history));
		activity.setCurrentTab(3);
		restore(backup);
		activity.setCurrentTab(1);
		settle();
		assertEquals(1, count(history));
		assertEquals(activity.getString(R.string.remove_from_study_plan), studyPlanLabel(word));
	}

	@Test
	public void rateWithNoStoreAppKeepsTheAppRunning() {
		start();
		activity.setCurrentTab(3);
		// With activity checking on, starting an intent that nothing handles throws, so the rate
		// button must catch that and keep the activity running.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(top(3), R.id.button_rate_us);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aboutRateShareMailAndMoreAppsOpenWhatTheyName() {
		AbstractViewController about = open(R.id.button_about);
		assertTrue(about instanceof AboutViewController);
		assertEquals(View.VISIBLE, find(about, R.id.profile_layout).getVisibility());
		activity.onBackPressed();

		click(top(3), R.id.button_rate_us);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		// Rating opens the store page for the app's own package.
		assertEquals("market://details?id=com.ar.hi", rate.getDataString());
		click(top(3), R.id.button_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		// Share goes through a chooser whose inner text mentions the package.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("com.ar.hi"));
		click(top(3), R.id.button_email_me);
		Intent mail = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		// The mail is wrapped in a chooser and carries the app's address and its name as the
		// subject.
		assertEquals(activity.getString(R.string.email_address_1), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click(top(3), R.id.button_more_apps);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theFaqOpensInTheWebPage() {
		start();
		activity.setCurrentTab(3);
		assertEquals(View.VISIBLE, find(top(3), R.id.button_faq).getVisibility());
		click(top(3), R.id.button_faq);
		Intent faq = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		// The FAQ opens WebViewActivity on the bundled asset page passed in the "URL" extra.
		assertEquals("file:///android_asset/faq.html", faq.getStringExtra("URL"));
	}

	@Test
	public void removingAdsIsNotOfferedAndCanNotBeBought() {
		start();
		activity.setCurrentTab(3);
		// The remove-ads button is hidden, and a purchase request only shows the transaction toast
		// and records nothing as bought.
		assertEquals(View.GONE, find(top(3), R.id.button_remove_ad).getVisibility());
		activity.requestPurchase("removeads");
		assertEquals(activity.getString(R.string.market_transaction_message), ShadowToast.getTextOfLatestToast());
		assertFalse(BillingService.isPurchased(top(3).getSharedPreferences(), "removeads"));
	}
}
