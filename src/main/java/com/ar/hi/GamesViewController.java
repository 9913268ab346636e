/*
 * Menu for multiple-choice quizzes. Six buttons cover both directions between the app's language
 * and FROM_LANGUAGE_CODE, each over all words, study-plan words or history words, and a seventh
 * opens the score list. Every quiz button goes through startMcq, which packs the direction and
 * word source into a Bundle for a new McqViewController pushed on this tab. Button labels are
 * filled from format strings using the two upper-cased language codes.
 */
package com.ar.hi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.pelnenex.util.DevConstant;

public class GamesViewController extends AbstractViewController {

	private View v;

	private Button buttonMcqEnToOtherAllWords;
	private Button buttonMcqOtherToEnAllWords;
	private Button buttonMcqEnToOtherStudyPlanWords;
	private Button buttonMcqOtherToEnStudyPlanWords;
	private Button buttonMcqEnToOtherHistoryWords;
	private Button buttonMcqOtherToEnHistiryWords;
	private Button buttonScores;
	
	private String languageCode;
	private boolean hasPurchaseOption;

	public GamesViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.layout_tab_3_screen_1);

		try {
			v = getView();
			hasPurchaseOption = DevConstant.getBase64EncodedPublicKey(getActivity()) != null;
			
			buttonMcqEnToOtherAllWords = (Button) v.findViewById(R.id.button_mcq_en_to_other);
			buttonMcqOtherToEnAllWords = (Button) v.findViewById(R.id.button_mcq_other_to_en);
			buttonMcqEnToOtherStudyPlanWords = (Button) v.findViewById(R.id.button_mcq_en_to_other_only_studyplan);
			buttonMcqOtherToEnStudyPlanWords = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_studyplan);
			buttonMcqEnToOtherHistoryWords= (Button) v.findViewById(R.id.button_mcq_en_to_other_only_history);
			buttonMcqOtherToEnHistiryWords = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_history);
			buttonScores = (Button) v.findViewById(R.id.button_score);
			
			// language code is the last two letters of the package name
			String packageName = getActivity().getPackageName();
			// For a package name ending in "hi" this gives "HI". The name must have at least two
			// characters, or substring throws and the rest of setup is skipped.
			languageCode = packageName.substring(packageName.length() - 2, packageName.length()).toUpperCase();
			
			// Each format string gets the app's language code first and the upper-cased
			// FROM_LANGUAGE_CODE second, filling the string's placeholders in that order.
			buttonMcqEnToOtherAllWords.setText(String.format(getString(R.string.mcq_from_other), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			buttonMcqOtherToEnAllWords.setText(String.format(getString(R.string.mcq_other_from), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			buttonMcqEnToOtherStudyPlanWords.setText(String.format(getString(R.string.mcq_from_other_studyplan), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			buttonMcqOtherToEnStudyPlanWords.setText(String.format(getString(R.string.mcq_other_from_studyplan), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			buttonMcqEnToOtherHistoryWords.setText(String.format(getString(R.string.mcq_from_other_history), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			buttonMcqOtherToEnHistiryWords.setText(String.format(getString(R.string.mcq_other_from_history), languageCode, Constants.FROM_LANGUAGE_CODE.toUpperCase()));
			
			// The three en_to_other buttons pass true and the three other_to_en buttons pass
			// false. The int selects all, study-plan or history words.
			buttonMcqEnToOtherAllWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_ALL_WORDS);
				}
			});
			
			buttonMcqOtherToEnAllWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_ALL_WORDS);
				}
			});
			
			buttonMcqEnToOtherStudyPlanWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_STUDYPLAN_WORDS);
				}
			});
			
			buttonMcqOtherToEnStudyPlanWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_STUDYPLAN_WORDS);
				}
			});
			
			buttonMcqEnToOtherHistoryWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_HISTORY_WORDS);
				}
			});
			
			buttonMcqOtherToEnHistiryWords.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_HISTORY_WORDS);
				}
			});
			
			// Scores bypass startMcq, so this screen is pushed without any Bundle.
			buttonScores.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pushViewController(new ScoreListViewController(getTabRootManager()));
				}
			});

		} catch (Exception e) {
			// A failure here, such as a missing view id giving a null button, ends setup at that
			// point. Buttons not yet handled are left without labels or listeners.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume, including each return to this menu from a screen pushed above
			// it.
			Utils.hideKeyboard(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs isEnToOther under KEY_IS_EN_TO_OTHER and wordType under KEY_WORDS_TYPE. For example,
	 * the study-plan other-to-English button sends false with TYPE_STUDYPLAN_WORDS. A new
	 * controller is built on each call, so repeated taps push separate quiz screens.
	 */
	private void startMcq(boolean isEnToOther, int wordType){
		try {
			Bundle args = new Bundle();
			args.putBoolean(McqViewController.KEY_IS_EN_TO_OTHER, isEnToOther);
			args.putInt(McqViewController.KEY_WORDS_TYPE, wordType);
			pushViewController(new McqViewController(getTabRootManager(), args));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeAds(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.message_upgrade_premium_on_premium_feature_tapped))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   ((DictionaryActivity)getActivity()).requestPurchase(Constants.IN_APP_PURCHASE_REMOVE_ADS);
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
