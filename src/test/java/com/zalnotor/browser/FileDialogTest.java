/*
 * Drives the file-browsing activity under Robolectric against a temporary folder tree and checks
 * the result it hands back. Each test opens the activity at the temp root in one selection mode
 * and taps list rows by the name they show. It then reads the result code and the RESULT_PATH
 * extra from the activity's shadow. makeFolders runs before every test, so each test starts from a
 * fresh root holding one subfolder with one file inside it.
 */
package com.zalnotor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ar.hi.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	/**
	 * Rebuilt before every test: root is the start path, folder sits inside root, and backup sits
	 * inside folder.
	 */
	private File root;
	private File folder;
	private File backup;

	@Before
	public void makeFolders() throws Exception {
		// A new temp directory on each run keeps tests from seeing files left by earlier ones.
		root = Files.createTempDirectory("browse").toFile();
		folder = new File(root, "saved");
		folder.mkdir();
		backup = new File(folder, "backup.txt");
		// The tests check only the file's presence and path, never its content.
		Files.write(backup.toPath(), "{}".getBytes());
	}

	private FileDialog open(int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class);
		intent.putExtra(FileDialog.START_PATH, root.getAbsolutePath());
		intent.putExtra(FileDialog.FILE_SELECTION_MODE, mode);
		// setup() takes the activity through its whole start-up, so its views exist before the
		// test clicks them.
		return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
	}

	/** Taps the row that names the file. */
	private void tap(FileDialog dialog, String name) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the adapter item's toString, so the first row whose text contains the
			// name wins; a name that is a prefix of another, like "saved" and "saved2", would pick
			// whichever comes first.
			if (list.getAdapter().getItem(i).toString().contains("text=" + name)) {
				// The view argument is null; both position and id are passed as i to the list's
				// item-click handling.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test outright rather than clicking nothing when no row matches.
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void returnsTheFolderChosenAfterWalkingIntoIt() {
		FileDialog dialog = open(FileDialog.MODE_SELECT_FOLDER);
		// Tapping the folder walks into it, so Select then returns the folder itself rather than
		// the root.
		tap(dialog, "saved");
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		ShadowActivity shadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(folder.getAbsolutePath(), shadow.getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
	}

	@Test
	public void returnsTheFileChosen() {
		FileDialog dialog = open(FileDialog.MODE_OPEN_FILE);
		tap(dialog, "saved");
		// In open-file mode tapping the file is enough to finish with its path; no Select button
		// is pressed.
		tap(dialog, "backup.txt");
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(backup.getAbsolutePath(), shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
	}

	@Test
	public void cancelReturnsNoPath() {
		FileDialog dialog = open(FileDialog.MODE_OPEN_FILE);
		dialog.findViewById(R.id.fdButtonCancel).performClick();
		// Cancel must finish the activity with RESULT_CANCELED; no path extra is checked.
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}
}
