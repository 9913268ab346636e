package com.ar.hi;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabActivity;
import com.eltefen.adapters.ShareCopyAdapter;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.GCMConstants;
import com.google.android.c2dm.GCMUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.pelnenex.util.BillingService;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.languagehandlers.BanglaHandler;
import com.zalnotor.languagehandlers.GujratiHandler;
import com.zalnotor.languagehandlers.HebrewHandler;
import com.zalnotor.languagehandlers.StringHandler;
import com.zalnotor.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher activity: four tabs (dictionary, favourites, games, others), each a stack of
 * screens, with the built-in keyboard below them.
 */
public class DictionaryActivity extends AbstractTabActivity {

	public static final int[] BACKGROUND_RESOURCES = { R.drawable.background_1, R.drawable.background_2,
			R.drawable.background_3, R.drawable.background_4, R.drawable.background_5, R.drawable.background_6,
			R.drawable.background_7, R.drawable.background_8, R.drawable.background_9, R.drawable.background_10,
			R.drawable.background_11, R.drawable.background_12, R.drawable.background_13, R.drawable.background_14,
			R.drawable.background_15, R.drawable.background_16 };

	private static final int TAB_COUNT = 4;
	private static final int[] TAB_LABELS = { R.string.home, R.string.favorites, R.string.games, R.string.others };
	private static final int[] TAB_ICONS = { R.drawable.tab_icon_1, R.drawable.tab_icon_2, R.drawable.tab_icon_3,
			R.drawable.tab_icon_4 };
	private static final int[] TAB_ICONS_SELECTED = { R.drawable.tab_icon_1_selected, R.drawable.tab_icon_2_selected,
			R.drawable.tab_icon_3_selected, R.drawable.tab_icon_4_selected };
	private static final String BACKGROUND_IMAGE_FILE = "background_image.png";
	private static final String FAQ_ASSET = "faq.html";
	private static final float BASE_FONT_SIZE_SP = 18;

	private DatabaseAccessor databaseAccessor;
	private SharedPreferences sharedPreferences;
	private String languageCode;
	private StringHandler fromHandler;
	private StringHandler toHandler;
	private Typeface fromTypeface;
	private Typeface toTypeface;
	private TextToSpeech textToSpeech;
	private Map<String, Long> currentStudyPlan;
	private boolean historyChanged;
	private boolean otherTabInitialized;
	private boolean showingSettings;
	private int currentTab;
	private int lookUpCount;
	private View mainLayout;
	private View tabContainer;
	private final ViewAnimator[] tabAnimators = new ViewAnimator[TAB_COUNT];
	private final View[] tabIndicators = new View[TAB_COUNT];

	/** 0 for a dark background (light text), 1 for a light one (dark text). */
	public static int getThemeStyle(int backgroundIndex) {
		return backgroundIndex < 8 ? 0 : 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setTheme(getThemeResource());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary);

		String packageName = getPackageName();
		languageCode = packageName.substring(packageName.lastIndexOf('.') + 1);
		fromHandler = getStringHandler(Constants.FROM_LANGUAGE_CODE);
		toHandler = getStringHandler(languageCode);
		boolean assetFonts = sharedPreferences.getInt(Constants.KEY_APP_FONT, Constants.FONT_CENTURY_GOTHIC) == Constants.FONT_CENTURY_GOTHIC;
		fromTypeface = assetFonts ? Typeface.createFromAsset(getAssets(), "from.ttf") : Typeface.DEFAULT;
		toTypeface = assetFonts ? Typeface.createFromAsset(getAssets(), "typeface.ttf") : Typeface.DEFAULT;
		databaseAccessor = new DatabaseAccessor(this);
		textToSpeech = new TextToSpeech(getApplicationContext(), null);
		if (GCMUtils.getRegId(this) == null) {
			C2DMBaseReceiver.register(this, GCMConstants.SENDER_ID);
		}

		mainLayout = findViewById(R.id.main_layout);
		tabContainer = findViewById(R.id.tab_header_container);
		applyBackground();
		ViewGroup content = (ViewGroup) findViewById(R.id.tab_content);
		for (int i = 0; i < TAB_COUNT; i++) {
			final int index = i;
			tabIndicators[i] = getLayoutInflater().inflate(R.layout.tab_indicator, (ViewGroup) tabContainer, false);
			((TextView) tabIndicators[i].findViewById(R.id.tab_label)).setText(TAB_LABELS[i]);
			tabIndicators[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			((ViewGroup) tabContainer).addView(tabIndicators[i], new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabAnimators[i] = new ViewAnimator(this);
			content.addView(tabAnimators[i]);
		}
		showTab(0);
		for (int i = 0; i < TAB_COUNT; i++) {
			addTabRootManager(new TabRootManager(this, getLayoutInflater(), tabAnimators[i], i));
		}
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/** Text shared with the app (ACTION_SEND, as the copy scanner sends it) is searched in tab 0. */
	private void handleIntent(Intent intent) {
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (Intent.ACTION_SEND.equals(intent.getAction()) && text != null && text.trim().length() > 0) {
			setCurrentTab(0);
			sendBroadcastMessage(WordDetailsViewController.BROADCAST_SEARCH_KEY, text);
		}
	}

	@Override
	protected void onDestroy() {
		textToSpeech.shutdown();
		databaseAccessor.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.button_settings, Menu.NONE, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.button_settings) {
			sendBroadcastMessage(Constants.KEY_SHOW_SETTINGS, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---- tabs

	@Override
	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int index) {
		showTab(index);
		resumeCurrentTab();
	}

	private void showTab(int index) {
		currentTab = index;
		for (int i = 0; i < TAB_COUNT; i++) {
			tabAnimators[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabIndicators[i].setSelected(i == index);
			((ImageView) tabIndicators[i].findViewById(R.id.tab_image)).setImageResource(
					i == index ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i]);
		}
	}

	public void hideTabWidget() {
		tabContainer.setVisibility(View.GONE);
	}

	public void showTabWidget() {
		tabContainer.setVisibility(View.VISIBLE);
	}

	// ---- data and language

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	public void resetDatabase() {
		databaseAccessor.resetDatabase();
		historyChanged = true;
		sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, null);
	}

	/** A change to the study plan refills the map that the screens hold, in place, from the database. */
	@Override
	public void sendBroadcastMessage(String key, String message) {
		if (Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME.equals(key) && currentStudyPlan != null) {
			currentStudyPlan.clear();
			loadStudyPlan();
		}
		super.sendBroadcastMessage(key, message);
	}

	public String getLanguageCode() {
		return languageCode;
	}

	private static StringHandler getStringHandler(String code) {
		if ("ar".equals(code)) {
			return new ArabicHandler();
		} else if ("bn".equals(code)) {
			return new BanglaHandler();
		} else if ("gu".equals(code)) {
			return new GujratiHandler();
		} else if ("iw".equals(code) || "he".equals(code)) {
			return new HebrewHandler();
		}
		return null;
	}

	public String getFromFormattedString(String text) {
		return fromHandler == null || text == null ? text : fromHandler.formatToDisplay(text);
	}

	public String getToFormattedString(String text) {
		return toHandler == null || text == null ? text : toHandler.formatToDisplay(text);
	}

	public String formatInput(String text) {
		return toHandler == null ? text : toHandler.formatInput(text);
	}

	public String getForwordMappingValue(int partOfSpeechId) {
		return DatabaseAccessor.getPartOfSpeech(partOfSpeechId);
	}

	public long getReverseMappingValue(String partOfSpeech) {
		return DatabaseAccessor.getPartOfSpeechId(partOfSpeech);
	}

	public List<String> getAllPS_VALUES() {
		return DatabaseAccessor.PARTS_OF_SPEECH;
	}

	public boolean isBuiltInToKeyboardAvailble() {
		return Arrays.asList(Constants.BUILT_IN_KEYBOARD).contains("." + languageCode);
	}

	public boolean isBuiltInFromKeyboardAvailble() {
		return Arrays.asList(Constants.BUILT_IN_KEYBOARD).contains("." + Constants.FROM_LANGUAGE_CODE);
	}

	public boolean isCharsetSimilarToEnglish() {
		return Arrays.asList(Constants.ENGLISH_LIKE_CHAR_SET).contains("." + languageCode);
	}

	// ---- fonts and colours

	public Typeface getFromTypeface() {
		return fromTypeface;
	}

	public Typeface getToTypeface() {
		return toTypeface;
	}

	public boolean isDifferentFromFontNeeded() {
		return fromTypeface != toTypeface;
	}

	/** Arabic is written from the right. */
	public int getFromTypefaceGravity() {
		return Gravity.RIGHT;
	}

	public int getToTypefaceGravity() {
		return Gravity.LEFT;
	}

	public float getEnglishFontSize() {
		return getFontSize(sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_ENGLISH, Constants.DEFAULT_FONT_FACTOR_ENGLISH));
	}

	public float getOtherFontSize() {
		return getFontSize(sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_OTHER, Constants.DEFAULT_FONT_FACTOR_OTHER));
	}

	private float getFontSize(float factor) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BASE_FONT_SIZE_SP * factor,
				getResources().getDisplayMetrics());
	}

	public int getExpandableTextColor() {
		return getThemeStyle(getBackgroundIndex()) == 0 ? Color.WHITE : Color.BLACK;
	}

	public int getLinkTextColor() {
		return getThemeStyle(getBackgroundIndex()) == 0 ? 0xFF80D8FF : 0xFF0D47A1;
	}

	public int getMainContainerWidth() {
		View content = findViewById(R.id.tab_content);
		return content.getWidth() > 0 ? content.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	public int getMainContainerHeight() {
		View content = findViewById(R.id.tab_content);
		return content.getHeight() > 0 ? content.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	public int getMaxDrowdownHeight() {
		return getMainContainerHeight() / 2;
	}

	// ---- speech

	private boolean isTTSAvailable(String code) {
		return textToSpeech.isLanguageAvailable(new Locale(code)) >= TextToSpeech.LANG_AVAILABLE;
	}

	public boolean isFromLanguageTTSAvailable() {
		return isTTSAvailable(Constants.FROM_LANGUAGE_CODE);
	}

	public boolean isToLanguageTTSAvailable() {
		return isTTSAvailable(languageCode);
	}

	public void speak(String text, boolean isFrom) {
		textToSpeech.setLanguage(new Locale(isFrom ? Constants.FROM_LANGUAGE_CODE : languageCode));
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "dictionary");
	}

	// ---- study plan and history

	/** The study plan's word ids with the time each was added. */
	public Map<String, Long> getCurrentStudyPlan() {
		if (currentStudyPlan == null) {
			currentStudyPlan = new HashMap<String, Long>();
			loadStudyPlan();
		}
		return currentStudyPlan;
	}

	private void loadStudyPlan() {
		for (String[] entry : databaseAccessor.getStudyPlanWidthWord()) {
			currentStudyPlan.put(entry[0], Long.parseLong(entry[3]));
		}
	}

	public int getMaximimNumberOfHistoryEntries() {
		return sharedPreferences.getInt(Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);
	}

	public void setMaximimNumberOfHistoryEntries(int maximum) {
		sharedPreferences.edit().putInt(Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, maximum).commit();
	}

	public boolean isHistoryChanged() {
		return historyChanged;
	}

	public void setHistoryChanged(boolean historyChanged) {
		this.historyChanged = historyChanged;
	}

	public boolean isOtherTabInitialized() {
		return otherTabInitialized;
	}

	public void setOtherTabInitialized(boolean otherTabInitialized) {
		this.otherTabInitialized = otherTabInitialized;
	}

	public boolean isShowingSettings() {
		return showingSettings;
	}

	public void setShowingSettings(boolean showingSettings) {
		this.showingSettings = showingSettings;
	}

	// ---- theme and background

	public int getThemeIndex() {
		return sharedPreferences.getInt(Constants.KEY_THEME_ID, Constants.DEFAULT_THEME_ID);
	}

	public void setThemeIndex(int themeIndex) {
		sharedPreferences.edit().putInt(Constants.KEY_THEME_ID, themeIndex).commit();
	}

	/** The theme from the theme setting, with the fullscreen and holo style settings. */
	private int getThemeResource() {
		int theme = getThemeIndex();
		boolean dark = theme == Constants.THEME_ID_HOLO_DARK || theme == Constants.THEME_ID_HOLO_DARK_FULLSCREEN
				|| theme == Constants.THEME_ID_DARK;
		boolean fullscreen = theme == Constants.THEME_ID_HOLO_LIGHT_FULLSCREEN
				|| theme == Constants.THEME_ID_HOLO_DARK_FULLSCREEN
				|| sharedPreferences.getBoolean(Constants.KEY_FULL_SCREEN_ON_OFF, Constants.DEFAULT_FULL_SCREEN_ON_OFF_VALUE);
		boolean holo = theme < Constants.THEME_ID_LIGHT
				&& sharedPreferences.getBoolean(Constants.KEY_HOLO_STYLE_ON_OFF, Constants.DEFAULT_HOLO_STYLE_ON_OFF_VALUE);
		if (holo) {
			return dark ? (fullscreen ? R.style.AppHoloDarkFullscreenTheme : R.style.AppHoloDarkTheme)
					: (fullscreen ? R.style.AppHoloLightFullscreenTheme : R.style.AppHoloLightTheme);
		}
		return dark ? (fullscreen ? R.style.AppBlackFullscreenTheme : R.style.AppBlackTheme)
				: (fullscreen ? R.style.AppLightFullscreenTheme : R.style.AppLightTheme);
	}

	public int getBackgroundIndex() {
		return sharedPreferences.getInt(Constants.KEY_BACKGROUND_INDEX, Constants.DEFAULT_BACKGROUND_INDEX);
	}

	/** An unchanged index changes nothing, so a picked background image stays. */
	public void setBackgroundIndex(int backgroundIndex, boolean applyNow) {
		if (backgroundIndex == getBackgroundIndex()) {
			return;
		}
		sharedPreferences.edit().putInt(Constants.KEY_BACKGROUND_INDEX, backgroundIndex)
				.putInt(Constants.KEY_BACKGROUND_TYPE, Constants.BACKGROUND_TYPE_RES).commit();
		if (applyNow) {
			applyBackground();
		}
	}

	/** Keeps the image as the app's background and shows it. */
	public void setBackgroundImage(Bitmap image) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(getFilesDir(), BACKGROUND_IMAGE_FILE));
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		sharedPreferences.edit().putInt(Constants.KEY_BACKGROUND_TYPE, Constants.BACKGROUND_TYPE_IMG).commit();
		applyBackground();
	}

	private void applyBackground() {
		File image = new File(getFilesDir(), BACKGROUND_IMAGE_FILE);
		if (sharedPreferences.getInt(Constants.KEY_BACKGROUND_TYPE, Constants.DEFAULT_BACKGROUND_TYPE) == Constants.BACKGROUND_TYPE_IMG
				&& image.exists()) {
			mainLayout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(image.getAbsolutePath())));
		} else {
			mainLayout.setBackgroundResource(BACKGROUND_RESOURCES[getBackgroundIndex()]);
		}
	}

	/** Starts the app afresh, so that the theme and font settings apply. */
	public void restartApp() {
		Intent intent = new Intent(this, DictionaryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		startActivity(intent);
	}

	// ---- sharing, rating, FAQ, purchases and ads

	/** Six choices: share or copy both texts, the Hindi text or the Arabic text. */
	public void showShareOrCopyOption(final String fromText, final String toText) {
		new AlertDialog.Builder(this).setAdapter(new ShareCopyAdapter(this, fromText, toText),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = which % 3 == 0 ? fromText + " : " + toText : which % 3 == 1 ? toText : fromText;
						if (which < 3) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
							startActivity(Intent.createChooser(intent, getString(R.string.share)));
						} else {
							sharedPreferences.edit().putLong(Constants.LAST_COPY_TIME, System.currentTimeMillis()).commit();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
							Toast.makeText(DictionaryActivity.this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}

	public void showSharingOption() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_message) + " "
				+ "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, getString(R.string.share_the_app)));
	}

	/** Opens the app's page in the store. */
	public void showRatingOptions() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFAQAvailable() {
		try {
			return Arrays.asList(getAssets().list("")).contains(FAQ_ASSET);
		} catch (IOException e) {
			return false;
		}
	}

	public void showFaq() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", "file:///android_asset/" + FAQ_ASSET);
		intent.putExtra(GCMConstants.KEY_GCM_TITLE, getString(R.string.frequently_asked_questions));
		startActivity(intent);
	}

	/** Asks the store for the product; the billing stand-in never sells it. */
	public void requestPurchase(String productId) {
		if (!BillingService.requestPurchase(productId)) {
			Toast.makeText(this, getString(R.string.market_transaction_message), Toast.LENGTH_LONG).show();
		}
	}

	/** After every so many look-ups an interstitial shows, unless ads are removed. */
	public void showInterstailAd() {
		lookUpCount++;
		int divisor = sharedPreferences.getInt(GCMConstants.KEY_DIVISOR, Constants.DEFAULT_INTERSTITIAL_DIVISOR);
		if (divisor > 0 && lookUpCount % divisor == 0
				&& !BillingService.isPurchased(sharedPreferences, Constants.IN_APP_PURCHASE_REMOVE_ADS)) {
			InterstitialAd interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(Constants.getInterstitialUintID(this));
			interstitialAd.show();
		}
	}
}
