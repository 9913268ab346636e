/*
 * First step of adding a word. The user types an English word, and OK pushes an
 * AddWordsDetailsViewController for that word onto the same tab stack. Cancel finishes this
 * controller and Clear empties the field. The note about writing support is shown only when the
 * host DictionaryActivity reports a charset that is not similar to English. Every handler catches
 * and prints its own exceptions, so a failing tap leaves the screen in place.
 */
package com.ar.hi;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

public class AddWordsViewController extends AbstractViewController {

	private View v;
	private ViewAnimator mainViewAnimator;
	private TextView messageView;
	private EditText englishEditText;

	public AddWordsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.add_words);

		try {
			v = getView();

			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);
			messageView = (TextView) v.findViewById(R.id.message_view);
			englishEditText = (EditText) v.findViewById(R.id.english_word_field);
			
			// The cast assumes the host activity is a DictionaryActivity. Any other host throws
			// ClassCastException, which is caught below and skips the rest of setup, including all
			// three button listeners.
			if(((DictionaryActivity)getActivity()).isCharsetSimilarToEnglish()){
				messageView.setVisibility(View.GONE);
			} else {
				// The writing_supported string is used as a format pattern and filled with the
				// language_name string.
				String message = String.format(getString(R.string.writing_supported), getString(R.string.language_name));
				messageView.setText(message);
			}
			

			v.findViewById(R.id.button_clear).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							try {
								englishEditText.setText("");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			v.findViewById(R.id.button_cancel).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							try {
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			v.findViewById(R.id.button_ok).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							try {
								next();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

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

	private void next() {
		try {
			String englishText = englishEditText.getText().toString();

			// Only an empty string is rejected. Whitespace-only input such as " " has length 1 and
			// is passed on to the details screen.
			if(englishText.length() > 0){
				pushViewController(new AddWordsDetailsViewController(
						getTabRootManager(), englishText));
			} else {
				Utils.showAlertMessage(getActivity(), null, getString(R.string.messge_empty_string));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
