/*
 * Runs a two-way dictionary lookup screen built around one input field. A sliding drawer picks the
 * direction: displayed child 0 looks up the from-language side and child 1 the other language.
 * Suggestions drop down while typing, and results fill text views and an expandable list of
 * grouped meanings. Typing goes through the text watcher into handleTextChange, which only
 * rebuilds the suggestion adapter. Suggestion picks, the search key, the buttons, link clicks,
 * broadcasts and speech results all end in process, which queries the database on an AsyncTask and
 * updates the views in onProgressUpdate. These paths share the flag hideAutoCompletePopUp, the
 * maps wordIds and wordMapping, and the drawer's displayed child.
 */
package com.ar.hi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.custom.keyboard.LatinKeyboardView;
import com.zalnotor.items.ListItem;
import com.zalnotor.tts.TTSUtils;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.ui.SlidingDrawer.OnDrawerCloseListener;
import com.zalnotor.ui.SlidingDrawer.OnDrawerOpenListener;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.adapters.AutoCompleteAdapter;
import com.eltefen.adapters.WordDetailsExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class WordDetailsViewController extends
		AbstractViewController{

	/**
	 * Keys compared in broadcastMessageReceived: a BROADCAST_SEARCH_KEY message is trimmed and
	 * searched as if it had been typed, and SYNC_KEYBOARD makes the screen pick its keyboard
	 * again.
	 */
	public static final String BROADCAST_SEARCH_KEY = "BROADCAST_SEARCH_KEY";
	public static final String BROADCAST_SEARCH_KEY_IMMEDIATE = "BROADCAST_SEARCH_KEY_IMMEDIATE";
	public static final String SYNC_KEYBOARD = "SYNC_KEYBOARD";

	private  final Pattern pEng = Pattern.compile("[A-Za-z]");
	private  AutoCompleteTextView inputField = null;
	private  TextView outputField = null;
	private  TextView phoneticsField = null;

	/**
	 * Text gravities taken from the activity in the constructor; the other-language one is applied
	 * to the output and top views, the from one to the bottom view.
	 */
	private  int otherLanguageGravity = Gravity.LEFT;
	private  int fromLanguageGravity = Gravity.LEFT;

	/**
	 * Backing list handed to mAdapter in the constructor, so it is cleared or refilled in place
	 * and followed by notifyDataSetChanged rather than replaced.
	 */
	private  final List<ListItem> listItems = new ArrayList<ListItem>();
	private  float englishTextSize = 0;
	private  float otherTextSize = 0;
	/**
	 * Maps a suggested from-side word to its database row id. handleTextChange fills it and clears
	 * it each time it runs. process reads it once when its task is created, so a word picked from
	 * the list is fetched by id.
	 */
	private  Map<String, String> wordIds = new HashMap<String, String>();
	/**
	 * Maps the text shown in an other-language suggestion to the stored word it came from. The
	 * item-click listener uses it to put the stored form back in the field, and the buttons and
	 * picks clear it afterwards.
	 */
	private  Map<String, String> wordMapping = new HashMap<String, String>();

	/**
	 * The from-side suggestion list; this same list object is wrapped by the adapter built at the
	 * end of handleTextChange and by the empty adapter installed on a preference change.
	 */
	private  List<String> words = new ArrayList<String>();

	/**
	 * Last successful from-side result. inputText and outputText feed the share button, and
	 * outputText also feeds the speak button. They are only set when a word is found, so they keep
	 * the previous word when a later lookup finds nothing.
	 */
	private  String phoneticsText;
	private  String inputText;
	private  String outputText;

	private  ExpandableListView elv = null;
	private  View shareButton;

	private  Button pronunceButton;
	private  Button addToStudyPlanButton;

	private  ViewAnimator mainViewAnimator;

	private View meaningContainerEng;

	private View meaningContainerOther;

	/**
	 * Set to true just before the field text is changed by code, so the text watcher's
	 * handleTextChange fetches no suggestions for that change. handleTextChange then resets it and
	 * installs an empty adapter, so no dropdown appears.
	 */
	private  boolean hideAutoCompletePopUp = false;

	/**
	 * Its displayed child is the lookup direction read by process, handleTextChange, the pronounce
	 * button and the broadcast handlers: 0 for the from-language side, 1 for the other language.
	 * Its close and open listeners set up those two sides.
	 */
	private  SlidingDrawer switchViewAnimator;

	private  TextView tvSwitch1;

	private  TextView tvSwitch2;
	/**
	 * Study plan loaded from the activity in init, keyed by the id in detailsInfo[0] with the time
	 * in milliseconds it was added. process consults it to label and toggle the study-plan button.
	 */
	private Map<String, Long> studyPlanMap;
	private String addToStudyPlan;
	private String removeFromStudyPlan;
	private  View speakOtherButton;
	/**
	 * Recomputed from the drawer's displayed child before each use, so it only caches the last
	 * reading.
	 */
	private boolean isFromMode;
	/**
	 * Part of the package name after its last dot, e.g. "a.b.cd" gives "cd"; its first letter
	 * labels the direction switches.
	 */
	private String packageNameSuffix;
	private Typeface toTypeface;
	private Typeface fromTypeface;

	private DictionaryActivity dictionaryActivity;

	private View v;
	/**
	 * Auto-search preference; when it is off, typing builds no suggestions and only disables the
	 * study-plan button.
	 */
	private boolean isAutoSearchEnable;

	private WordDetailsExpandableListAdapter mAdapter;
	private TextView topTextView;
	private TextView bottomTextView;
	private  View speetToTextButton;


	/**
	 * Request code that onActivityResult matches to recognise the speech result.
	 */
	private static final int START_SPEECH_TO_TEXT = 10001;


	private CustomKeyboard customKeyboardTo;

	private CustomKeyboard customKeyboardFrom;

	/**
	 * Which custom keyboard syncKeyboard attaches to an empty field: none (the system keyboard),
	 * the other-language one or the from-language one.
	 */
	private static final int KEYBOARD_TYPE_DEFAULT = 0;
	private static final int KEYBOARD_TYPE_TO = 1;
	private static final int KEYBOARD_TYPE_FROM = 2;

	/**
	 * Built-in keyboard preference. When it is false, the drawer listeners never switch custom
	 * keyboards and syncKeyboard shows the system keyboard.
	 */
	private boolean isBuiltinKeyboardButtonVisible;

	private int keyboardType; 
	/**
	 * Reads fonts, gravities and text sizes from the activity first, because init applies them to
	 * the views. Each custom keyboard is built only when the activity offers it, and both draw
	 * into the same keyboard view. keyboardType starts on the from keyboard when there is one,
	 * matching the from-language hint that init shows. Any exception is logged, and the remaining
	 * steps, init included, are skipped.
	 */
	public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.word_details);
		try{

		this.dictionaryActivity = (DictionaryActivity)getActivity();
		this.v = getView();
		mAdapter = new WordDetailsExpandableListAdapter(dictionaryActivity, listItems, this);
		toTypeface = dictionaryActivity.getToTypeface();
		fromTypeface = dictionaryActivity.getFromTypeface();
		otherLanguageGravity = dictionaryActivity.getToTypefaceGravity();
		fromLanguageGravity = dictionaryActivity.getFromTypefaceGravity();
		englishTextSize = dictionaryActivity.getEnglishFontSize();
		otherTextSize = dictionaryActivity.getOtherFontSize();

		if(dictionaryActivity.isBuiltInToKeyboardAvailble()){
			customKeyboardTo = new CustomKeyboard(dictionaryActivity,dictionaryActivity.getLanguageCode(),((LatinKeyboardView)dictionaryActivity.findViewById(R.id.keyboardview)));
		}

		if(dictionaryActivity.isBuiltInFromKeyboardAvailble()){
			customKeyboardFrom = new CustomKeyboard(dictionaryActivity,Constants.FROM_LANGUAGE_CODE,((LatinKeyboardView)dictionaryActivity.findViewById(R.id.keyboardview)));
		}
		
		if(dictionaryActivity.isBuiltInFromKeyboardAvailble()){
			keyboardType = KEYBOARD_TYPE_FROM;
		}else{
			keyboardType = KEYBOARD_TYPE_DEFAULT;
		}
		
		init();
	}catch(Exception e){
		LogUtils.log(dictionaryActivity, e);
	}
	}

	/**
	 * Only acts once init has found the input field. For a search message, the drawer moves to
	 * child 0 for a from-side word or child 1 for an other-language word, and otherwise stays put.
	 * The chosen child is read into isFromMode and applied again after the text is set. The word
	 * is then processed with no toast and no study-plan change. A settings message pushes the
	 * settings screen on tab 0, and only when the other tab is not initialised and settings are
	 * not already showing.
	 */
	@Override  
	public void broadcastMessageReceived(String key, String message) {
		try {
			if (BROADCAST_SEARCH_KEY.equals(key)) {
				if (inputField != null) {
					hideAutoCompletePopUp = true;
					String s = message.trim();

					if(dictionaryActivity.getDatabaseAccessor().isEnglishWord(s)){
						switchViewAnimator.setDisplayedChild(0);
					}else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(s)){
						switchViewAnimator.setDisplayedChild(1);
					}

					isFromMode = switchViewAnimator.getDisplayedChild() == 0;
					inputField.setText(s);
					switchViewAnimator.setDisplayedChild(!isFromMode?1:0);
					inputField.setSelection(inputField.length());
					process(s, false, false);
				}
			}else if(SYNC_KEYBOARD.equals(key)){
				syncKeyboard();
			}
			else if (Constants.KEY_SHOW_SETTINGS.equals(key)) {
				if (!dictionaryActivity.isOtherTabInitialized() && !dictionaryActivity.isShowingSettings()) {

					if (dictionaryActivity.getCurrentTab() != 0)
						dictionaryActivity.setCurrentTab(0);

					pushViewController(new SettingsViewController(
							getTabRootManager()));
				}
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Picks the keyboard again each time the screen comes back.
	 */
	@Override
	public void onResume() {
		try{
			super.onResume();
			syncKeyboard();
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Decides which keyboard the input field gets. With text in the field a result is showing, so
	 * every keyboard is hidden. With an empty field and the built-in preference on, keyboardType
	 * decides: the other custom keyboard is unregistered, the chosen one is registered and shown,
	 * and the system keyboard is hidden; the default type shows the system keyboard. With the
	 * preference off, the system keyboard is shown and both custom ones are hidden.
	 */
	@SuppressWarnings("deprecation")
	private void syncKeyboard() {
		try{
			inputField.requestFocus();
			if(inputField.getText().length()>0){
				Utils.hideKeyboard(getActivity());
				if(customKeyboardTo!=null)
					customKeyboardTo.hideCustomKeyboard();
				if(customKeyboardFrom!=null)
					customKeyboardFrom.hideCustomKeyboard();
			}else if(isBuiltinKeyboardButtonVisible){
				if(keyboardType == KEYBOARD_TYPE_TO){
					if(customKeyboardFrom!=null)
						customKeyboardFrom.unregisterEditText(inputField);
					// keyboardType becomes the to type only after the same availability check that
					// built customKeyboardTo, so this call relies on it existing.
					customKeyboardTo.registerEditText(inputField);
					customKeyboardTo.setKeyboardView();
					Utils.hideKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.showCustomKeyboard(inputField);
				}else if(keyboardType == KEYBOARD_TYPE_FROM){
					if(customKeyboardTo!=null)
						customKeyboardTo.unregisterEditText(inputField);
					customKeyboardFrom.registerEditText(inputField);
					customKeyboardFrom.setKeyboardView();
					Utils.hideKeyboard(getActivity());
					if(customKeyboardFrom!=null)
						customKeyboardFrom.showCustomKeyboard(inputField);
				}
				else{
					Utils.showKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.hideCustomKeyboard();
					if(customKeyboardFrom!=null)
						customKeyboardFrom.hideCustomKeyboard();
				}
			}else{
				Utils.showKeyboard(getActivity());
				if(customKeyboardTo!=null)
					customKeyboardTo.hideCustomKeyboard();
				if(customKeyboardFrom!=null)
					customKeyboardFrom.hideCustomKeyboard();
			}

		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Back is consumed only to hide a visible to-language custom keyboard. Otherwise, including
	 * when only the from keyboard is showing, the decision is left to the superclass.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isTrapped = false;
		if (customKeyboardTo != null && customKeyboardTo.isCustomKeyboardVisible()) {
			customKeyboardTo.hideCustomKeyboard();
			isTrapped = true;
		} else {
			isTrapped = super.onBackPressed();
		}
		return isTrapped;
	}

	/**
	 * Rebuilds the dropdown for the current text; the lookup itself happens later in process. Both
	 * suggestion stores are emptied first, so an empty field or code-set text falls through to the
	 * shared adapter with no words and shows no dropdown.
	 */
	private  void handleTextChange() {
		try {

			wordIds.clear();
			words.clear();
			String text = inputField.getText().toString();
			// An empty field also clears every result view and disables the study-plan button,
			// since nothing is looked up.
			if (text.length() == 0) {
				outputField.setText("");
				phoneticsField.setText("");
				topTextView.setText("");
				bottomTextView.setText("");
				shareButton.setVisibility(View.INVISIBLE);
				speakOtherButton.setVisibility(View.GONE);
				listItems.clear();
				addToStudyPlanButton.setEnabled(false);
				mAdapter.notifyDataSetChanged();
			} else if (hideAutoCompletePopUp) {
				// text was set programmatically; no suggestions this time
			} else {
				isFromMode = switchViewAnimator.getDisplayedChild() == 0;

				// Other-language side: up to five matches are fetched. When formatInput changes
				// the text, both the raw and the formatted forms are passed to the search.
				if (!isFromMode) {

					String qryText = dictionaryActivity.formatInput(text);
					List<String> oWords;
					if(text.equals(qryText)){
						oWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(text,5);
					}else{
						oWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(text,qryText,5);
					}

					List<String> formattedStrings = new ArrayList<String>();
					List<String> originalStrings = new ArrayList<String>();
					for(int i=0;i<oWords.size(); i++){
						String ori = oWords.get(i);
						originalStrings.add(ori);
						String dropdownText = ori;
						// A stored match that does not start with the typed text has its first
						// qryText.length() characters replaced by what was typed, so the dropdown
						// matches the field. For example, typed "xy" formatted as "XY" turns a
						// stored "XYZ" into "xyZ", and wordMapping keeps "xyZ" to "XYZ" for the
						// pick.
						if(!dropdownText.startsWith(text))
							dropdownText = text + dropdownText.substring(qryText.length());
						formattedStrings.add(dropdownText); 
						wordMapping.put(dropdownText, ori);
					}
					ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
							formattedStrings,originalStrings, false);
					inputField.setAdapter(adap);
					// This side installs its own adapter and returns early, so it resets the flag
					// itself.
					hideAutoCompletePopUp = false;
					return;
				}


				// Each row is [id, word]. The word goes in the list and the id in wordIds, so a pick
				// of this word is looked up by id in process.
				List<String[]> filteredWords = dictionaryActivity.getDatabaseAccessor().searchEnglishWords(text,5);
				for (int i =0; i < filteredWords.size(); i++ ) { 
					words.add(filteredWords.get(i)[1]);
					wordIds.put(filteredWords.get(i)[1], filteredWords.get(i)[0]);
				}

			}
			// Reached for the from side and for the empty and code-set cases; in the last two,
			// words is empty.
			hideAutoCompletePopUp = false;
			ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
					words,true);
			inputField.setAdapter(adap);

		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Order matters here: packageNameSuffix is set before handleLanguageButtonVisibility uses it
	 * for the switch labels, and preferences are read before the drawer listeners are chosen.
	 * Exceptions go to the constructor, which logs them and stops.
	 */
	private  void init() throws Exception{
		hideAutoCompletePopUp = false;
		isFromMode = true;
		studyPlanMap = dictionaryActivity.getCurrentStudyPlan();
		addToStudyPlan = getString(R.string.add_to_study_plan);
		removeFromStudyPlan = getString(R.string.remove_from_study_plan);
		mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
		elv = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
		meaningContainerEng = v.findViewById(R.id.meaning_container_english);
		meaningContainerOther = v.findViewById(R.id.meaning_container_other);

		switchViewAnimator = (SlidingDrawer) v.findViewById(R.id.sliding_drawer);
		tvSwitch1 = (TextView) v.findViewById(R.id.tv_switch_1);
		tvSwitch2 = (TextView) v.findViewById(R.id.tv_switch_2);

		shareButton = (View) v.findViewById(R.id.button_share);
		speakOtherButton = (View) v.findViewById(R.id.button_speak_other);
		topTextView = (TextView) v.findViewById(R.id.top_view);
		bottomTextView = (TextView) v.findViewById(R.id.bottom_view);


		topTextView.setTextColor(dictionaryActivity.getExpandableTextColor());
		topTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());
		bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

		isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, Constants.DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE);
		isAutoSearchEnable  = getSharedPreferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, Constants.DEFAULT_AUTO_SEARCH_ON_OFF_VALUE);

		inputField = (AutoCompleteTextView)v.findViewById(R.id.input_text_view);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		// Suggestions are requested from the first typed character.
		inputField.setThreshold(1);
		inputField.setMaxLines(1);
		topTextView.setTypeface(toTypeface);
		topTextView.setGravity(otherLanguageGravity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

		// For a package ending in ".bn", the top view gets extra line spacing of its text size
		// times Constants.BENGALI_SPACING_FACTOR, with the multiplier left at 1.
		if(getActivity().getPackageName().endsWith(".bn")){ 
			topTextView.setLineSpacing( topTextView.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR,1.0f);
		}


		bottomTextView.setTypeface(fromTypeface);
		bottomTextView.setGravity(fromLanguageGravity);
		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);


		speetToTextButton = (View) v.findViewById(R.id.button_speech_to_text);
		addToStudyPlanButton = (Button) v.findViewById(R.id.button_add_to_studyplan);
		pronunceButton = (Button) v.findViewById(R.id.button_pronunce);
		outputField = (TextView) v.findViewById(R.id.output_view);
		outputField.setTypeface(toTypeface);
		outputField.setGravity(otherLanguageGravity);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
		phoneticsField = (TextView) v.findViewById(R.id.phonetics_view);
		phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);


		final String packageName = getActivity().getPackageName();
		this.packageNameSuffix = packageName.substring(packageName.lastIndexOf('.')+1);

		if(packageName.endsWith(".bn")) {
			outputField.setLineSpacing( outputField.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR,1.0f);
		}
		addToStudyPlanButton.setEnabled(false);
		mainViewAnimator.setDisplayedChild(1);

		handleLanguageButtonVisibility();

		// Speaks the last translation. It uses the activity's own text-to-speech for the other
		// language when available, otherwise online playback, which needs a connection and shows a
		// toast when offline. With neither available, nothing happens.
		speakOtherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(outputText!=null && outputText.length()>0){
					if(dictionaryActivity.isToLanguageTTSAvailable()){
						dictionaryActivity.speak(outputText,false);
					}
					else if(TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())){
						if(Utils.isDeviceOnline(dictionaryActivity))
							TTSUtils.playBack(dictionaryActivity.getLanguageCode(),outputText,dictionaryActivity,speakOtherButton);
						else
							Toast.makeText(getActivity(), getString(R.string.go_online_request), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Runs a lookup with addRemove set, so the study plan is toggled for the word once its
		// details load. An empty field only disables the button and shows a message explaining
		// why.
		addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.hideCustomKeyboard();
					String text = inputField.getText().toString();
					if(text.length()>0) 
						process(text, true, true);
					else{
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG).show();
					}
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});
		// Speaks the typed text, not the result, in the language of the side the drawer shows. It
		// uses the same on-device-then-online fallback as the speak button.
		pronunceButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.hideCustomKeyboard();
					String text = inputField.getText().toString();
					if(text.length()>0){
						isFromMode = !(switchViewAnimator.getDisplayedChild()!=0);
						if(isFromMode){
							if(dictionaryActivity.isFromLanguageTTSAvailable()){
								dictionaryActivity.speak(text,isFromMode);
							}else if(TTSUtils.isGoogleTTSAvailabe(Constants.FROM_LANGUAGE_CODE)){
								if(Utils.isDeviceOnline(dictionaryActivity))
									TTSUtils.playBack(Constants.FROM_LANGUAGE_CODE,text,dictionaryActivity,pronunceButton);
								else
									Toast.makeText(getActivity(), getString(R.string.go_online_request), Toast.LENGTH_LONG).show();
							}

						}else{
							if(dictionaryActivity.isToLanguageTTSAvailable()){
								dictionaryActivity.speak(text,isFromMode);
							}else if(TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())){
								if(Utils.isDeviceOnline(dictionaryActivity))
									TTSUtils.playBack(dictionaryActivity.getLanguageCode(),text,dictionaryActivity,pronunceButton);
								else
									Toast.makeText(getActivity(), getString(R.string.go_online_request), Toast.LENGTH_LONG).show();
							}


						}

					}else
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG).show();
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		// Setting empty text fires the text watcher. process with empty text then clears the
		// results in the from direction, because that task skips the database for empty input.
		// syncKeyboard then shows a keyboard, since the field is empty.
		v.findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //Clear
				try{
					inputField.setText("");
					process(inputField.getText().toString(), false, false);
					syncKeyboard();
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		// Like a search, but with showToast set, so an unknown word is reported.
		v.findViewById(R.id.button_translate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { //Translate
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.hideCustomKeyboard();
					String text = inputField.getText().toString();
					if(text.length()>0) 
						process(text, true, false);
					else{
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG).show();
					}

				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		inputField.addTextChangedListener(textWatcher);


		// In the other-language direction, the dropdown text is swapped for the stored word from
		// wordMapping, with the flag set so the rewrite builds no new suggestions. In the from
		// direction the field already holds the word, and process finds its id in wordIds. The
		// local inputText shadows the field of the same name.
		inputField.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) { 
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboardTo!=null)
						customKeyboardTo.hideCustomKeyboard();
					String inputText = inputField.getText().toString();
					if(!isFromMode){
						String text = wordMapping.get(inputText);
						wordMapping.clear();
						if(text != null && !inputText.equals(text)){
							inputText = text;
							hideAutoCompletePopUp = true;
							inputField.setText(inputText);
							inputField.setSelection(inputField.length());
						}
					}
					process(inputText, false, false);
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		// Treats the keyboard's search action, or the down event of an Enter key press, as a
		// search and consumes it; other actions are left to the system.
		inputField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					try{
						inputField.dismissDropDown();
						Utils.hideKeyboard(getActivity());
						if(customKeyboardTo!=null)
							customKeyboardTo.hideCustomKeyboard();
						process(inputField.getText().toString(), false, false);
						wordMapping.clear();
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return true;
				}
				return false;
			}
		});
		// Shares the word and translation of the last successful from-side lookup.
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dictionaryActivity.showShareOrCopyOption(inputText, outputText);

			}
		});

		// The speech button appears only when some installed activity handles a speech recognition
		// intent. A press needs a connection; otherwise a dialog offers the wireless settings.
		final PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0)
		{
			speetToTextButton.setVisibility(View.GONE);
		}
		else
		{
			speetToTextButton.setVisibility(View.VISIBLE);
			speetToTextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(Utils.isDeviceOnline(getActivity()))
						startSpeechToTextActivity();
					else
						showOfflineAlert();

				}
			});
		}
		// The group indicator is hidden, and the adapter over listItems is attached last, after
		// every view is configured.
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);
	}

	/**
	 * Labels both direction switches with first letters joined by ">"; for example, codes "ab" and
	 * "cd" give "A>C" and "C>A". It also shows the drawer. The close listener sets up the from
	 * side and the open listener the other side. Either way a non-empty field is cleared, since
	 * its text belongs to the old direction, and the hint names the new language. Calling this
	 * again replaces both listeners, which is how a preference change takes effect.
	 */
	private void handleLanguageButtonVisibility() throws Exception {
		if(dictionaryActivity.isBuiltInToKeyboardAvailble() && isBuiltinKeyboardButtonVisible){
			tvSwitch1.setText(((Constants.FROM_LANGUAGE_CODE.substring(0, 1)+">"+packageNameSuffix.substring(0, 1)))
					.toUpperCase()); 
			tvSwitch2.setText(((packageNameSuffix.substring(0, 1)+">"+Constants.FROM_LANGUAGE_CODE.substring(0, 1)))
					.toUpperCase());
			switchViewAnimator.setVisibility(View.VISIBLE);
			switchViewAnimator.setOnDrawerCloseListener(new OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {
					try {
						if(inputField.getText().length()>0)
							inputField.setText("");
						inputField.setHint(String.format(getString(
								R.string.enter_word_here), Constants.FROM_LANGUAGE_CODE.toUpperCase()));
						// With the built-in keyboard on, the listener also sets keyboardType to
						// the side's custom keyboard when there is one, or to the system keyboard.
						// It then calls syncKeyboard so the keyboard shows at once.
						if(dictionaryActivity.isBuiltInFromKeyboardAvailble()){
							keyboardType = KEYBOARD_TYPE_FROM;
							customKeyboardFrom.registerEditText(inputField);
						}else{
							keyboardType = KEYBOARD_TYPE_DEFAULT;
						}
						if(customKeyboardTo!=null)
							customKeyboardTo.unregisterEditText(inputField);
						syncKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			switchViewAnimator.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					try {
						if(inputField.getText().length()>0)
							inputField.setText("");
						inputField.setHint(String.format(getString(
								R.string.enter_word_here), dictionaryActivity.getLanguageCode().toUpperCase()));
						if(dictionaryActivity.isBuiltInToKeyboardAvailble()){
							keyboardType = KEYBOARD_TYPE_TO;
							customKeyboardTo.registerEditText(inputField);
						}else{
							keyboardType = KEYBOARD_TYPE_DEFAULT;
						}
						syncKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			inputField.setHint(String.format(getString(
					R.string.enter_word_here), Constants.FROM_LANGUAGE_CODE.toUpperCase()));

		}
		else {

			// Without the built-in keyboard, the listeners only clear the field and set the hint,
			// and keyboardType is left as it was.
			tvSwitch1.setText(((Constants.FROM_LANGUAGE_CODE.substring(0, 1)+">"+packageNameSuffix.substring(0, 1)))
					.toUpperCase()); 
			tvSwitch2.setText(((packageNameSuffix.substring(0, 1)+">"+Constants.FROM_LANGUAGE_CODE.substring(0, 1)))
					.toUpperCase());
			switchViewAnimator.setVisibility(View.VISIBLE);
			switchViewAnimator.setOnDrawerCloseListener(new OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {
					try {
						if(inputField.getText().length()>0)
							inputField.setText("");
						inputField.setHint(String.format(getString(
								R.string.enter_word_here), Constants.FROM_LANGUAGE_CODE.toUpperCase()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			switchViewAnimator.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					try {
						if(inputField.getText().length()>0)
							inputField.setText("");
						inputField.setHint(String.format(getString(
								R.string.enter_word_here), dictionaryActivity.getLanguageCode().toUpperCase()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			inputField.setHint(String.format(getString(
					R.string.enter_word_here), Constants.FROM_LANGUAGE_CODE.toUpperCase()));

		}
	}

	/**
	 * Starts speech recognition through the activity with this controller as the receiver, so the
	 * result comes back to onActivityResult here; a failure to start is logged.
	 */
	private void startSpeechToTextActivity()
	{
		try
		{
			final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak what you want to translate");
			// Asks the recognizer for one result.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			dictionaryActivity.startActivityForResult(intent, START_SPEECH_TO_TEXT,this);
		}
		catch(Exception e)
		{
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Only handles the speech request code. On success, the first match becomes the field text,
	 * set with the flag so no dropdown appears, and is processed at once. An empty list and each
	 * recognizer error code show an alert. A cancelled result matches no case and shows nothing.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent returnIntent)
	{
		if(requestCode==START_SPEECH_TO_TEXT)
		{
			try
			{
				switch(resultCode)
				{
				case Activity.RESULT_OK:
					ArrayList<String> matches = returnIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if(matches.size()>0)
					{
						String text="";
						for(int i = 0;i<matches.size();i++)
						{
							if (i == 0) {
								text = matches.get(i);
							} else {
								text.concat(" " + matches.get(i));
							}
						}
						hideAutoCompletePopUp = true;
						inputField.setText(text);
						inputField.setSelection(inputField.length());
						process(inputField.getText().toString(), false, false);
					}
					else
						Utils.showAlertMessage(this.getActivity(), null, "No result match");
					break;
				case RecognizerIntent.RESULT_NO_MATCH:
					Utils.showAlertMessage(this.getActivity(), null, "No result match");
					break;
				case RecognizerIntent.RESULT_SERVER_ERROR:
					Utils.showAlertMessage(this.getActivity(), null, "Google Server Error");
					break;
				case RecognizerIntent.RESULT_CLIENT_ERROR:
					Utils.showAlertMessage(this.getActivity(), null, "Client Error");
					break;
				case RecognizerIntent.RESULT_NETWORK_ERROR:
					Utils.showAlertMessage(this.getActivity(), null, "Please check network status");
					break;
				case RecognizerIntent.RESULT_AUDIO_ERROR:
					Utils.showAlertMessage(this.getActivity(), null, "Please check audio settings");
				}
			}
			catch(Exception e)
			{
				LogUtils.log(dictionaryActivity, e);
			}
		}
	}

	/**
	 * onTextChanged also fires for changes made by code, which is why callers set
	 * hideAutoCompletePopUp before setText. With auto-search off, the study-plan button is
	 * disabled, since the field no longer matches the word that was looked up.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try {
				if(isAutoSearchEnable){
					handleTextChange();
				}else{
					addToStudyPlanButton.setEnabled(false);
				}
			} catch (Exception e) {
				LogUtils.log(dictionaryActivity, e);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Looks newText up in the direction of the side that is showing. showToast reports "no word found" and
	 * is set by the translate and study-plan buttons; addRemove toggles study-plan membership. The
	 * database work runs in the background and the UI updates in onProgressUpdate.
	 */
	private  void process(final String newText, final boolean showToast, final boolean addRemove) throws Exception{
		// The direction is read once here. The task built for it keeps that direction even if the
		// drawer moves before the lookup finishes.
		isFromMode = switchViewAnimator.getDisplayedChild() == 0;
		if(isFromMode){
			new AsyncTask<String, String, String>() {

				private String[] detailsInfo;
				private List<List<String>> multipleWords;
				// A word picked from the English suggestions maps to its row id. It is read here
				// on the UI thread, which clears and refills the map as the user types.
				private final String foundID = wordIds.get(newText);

				// Runs on the UI thread before the query and shows the single-word result area.
				protected void onPreExecute() {

					try{
						meaningContainerEng.setVisibility(View.VISIBLE);
						meaningContainerOther.setVisibility(View.GONE);
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}

				}

				protected void onProgressUpdate(String... args) {

					try{

						// Phrase result: each entry of multipleWords is a word followed by its
						// alternatives, and entries with no alternative are skipped. Each kept
						// entry becomes "<u>word</u>(<u>alt1</u>, <u>alt2</u>)", joined with " ,".
						// For example, [[a, b], [c, d, e]] gives "<u>a</u>(<u>b</u>)
						// ,<u>c</u>(<u>d</u>, <u>e</u>)" using the formatted text. fomattedMapping
						// maps each formatted piece back to its stored form for the click.
						if(multipleWords != null && multipleWords.size() > 0){
							String string = null;
							String sub = null;
							String formattted;
							Map<String,String> fomattedMapping = new HashMap<String, String>();
							String org;
							for(List<String> strs : multipleWords){
								int len = strs.size();
								if(len > 1){
									for(int j=1;j< len ; j++){
										org = strs.get(j);
										formattted = dictionaryActivity.getToFormattedString(org);
										fomattedMapping.put(formattted, org);
										if(j == 1){
											if(j == len - 1){
												sub =  "(<u>" + formattted + "</u>)";
											}else{
												sub = "(<u>" + formattted + "</u>, ";
											}
										}else{

											if(j == len - 1){
												sub += "<u>" + formattted + "</u>)";
											}else{
												sub +=  "<u>" + formattted + "</u>, ";
											}

										}
									}

									org = strs.get(0);
									formattted = dictionaryActivity.getToFormattedString(org);
									fomattedMapping.put(formattted, org);
									if(string == null){
										string = "<u>" + formattted + "</u>" +sub;
									}else{
										string += " ,<u>" + formattted + "</u>" +sub;
									}



								}
							}
							// The <u> tags become UnderlineSpans. Each one is then swapped for a
							// ClickableSpan over the same range, so every word in the phrase
							// becomes a link. With no word kept, the phrase shows empty.
							Spanned text = Html.fromHtml(string == null ? "" : string);
							SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
							UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

							for(UnderlineSpan span : underlines)
							{
								int start = strBuilder.getSpanStart(span);
								int end = strBuilder.getSpanEnd(span);
								final String message = fomattedMapping.get(strBuilder.subSequence(start, end).toString());
								int flags = strBuilder.getSpanFlags(span);
								// A click searches the word on its own language's side.
								ClickableSpan myActivityLauncher = new ClickableSpan() {

									public void onClick(View view) {
										try{
											hideAutoCompletePopUp = true;
											switchViewAnimator.setDisplayedChild(dictionaryActivity.getDatabaseAccessor().isEnglishWord(message)?0:1);
											inputField.setText(message);
											inputField.setSelection(inputField.length());
											process(message, false, false);
										}catch(Exception e){
											LogUtils.log(dictionaryActivity, e);
										}
									}
								};
								strBuilder.setSpan(myActivityLauncher, start, end, flags);
							}

							// A phrase result replaces the single-word views: the list and fields
							// are emptied, and the other-language container is shown with the
							// linked phrase.
							listItems.clear();
							mAdapter.notifyDataSetChanged();
							outputField.setText("");
							phoneticsField.setText("");
							shareButton.setVisibility(View.INVISIBLE);
							speakOtherButton.setVisibility(View.GONE);
							topTextView.setText(strBuilder);
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							topTextView.setVisibility(View.VISIBLE);
							bottomTextView.setVisibility(View.GONE);
							meaningContainerEng.setVisibility(View.GONE);
							meaningContainerOther.setVisibility(View.VISIBLE);

						}else{
							// No match for the word or its pieces: the study-plan button is
							// disabled, and the toast appears only when showToast is set.
							if (detailsInfo == null) {
								addToStudyPlanButton.setEnabled(false);
								if(showToast)
									Toast.makeText(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_LONG).show();
								listItems.clear();
								mAdapter.notifyDataSetChanged();
								outputField.setText("");
								phoneticsField.setText("");
								shareButton.setVisibility(View.INVISIBLE);
								speakOtherButton.setVisibility(View.GONE);
							} else {
								listItems.clear();
								outputField.setText("");
								phoneticsField.setText("");
								shareButton.setVisibility(View.INVISIBLE);
								speakOtherButton.setVisibility(View.GONE);
								// detailsInfo holds the id at 0, the translation at 1, phonetics
								// at 2 and a JSON list of meaning groups at 3. Each group is [key,
								// [head, ...], ...]. The integer key goes through
								// getForwordMappingValue, each head is formatted, and an empty
								// following entry is replaced by the searched text. For example,
								// [[2, ["x", ""]]] yields one item keyed by the mapping of 2, with
								// values [[formatted x, newText]].
								if (detailsInfo[3] != null) {
									JSONArray jListItems = new JSONArray(detailsInfo[3]);
									for (int i = 0; i < jListItems.length(); i++) {
										ListItem listItem = new ListItem();
										JSONArray jValues = jListItems.getJSONArray(i);
										List<List<String>> vals = new ArrayList<List<String>>();
										for (int j = 1; j < jValues.length(); j++) {
											JSONArray jArray = jValues.getJSONArray(j);
											List<String> fArray = new ArrayList<String>();
											if (jArray.length() > 0) {
												fArray.add(dictionaryActivity.getToFormattedString(jArray.getString(0)));
												for (int k = 1; k < jArray.length(); k++) {
													String eText = jArray.getString(k); 
													if ("".equals(eText)) {
														fArray.add(newText);
													} else {
														fArray.add(eText);
													}
												}
											}
											vals.add(fArray);
										}
										listItem.setKey(dictionaryActivity.getForwordMappingValue(jValues.getInt(0)));
										listItem.setFirstTime(true);
										listItem.setVals(vals);
										listItems.add(listItem);
									}
								}
								
								// Only a found word updates the fields used by share and speak.
								inputText = newText;
								outputText = detailsInfo[1];
								phoneticsText = detailsInfo[2];
								outputField.setText(dictionaryActivity.getToFormattedString(outputText));
								if (phoneticsText!=null){
									phoneticsField.setText(phoneticsText);
									phoneticsField.setVisibility(View.VISIBLE);
								}
								else {
									phoneticsField.setText("");
									phoneticsField.setVisibility(View.GONE);
								}
								shareButton.setVisibility(View.VISIBLE);
								speakOtherButton.setVisibility((dictionaryActivity.isToLanguageTTSAvailable() || TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode()))?View.VISIBLE:View.GONE);
								mAdapter.notifyDataSetChanged();

								// Without addRemove, the button label just reflects membership.
								// With it, a word not in the plan is added to the map and the
								// database with the current time, and a word in the plan is
								// removed from both. A broadcast then tells other screens that the
								// plan changed.
								if (studyPlanMap.get(detailsInfo[0])==null){
									if(addRemove){
										Long time = System.currentTimeMillis();
										studyPlanMap.put(detailsInfo[0], time);
										dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0], newText,time);
										getTabRootManager().sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME,null);
										addToStudyPlanButton.setText(removeFromStudyPlan);
									}else{
										addToStudyPlanButton.setText(addToStudyPlan);
									}
								}else{
									if(addRemove){
										studyPlanMap.remove(detailsInfo[0]);
										dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
										getTabRootManager().sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME,null);
										addToStudyPlanButton.setText(addToStudyPlan);
									}else{
										addToStudyPlanButton.setText(removeFromStudyPlan);
									}
								}
								addToStudyPlanButton.setEnabled(true);

							}
						}
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}

				}

				// Runs off the UI thread and only fills the task's fields. publishProgress with no
				// arguments then makes onProgressUpdate apply them on the UI thread. Empty text
				// skips every query, which leaves detailsInfo null.
				@Override
				protected String doInBackground(String... arg0) {
					try{
						if (newText != null && newText.length() > 0) {
							// A suggested word is looked up by its row id; typed text that was
							// never suggested is looked up by the word itself.
							if (foundID == null) {
								detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText); 
							} else {
								detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromId(foundID); 
							}
							if (detailsInfo == null) {
								// no single match: look the phrase up word by word
								String[] words = newText.replace("'", "''").toUpperCase().split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
								// The phrase was escaped by doubling single quotes, upper-cased,
								// and split on runs of spaces, commas, periods, colons, slashes,
								// "!", "?", "+", and the "*" and "|" that the class also holds.
								// For example, "good morning, sir" gives GOOD, MORNING and SIR. A
								// single piece is not looked up again.
								if(words.length>1){
									multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words,true);
								}
							}
						}
						publishProgress();
						// History is written after the UI is told to update, and only for a direct
						// match; the activity is then told that its history changed.
						if (detailsInfo!=null) { 
							dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText,System.currentTimeMillis(),dictionaryActivity.getMaximimNumberOfHistoryEntries());
							((DictionaryActivity)getActivity()).setHistoryChanged(true);
						}
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return null;
				}
			}.execute(); 
		}else{

			new AsyncTask<String, String, String>() {

				private List<String> engWordList;
				private List<List<String>> multipleWords;

				// The other-language direction clears all result views before the query, whereas
				// the from direction clears them when results arrive.
				protected void onPreExecute() {
					try{
						meaningContainerEng.setVisibility(View.GONE);
						meaningContainerOther.setVisibility(View.VISIBLE);
						listItems.clear();
						mAdapter.notifyDataSetChanged();
						outputField.setText("");
						phoneticsField.setText("");
						shareButton.setVisibility(View.INVISIBLE);
						speakOtherButton.setVisibility(View.GONE);
						topTextView.setText("");
						bottomTextView.setText("");
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
				}

				protected void onProgressUpdate(String... args) {

					try{
						// Phrase results are built exactly as in the from direction, but the list
						// and single-word fields were already cleared in onPreExecute.
						if(multipleWords != null && multipleWords.size() > 0){
							String string = null;
							String sub = null;
							String formattted;
							Map<String,String> fomattedMapping = new HashMap<String, String>();
							String org;

							for(List<String> strs : multipleWords){
								int len = strs.size();
								if(len > 1){
									for(int j=1;j< len ; j++){
										org = strs.get(j);
										formattted = dictionaryActivity.getToFormattedString(org);
										fomattedMapping.put(formattted, org);
										if(j == 1){
											if(j == len - 1){
												sub =  "(<u>" + formattted + "</u>)";
											}else{
												sub = "(<u>" + formattted + "</u>, ";
											}
										}else{

											if(j == len - 1){
												sub += "<u>" + formattted + "</u>)";
											}else{
												sub +=  "<u>" + formattted + "</u>, ";
											}

										}
									}

									org = strs.get(0);
									formattted = dictionaryActivity.getToFormattedString(org);
									fomattedMapping.put(formattted, org);
									if(string == null){
										string = "<u>" + formattted + "</u>" +sub;
									}else{
										string += " ,<u>" + formattted + "</u>" +sub;
									}



								}
							}
							Spanned text = Html.fromHtml(string == null ? "" : string);
							SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
							UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

							for(UnderlineSpan span : underlines)
							{
								int start = strBuilder.getSpanStart(span);
								int end = strBuilder.getSpanEnd(span);
								final String message = fomattedMapping.get(strBuilder.subSequence(start, end).toString());
								int flags = strBuilder.getSpanFlags(span);
								ClickableSpan myActivityLauncher = new ClickableSpan() {

									public void onClick(View view) {
										try{
											hideAutoCompletePopUp = true;
											switchViewAnimator.setDisplayedChild(dictionaryActivity.getDatabaseAccessor().isEnglishWord(message)?0:1);
											inputField.setText(message);
											inputField.setSelection(inputField.length());
											process(message, false, false);
										}catch(Exception e){
											LogUtils.log(dictionaryActivity, e);
										}
									}
								};
								strBuilder.setSpan(myActivityLauncher, start, end, flags);
							}

							topTextView.setText(strBuilder);
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							topTextView.setVisibility(View.VISIBLE);
							bottomTextView.setVisibility(View.GONE);

						}else if (engWordList.size() > 0) {
							final Map<String,String> mapping = new HashMap<String, String>();
							String engWords=null;
							int len = engWordList.size();
							String original;
							String formatted;
							for (int i = 0; i < len ; i++) {
								original = engWordList.get(i);
								formatted = dictionaryActivity.getFromFormattedString(original);
								mapping.put(formatted, original);
								if(engWords==null)
									engWords ="<u>" + formatted + "</u>";
								else
									engWords += ", <u>" + formatted + "</u>";
							}

							Spanned text = Html.fromHtml(engWords);
							final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
							UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

							for(UnderlineSpan span : underlines)
							{
								final int start = strBuilder.getSpanStart(span);
								final int end = strBuilder.getSpanEnd(span);
								int flags = strBuilder.getSpanFlags(span);
								ClickableSpan myActivityLauncher = new ClickableSpan() {

									// A click moves the drawer to child 0 and processes the stored
									// form of the clicked word there, so the link opens its
									// from-side details.
									public void onClick(View view) {
										try{
											hideAutoCompletePopUp = true;
											String message = strBuilder.subSequence(start, end).toString();
											String original = mapping.get(message);
											if(original!=null)
												message = original;
											switchViewAnimator.setDisplayedChild(0);
											isFromMode = true;
											inputField.setText(message);
											inputField.setSelection(inputField.length());
											process(message, false, false);
										}catch(Exception e){
											LogUtils.log(dictionaryActivity, e);
										}
									}
								};
								strBuilder.setSpan(myActivityLauncher, start, end, flags);
							}

							// The top view shows the searched text in the other-language format,
							// and the bottom view holds the links.
							topTextView.setText(dictionaryActivity.getToFormattedString(newText));
							bottomTextView.setText(strBuilder);
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setVisibility(View.VISIBLE);
						} else {
							bottomTextView.setText("");
							topTextView.setText("");
							bottomTextView.setVisibility(View.GONE);
							if(showToast)
								Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				protected String doInBackground(String... arg0) {
					try{
						// With no direct match, the text is split the same way as in the from
						// direction but not upper-cased, and looked up with false instead of true.
						engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newText);
						if(engWordList.size() == 0){
							// no single match: look the phrase up word by word
							String[] words = newText.replace("'", "''").split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
							if(words.length>1){
								multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words,false);
							}
						}
						publishProgress();
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return null;
				}
			}.execute();

		}

		// Every call also asks the activity to show its interstitial ad, in either direction,
		// while the task is still running.
		dictionaryActivity.showInterstailAd();
	}

	/**
	 * Reacts to three preferences. Auto-search reloads the flag and swaps in an empty suggestion
	 * adapter. The built-in keyboard switch rebuilds the drawer listeners and picks the keyboard
	 * again. Either font factor reapplies the text sizes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try{
			if(Constants.KEY_AUTO_SEARCH_ON_OFF.equals(key)){
				isAutoSearchEnable  = getSharedPreferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, Constants.DEFAULT_AUTO_SEARCH_ON_OFF_VALUE);
				words.clear();
				ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
						words,false);
				inputField.setAdapter(adap);
			}else if(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF.equals(key)){

				isBuiltinKeyboardButtonVisible= getSharedPreferences().getBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, Constants.DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE);
				handleLanguageButtonVisibility();
				syncKeyboard();
			}else if(Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || Constants.KEY_FONT_FACTOR_OTHER.equals(key)){
				handleFontSizeChanged();
			}
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Sizes come from the activity in pixels, so they are set with COMPLEX_UNIT_PX, the same unit
	 * init uses. The adapter is notified so the list rows are drawn again.
	 */
	private void handleFontSizeChanged() {
		try{
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * The dialog cannot be dismissed with back or by tapping outside; "yes" opens the wireless
	 * settings and "no" only closes it.
	 */
	private void showOfflineAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.go_online_request))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				openWirelessSettings();
			}
		}).setNegativeButton(getActivity().getString(R.string.no),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void openWirelessSettings() {
		Intent kIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		getActivity().startActivity(kIntent);
	}

	/**
	 * Searches message in the direction the drawer already shows, setting the flag first so the
	 * new text builds no dropdown. As in broadcastMessageReceived, the drawer child is read before
	 * setText and applied again after it.
	 */
	public void textLinkClicked(String message)
	{
		try{
			hideAutoCompletePopUp = true;
			isFromMode = switchViewAnimator.getDisplayedChild() == 0;
			inputField.setText(message);
			switchViewAnimator.setDisplayedChild(!isFromMode?1:0);
			inputField.setSelection(inputField.length());
			process(message, false, false);
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}
}
