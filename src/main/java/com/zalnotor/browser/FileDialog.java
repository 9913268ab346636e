/*
 * Shows one folder at a time as a list and returns the path the user picks to the launching
 * activity. onCreate reads the mode and start path from the intent, and showFolder refills the
 * list. The files field holds the File behind each row in the same order as the adapter rows, so a
 * click position indexes it directly. A folder row opens that folder. A file row, or the Select
 * button in folder mode, goes through returnPath, which puts the path into the launching intent
 * and finishes.
 */
package com.zalnotor.browser;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ar.hi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses folders from START_PATH and returns the chosen folder (FILE_SELECTION_MODE 1) or file
 * (0) as RESULT_PATH with RESULT_OK; RESULT_CANCELED when the user cancels.
 */
public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String FILE_SELECTION_MODE = "FILE_SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";
	public static final int MODE_OPEN_FILE = 0;
	public static final int MODE_SELECT_FOLDER = 1;

	private static final String ITEM_TEXT = "text";
	private static final String ITEM_IMAGE = "image";

	/**
	 * Parallel to the adapter rows that showFolder builds: the parent (when there is one), then
	 * folders, then files; rebuilt on each successful listing.
	 */
	private final List<File> files = new ArrayList<File>();
	/**
	 * Set only after a folder has been listed, so Select returns the last folder that could be
	 * read.
	 */
	private File currentFolder;
	private int selectionMode;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that Cancel or Back returns RESULT_CANCELED; returnPath later replaces it
		// with RESULT_OK.
		setResult(RESULT_CANCELED, getIntent());
		setContentView(R.layout.file_dialog_main);
		pathView = (TextView) findViewById(R.id.path);
		selectionMode = getIntent().getIntExtra(FILE_SELECTION_MODE, MODE_OPEN_FILE);

		View selectButton = findViewById(R.id.fdButtonSelect);
		selectButton.setVisibility(selectionMode == MODE_SELECT_FOLDER ? View.VISIBLE : View.GONE);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPath(currentFolder);
			}
		});
		findViewById(R.id.fdButtonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String startPath = getIntent().getStringExtra(START_PATH);
		// With no START_PATH extra the browser opens at the root folder "/".
		showFolder(new File(startPath == null ? "/" : startPath));
	}

	private void showFolder(File folder) {
		File[] children = folder.listFiles();
		// listFiles gives null for a folder that can't be read or isn't a directory. The previous
		// folder and list then stay on screen, and on the first call currentFolder stays null.
		if (children == null) {
			Toast.makeText(this, getString(R.string.cant_read_folder), Toast.LENGTH_SHORT).show();
			return;
		}
		currentFolder = folder;
		pathView.setText(getString(R.string.location) + ": " + folder.getAbsolutePath());
		Arrays.sort(children);
		files.clear();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The root has no parent, so it gets no "../" row.
		if (folder.getParentFile() != null) {
			files.add(folder.getParentFile());
			items.add(item("../", R.drawable.ic_menu_up));
		}
		// Two passes over the sorted children put every folder before every file; files are listed
		// only in MODE_OPEN_FILE.
		for (File child : children) {
			if (child.isDirectory()) {
				files.add(child);
				items.add(item(child.getName(), R.drawable.ic_menu_folder));
			}
		}
		for (File child : children) {
			if (!child.isDirectory() && selectionMode == MODE_OPEN_FILE) {
				files.add(child);
				items.add(item(child.getName(), R.drawable.ic_menu_file));
			}
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.file_dialog_row, new String[] { ITEM_TEXT,
				ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private static Map<String, Object> item(String text, int image) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_TEXT, text);
		item.put(ITEM_IMAGE, image);
		return item;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position maps straight into files because the rows were added in the same order.
		File file = files.get(position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			returnPath(file);
		}
	}

	private void returnPath(File file) {
		// The result travels in the launching intent's own extras, which setResult hands back.
		getIntent().putExtra(RESULT_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
