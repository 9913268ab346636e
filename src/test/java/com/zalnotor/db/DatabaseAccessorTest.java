/*
 * Exercises DatabaseAccessor against the app's word database under Robolectric. It covers lookups
 * by word and by id, two-way prefix search, the history and study-plan lists, multiple-choice
 * questions, scores, user-added words, and backup and restore. A new accessor is opened before
 * each test and closed after it. Most results are read as string arrays whose index 0 holds the
 * row id.
 */
package com.zalnotor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ar.hi.McqViewController;
import com.zalnotor.utils.EncryptionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

	/**
	 * Set in open and closed in close; each test works through this one instance.
	 */
	private DatabaseAccessor db;

	@Before
	public void open() {
		db = new DatabaseAccessor(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void looksUpByWordAndById() throws Exception {
		// A word row holds its id at index 0, the meaning at 1, a romanized reading at 2 and a
		// JSON array of details at 3.
		String[] book = db.getDataFromWord("كتاب");
		assertEquals("किताब", book[1]);
		assertEquals("kitāb", book[2]);
		JSONArray details = new JSONArray(book[3]);
		// Each detail entry starts with a part-of-speech id, which getPartOfSpeech turns into its
		// name; the entry's index 2 holds related words.
		assertEquals("noun", DatabaseAccessor.getPartOfSpeech(details.getJSONArray(0).getInt(0)));
		assertEquals("[\"पुस्तक\",\"كتاب\"]", details.getJSONArray(0).getJSONArray(2).toString());
		// The id taken from the word lookup must find the same row again.
		assertArrayEquals(book, db.getDataFromId(book[0]));

		// addWord(word) returns the new id that updateWord then fills in; passing null details
		// leaves indexes 2 and 3 null.
		db.updateWord(db.addWord("نسيم"), "हवा", null);
		String[] breeze = db.getDataFromWord("نسيم");
		assertEquals("हवा", breeze[1]);
		assertNull(breeze[2]);
		assertNull(breeze[3]);
		// A missing word gives null, not an empty array.
		assertNull(db.getDataFromWord("غير موجود"));
	}

	@Test
	public void suggestsBothWaysUpToTheLimit() {
		// Prefix search returns rows with the word at index 1; only two words start with this
		// prefix, so a limit of 5 still yields two.
		List<String[]> arabic = db.searchEnglishWords("كت", 5);
		assertEquals(Arrays.asList("كتاب", "كتب"), Arrays.asList(arabic.get(0)[1], arabic.get(1)[1]));
		assertEquals(2, arabic.size());
		// The limit caps the result even when more words match.
		assertEquals(1, db.searchEnglishWords("ك", 1).size());
		// searchOtherWords returns plain strings, here in ascending code-point order.
		assertEquals(Arrays.asList("घड़ी", "घर", "घोड़ा"), db.searchOtherWords("घ", 5));
		assertEquals(2, db.searchOtherWords("क", 2).size());
		// Words matching either of the two prefixes come back together, one for each prefix here.
		assertEquals(Arrays.asList("घर", "पानी"), db.searchOtherWords("घर", "पान", 5));
	}

	@Test
	public void findsTheArabicWordsOfAHindiWord() {
		// A Hindi word yields every Arabic word that has it among its meanings.
		assertEquals(Arrays.asList("بيت", "منزل"), db.searchEnglishFromOtherWords("घर"));
		assertTrue(db.isOtherWord("मकान"));
		assertFalse(db.isOtherWord("कुछ"));
		// isEnglishWord answers for the Arabic word set, so a Hindi word is false there.
		assertTrue(db.isEnglishWord("قمر"));
		assertFalse(db.isEnglishWord("घर"));
	}

	@Test
	public void looksUpAPhraseWordByWord() throws Exception {
		// With true the input words are Arabic, and each found word gives a list of the word
		// followed by its meanings; the unknown middle word is dropped, leaving two lists.
		List<List<String>> arabic = db.getDataFromWords(new String[] { "كتاب", "غير", "قلم" }, true);
		assertEquals(Arrays.asList("كتاب", "किताब", "पुस्तक"), arabic.get(0));
		assertEquals(Arrays.asList("قلم", "क़लम", "लेखनी"), arabic.get(1));
		assertEquals(2, arabic.size());
		// With false the input words are Hindi, and each list gives the word followed by its
		// Arabic words.
		List<List<String>> hindi = db.getDataFromWords(new String[] { "घर", "पानी" }, false);
		assertEquals(Arrays.asList(Arrays.asList("घर", "بيت", "منزل"), Arrays.asList("पानी", "ماء")), hindi);
	}

	@Test
	public void keepsHistoryToTheMaximumNewestFirst() {
		for (String word : new String[] { "شمس", "قمر", "ماء" }) {
			// The last argument, 2, caps the history; the third grows 100, 101, 102 across the
			// three adds, so only the two newest stay.
			db.addToHistory(db.getDataFromWord(word)[0], word, db.getHistoryWidthWord().size() + 100, 2);
		}
		List<String[]> history = db.getHistoryWidthWord();
		// History rows are [id, word, meaning] with the newest first, and the first add has been
		// dropped.
		assertEquals(2, history.size());
		assertEquals("ماء", history.get(0)[1]);
		assertEquals("पानी", history.get(0)[2]);
		assertEquals("قمر", history.get(1)[1]);
		db.removeFromHistory(Arrays.asList(history.get(0)[0]));
		assertEquals(1, db.getHistoryWidthWord().size());
	}

	@Test
	public void addsToAndRemovesFromTheStudyPlan() {
		String sun = db.getDataFromWord("شمس")[0];
		String moon = db.getDataFromWord("قمر")[0];
		// The row added with the larger last argument, 2, is listed first.
		db.addToStudyPlan(sun, "شمس", 1);
		db.addToStudyPlan(moon, "قمر", 2);
		assertEquals("قمر", db.getStudyPlanWidthWord().get(0)[1]);
		// removeFromStudyPlan accepts either a single id or a list of ids.
		db.removeFromStudyPlan(moon);
		assertEquals(1, db.getStudyPlanWidthWord().size());
		db.removeFromStudyPlan(Arrays.asList(sun));
		assertTrue(db.getStudyPlanWidthWord().isEmpty());
	}

	@Test
	public void givesTestQuestionsWithDifferentWrongAnswers() {
		// Rows drawn from all words hold the id at 0, the Arabic word at 1 and its meaning at 2.
		List<String[]> rows = db.getMcqData(McqViewController.TYPE_ALL_WORDS, 20);
		assertEquals(20, rows.size());
		for (boolean isEnToOther : new boolean[] { true, false }) {
			McqData question = db.getMcqData(rows.get(0), isEnToOther, McqViewController.TYPE_ALL_WORDS);
			// Arabic-to-meaning asks index 1 and the reverse asks index 2.
			assertEquals(isEnToOther ? rows.get(0)[1] : rows.get(0)[2], question.getQuestion());
			Set<String> answers = new HashSet<String>(Arrays.asList(question.getAnswer(), question.getWrongAnswer1(),
					question.getWrongAnswer2(), question.getWrongAnswer3()));
			// Putting the answer and the three wrong answers into a set and getting four proves
			// they all differ.
			assertEquals(4, answers.size());
			assertFalse(question.isInStudyPlan());
		}
		// the study plan and the history hold too few words for a test
		assertTrue(db.getMcqData(McqViewController.TYPE_HISTORY_WORDS, 20).isEmpty());
		// With one word in the study plan a study-plan request returns exactly that row, while the
		// empty history returned none.
		db.addToStudyPlan(rows.get(0)[0], rows.get(0)[1], 1);
		List<String[]> studyPlanRows = db.getMcqData(McqViewController.TYPE_STUDYPLAN_WORDS, 20);
		assertEquals(1, studyPlanRows.size());
		assertTrue(db.getMcqData(studyPlanRows.get(0), true, McqViewController.TYPE_STUDYPLAN_WORDS).isInStudyPlan());
	}

	@Test
	public void savesListsAndDeletesScores() {
		db.saveScore("Amira", 80, 2, 1000);
		db.saveScore("Ravi", 45, 5, 2000);
		List<String[]> scores = db.getScores();
		// Score rows are strings: id, the fourth argument, the name, the second and third
		// arguments, then 0; the row saved with 2000 comes first.
		assertArrayEquals(new String[] { scores.get(0)[0], "2000", "Ravi", "45", "5", "0" }, scores.get(0));
		db.deleteScores(Arrays.asList(scores.get(0)[0]));
		assertEquals("Amira", db.getScores().get(0)[2]);
		// The no-argument form clears every score, unlike the id-list form just before it.
		db.deleteScores();
		assertTrue(db.getScores().isEmpty());
	}

	/** Stores a word as AddWordsDetailsViewController.save does. */
	private void addWord(String word, String meaning, String otherMeaning, String otherWord) throws Exception {
		// Stores the Hindi meaning with its encrypted list of Arabic words and gets back the id
		// that the details refer to.
		long meaningId = db.getOtEnId(otherMeaning, EncryptionUtils.encrypt(new JSONArray().put(otherWord).toString().getBytes()));
		// The details are one entry of [part-of-speech id, meaning id], encrypted before they are
		// stored.
		JSONArray ids = new JSONArray().put(new JSONArray().put(DatabaseAccessor.getPartOfSpeechId("verb")).put(meaningId));
		// The one-argument addWord creates the row, and its id goes to the three-argument addWord
		// with the meaning and the details.
		db.addWord(db.addWord(word), meaning, EncryptionUtils.encrypt(ids.toString().getBytes()));
		// The user-word record is JSON: m holds the meaning and o lists parts of speech with
		// [meaning, word] pairs.
		db.addUserWord(word, "{\"m\":\"" + meaning + "\",\"o\":[{\"k\":\"verb\",\"v\":[[\"" + otherMeaning + "\",\""
				+ otherWord + "\"]]}]}");
	}

	@Test
	public void findsAnAddedWordWithItsMeanings() throws Exception {
		addWord("ركض", "दौड़", "भागना", "جرى");
		String[] run = db.getDataFromWord("ركض");
		assertEquals("दौड़", run[1]);
		// The details come back decrypted, with the meaning id expanded to the meaning and its
		// Arabic word.
		assertEquals("[[1,[\"भागना\",\"جرى\"]]]", run[3]);
		assertEquals(Arrays.asList("ركض"), db.searchEnglishFromOtherWords("भागना"));
		db.updateWord(run[0], "दौड़ना", null);
		// Updating with null details clears both index 2 and index 3.
		assertArrayEquals(new String[] { run[0], "दौड़ना", null, null }, db.getDataFromWord("ركض"));
	}

	@Test
	public void restoresABackupIntoAFreshDatabase() throws Exception {
		addWord("ركض", "दौड़", "भागना", "جرى");
		String run = db.getDataFromWord("ركض")[0];
		db.addToStudyPlan(run, "ركض", 5);
		db.addToHistory(db.getDataFromWord("قمر")[0], "قمر", 6, 10);
		File file = File.createTempFile("backup", ".txt");
		db.backupFile(file);

		// The reset removes the added word and the history, so anything present afterwards must
		// come from the file.
		db.resetDatabase();
		assertNull(db.getDataFromWord("ركض"));
		assertTrue(db.getHistoryWidthWord().isEmpty());

		// The restore must bring back the added word's details, its study-plan entry and the
		// history row with its meaning.
		db.restoreFile(RuntimeEnvironment.getApplication(), file);
		assertEquals("[[1,[\"भागना\",\"جرى\"]]]", db.getDataFromWord("ركض")[3]);
		assertEquals("ركض", db.getStudyPlanWidthWord().get(0)[1]);
		assertEquals("चाँद", db.getHistoryWidthWord().get(0)[2]);
	}

	@Test
	public void refusesAFileThatIsNotABackup() throws Exception {
		// Both plain text and JSON holding only a studyPlan key must be refused.
		for (String text : new String[] { "hello", "{\"studyPlan\":[]}" }) {
			File file = File.createTempFile("other", ".txt");
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			try {
				db.restoreFile(RuntimeEnvironment.getApplication(), file);
				fail("restored " + text);
			} catch (Exception expected) {
				// Only that the exception carries a message is checked, not its type.
				assertNotEquals(null, expected.getMessage());
			}
		}
	}
}
