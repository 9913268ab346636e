/*
 * Edits the dictionary entry for one English word: a main meaning plus, for each part of speech, a
 * list of other-language meanings, each with its own English words. The constructor reads typeface
 * and font sizes from the DictionaryActivity and wires the views in init. It then calls process,
 * which loads any stored entry on a worker thread and rebuilds listItems on the UI thread.
 * listItems is the model that the expandable-list adapter, the add and delete dialogs, and save
 * all read or edit in place, each calling notifyDataSetChanged after a change. save turns
 * listItems into JSON and stores it with updateWord or addWord, depending on whether a serial was
 * loaded. It also stores a user-word copy and closes the screen on success.
 */
package com.ar.hi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordsDetailsViewController extends AbstractViewController {

	/**
	 * Record identifier taken from detailsInfo[0] when a lookup finds an entry. It stays null for
	 * a new word, and save uses that null to choose addWord over updateWord.
	 */
	private String serial;
	private EditText inputField = null;
	private EditText outputField = null;
	private int otherLanguageGravity = Gravity.LEFT;
	/**
	 * One ListItem per part of speech. Each value list holds the raw other-language word at index
	 * 0, its display form from getToFormattedString at index 1, and English words from index 2 on.
	 * The adapter, the dialogs and save all depend on that layout.
	 */
	private final List<ListItem> listItems = new ArrayList<ListItem>();
	private float englishTextSize = 0.0f;
	private float otherTextSize = 0.0f;
	private Typeface toTypeface;
	/**
	 * Set at the start of save and cleared in its onPostExecute; onBackPressed reads it.
	 */
	private boolean isSaving;
	private Map<String, String> wordIds = new HashMap<String, String>();
	private ViewAnimator mainViewAnimator;
	private ExpandableListView elv = null;
	private MyExpandableListAdapter mAdapter;
	private DictionaryActivity dictionaryActivity;
	private View v;
	/**
	 * Used as the title of every dialog; the upper-case copy below is the word key written by
	 * save.
	 */
	private String engWord;
	private String engWordUpperCase;

	/**
	 * Order matters here. Font settings are read before init applies them, and init assigns
	 * inputField before it is filled. process runs last because its UI callback uses outputField,
	 * elv and mAdapter. Any exception is printed and leaves the screen partly set up.
	 */
	public AddWordsDetailsViewController(final AbstractTabRootManager tabRootManager, String engWord) {
		super(tabRootManager, R.layout.add_word_details);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();
			this.engWord = engWord;
			this.engWordUpperCase = engWord.toUpperCase();
			isSaving = false;
			mAdapter = new MyExpandableListAdapter(getActivity());
			toTypeface = dictionaryActivity.getToTypeface();
			otherLanguageGravity = dictionaryActivity.getToTypefaceGravity();
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			init();
			inputField.setText(engWord);
			process(engWord);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		try {
			super.onResume();
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While a save is running, back returns true without calling super, so the screen is not
	 * closed before onPostExecute.
	 */
	public boolean onBackPressed() {
		return isSaving ? true : super.onBackPressed();
	}

	/**
	 * Binds views and buttons from the inflated layout held in v. Animator child 1 is the editing
	 * content; child 0 is shown only while save runs.
	 */
	private void init() throws Exception {
		this.mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
		this.elv = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
		v.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		v.findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mainMeaning = outputField.getText().toString();
				Utils.hideKeyboard(dictionaryActivity);
				// An empty main meaning is refused with an alert; any other is upper-cased before
				// saving.
				if (mainMeaning.length() > 0) {
					save(mainMeaning.toUpperCase());
				} else {
					Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_main_meaning));
				}
			}
		});

		inputField = (EditText) v.findViewById(R.id.input_text_view);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		inputField.setMaxLines(1);

		outputField = (EditText) v.findViewById(R.id.output_view);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
		// For packages ending in .bn, extra line spacing is the current text size times
		// Constants.BENGALI_SPACING_FACTOR, with a multiplier of 1.
		if (getActivity().getPackageName().endsWith(".bn")) {
			outputField.setLineSpacing(outputField.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR, 1.0f);
		}

		mainViewAnimator.setDisplayedChild(1);
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);
	}

	/**
	 * Loads the entry for newText on a worker thread and rebuilds listItems in onProgressUpdate,
	 * the only part of this task that touches views. doInBackground writes detailsInfo before
	 * calling publishProgress, so the callback sees either the loaded record or null.
	 */
	private void process(final String newText) throws Exception {
		new AsyncTask<String, String, String>() {

			private String[] detailsInfo;

			protected void onProgressUpdate(String... args) {
				try {
					List<String> keys = new ArrayList<String>();
					// When no record was loaded, each value from getAllPS_VALUES gets an empty
					// group and the main meaning is cleared.
					if (detailsInfo == null) {
						listItems.clear();
						for (int i = 0, len = dictionaryActivity.getAllPS_VALUES().size(); i < len; i++) {
							String key = dictionaryActivity.getAllPS_VALUES().get(i);
							if (keys.contains(key)) {
								continue;
							}
							List<List<String>> vals = new ArrayList<List<String>>();
							ListItem listItem = new ListItem();
							listItem.setKey(key);
							listItem.setFirstTime(true);
							listItem.setVals(vals);
							listItems.add(listItem);
						}
						outputField.setText("");
						mAdapter.notifyDataSetChanged();
					} else {
						listItems.clear();
						outputField.setText("");

						// A loaded record holds the serial at index 0, the main meaning at index
						// 1, and at index 3 a JSON array of groups or null.
						serial = detailsInfo[0];
						if (detailsInfo[3] != null) {
							JSONArray jListItems = new JSONArray(detailsInfo[3]);
							for (int i = 0; i < jListItems.length(); i++) {
								// Each group array starts with a part-of-speech number, mapped to
								// its key by getForwordMappingValue, and continues with one array
								// per other-language meaning. Example: [2, ["w", "RUN", ""]]
								// becomes one child ["w", formatted "w", "RUN", newText].
								JSONArray jValues = jListItems.getJSONArray(i);
								List<List<String>> vals = new ArrayList<List<String>>();
								for (int j = 1; j < jValues.length(); j++) {
									JSONArray jArray = jValues.getJSONArray(j);
									List<String> fArray = new ArrayList<String>();

									// An empty meaning array still adds a child, as an empty list.
									if (jArray.length() > 0) {
										fArray.add(jArray.getString(0));
										fArray.add(dictionaryActivity.getToFormattedString(jArray.getString(0)));
										for (int k = 1; k < jArray.length(); k++) {
											String eText = jArray.getString(k);
											// A blank English entry stands for the looked-up word
											// itself, so newText is put in its place.
											if ("".equals(eText)) {
												fArray.add(newText);
											} else {
												fArray.add(eText);
											}
										}
									}
									vals.add(fArray);
								}
								String key = dictionaryActivity.getForwordMappingValue(jValues.getInt(0));
								// keys records the stored parts of speech. The loop below then
								// adds only the missing ones, after the stored groups and in
								// getAllPS_VALUES order.
								keys.add(key);
								ListItem listItem = new ListItem();
								listItem.setKey(key);
								listItem.setFirstTime(true);
								listItem.setVals(vals);
								listItems.add(listItem);
							}
						}

						for (int i = 0, len = dictionaryActivity.getAllPS_VALUES().size(); i < len; i++) {
							String key = dictionaryActivity.getAllPS_VALUES().get(i);
							if (keys.contains(key)) {
								continue;
							}
							List<List<String>> vals = new ArrayList<List<String>>();
							ListItem listItem = new ListItem();
							listItem.setKey(key);
							listItem.setFirstTime(true);
							listItem.setVals(vals);
							listItems.add(listItem);
						}

						outputField.setText(detailsInfo[1]);
						mAdapter.notifyDataSetChanged();
					}
					// All groups start expanded, after the adapter has been told about the new
					// list.
					for (int i = 0; i < listItems.size(); i++) {
						elv.expandGroup(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					// For null or empty text no lookup runs and detailsInfo stays null, but
					// publishProgress still fires so the empty groups are built.
					if (newText != null && newText.length() > 0) {
						// wordIds is never filled in this class, so the lookup falls back to
						// getDataFromWord unless something else adds entries.
						String foundID = wordIds.get(Utils.initCap(newText));
						if (foundID == null) {
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText);
						} else {
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromId(foundID);
						}
					}

					publishProgress(new String[0]);

					// Only a found entry is added to history, keyed by its serial, and the
					// activity's history-changed flag is then set.
					if (detailsInfo != null) {
						dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(),
								dictionaryActivity.getMaximimNumberOfHistoryEntries());
						dictionaryActivity.setHistoryChanged(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only changes to the two font-factor keys are handled.
			if (Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || Constants.KEY_FONT_FACTOR_OTHER.equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads both sizes and applies them to the two fields. notifyDataSetChanged makes the
	 * adapter rebind its rows, and getChildView and getGroupView set the sizes again on each bind.
	 */
	private void handleFontSizeChanged() {
		try {
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a new other-language meaning to listItem as a child [text, formatted text] with no
	 * English words. Empty text, or text equal ignoring case to an existing child's index 0, is
	 * refused with an alert and leaves the list unchanged.
	 */
	private void addOtherMeaning(final ListItem listItem) {
		try {
			LayoutInflater factory = LayoutInflater.from(dictionaryActivity);
			final View textEntryView = factory.inflate(R.layout.add_other_word_dialog, null);
			TextView tvPartOfSpeech = (TextView) textEntryView.findViewById(R.id.tv_ps);
			final EditText etOtherMeaning = (EditText) textEntryView.findViewById(R.id.et_other_words);
			tvPartOfSpeech.setText(listItem.getKey());
			etOtherMeaning.setHint("Other " + getString(R.string.language_name) + " meaning");
			AlertDialog.Builder alert = new AlertDialog.Builder(dictionaryActivity);
			alert.setTitle(engWord).setView(textEntryView)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								Utils.hideKeyboard(dictionaryActivity);
								String text = etOtherMeaning.getText().toString();
								if (text.length() > 0) {
									List<List<String>> values = listItem.getVals();
									boolean found = false;
									for (int i = 0; i < values.size(); i++) {
										List<String> value = values.get(i);
										if (value.size() > 0 && text.equalsIgnoreCase(value.get(0))) {
											found = true;
											break;
										}
									}
									if (!found) {
										List<String> value = new ArrayList<String>();
										value.add(text);
										value.add(dictionaryActivity.getToFormattedString(text));
										values.add(value);
										mAdapter.notifyDataSetChanged();
									} else {
										Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_aleray_exists));
									}
								} else {
									Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_word));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Utils.hideKeyboard(dictionaryActivity);
						}
					});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends an upper-cased English word to one child list. meanings is edited in place, so the
	 * change is already in listItems. Only indexes 2 and up are compared, ignoring case, so the
	 * other word and its display form never count as duplicates.
	 */
	private void addEnglishMeaning(final ListItem listItem, final List<String> meanings) {
		try {
			LayoutInflater factory = LayoutInflater.from(dictionaryActivity);
			final View textEntryView = factory.inflate(R.layout.add_eng_word_dialog, null);
			TextView tvPartOfSpeech = (TextView) textEntryView.findViewById(R.id.tv_ps);
			TextView tvOtherMeaning = (TextView) textEntryView.findViewById(R.id.tv_other_word);
			final EditText etEngWord = (EditText) textEntryView.findViewById(R.id.et_eng_words);
			tvPartOfSpeech.setText(listItem.getKey());
			tvOtherMeaning.setTypeface(toTypeface);
			tvOtherMeaning.setText(meanings.get(1));
			AlertDialog.Builder alert = new AlertDialog.Builder(dictionaryActivity);
			alert.setTitle(engWord).setView(textEntryView)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								Utils.hideKeyboard(dictionaryActivity);
								String text = etEngWord.getText().toString().toUpperCase();
								if (text.length() > 0) {
									boolean found = false;
									for (int i = 2; i < meanings.size(); i++) {
										if (text.equalsIgnoreCase(meanings.get(i))) {
											found = true;
											break;
										}
									}
									if (!found) {
										meanings.add(text);
										mAdapter.notifyDataSetChanged();
									} else {
										Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_aleray_exists));
									}
								} else {
									Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_word));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Utils.hideKeyboard(dictionaryActivity);
						}
					});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the display form at index 1. On yes, it removes the first child in the group whose
	 * contents equal removingArray, since List.remove(Object) compares with equals.
	 */
	private void otherWordDeleteConfirmation(final ListItem listItem, final List<String> removingArray) {
		try {
			LayoutInflater factory = LayoutInflater.from(dictionaryActivity);
			final View textEntryView = factory.inflate(R.layout.delete_word_dialog, null);
			TextView tvMessage2 = (TextView) textEntryView.findViewById(R.id.tv_message_2);
			tvMessage2.setTypeface(toTypeface);
			tvMessage2.setText(removingArray.get(1));
			AlertDialog.Builder alert = new AlertDialog.Builder(dictionaryActivity);
			alert.setTitle(engWord).setView(textEntryView)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								listItem.getVals().remove(removingArray);
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * word is the text under a tapped span in getChildView. Upper-casing it maps the displayed
	 * case back to the upper-case form stored by addEnglishMeaning before List.remove, which
	 * removes at most one matching element.
	 */
	private void englishWordDeleteConfirmation(final List<String> values, final String word) {
		try {
			LayoutInflater factory = LayoutInflater.from(dictionaryActivity);
			final View textEntryView = factory.inflate(R.layout.delete_word_dialog, null);
			TextView tvMessage2 = (TextView) textEntryView.findViewById(R.id.tv_message_2);
			tvMessage2.setText(word);
			AlertDialog.Builder alert = new AlertDialog.Builder(dictionaryActivity);
			alert.setTitle(engWord).setView(textEntryView)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								values.remove(word.toUpperCase());
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void save(final String mainMeaning) {
		// This is cleared in onPostExecute, which also closes the screen. If doInBackground
		// throws, the exception is caught there, and onPostExecute keeps the screen and says it.
		isSaving = true;
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				// Child 0 stays shown for the whole save; onPostExecute switches back to child 1.
				mainViewAnimator.setDisplayedChild(0);
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {

					JSONArray jListItems = new JSONArray();

					// Builds [{"k": key, "v": [[other, en...], ...]}, ...] from groups that have
					// at least one child. Index 1, the display form, is skipped because process
					// rebuilds it from index 0 on load. For example, ["w", <formatted>, "RUN",
					// "GO"] is written as ["w", "RUN", "GO"].
					for (int i = 0, len = listItems.size(); i < len; i++) {
						ListItem listItem = listItems.get(i);
						if (listItem.getVals().size() > 0) {
							String key = listItem.getKey();
							JSONArray jValues = new JSONArray();

							List<List<String>> vals = listItem.getVals();
							for (int j = 0, len2 = vals.size(); j < len2; j++) {
								List<String> fArray = vals.get(j);
								JSONArray jArray = new JSONArray();
								jArray.put(fArray.get(0));
								for (int k = 2, len3 = fArray.size(); k < len3; k++) {
									jArray.put(fArray.get(k));
								}
								jValues.put(jArray);
							}
							if (jValues.length() > 0) {
								JSONObject jo = new JSONObject();
								jo.put("k", key);
								jo.put("v", jValues);
								jListItems.put(jo);
							}
						}
					}

					List<String> otherWords = new ArrayList<String>();
					otherWords.add(mainMeaning);
					// otEnIds gets one array per group: the part-of-speech id from
					// getReverseMappingValue, then one id per child. Each child id comes from
					// getOtEnId, given the other word and the encrypted JSON of its English words.
					// Example: child ["w", "run"] passes "w" and the encryption of ["RUN"].
					JSONArray otEnIds = new JSONArray();
					for (int j = 0, len = jListItems.length(); j < len; j++) {
						JSONObject jo = jListItems.getJSONObject(j);
						long psID = dictionaryActivity.getReverseMappingValue(jo.getString("k"));
						JSONArray ids = new JSONArray();
						ids.put(psID);
						JSONArray vals = jo.getJSONArray("v");
						for (int k = 0, len2 = vals.length(); k < len2; k++) {
							JSONArray val = vals.getJSONArray(k);

							JSONArray nVal = new JSONArray();
							for (int l = 1, len3 = val.length(); l < len3; l++) {
								// Words added through addEnglishMeaning are already upper case;
								// this also upper-cases words that came from the loaded record.
								String enVal = val.getString(l).toUpperCase();
								nVal.put(enVal);
							}
							String nValData = nVal.toString();
							otherWords.add(val.getString(0));
							ids.put(dictionaryActivity.getDatabaseAccessor().getOtEnId(val.getString(0),
									EncryptionUtils.encrypt(nValData.getBytes())));
						}
						otEnIds.put(ids);
					}

					// With a loaded serial the existing record is updated. Otherwise the
					// upper-cased English word is added first, and that call's result becomes the
					// first argument of the outer addWord. The id list is encrypted when at least
					// one group has children, and null when none do.
					if (otEnIds.length() > 0) {
						String allIds = otEnIds.toString();
						if (serial != null) {
							dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning,
									EncryptionUtils.encrypt(allIds.getBytes()));
						} else {
							dictionaryActivity.getDatabaseAccessor().addWord(
									dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase), mainMeaning,
									EncryptionUtils.encrypt(allIds.getBytes()));
						}
					} else {
						if (serial != null) {
							dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, null);
						} else {
							dictionaryActivity.getDatabaseAccessor().addWord(
									dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase), mainMeaning,
									null);
						}
					}

					// for putting data into userword database
					JSONObject jo = new JSONObject();
					// The user-word copy keeps the group JSON itself rather than the ids, under
					// the keys m and o.
					jo.put("m", mainMeaning);
					jo.put("o", jListItems);
					dictionaryActivity.getDatabaseAccessor().addUserWord(engWordUpperCase, jo.toString());

				} catch (Exception e) {
					e.printStackTrace();
					// The returned string is the task's only failure signal; null means success.
					return e.toString();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String error) {
				try {
					mainViewAnimator.setDisplayedChild(1);
					isSaving = false;
					if (error != null) {
						Utils.showAlertMessage(dictionaryActivity, null, error);
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Maps listItems to the expandable list, with one group per ListItem and one child per value
	 * list. It keeps its own DataSetObservable and routes register, unregister and notify calls
	 * through it, so observers the list view registers are the ones notifyDataSetChanged reaches.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		private final DataSetObservable dataSetObservable = new DataSetObservable();

		public MyExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Returns null if either position is out of range, after printing the exception.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			List<String> ret = null;
			try {
				ret = listItems.get(groupPosition).getVals().get(childPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return listItems.get(groupPosition).getVals().size();
		}

		/**
		 * Uses the holder pattern. Views are looked up once per inflated row and cached in its
		 * tag, and typeface, gravity and spacing are set only then. Sizes, texts and listeners are
		 * set on every bind, because a recycled row may show a different child.
		 */
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			try {
				ChildViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.group_child_content_add, null);
					holder = new ChildViewHolder();
					holder.topTextView = (TextView) convertView.findViewById(R.id.top_view);
					holder.bottomTextView = (TextView) convertView.findViewById(R.id.bottom_view);
					holder.addButton = (Button) convertView.findViewById(R.id.button_add);
					holder.removeButton = (Button) convertView.findViewById(R.id.button_remove);
					holder.topTextView.setTypeface(toTypeface);
					holder.topTextView.setGravity(otherLanguageGravity);
					if (getActivity().getPackageName().endsWith(".bn")) {
						// The spacing uses the paint's text size at inflation time, before the
						// size set further down is applied.
						holder.topTextView.setLineSpacing(holder.topTextView.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR, 1.0f);
					}
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}

				final List<String> values = (List<String>) getChild(groupPosition, childPosition);

				// Listeners are replaced on every bind so they capture this bind's groupPosition
				// and values list, which the dialogs then edit in place.
				holder.addButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							addEnglishMeaning(listItems.get(groupPosition), values);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holder.removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							otherWordDeleteConfirmation(listItems.get(groupPosition), values);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
				holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

				holder.topTextView.setText(values.get(1));
				// English words at index 2 and up become a comma-separated underlined HTML string.
				// For ["w", f, "RUN", "GO"] it is "<u>" + initCap(RUN) + "</u>, <u>" + initCap(GO)
				// + "</u>". With two or fewer entries the bottom line is hidden.
				if (values.size() > 2) {
					String engWords = null;
					for (int i = 2; i < values.size(); i++) {
						if (engWords == null) {
							engWords = "<u>" + Utils.initCap(values.get(i)) + "</u>";
						} else {
							engWords = engWords + ", <u>" + Utils.initCap(values.get(i)) + "</u>";
						}
					}

					Spanned text = Html.fromHtml(engWords);
					final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
					UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
					// Each underline covers one word, so a ClickableSpan over the same range lets
					// a tap on that word alone open the delete confirmation with its text.
					for (UnderlineSpan span : underlines) {
						final int start = strBuilder.getSpanStart(span);
						final int end = strBuilder.getSpanEnd(span);
						final int flags = strBuilder.getSpanFlags(span);
						ClickableSpan myActivityLauncher = new ClickableSpan() {
							public void onClick(View view) {
								try {
									String word = strBuilder.subSequence(start, end).toString();
									englishWordDeleteConfirmation(values, word);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						strBuilder.setSpan(myActivityLauncher, start, end, flags);
					}
					holder.bottomTextView.setText(strBuilder);
					// LinkMovementMethod is what lets the TextView pass taps to its
					// ClickableSpans.
					holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
					holder.bottomTextView.setVisibility(View.VISIBLE);
				} else {
					holder.bottomTextView.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			// An out-of-range position yields an empty label instead of an exception.
			return (listItems != null && listItems.size() > groupPosition) ? listItems.get(groupPosition).getKey() : "";
		}

		public int getGroupCount() {
			return listItems.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The list's own group indicator is turned off in init, so this row shows its own expand
		 * or shrink image and toggles expansion itself when tapped. Its add button opens
		 * addOtherMeaning for this group.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			try {
				GroupViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.group_content_add, null);
					holder = new GroupViewHolder();
					holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
					holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);
					holder.addButton = (Button) convertView.findViewById(R.id.button_add);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}

				String label = getGroup(groupPosition).toString();
				holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink : R.drawable.expand);
				holder.titleTextView.setText(label);
				holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
				holder.addButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addOtherMeaning(listItems.get(groupPosition));
					}
				});
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (elv.isGroupExpanded(groupPosition)) {
							elv.collapseGroup(groupPosition);
						} else {
							elv.expandGroup(groupPosition);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		protected DataSetObservable getDataSetObservable() {
			return dataSetObservable;
		}

		public void notifyDataSetChanged() {
			// notifyChanged tells each observer registered through registerDataSetObserver to
			// re-query counts and rebind rows.
			getDataSetObservable().notifyChanged();
		}

		public void notifyDataSetInvalidated() {
			getDataSetObservable().notifyInvalidated();
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			getDataSetObservable().registerObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			getDataSetObservable().unregisterObserver(observer);
		}
	}

	/**
	 * Cached child-row views: the top view shows the other-language display form, and the bottom
	 * view shows the clickable English words.
	 */
	class ChildViewHolder {
		TextView topTextView, bottomTextView;
		Button addButton, removeButton;
	}

	class GroupViewHolder {
		TextView titleTextView;
		ImageView indicatorView;
		Button addButton;
	}

}
