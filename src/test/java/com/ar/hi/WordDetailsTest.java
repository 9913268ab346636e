/*
 * Checks the lookup flow on the dictionary tab from end to end: suggestions while typing,
 * translation of words and phrases in either direction, links inside results, history and study
 * plan, sharing and copying. It also covers speech in and out, the built-in keyboards and the
 * interstitial. Helpers type into the input field, press translate, read a view's text, and click
 * a ClickableSpan by the text it covers. type and clickLink settle before returning. Every test
 * starts the app itself, and the After method turns the ad-removal purchase off so one test's
 * purchase does not reach the next.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltefen.adapters.AutoCompleteAdapter;
import com.google.android.c2dm.GCMConstants;
import com.pelnenex.util.BillingService;
import com.zalnotor.custom.keyboard.ArabicKeyboard;
import com.zalnotor.custom.keyboard.HindiKeyboard;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.utils.Constants;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class WordDetailsTest extends AppHarness {

	@After
	public void sellNothing() {
		BillingService.setPurchasedForTest("removeads", false);
	}

	private AutoCompleteTextView input() {
		return find(top(0), R.id.input_text_view);
	}

	private String text(int id) {
		return ((TextView) find(top(0), id)).getText().toString();
	}

	/**
	 * Settling after setText lets the suggestion list catch up with the new text before the test
	 * reads the adapter.
	 */
	private void type(String text) {
		input().setText(text);
		settle();
	}

	private void translate(String text) {
		type(text);
		click(top(0), R.id.button_translate);
	}

	/** Clicks the link that shows the text. */
	private void clickLink(TextView view, String link) {
		Spanned text = (Spanned) view.getText();
		// Walks every ClickableSpan and clicks the first one whose covered text equals link; if
		// none matches, the error message includes the whole text.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(view);
				settle();
				return;
			}
		}
		throw new AssertionError(link + " is no link in " + text);
	}

	/**
	 * Builds the child row through the adapter with no recycled view and returns its bottom text
	 * view, which holds the meaning's links.
	 */
	private TextView childLinks(int group, int child) {
		ExpandableListView list = find(top(0), R.id.expandable_list_view);
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return (TextView) row.findViewById(R.id.bottom_view);
	}

	@Test
	public void looksUpAnArabicWordFromItsSuggestions() {
		start();
		type("ك");
		ListAdapter suggestions = input().getAdapter();
		// With one letter typed, the first three suggestions come in exactly the order listed.
		assertEquals(Arrays.asList("كبير", "كتاب", "كتب"), Arrays.asList(suggestions.getItem(0), suggestions.getItem(1),
				suggestions.getItem(2)));
		type("كت");
		assertEquals("كتاب", input().getAdapter().getItem(0));
		// Choosing the first suggestion through the item-click listener runs the lookup, fills
		// output, phonetics and the first group title, and records the word in history.
		input().setText("كتاب");
		input().getOnItemClickListener().onItemClick(null, null, 0, 0);
		settle();
		assertEquals("किताब", text(R.id.output_view));
		assertEquals("kitāb", text(R.id.phonetics_view));
		ExpandableListView list = find(top(0), R.id.expandable_list_view);
		assertEquals("noun", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
				.findViewById(R.id.title_text_view)).getText().toString());
		// Index 2 of the first history row holds the translation.
		assertEquals("किताब", activity.getDatabaseAccessor().getHistoryWidthWord().get(0)[2]);

		// the meanings' Arabic words are links that look themselves up
		translate("بيت");
		// Links are matched by the formatted form the activity gives the Arabic word, not by the
		// raw string.
		clickLink(childLinks(0, 0), activity.getFromFormattedString("منزل"));
		assertEquals("منزل", input().getText().toString());
		assertEquals("निवास", ((TextView) list.getExpandableListAdapter().getChildView(0, 1, false, null, list)
				.findViewById(R.id.top_view)).getText().toString());
	}

	@Test
	public void filteredSuggestionsShowTheirOwnWordsInADropdownOfTheirSize() throws Exception {
		start();
		// Nineteen words share one prefix and only the last, index 19, has the other, so filtering
		// for it must leave exactly one row.
		List<String> words = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			words.add((i == 19 ? "كت" : "كب") + i);
		}
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(activity, input(), android.R.layout.simple_list_item_1,
				words, true);
		// With 20 words the dropdown has a fixed positive height; after filtering down to one row
		// it must become WRAP_CONTENT.
		assertTrue(input().getDropDownHeight() > 0);
		adapter.getFilter().filter("كت");
		// Filtering finishes asynchronously, so the loop polls up to 100 times, 10 ms apart, about
		// a second in all, until one row remains.
		for (int i = 0; i < 100 && adapter.getCount() != 1; i++) {
			Thread.sleep(10);
			settle();
		}
		TextView row = (TextView) adapter.getView(0, null, null);
		assertEquals(activity.getFromFormattedString("كت19"), row.getText().toString());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, input().getDropDownHeight());
	}

	@Test
	public void anEmptyFieldOrAnUnknownWordSaysSo() {
		start();
		// An empty field and an unknown word each give their own toast; the unknown word leaves
		// the output empty and adds nothing to history.
		translate("");
		assertEquals(activity.getString(R.string.message_no_text_to_translate), ShadowToast.getTextOfLatestToast());
		translate("غير");
		assertEquals(activity.getString(R.string.message_no_word_found), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.output_view));
		assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord().isEmpty());
	}

	@Test
	public void looksUpAHindiWordOnTheOtherSide() {
		start();
		// Clicking the sliding drawer switches lookups to the Hindi side.
		find(top(0), R.id.sliding_drawer).performClick();
		type("घर");
		assertEquals("घर", input().getAdapter().getItem(0));
		translate("घर");
		TextView links = find(top(0), R.id.bottom_view);
		// On the Hindi side the Arabic meanings are links; following one looks that word up, and
		// output and phonetics show its entry.
		clickLink(links, activity.getFromFormattedString("منزل"));
		assertEquals("घर", text(R.id.output_view));
		assertEquals("manzil", text(R.id.phonetics_view));
	}

	@Test
	public void looksUpAPhraseWordByWordBothWays() {
		start();
		// A phrase is looked up word by word: the top view lists each word followed by its
		// meanings in parentheses, the entries separated by " ,", and each word is a link.
		translate("شمس قمر");
		TextView top = find(top(0), R.id.top_view);
		assertEquals("شمس(सूरज, सूर्य) ,قمر(चाँद, चंद्रमा)", top.getText().toString());
		clickLink(top, "قمر");
		assertEquals("चाँद", text(R.id.output_view));
		find(top(0), R.id.sliding_drawer).performClick();
		translate("घर पानी");
		assertEquals("घर(بيت, منزل) ,पानी(ماء)", top.getText().toString());
		clickLink(top, "ماء");
		assertEquals("पानी", text(R.id.output_view));
	}

	@Test
	public void aHindiWordIsLookedUpWithSuggestionsOff() {
		// Suggestions are turned off before start, so the Hindi lookup must work without them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, false).commit();
		start();
		find(top(0), R.id.sliding_drawer).performClick();
		translate("पानी");
		assertEquals(activity.getFromFormattedString("ماء"), text(R.id.bottom_view));
	}

	@Test
	public void hindiWordsInAPhraseAreLookedUpOnTheHindiSide() {
		start();
		translate("شمس قمر");
		TextView top = find(top(0), R.id.top_view);
		// Clicking a Hindi meaning inside an Arabic phrase switches the drawer to child 1 and
		// looks the word up there; a Hindi word from a Hindi phrase also ends on child 1.
		clickLink(top, "सूर्य");
		assertEquals(1, ((SlidingDrawer) find(top(0), R.id.sliding_drawer)).getDisplayedChild());
		assertEquals(activity.getFromFormattedString("شمس"), text(R.id.bottom_view));
		translate("घर पानी");
		clickLink(top, "पानी");
		assertEquals(1, ((SlidingDrawer) find(top(0), R.id.sliding_drawer)).getDisplayedChild());
		assertEquals(activity.getFromFormattedString("ماء"), text(R.id.bottom_view));
	}

	@Test
	public void togglesTheStudyPlanAndTellsTheStudyPlanScreen() {
		start();
		// A recording controller pushed on tab 1 collects the events sent to that tab, so the
		// study-plan update notice can be seen.
		DictionaryActivityTest.RecordingViewController favourites = new DictionaryActivityTest.RecordingViewController(
				activity.getTabRootManager(1));
		top(1).pushViewController(favourites);
		translate("قمر");
		click(top(0), R.id.button_add_to_studyplan);
		// The button label flips to remove, the word is stored at index 1 of the study-plan row,
		// and a second click empties the plan.
		assertEquals(activity.getString(R.string.remove_from_study_plan), text(R.id.button_add_to_studyplan));
		assertEquals("قمر", activity.getDatabaseAccessor().getStudyPlanWidthWord().get(0)[1]);
		assertTrue(favourites.events.contains("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME=null"));
		click(top(0), R.id.button_add_to_studyplan);
		assertEquals(activity.getString(R.string.add_to_study_plan), text(R.id.button_add_to_studyplan));
		assertTrue(activity.getDatabaseAccessor().getStudyPlanWidthWord().isEmpty());
	}

	/**
	 * Opens the share menu, which must list six options, and clicks the given one.
	 */
	private void choose(int option) {
		click(top(0), R.id.button_share);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(6, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(option);
		settle();
	}

	@Test
	public void sharesOrCopiesTheResult() {
		start();
		translate("ماء");
		// Option 0 shares "word : translation" through a chooser wrapped around an ACTION_SEND
		// intent.
		choose(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("ماء : पानी", share.getStringExtra(Intent.EXTRA_TEXT));
		// Option 4 copies the translation and stamps LAST_COPY_TIME within the last five seconds;
		// option 5 copies the source word.
		choose(4);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("पानी", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		long copied = top(0).getSharedPreferences().getLong("LAST_COPY_TIME", 0);
		assertTrue(System.currentTimeMillis() - copied < 5000);
		choose(5);
		assertEquals("ماء", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pronouncesTheWordAndSpeaksTheTranslation() {
		// Both languages are made available in the TTS shadow before the app starts.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("hi"));
		start();
		click(top(0), R.id.button_pronunce);
		// Pronounce with an empty field only toasts; with text it speaks the Arabic word in
		// Arabic, and after translating, the other button speaks the first Hindi meaning in Hindi.
		assertEquals(activity.getString(R.string.message_no_text_to_pronounce), ShadowToast.getTextOfLatestToast());
		type("شمس");
		click(top(0), R.id.button_pronunce);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("شمس", shadowOf(tts).getLastSpokenText());
		assertEquals(new Locale("ar"), shadowOf(tts).getCurrentLanguage());
		click(top(0), R.id.button_translate);
		View speakOther = find(top(0), R.id.button_speak_other);
		assertEquals(View.VISIBLE, speakOther.getVisibility());
		speakOther.performClick();
		assertEquals("सूरज", shadowOf(tts).getLastSpokenText());
		assertEquals(new Locale("hi"), shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void looksUpWhatTheSpeechRecognizerHeard() {
		// Registering an activity for the recognize-speech intent makes the speech button visible.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech.recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		start();
		View button = find(top(0), R.id.button_speech_to_text);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		// The request asks for a single result, and the word returned in it is looked up.
		assertEquals(1, request.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("قمر"))));
		settle();
		assertEquals("चाँद", text(R.id.output_view));
	}

	/**
	 * Reaches the keyboard view's protected listener getter by reflection, then sends the key at
	 * the letter's index in qwertyuiop, with its codes, as a press.
	 */
	private void pressKey(KeyboardView keyboardView, char letter) throws Exception {
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		Keyboard.Key key = keyboardView.getKeyboard().getKeys().get("qwertyuiop".indexOf(letter));
		((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboardView)).onKey(key.codes[0], key.codes);
	}

	@Test
	public void builtInKeyboardsTypeTheirLetters() throws Exception {
		start();
		// The half-second idle lets the keyboard appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		KeyboardView keyboardView = (KeyboardView) activity.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		assertTrue(keyboardView.getKeyboard() instanceof ArabicKeyboard);
		Keyboard.Key first = keyboardView.getKeyboard().getKeys().get(0);
		// 'q' is index 0, so the first key's first code must be typed; on the Hindi keyboard 'y'
		// is index 5.
		pressKey(keyboardView, 'q');
		assertEquals(String.valueOf((char) first.codes[0]), input().getText().toString());

		input().setText("");
		find(top(0), R.id.sliding_drawer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(keyboardView.getKeyboard() instanceof HindiKeyboard);
		Keyboard.Key hindiKey = keyboardView.getKeyboard().getKeys().get(5);
		pressKey(keyboardView, 'y');
		assertEquals(String.valueOf((char) hindiKey.codes[0]), input().getText().toString());

		// Back with the keyboard showing hides it instead of leaving the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, keyboardView.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void showsAnInterstitialEverySoManyLookUpsUnlessAdsAreRemoved() {
		start();
		// With divisor 2 there is no ad after the first lookup, and an interstitial titled
		// Advertisement appears after the second.
		top(0).getSharedPreferences().edit().putInt(GCMConstants.KEY_DIVISOR, 2).commit();
		translate("شمس");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		translate("قمر");
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ad);
		assertEquals("Advertisement", shadowOf(ad).getTitle().toString());
		ShadowAlertDialog.reset();
		// reset() clears the earlier dialog so the null check sees only new ones; with ads
		// removed, two more lookups must show nothing.
		BillingService.setPurchasedForTest("removeads", true);
		translate("ماء");
		translate("يوم");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
