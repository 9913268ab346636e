/*
 * Runs a four-option vocabulary quiz inside a tab. The constructor wires the views and picks fonts
 * and a score type from the test direction and word source, then loadMcqData fetches the question
 * ids and the first question on a background thread. A pick arrives through onCheckedChanged,
 * which locks the options; optionPressed then colours them, updates the tallies and prefetches the
 * next question, and showNext either displays it or moves to the score form. These steps share
 * currentIndex, mcqData, correctIndex and the isEnabled flag. The ViewAnimator shows child 0 while
 * background work runs, child 1 for the quiz and child 2 for saving the score.
 */
package com.ar.hi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.zalnotor.db.McqData;
import com.zalnotor.tts.TTSUtils;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the multiple choice test view
 * 
 */

public class McqViewController extends AbstractViewController implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Bundle keys read by the constructor; a missing KEY_IS_EN_TO_OTHER defaults to true, and a
	 * missing KEY_WORDS_TYPE gives 0, which takes the all-words branch.
	 */
	public static final String KEY_IS_EN_TO_OTHER = "KEY_IS_EN_TO_OTHER";
	public static final String KEY_WORDS_TYPE = "KEY_WORDS_TYPE";
	/**
	 * Word source values, passed as wordType to the database accessor and used to choose testType
	 * and the insufficient-data message.
	 */
	public static final int TYPE_ALL_WORDS = 1;
	public static final int TYPE_STUDYPLAN_WORDS = 2;
	public static final int TYPE_HISTORY_WORDS = 3;

	/**
	 * Two zero-padded counts three spaces apart; showScore colours characters 0-2 and 5-7, so 7
	 * right and 3 wrong gives "07   03". Counts above 99 widen the first field and shift the
	 * second one.
	 */
	private static final String SCORE_FORMAT = "%02d   %02d";

	/**
	 * defaultColor resets the options for each question, correctColor marks the right answer and
	 * errorColor marks a wrong pick.
	 */
	private int defaultColor, correctColor, errorColor;

	private DictionaryActivity dictionaryActivity;
	private View v;
	private ViewAnimator mainViewAnimator;
	/**
	 * Gates onCheckedChanged and onClick; it stays false from a pick until showData has filled in
	 * the next question, so further taps are ignored.
	 */
	private boolean isEnabled = true;

	private EditText usernameField;
	private TextView scoreSavingOptionView;
	private TextView scoreView, topTextView;
	private Button buttonPronunce, showNextButton, addToStudyPlanButton;
	private CheckBox mcq1, mcq2, mcq3, mcq4;

	/**
	 * Tallies for the whole test, never reset here; the saved percentage is derived from them.
	 */
	private int successCount = 0, errorCount = 0;
	/**
	 * Position 0-3 of the right answer among the four options for the current question.
	 */
	private int correctIndex = 0;
	/**
	 * Option texts in display order: the three wrong answers with the right one inserted at
	 * correctIndex.
	 */
	private List<String> answers = new ArrayList<String>();
	private Typeface toTypeface;
	private int toGravity;
	private Typeface fromTypeface;
	private int fromGravity;
	private float englishFontSize, otherFontSize;
	/**
	 * Code stored with the saved score: 0, 2 or 4 for all, study-plan or history words when
	 * isEnToOther, and 1, 3 or 5 in the other direction.
	 */
	private int testType;
	private boolean isEnToOther;
	private int wordType;
	/**
	 * Ids fetched once per test; each entry is passed to getMcqData to load one question.
	 */
	private List<String[]> mcqIds;
	/**
	 * Index into mcqIds of the question to show next; optionPressed advances it before showNext
	 * reads it.
	 */
	private int currentIndex;
	/**
	 * Written on a background thread by the prefetch in optionPressed while the previous question
	 * is still on screen; showData reads it on the UI thread.
	 */
	private McqData mcqData;
	/**
	 * currentWord and currentSerial identify the entry that the study-plan button adds or removes.
	 */
	private String currentWord;
	private String currentSerial;

	public McqViewController(AbstractTabRootManager tabRootManager, Bundle data) {
		super(tabRootManager, R.layout.mcq_mode);
		// All setup is inside a single try, so a failure is printed and leaves the view partly
		// wired.
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();

			// Portrait is locked and the tab widget hidden for the whole test; onDestroy restores
			// both.
			dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dictionaryActivity.hideTabWidget();

			defaultColor = dictionaryActivity.getResources().getColor(R.color.ava_color_09);
			correctColor = dictionaryActivity.getResources().getColor(R.color.color_score_green);
			errorColor = dictionaryActivity.getResources().getColor(R.color.color_score_red);

			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);

			isEnToOther = data.getBoolean(KEY_IS_EN_TO_OTHER, true);
			wordType = data.getInt(KEY_WORDS_TYPE);

			currentIndex = 0;

			usernameField = (EditText) v.findViewById(R.id.username_field);
			scoreSavingOptionView = (TextView) v.findViewById(R.id.score_showing_view);
			scoreView = (TextView) v.findViewById(R.id.score_view);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			buttonPronunce = (Button) v.findViewById(R.id.button_pronunce);
			showNextButton = (Button) v.findViewById(R.id.button_next);
			addToStudyPlanButton = (Button) v.findViewById(R.id.button_add_to_studyplan);
			addToStudyPlanButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The button's label is the toggle state: if it reads "add", the word is
						// added with the current time and the label flips; otherwise the word is
						// removed. showData sets the starting label from mcqData.isInStudyPlan().
						if (addToStudyPlanButton.getText().toString().equals(getString(R.string.add_to_study_plan))) {
							addToStudyPlanButton.setText(getString(R.string.remove_from_study_plan));
							dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentSerial, currentWord,
									System.currentTimeMillis());
						} else {
							addToStudyPlanButton.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentSerial);
						}
						// Sent after either branch, with no payload, so listeners for study-plan
						// updates can refresh.
						getTabRootManager().sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME,
								null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Next stays disabled until optionPressed's onPostExecute has prefetched the following
			// question.
			showNextButton.setEnabled(false);
			showNextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showNext();
				}
			});

			// The pronounce button appears only when speech exists for the language in the top
			// text: the source language when isEnToOther, otherwise the activity's language code.
			// The device engine is tried first; online playback needs a network connection and
			// shows a toast without one.
			if (isEnToOther) {
				if (dictionaryActivity.isFromLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe(Constants.FROM_LANGUAGE_CODE)) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dictionaryActivity.isFromLanguageTTSAvailable()) {
								dictionaryActivity.speak(topTextView.getText().toString(), isEnToOther);
							} else if (TTSUtils.isGoogleTTSAvailabe(Constants.FROM_LANGUAGE_CODE)) {
								if (Utils.isDeviceOnline(dictionaryActivity)) {
									TTSUtils.playBack(Constants.FROM_LANGUAGE_CODE,
											topTextView.getText().toString(), dictionaryActivity, buttonPronunce);
								} else {
									Toast.makeText(getActivity(), getString(R.string.go_online_request),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			} else {
				if (dictionaryActivity.isToLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dictionaryActivity.isToLanguageTTSAvailable()) {
								dictionaryActivity.speak(topTextView.getText().toString(), isEnToOther);
							} else if (TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())) {
								if (Utils.isDeviceOnline(dictionaryActivity)) {
									TTSUtils.playBack(dictionaryActivity.getLanguageCode(), topTextView.getText()
											.toString(), dictionaryActivity, buttonPronunce);
								} else {
									Toast.makeText(getActivity(), getString(R.string.go_online_request),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			}

			mcq1 = (CheckBox) v.findViewById(R.id.option_one);
			mcq2 = (CheckBox) v.findViewById(R.id.option_two);
			mcq3 = (CheckBox) v.findViewById(R.id.option_three);
			mcq4 = (CheckBox) v.findViewById(R.id.option_four);

			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);
			mcq4.setOnCheckedChangeListener(this);

			toTypeface = dictionaryActivity.getToTypeface();
			toGravity = dictionaryActivity.getToTypefaceGravity();

			fromTypeface = dictionaryActivity.getFromTypeface();
			fromGravity = dictionaryActivity.getFromTypefaceGravity();

			englishFontSize = dictionaryActivity.getEnglishFontSize();
			otherFontSize = dictionaryActivity.getOtherFontSize();

			// In this direction the question uses the from typeface at English size, and the
			// options use the to typeface, other size and to gravity; the else branch swaps them.
			if (isEnToOther) {
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);

				topTextView.setTypeface(fromTypeface);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);

				mcq1.setGravity(toGravity | Gravity.CENTER_VERTICAL);
				mcq2.setGravity(toGravity | Gravity.CENTER_VERTICAL);
				mcq3.setGravity(toGravity | Gravity.CENTER_VERTICAL);
				mcq4.setGravity(toGravity | Gravity.CENTER_VERTICAL);

				// For package names ending in ".bn", extra spacing equals text size times
				// BENGALI_SPACING_FACTOR. It is read after setTextSize, so it follows
				// otherFontSize.
				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacing = mcq1.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR;
					mcq1.setLineSpacing(lineSpacing, 1.0f);
					mcq2.setLineSpacing(lineSpacing, 1.0f);
					mcq3.setLineSpacing(lineSpacing, 1.0f);
					mcq4.setLineSpacing(lineSpacing, 1.0f);
				}

				// Chooses the score type for this direction; any wordType other than study plan or
				// history falls back to 0.
				if (wordType == TYPE_STUDYPLAN_WORDS) {
					testType = 2;
				} else if (wordType == TYPE_HISTORY_WORDS) {
					testType = 4;
				} else {
					testType = 0;
				}
			} else {
				mcq1.setTypeface(fromTypeface);
				mcq2.setTypeface(fromTypeface);
				mcq3.setTypeface(fromTypeface);
				mcq4.setTypeface(fromTypeface);

				topTextView.setTypeface(toTypeface);
				topTextView.setGravity(toGravity | Gravity.CENTER_VERTICAL);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);

				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacing = topTextView.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR;
					topTextView.setLineSpacing(lineSpacing, 1.0f);
				}

				if (wordType == TYPE_STUDYPLAN_WORDS) {
					testType = 3;
				} else if (wordType == TYPE_HISTORY_WORDS) {
					testType = 5;
				} else {
					testType = 1;
				}
			}

			// Picks are ignored until showData enables them after loading.
			isEnabled = false;

			v.findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves only with a non-empty name; otherwise an alert asks for one. Cancel
					// closes without saving.
					if (usernameField.getText().toString().length() > 0) {
                        Utils.hideKeyboard(getActivity());
						saveScore();
					} else {
						Utils.showAlertMessage(getActivity(), null, getString(R.string.message_please_enter_your_name));
					}
				}
			});
			v.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    Utils.hideKeyboard(getActivity());
					finish();
				}
			});

			loadMcqData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
            Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the configured question count and fetches up to that many ids; only when enough come
	 * back does it load the first question. mcqIds and mcqData are written in the background and
	 * read in onPostExecute.
	 */
	private void loadMcqData() {
		new AsyncTask<String, String, String>() {
			private boolean hasSufficientData;

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					currentIndex = 0;
					hasSufficientData = false;
					int numberOfQuestions = getSharedPreferences().getInt(
							Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
					mcqIds = dictionaryActivity.getDatabaseAccessor().getMcqData(wordType, numberOfQuestions);
					// Fewer ids than requested means the test cannot run; for example, asking for
					// 10 with 7 history words leads to the dialog. If a query throws, the flag
					// stays false and the dialog is shown too.
					hasSufficientData = mcqIds.size() >= numberOfQuestions;
					if (hasSufficientData) {
						mcqData = dictionaryActivity.getDatabaseAccessor().getMcqData(mcqIds.get(currentIndex),
								isEnToOther, wordType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (hasSufficientData) {
						mainViewAnimator.setDisplayedChild(1);
						// showScore runs before showData so the tally reads "00   00" on the first
						// question.
						showScore();
						showData();
					} else {
						showNoSufficientData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void showData() {
		try {
			// randomly select index for correct index
			correctIndex = (int) (Math.random() * 4);
			answers.clear();

			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);

			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);

			mcq1.setTextColor(defaultColor);
			mcq2.setTextColor(defaultColor);
			mcq3.setTextColor(defaultColor);
			mcq4.setTextColor(defaultColor);

			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());
			// Inserting at correctIndex shifts the later wrong answers right; with index 1 the
			// list is wrong1, answer, wrong2, wrong3.
			answers.add(correctIndex, mcqData.getAnswer());

			currentSerial = mcqData.getSerial();

			// currentWord is the question when isEnToOther and the answer otherwise, so the
			// study-plan entry holds the same side of the pair in both directions.
			if (isEnToOther) {
				currentWord = mcqData.getQuestion();
				topTextView.setText(dictionaryActivity.getFromFormattedString(mcqData.getQuestion()));

				mcq1.setText(dictionaryActivity.getToFormattedString(answers.get(0)));
				mcq2.setText(dictionaryActivity.getToFormattedString(answers.get(1)));
				mcq3.setText(dictionaryActivity.getToFormattedString(answers.get(2)));
				mcq4.setText(dictionaryActivity.getToFormattedString(answers.get(3)));
			} else {
				currentWord = mcqData.getAnswer();
				topTextView.setText(dictionaryActivity.getToFormattedString(mcqData.getQuestion()));

				mcq1.setText(dictionaryActivity.getFromFormattedString(answers.get(0)));
				mcq2.setText(dictionaryActivity.getFromFormattedString(answers.get(1)));
				mcq3.setText(dictionaryActivity.getFromFormattedString(answers.get(2)));
				mcq4.setText(dictionaryActivity.getFromFormattedString(answers.get(3)));
			}

			addToStudyPlanButton.setText(mcqData.isInStudyPlan() ? getString(R.string.remove_from_study_plan)
					: getString(R.string.add_to_study_plan));
			// Picks are re-enabled last, after the texts, colours and checks for the new question
			// are in place.
			isEnabled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute runs on the UI thread and marks the answers and score. doInBackground advances
	 * currentIndex and prefetches the next question. onPostExecute labels Next "next" or "ok",
	 * depending on whether questions remain, and enables it.
	 */
	private void optionPressed(final int selectedIndex) {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					try {
						isEnabled = false;

						switch (correctIndex) {
						case 0:
							mcq1.setTextColor(correctColor);
							break;
						case 1:
							mcq2.setTextColor(correctColor);
							break;
						case 2:
							mcq3.setTextColor(correctColor);
							break;
						case 3:
							mcq4.setTextColor(correctColor);
							break;
						}

						// A right pick only turns green; a wrong pick turns red, and the right
						// answer is green as well.
						if (correctIndex == selectedIndex) {
							successCount++;
						} else {
							errorCount++;
							switch (selectedIndex) {
							case 0:
								mcq1.setTextColor(errorColor);
								break;
							case 1:
								mcq2.setTextColor(errorColor);
								break;
							case 2:
								mcq3.setTextColor(errorColor);
								break;
							case 3:
								mcq4.setTextColor(errorColor);
								break;
							}
						}

						showScore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						// When currentIndex reaches mcqIds.size(), nothing is fetched and mcqData
						// keeps the last question; showNext then goes to the score form.
						currentIndex++;
						if (currentIndex < mcqIds.size()) {
							mcqData = dictionaryActivity.getDatabaseAccessor().getMcqData(mcqIds.get(currentIndex),
									isEnToOther, wordType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (currentIndex < mcqIds.size()) {
							showNextButton.setText(getString(R.string.next));
						} else {
							showNextButton.setText(getString(R.string.ok));
						}
						showNextButton.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNext() {
		try {
			showNextButton.setEnabled(false);
			// Relies on the currentIndex already advanced by optionPressed; an index past the end
			// ends the test.
			if (currentIndex < mcqIds.size()) {
				showData();
			} else {
				showScoreSavingOption();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showScore() {
		try {
			String scoreText = String.format(SCORE_FORMAT, successCount, errorCount);
			Spannable span = new SpannableString(scoreText);
			// The green span covers the two success digits and the red span covers characters 5-7,
			// the error digits, matching SCORE_FORMAT.
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_green), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_red), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(span);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showScoreSavingOption() {
		try {
			// The name field is prefilled with the last saved name, or empty if there is none.
			String userName = getSharedPreferences().getString(Constants.KEY_USERNAME, "");
			usernameField.setText(userName);

			// Integer percentage: 7 right and 3 wrong gives 700 / 10 = 70. This is reached only
			// after at least one pick, so the divisor is at least 1.
			String scoreText = String.format(getString(R.string.message_your_score),
					Integer.toString((successCount * 100) / (successCount + errorCount)));
			scoreSavingOptionView.setText(scoreText);
			mainViewAnimator.setDisplayedChild(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNoSufficientData() {
		// For the all-words type the message stays empty. The dialog cannot be cancelled, and its
		// OK button closes the controller.
		String meaage = "";
		if (wordType == TYPE_STUDYPLAN_WORDS) {
			meaage = getString(R.string.message_please_add_more_words_in_studyplan);
		} else if (wordType == TYPE_HISTORY_WORDS) {
			meaage = getString(R.string.message_no_sufficient_words_in_history);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(meaage).setCancelable(false).setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Saves the same percentage as shown, with testType and the current time. The name is then
	 * stored in preferences for next time, the controller closes, and a "saved" alert is shown.
	 */
	private void saveScore() {
		new AsyncTask<String, String, String>() {
			private String userName;

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					userName = usernameField.getText().toString();
					dictionaryActivity.getDatabaseAccessor().saveScore(userName,
							(successCount * 100) / (successCount + errorCount), testType, System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					getSharedPreferences().edit().putString(Constants.KEY_USERNAME, userName).commit();
					finish();
					Utils.showAlertMessage(getActivity(), null, getString(R.string.saved));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Restores orientation and the tab widget only while an activity is still attached, then calls
	 * super.
	 */
	@Override
	public void onDestroy() {
		try {
			DictionaryActivity da = (DictionaryActivity) getActivity();
			if (da != null) {
				da.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				da.showTabWidget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		try {
			if (isEnabled) {
				if (flag) {
					mcq1.setEnabled(false);
					mcq2.setEnabled(false);
					mcq3.setEnabled(false);
					mcq4.setEnabled(false);

					switch (compoundButton.getId()) {
					case R.id.option_one:
						optionPressed(0);
						break;
					case R.id.option_two:
						optionPressed(1);
						break;
					case R.id.option_three:
						optionPressed(2);
						break;
					case R.id.option_four:
						optionPressed(3);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (isEnabled) {
			switch (view.getId()) {
			case R.id.option_one:
				optionPressed(0);
				break;
			case R.id.option_two:
				optionPressed(1);
				break;
			case R.id.option_three:
				optionPressed(2);
				break;
			case R.id.option_four:
				optionPressed(3);
				break;
			}
		}

	}
}
