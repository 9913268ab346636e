/*
 * Keeps the dictionary in SQLite. onCreate builds the tables and loads the shipped word list
 * through storeWord. For each Arabic word, storeWord writes a words row, reuses or adds a meanings
 * row per Hindi meaning, and stores the encoded meaning ids, which updateWord also expands into
 * word_meanings links. Look-ups read words directly or expand the ids through getDetails. History
 * and study plan rows are keyed by word id. Backup writes these rows and user_words as JSON, and
 * restore replays user words through storeWord before re-linking the entries by word.
 */
package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.ar.hi.McqViewController;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.EncryptionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dictionary's SQLite database: Arabic words with their main meaning, phonetics and the
 * encoded ids of their Hindi meanings by part of speech; the Hindi meanings with the encoded
 * Arabic words they translate; the user's added words, study plan, history and scores.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dictionary.db";
	/**
	 * onUpgrade does nothing, so changing this number keeps the existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	/** The shipped word list: one Arabic word a line, a tab, then its meanings as JSON. */
	private static final String WORD_LIST_ASSET = "words.txt";
	/**
	 * Written into each backup and checked by restoreFile to reject other JSON files.
	 */
	private static final String BACKUP_TYPE = "com.ar.hi backup";

	/** The parts of speech; a meaning group's id is its index here. */
	public static final List<String> PARTS_OF_SPEECH = Collections.unmodifiableList(Arrays.asList(
			"noun", "verb", "adjective", "adverb", "pronoun", "preposition", "conjunction", "interjection"));

	private final Context context;

	public DatabaseAccessor(Context context) {
		// The helper and the asset reader use the application context, so the accessor does not
		// hold the caller's activity.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Words are unique; ids holds the encoded JSON [[partOfSpeechId, meaningId...]...] that
		// updateWord expands.
		db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT UNIQUE NOT NULL,"
				+ " meaning TEXT, phonetics TEXT, ids BLOB)");
		db.execSQL("CREATE TABLE meanings (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL, data BLOB)");
		// Derived from words.ids and rebuilt on each updateWord, so SQL can find Arabic words by a
		// linked Hindi meaning.
		db.execSQL("CREATE TABLE word_meanings (word_id INTEGER NOT NULL, meaning_id INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE user_words (word TEXT PRIMARY KEY, data TEXT NOT NULL)");
		// The id is the word's id, not autoincremented, so a word appears at most once here and in
		// history.
		db.execSQL("CREATE TABLE study_plan (id INTEGER PRIMARY KEY, word TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, word TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE scores (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, name TEXT,"
				+ " score INTEGER, type INTEGER)");
		try {
			InputStream in = context.getAssets().open(WORD_LIST_ASSET);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line is split at its first tab; a line with no tab, or with a tab at
					// the start, is skipped.
					int tab = line.indexOf('\t');
					if (tab > 0) {
						storeWord(db, line.substring(0, tab), new JSONObject(line.substring(tab + 1)));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			// Any read or JSON error ends onCreate with this exception, so the tables aren't left
			// half filled without a signal.
			throw new IllegalStateException("The word list can not be read", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Starts the data afresh: the shipped words only, no added words, history, study plan or scores. */
	public void resetDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		// Dropping and recreating run in one transaction, and SQLite drops are transactional, so a
		// failure while loading the word list keeps the old tables.
		db.beginTransaction();
		try {
			for (String table : new String[] { "words", "meanings", "word_meanings", "user_words", "study_plan",
					"history", "scores" }) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static String getPartOfSpeech(int id) {
		// Ids outside 0..7 throw IndexOutOfBoundsException.
		return PARTS_OF_SPEECH.get(id);
	}

	public static long getPartOfSpeechId(String name) {
		// indexOf gives -1 for a name not in the list, and -1 is then stored as that group's part
		// of speech; "verb" gives 1.
		return PARTS_OF_SPEECH.indexOf(name);
	}

	// ---- words

	/**
	 * Stores an Arabic word from the form that addUserWord receives: {"m": main meaning, "p":
	 * phonetics, "o": [{"k": part of speech, "v": [[meaning, word...]]}]}.
	 */
	private void storeWord(SQLiteDatabase db, String word, JSONObject data) throws JSONException {
		// Words are stored upper-cased. addWord reuses an existing row, so storing a word again
		// replaces its meanings.
		String id = addWord(db, word.toUpperCase());
		JSONArray groups = data.optJSONArray("o");
		JSONArray allIds = new JSONArray();
		// A missing "o" leaves groups null and the loop is skipped.
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray ids = new JSONArray();
			ids.put(getPartOfSpeechId(group.getString("k")));
			JSONArray values = group.getJSONArray("v");
			for (int j = 0; j < values.length(); j++) {
				JSONArray value = values.getJSONArray(j);
				JSONArray words = new JSONArray();
				// Index 0 of each value is the Hindi meaning and the rest are Arabic words;
				// ["x","a","b"] becomes meaning "x" with encoded ["A","B"].
				for (int k = 1; k < value.length(); k++) {
					words.put(value.getString(k).toUpperCase());
				}
				ids.put(getOtEnId(db, value.getString(0), encode(words.toString())));
			}
			// A group with no values holds only its part-of-speech id and is dropped.
			if (ids.length() > 1) {
				allIds.put(ids);
			}
		}
		// A missing "m" throws JSONException. With no groups, ids is null, which clears the word's
		// links.
		updateWord(db, id, data.getString("m"), allIds.length() > 0 ? encode(allIds.toString()) : null);
		// Phonetics change only when "p" is given, so an entry without it keeps the earlier value.
		if (data.has("p")) {
			ContentValues values = new ContentValues();
			values.put("phonetics", data.getString("p"));
			db.update("words", values, "id = ?", new String[] { id });
		}
	}

	private static byte[] encode(String text) {
		return EncryptionUtils.encrypt(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(byte[] data) {
		// decrypt is given a copy, so the caller's array, often a cursor blob, stays as it was.
		return new String(EncryptionUtils.decrypt(data.clone()), StandardCharsets.UTF_8);
	}

	/** The id of the Arabic word, added without meanings when it is new. */
	public String addWord(String word) {
		return addWord(getWritableDatabase(), word);
	}

	private String addWord(SQLiteDatabase db, String word) {
		// Exact match with no case change; callers pass the stored, upper-cased form.
		List<String> ids = getStrings(db, "SELECT id FROM words WHERE word = ?", word);
		if (!ids.isEmpty()) {
			return ids.get(0);
		}
		ContentValues values = new ContentValues();
		values.put("word", word);
		// insertOrThrow throws instead of returning -1, for example on a UNIQUE clash.
		return String.valueOf(db.insertOrThrow("words", null, values));
	}

	public void addWord(String id, String meaning, byte[] ids) {
		updateWord(id, meaning, ids);
	}

	public void updateWord(String id, String meaning, byte[] ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// The row update and the link rebuild commit together. Unreadable ids give
		// IllegalArgumentException and roll back both.
		try {
			updateWord(db, id, meaning, ids);
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** Sets the word's main meaning and meaning ids ([[partOfSpeechId, meaningId...]...], encoded). */
	private void updateWord(SQLiteDatabase db, String id, String meaning, byte[] ids) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("meaning", meaning);
		values.put("ids", ids);
		db.update("words", values, "id = ?", new String[] { id });
		// Old links are deleted before new ones are inserted, keeping word_meanings in step with
		// words.ids.
		db.delete("word_meanings", "word_id = ?", new String[] { id });
		if (ids != null) {
			JSONArray groups = new JSONArray(decode(ids));
			for (int i = 0; i < groups.length(); i++) {
				JSONArray group = groups.getJSONArray(i);
				// j starts at 1 because index 0 is the part-of-speech id.
				for (int j = 1; j < group.length(); j++) {
					ContentValues link = new ContentValues();
					link.put("word_id", id);
					link.put("meaning_id", group.getLong(j));
					db.insert("word_meanings", null, link);
				}
			}
		}
	}

	/** The id of the Hindi meaning with these encoded Arabic words, added when it is new. */
	public long getOtEnId(String meaning, byte[] words) {
		return getOtEnId(getWritableDatabase(), meaning, words);
	}

	private long getOtEnId(SQLiteDatabase db, String meaning, byte[] words) {
		SQLiteStatement query = db.compileStatement("SELECT id FROM meanings WHERE word = ? AND data = ?");
		try {
			query.bindString(1, meaning);
			query.bindBlob(2, words);
			// simpleQueryForLong throws SQLiteDoneException when no row matches, which is the path
			// that inserts. Equal meaning text with equal encoded bytes reuses one row.
			return query.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			ContentValues values = new ContentValues();
			values.put("word", meaning);
			values.put("data", words);
			return db.insertOrThrow("meanings", null, values);
		} finally {
			query.close();
		}
	}

	/** Keeps what the user entered for a word, for the backup. */
	public void addUserWord(String word, String json) {
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("data", json);
		// Keyed on the word, so a later entry for the same word replaces the earlier one.
		getWritableDatabase().insertWithOnConflict("user_words", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- look-ups

	/** {id, main meaning, phonetics or null, details or null}, or null when there is no such word. */
	public String[] getDataFromWord(String word) {
		// Upper-cased to match how storeWord stores words.
		return getData("word = ?", word.toUpperCase());
	}

	public String[] getDataFromId(String id) {
		return getData("id = ?", id);
	}

	private String[] getData(String where, String value) {
		SQLiteDatabase db = getReadableDatabase();
		// Words added by addWord alone have no meaning and are never found here.
		Cursor cursor = db.rawQuery("SELECT id, meaning, phonetics, ids FROM words WHERE meaning IS NOT NULL AND "
				+ where, new String[] { value });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String details = cursor.isNull(3) ? null : getDetails(db, cursor.getBlob(3));
			return new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), details };
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
	}

	/** The groups [partOfSpeechId, [meaning, word...]...] behind encoded meaning ids. */
	private String getDetails(SQLiteDatabase db, byte[] ids) throws JSONException {
		JSONArray groups = new JSONArray(decode(ids));
		JSONArray details = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray group = groups.getJSONArray(i);
			JSONArray detail = new JSONArray();
			detail.put(group.getInt(0));
			for (int j = 1; j < group.length(); j++) {
				Cursor cursor = db.rawQuery("SELECT word, data FROM meanings WHERE id = ?",
						new String[] { group.getString(j) });
				try {
					// A meaning id with no meanings row is skipped rather than failing.
					if (cursor.moveToFirst()) {
						JSONArray entry = new JSONArray();
						entry.put(cursor.getString(0));
						JSONArray words = cursor.isNull(1) ? new JSONArray() : new JSONArray(decode(cursor.getBlob(1)));
						for (int k = 0; k < words.length(); k++) {
							entry.put(words.getString(k));
						}
						detail.put(entry);
					}
				} finally {
					cursor.close();
				}
			}
			details.put(detail);
		}
		// null when the word has no groups, as when the encoded ids hold an empty array.
		return details.length() > 0 ? details.toString() : null;
	}

	private static String startsWith(String text) {
		// Escapes the LIKE wildcards for ESCAPE '\'. The backslash is escaped first, so the added
		// escapes aren't doubled: "a_b" becomes "a\_b%".
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	/** Up to count Arabic words {id, word} that start with the prefix. */
	public List<String[]> searchEnglishWords(String prefix, int count) {
		return getRows("SELECT id, word FROM words WHERE meaning IS NOT NULL AND word LIKE ? ESCAPE '\\' ORDER BY word"
				+ " LIMIT ?", startsWith(prefix.toUpperCase()), String.valueOf(count));
	}

	/** Up to count Hindi words that start with the text. */
	public List<String> searchOtherWords(String text, int count) {
		return searchOtherWords(text, text, count);
	}

	/** Up to count Hindi words that start with the text as typed or as formatted. */
	public List<String> searchOtherWords(String text, String formatted, int count) {
		// Searches both the linked meanings and the words' main meanings. UNION and DISTINCT
		// return each text once, whichever pattern it matched.
		return getStrings("SELECT DISTINCT word FROM (SELECT word FROM meanings UNION SELECT meaning AS word FROM words"
				+ " WHERE meaning IS NOT NULL) WHERE word LIKE ? ESCAPE '\\' OR word LIKE ? ESCAPE '\\' ORDER BY word LIMIT ?",
				startsWith(text), startsWith(formatted), String.valueOf(count));
	}

	/** The Arabic words that have the Hindi word as a meaning. */
	public List<String> searchEnglishFromOtherWords(String word) {
		// A word matches by its main meaning or by any linked meaning; both parameters get the
		// same text.
		return getStrings("SELECT word FROM words WHERE meaning = ? OR id IN (SELECT l.word_id FROM word_meanings l"
				+ " JOIN meanings m ON m.id = l.meaning_id WHERE m.word = ?) ORDER BY word", word, word);
	}

	private List<String> getStrings(String sql, String... args) {
		return getStrings(getReadableDatabase(), sql, args);
	}

	private static List<String> getStrings(SQLiteDatabase db, String sql, String... args) {
		List<String> strings = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				strings.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return strings;
	}

	/** Every row of the query, each column as a string. */
	private List<String[]> getRows(String sql, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private void delete(String table, List<String> ids) {
		for (String id : ids) {
			// Each id is deleted separately, with no shared transaction.
			getWritableDatabase().delete(table, "id = ?", new String[] { id });
		}
	}

	public boolean isEnglishWord(String word) {
		return DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM words WHERE meaning IS NOT NULL AND word = ?", new String[] { word.toUpperCase() }) > 0;
	}

	public boolean isOtherWord(String word) {
		return !searchEnglishFromOtherWords(word).isEmpty();
	}

	/**
	 * Per word of a phrase that is found: [word, meaning...]. The words come with each quote
	 * doubled and, for Arabic, upper-cased.
	 */
	public List<List<String>> getDataFromWords(String[] words, boolean isEnglish) throws JSONException {
		List<List<String>> found = new ArrayList<List<String>>();
		for (String word : words) {
			// Undoes the doubled quotes the caller sends: "it''s" becomes "it's".
			word = word.replace("''", "'");
			// Keeps the first order and drops repeats; for an Arabic word the main meaning comes
			// first.
			Set<String> meanings = new LinkedHashSet<String>();
			if (isEnglish) {
				String[] data = getDataFromWord(word);
				if (data != null) {
					meanings.add(data[1]);
					// A word with no details adds only its main meaning.
					JSONArray details = new JSONArray(data[3] == null ? "[]" : data[3]);
					for (int i = 0; i < details.length(); i++) {
						JSONArray group = details.getJSONArray(i);
						for (int j = 1; j < group.length(); j++) {
							meanings.add(group.getJSONArray(j).getString(0));
						}
					}
				}
			} else {
				meanings.addAll(searchEnglishFromOtherWords(word));
			}
			if (!meanings.isEmpty()) {
				List<String> row = new ArrayList<String>();
				row.add(word);
				row.addAll(meanings);
				found.add(row);
			}
		}
		return found;
	}

	// ---- history and study plan: rows {id, word, meaning, time in ms}, newest first

	public void addToHistory(String id, String word, long time, int maximumEntries) {
		SQLiteDatabase db = getWritableDatabase();
		addEntry(db, "history", id, word, time);
		// Trimmed after inserting, so the new entry counts toward the limit.
		trimHistory(db, maximumEntries);
	}

	/** Keeps the newest entries of the history. */
	private static void trimHistory(SQLiteDatabase db, int maximumEntries) {
		// Keeps the maximumEntries newest rows by time; with 50, the 51st oldest and older go.
		db.delete("history", "id NOT IN (SELECT id FROM history ORDER BY time DESC LIMIT ?)",
				new String[] { String.valueOf(maximumEntries) });
	}

	public void addToStudyPlan(String id, String word, long time) {
		addEntry(getWritableDatabase(), "study_plan", id, word, time);
	}

	private void addEntry(SQLiteDatabase db, String table, String id, String word, long time) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("word", word);
		values.put("time", time);
		// Replacing on id updates the word and time of an existing entry, moving it to the front
		// of the newest-first lists.
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<String[]> getHistoryWidthWord() {
		return getEntries("history");
	}

	public List<String[]> getStudyPlanWidthWord() {
		return getEntries("study_plan");
	}

	private List<String[]> getEntries(String table) {
		// LEFT JOIN keeps entries whose word row is gone, with a null meaning. The table name is
		// concatenated, so only the two fixed names are passed.
		return getRows("SELECT e.id, e.word, w.meaning, e.time FROM " + table
				+ " e LEFT JOIN words w ON w.id = e.id ORDER BY e.time DESC");
	}

	public void removeFromHistory(List<String> ids) {
		delete("history", ids);
	}

	public void removeFromStudyPlan(String id) {
		getWritableDatabase().delete("study_plan", "id = ?", new String[] { id });
	}

	public void removeFromStudyPlan(List<String> ids) {
		delete("study_plan", ids);
	}

	// ---- tests

	/** Question rows {id, word, meaning} in random order, from all words, the study plan or the history. */
	public List<String[]> getMcqData(int wordType, int count) {
		// Each fragment ends in "WHERE" or "AND", so the appended meaning condition completes the
		// clause.
		String from = wordType == McqViewController.TYPE_STUDYPLAN_WORDS ? "words WHERE id IN (SELECT id FROM study_plan) AND"
				: wordType == McqViewController.TYPE_HISTORY_WORDS ? "words WHERE id IN (SELECT id FROM history) AND" : "words WHERE";
		return getRows("SELECT id, word, meaning FROM " + from + " meaning IS NOT NULL ORDER BY RANDOM() LIMIT ?",
				String.valueOf(count));
	}

	/** The question for a row: Arabic to Hindi, or Hindi to Arabic, with three different wrong answers. */
	public McqData getMcqData(String[] row, boolean isEnToOther, int wordType) {
		String question = isEnToOther ? row[1] : row[2];
		String answer = isEnToOther ? row[2] : row[1];
		// Arabic to Hindi draws distinct meanings other than the answer. Hindi to Arabic draws
		// other words whose meaning differs from the question, so no word with the same meaning
		// counts as wrong.
		List<String> wrongAnswers = getStrings(isEnToOther
				? "SELECT DISTINCT meaning FROM words WHERE meaning IS NOT NULL AND meaning <> ? ORDER BY RANDOM() LIMIT 3"
				: "SELECT word FROM words WHERE meaning IS NOT NULL AND word <> ? AND meaning <> ? ORDER BY RANDOM() LIMIT 3",
				isEnToOther ? new String[] { answer } : new String[] { answer, question });
		boolean inStudyPlan = DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM study_plan WHERE id = ?", new String[] { row[0] }) > 0;
		// With fewer than three rows, toArray leaves the missing wrong answers null; row[0], the
		// word id, becomes the serial.
		return new McqData(question, answer, wrongAnswers.toArray(new String[3]), row[0], inStudyPlan);
	}

	// ---- scores: rows {id, time, name, score, type, "0"}, newest first

	public void saveScore(String name, int score, int type, long time) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("score", score);
		values.put("type", type);
		values.put("time", time);
		getWritableDatabase().insertOrThrow("scores", null, values);
	}

	public List<String[]> getScores() {
		// The constant '0' fills the sixth column of each row.
		return getRows("SELECT id, time, name, score, type, '0' FROM scores ORDER BY time DESC");
	}

	public void deleteScores() {
		getWritableDatabase().delete("scores", null, null);
	}

	public void deleteScores(List<String> ids) {
		delete("scores", ids);
	}

	// ---- backup

	/** Writes the study plan, history and added words to the file. */
	public void backupFile(File file) throws IOException, JSONException {
		JSONObject backup = new JSONObject();
		backup.put("type", BACKUP_TYPE);
		backup.put("studyPlan", getBackupEntries(getStudyPlanWidthWord()));
		backup.put("history", getBackupEntries(getHistoryWidthWord()));
		JSONArray userWords = new JSONArray();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT word, data FROM user_words", null);
		try {
			while (cursor.moveToNext()) {
				userWords.put(new JSONArray().put(cursor.getString(0)).put(new JSONObject(cursor.getString(1))));
			}
		} finally {
			cursor.close();
		}
		backup.put("userWords", userWords);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			writer.write(backup.toString());
		} finally {
			writer.close();
		}
	}

	private static JSONArray getBackupEntries(List<String[]> entries) {
		JSONArray array = new JSONArray();
		for (String[] entry : entries) {
			// Only word and time are kept (entry[1], entry[3]); ids are looked up again on
			// restore.
			array.put(new JSONArray().put(entry[1]).put(Long.parseLong(entry[3])));
		}
		return array;
	}

	/** Adds the backed-up [word, time] entries whose word is in the dictionary. */
	private void restoreEntries(SQLiteDatabase db, String table, JSONArray entries) throws JSONException {
		for (int i = 0; i < entries.length(); i++) {
			String word = entries.getJSONArray(i).getString(0);
			// getDataFromWord upper-cases the word and needs a main meaning; other entries are
			// dropped.
			String[] data = getDataFromWord(word);
			if (data != null) {
				addEntry(db, table, data[0], word, entries.getJSONArray(i).getLong(1));
			}
		}
	}

	/** Reads a backup back; throws on a file that is not one. */
	public void restoreFile(Context context, File file) throws IOException, JSONException {
		// The whole file is read; text that isn't JSON throws JSONException before anything
		// changes.
		JSONObject backup = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		if (!BACKUP_TYPE.equals(backup.optString("type"))) {
			throw new IOException("Not a backup: " + file);
		}
		JSONArray userWords = backup.getJSONArray("userWords");
		SQLiteDatabase db = getWritableDatabase();
		// Each user word is stored again and also kept in user_words, so a later backup includes
		// it. These writes share no transaction.
		for (int i = 0; i < userWords.length(); i++) {
			JSONArray userWord = userWords.getJSONArray(i);
			storeWord(db, userWord.getString(0), userWord.getJSONObject(1));
			addUserWord(userWord.getString(0), userWord.getJSONObject(1).toString());
		}
		// Entries are restored after the user words, so entries for restored user words can find
		// their ids.
		restoreEntries(db, "study_plan", backup.getJSONArray("studyPlan"));
		restoreEntries(db, "history", backup.getJSONArray("history"));
		// The merged history may exceed the limit, so it is trimmed to the saved preference or its
		// default.
		trimHistory(db, PreferenceManager.getDefaultSharedPreferences(context).getInt(
				Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY));
	}
}
