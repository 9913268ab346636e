/*
 * Builds the dictionary's settings screen and keeps it in step with saved preferences and with the
 * hosting DictionaryActivity. The constructor inflates the settings layout and loads each stored
 * value into a checkbox, spinner or number picker. It then attaches listeners that write every
 * change straight back to shared preferences or to the activity, and some of them offer or force
 * an app restart. The background-image flow goes from a chooser dialog to the camera or the
 * gallery, and onActivityResult decodes the picked image for the activity. The imageUri field
 * carries the camera's output location between those two steps.
 */
package com.ar.hi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotor.ui.NumberPicker;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.io.File;

public class SettingsViewController extends AbstractViewController {

	/**
	 * Cast once in the constructor, and used by most listeners and dialogs, so it must be set
	 * before any of them can fire.
	 */
	private DictionaryActivity dictionaryActivity;
	private View v;
	private CheckBox checkBoxAutoSearchOnOff;
	private CheckBox checkBoxBuiltinKeyboardOnOff;
	private CheckBox checkBoxIconOnNotificationBarOnOff;
	private CheckBox checkBoxCopyScannerOnOff;
	private CheckBox checkBoxFullScreenOnOff;
	private CheckBox checkBoxHoloStyleOnOff;
	private Button resetDatabase;
	private Button buttonBackgroundImage;
	private Spinner spinnerMaxNumHistory;
	private Spinner spinnerTestOption;
	private Spinner spinnerTheme;
	private Spinner spinnerFont;
	private Spinner spinnerBackground;
	private TextView english_font_label;
	private TextView other_font_label;
	private NumberPicker englishFontSizePicker;
	private NumberPicker otherFontSizePicker;
	private View containerKeyboardOptions;

	/**
	 * Entries are multiples of ten in order, so position p maps to (p + 1) * 10 questions and back
	 * without a lookup.
	 */
	private final static String NUMBER_OF_TEST_OPTIONS[] = new String[] {
		"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"
	};
	
	/**
	 * Parsed back to ints on both read and write, so every entry must stay a plain decimal number.
	 */
	private final static String MAX_NUMBER_OF_HISTORY_ENTRIES[] = new String[] {
		"50", "100", "200", "500", "1000", "2000"
	};
	
	private final static String THEME_NAMES[] = new String[] {
		"Holo Light", "Holo Dark", "Holo Light Fullscreen", "Holo Dark Fullscreen", "Light", "Dark"
	};
	
	/**
	 * Positions line up with DictionaryActivity.BACKGROUND_RESOURCES by index, and SpinAdapter
	 * colours each row from that array.
	 */
	private static final String BACKGROUND_NAMES[] = new String[] {
		"BG1", "BG2", "BG3", "BG4", "BG5", "BG6", "BG7", "BG8", 
		"BG9", "BG10", "BG11", "BG12", "BG13", "BG14", "BG15", "BG16",
	};

	public SettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
		// One try covers the whole setup, so an exception at any step is only printed and leaves
		// every control after it without its value or listener.
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();
			// Paired with onDestroy, which sets the flag back to false.
			dictionaryActivity.setShowingSettings(true);
			
			containerKeyboardOptions = v.findViewById(R.id.container_keyboard_options);
			// Hides the whole keyboard option group when the activity reports the built-in
			// keyboard is unavailable.
			containerKeyboardOptions.setVisibility(dictionaryActivity.isBuiltInToKeyboardAvailble() ? View.VISIBLE : View.GONE);
			
			checkBoxAutoSearchOnOff = (CheckBox) v.findViewById(R.id.check_box_auto_suggestion);
			// Each checkbox is set from its stored value before its listener is attached, so
			// loading the saved state does not write it back.
			checkBoxAutoSearchOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, Constants.DEFAULT_AUTO_SEARCH_ON_OFF_VALUE));
			checkBoxAutoSearchOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, isChecked).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxBuiltinKeyboardOnOff = (CheckBox) v.findViewById(R.id.check_box_builtin_keyboard);
			checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, Constants.DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE));
			checkBoxBuiltinKeyboardOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, isChecked).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxIconOnNotificationBarOnOff = (CheckBox) v.findViewById(R.id.check_box_show_on_notification_bar);
			checkBoxIconOnNotificationBarOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, Constants.DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF));
			checkBoxIconOnNotificationBarOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// The notification is shown or cancelled first and the flag is saved
						// afterwards, so a failure in either Utils call skips saving the new
						// value.
						if(isChecked) {
							Utils.showNotification(getActivity());
						}
						else {
							Utils.cancelNotification(getActivity());
						}
						getSharedPreferences().edit().putBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, isChecked).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxCopyScannerOnOff = (CheckBox) v.findViewById(R.id.check_box_copy_scanner);
			
			// On SDK levels below 11 the box is forced off and disabled and gets no listener, so
			// the service is never started from here.
			if(Build.VERSION.SDK_INT >= 11) {
				checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF));
				checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							if(isChecked) {
								// Checks whether the service is running before starting or
								// stopping it, so repeated toggles do not send duplicate start or
								// stop intents.
								if(!Utils.isServiceRunning(getActivity(), CopyScannerService.class)) {
									getActivity().startService(new Intent(getActivity(), CopyScannerService.class));
								}
							}
							else {
								if(Utils.isServiceRunning(getActivity(), CopyScannerService.class)) {
									getActivity().stopService(new Intent(getActivity(), CopyScannerService.class));
								}
							}
							getSharedPreferences().edit().putBoolean(Constants.COPY_SCANNER_ON_OFF, isChecked).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			else {
				checkBoxCopyScannerOnOff.setChecked(false);
				checkBoxCopyScannerOnOff.setEnabled(false);
			}
			
			checkBoxFullScreenOnOff = (CheckBox) v.findViewById(R.id.check_box_fullscreen);
			checkBoxFullScreenOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_FULL_SCREEN_ON_OFF, Constants.DEFAULT_FULL_SCREEN_ON_OFF_VALUE));
			checkBoxFullScreenOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean(Constants.KEY_FULL_SCREEN_ON_OFF, isChecked).commit();
						// The value is committed before the dialog appears, so answering no keeps
						// the new setting saved without restarting.
						showRestartMessage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxHoloStyleOnOff = (CheckBox) v.findViewById(R.id.check_box_holo_style);
			checkBoxHoloStyleOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_HOLO_STYLE_ON_OFF, Constants.DEFAULT_HOLO_STYLE_ON_OFF_VALUE));
			checkBoxHoloStyleOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean(Constants.KEY_HOLO_STYLE_ON_OFF, isChecked).commit();
						showRestartMessage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			resetDatabase = (Button) v.findViewById(R.id.button_reset_database);
			resetDatabase.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showResetDatabaseMessage();
				}
			});
			
			v.findViewById(R.id.button_restore_default).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Clears every key in these shared preferences, not only the ones shown here,
					// and then restarts so all screens reload defaults.
					getSharedPreferences().edit().clear().commit();
					dictionaryActivity.restartApp();
				}
			});
			
			buttonBackgroundImage = (Button) v.findViewById(R.id.button_background_image);
			buttonBackgroundImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setBackgroundImage();
				}
			});
			
			spinnerMaxNumHistory = (Spinner) v.findViewById(R.id.spinner_max_number_of_entry_in_history);
			spinnerTestOption = (Spinner) v.findViewById(R.id.number_of_question_in_test);
			spinnerTheme = (Spinner) v.findViewById(R.id.spinner_theme);
			spinnerFont = (Spinner) v.findViewById(R.id.spinner_font);
			spinnerBackground = (Spinner) v.findViewById(R.id.spinner_background);
			
			ArrayAdapter<String> numberOfQuestionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, NUMBER_OF_TEST_OPTIONS);
			int numberOfQuestions = getSharedPreferences().getInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
	        numberOfQuestionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerTestOption.setAdapter(numberOfQuestionsAdapter);
	        // Maps the stored count to a position, for example 30 / 10 - 1 = 2, which selects
	        // "30"; a stored value outside 10..100 or not a multiple of ten gives a wrong or
	        // out-of-range index.
	        spinnerTestOption.setSelection(numberOfQuestions / 10 - 1);
	        spinnerTestOption.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Position 4 stores (4 + 1) * 10 = 50.
						getSharedPreferences().edit().putInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, (position + 1) * 10).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	        
	        int maxNumberOfHistoryEntries = dictionaryActivity.getMaximimNumberOfHistoryEntries();
	        // Stays 0 when the stored maximum matches no entry, so the spinner then shows "50".
	        int selectionIndex = 0;
	        try {
	        	for(int i = 0; i < MAX_NUMBER_OF_HISTORY_ENTRIES.length; i++) {
	        		// A linear search is needed because the list is not evenly spaced, for example
	        		// 500 is found at index 3.
	        		if(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i]) == maxNumberOfHistoryEntries) {
	        			selectionIndex = i;
	        			break;
	        		}
	        	}
	        } catch(Exception ex) {
	        	ex.printStackTrace();
	        }
	        
			ArrayAdapter<String> historyEntriesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MAX_NUMBER_OF_HISTORY_ENTRIES);
	        historyEntriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerMaxNumHistory.setAdapter(historyEntriesAdapter);
	        spinnerMaxNumHistory.setSelection(selectionIndex);
	        spinnerMaxNumHistory.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Reads the entry at the chosen position rather than the view text, for
						// example position 4 sets 1000.
						dictionaryActivity.setMaximimNumberOfHistoryEntries(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[position]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	        
	        
	        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, THEME_NAMES);
	        themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerTheme.setAdapter(themeAdapter);
	        spinnerTheme.setSelection(dictionaryActivity.getThemeIndex());
	        spinnerTheme.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Only a change from the activity's current index saves and prompts, so a
						// selection event for the already active theme does nothing.
						if(position != dictionaryActivity.getThemeIndex()) {
							dictionaryActivity.setThemeIndex(position);
							showRestartMessage();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	     
	        String fontNames[] = new String[] { getString(R.string.century_gothic), getString(R.string.default_font) };
	        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fontNames);
	        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerFont.setAdapter(fontAdapter);
	        // Position 0 stands for the stored value equal to Constants.FONT_CENTURY_GOTHIC, or a
	        // missing key, and any other stored value selects position 1.
	        spinnerFont.setSelection(getSharedPreferences().getInt(Constants.KEY_APP_FONT, Constants.FONT_CENTURY_GOTHIC) == Constants.FONT_CENTURY_GOTHIC ? 0 : 1);
	        spinnerFont.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// newValue is simply the position, and changeValue reduces the stored
						// setting to the same 0 or 1 scale so the two can be compared.
						int newValue = (position == 0 ? 0 : 1);
						int changeValue = (getSharedPreferences().getInt(Constants.KEY_APP_FONT, Constants.FONT_CENTURY_GOTHIC) != Constants.FONT_CENTURY_GOTHIC ? 1 : 0);
						// The app restarts straight away with no dialog, and only when the choice
						// differs from the saved one.
						if(changeValue != newValue) {
							getSharedPreferences().edit().putInt(Constants.KEY_APP_FONT, newValue).commit();
							dictionaryActivity.restartApp();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	        
	        // SpinAdapter paints each row with its background resource, so the user sees the image
	        // rather than just the name.
	        SpinAdapter<String> spinAdapter = new SpinAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, BACKGROUND_NAMES);
	        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerBackground.setAdapter(spinAdapter);
	        spinnerBackground.setSelection(dictionaryActivity.getBackgroundIndex());
	        spinnerBackground.setOnItemSelectedListener(new OnItemSelectedListener(){

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Compares theme styles of the new and current backgrounds: a matching
						// style applies the background at once (true), otherwise it is stored
						// without applying (false) and a restart is offered.
						if(DictionaryActivity.getThemeStyle(position) == 
								DictionaryActivity.getThemeStyle(dictionaryActivity.getBackgroundIndex())) {
							dictionaryActivity.setBackgroundIndex(position, true);
						}
						else{
							dictionaryActivity.setBackgroundIndex(position, false);
							showRestartMessage();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
					
				}
	        });
	        
	        english_font_label = (TextView) v.findViewById(R.id.english_font_label);
	        // Both labels share one format string, filled with "English" here and with the
	        // language_name resource below.
	        english_font_label.setText(String.format(getString(R.string.message_font_size), "English"));
	        
	        other_font_label = (TextView) v.findViewById(R.id.other_font_label);
	        other_font_label.setText(String.format(getString(R.string.message_font_size), getString(R.string.language_name)));
	        
	        // Sixteen labels for picker values 5 through 20, so value n shows as n * 10, for
	        // example 12 shows "120".
	        final String values[] = new String[] { 
	        	"50", "60", "70", "80", "90", "100", "110", "120",
	        	"130", "140", "150", "160", "170", "180", "190", "200",
	        };
	        
	        englishFontSizePicker = (NumberPicker) v.findViewById(R.id.english_font_size);
	        otherFontSizePicker = (NumberPicker) v.findViewById(R.id.other_font_size);
	        
	        // The range 5..20 holds exactly sixteen values, one for each label in values, and
	        // changing either side means changing both.
	        englishFontSizePicker.setRange(5, 20, values);
	        otherFontSizePicker.setRange(5, 20, values);
	        
	        // The stored float factor is scaled by ten and truncated to the picker's int, so 1.25
	        // becomes 12 and the extra precision is dropped.
	        englishFontSizePicker.setCurrent((int)(10.0f * getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_ENGLISH, Constants.DEFAULT_FONT_FACTOR_ENGLISH)));
	        otherFontSizePicker.setCurrent((int)(10.0f * getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_OTHER, Constants.DEFAULT_FONT_FACTOR_OTHER)));
	        
	        englishFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					try {
						// Stores newVal / 10, for example 15 becomes a factor of 1.5.
						getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_ENGLISH, (float)newVal / 10.0f).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        
	        otherFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					try {
						getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_OTHER, (float)newVal / 10.0f).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		dictionaryActivity.setShowingSettings(false);
		super.onDestroy();
	}
	
	/**
	 * Shared by fullscreen, holo style, theme and background changes, each of which has already
	 * saved its value before calling this.
	 */
	private void showRestartMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(dictionaryActivity);
		// Not cancelable, so the user must answer: yes restarts the app and no leaves the saved
		// change in place.
		builder.setMessage(getString(R.string.message_theme_effect))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dictionaryActivity.restartApp();
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // do nothing
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens a full-screen, untitled, transparent dialog with camera, gallery and cancel choices.
	 */
	private void setBackgroundImage() {
		final Dialog dialog = new Dialog(dictionaryActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together let the dialog
		// cover the status bar too.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    View v = LayoutInflater.from(dictionaryActivity).inflate(R.layout.image_input_options, null);
	    dialog.setContentView(v);
	    dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    Button cameraButton = (Button) dialog.findViewById(R.id.start_camera);
	    cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each button dismisses the dialog before starting its flow, so it does not stay
				// open behind the camera or gallery activity.
				dialog.dismiss();
				takePicture();
			}
	    });
	    Button galleryButton = (Button) dialog.findViewById(R.id.open_gallery);
	    galleryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				pickFromGallery();
			}
	    });
	    Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
	    cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
	    });
	    dialog.show();
	}
	
	/**
	 * Not cancelable; only yes calls resetDatabase on the activity, and no closes the dialog with
	 * nothing changed.
	 */
	private void showResetDatabaseMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(dictionaryActivity);
		builder.setMessage(getString(R.string.message_reset_database))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dictionaryActivity.resetDatabase();
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // do nothing
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Hides any soft keyboard left open by the previous screen each time settings comes
			// back to the front.
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by takePicture and read in onActivityResult, where it is both the fallback image
	 * location and the entry deleted if the capture fails.
	 */
	private Uri imageUri;
	/**
	 * The two request codes must differ, since onActivityResult tells camera and gallery results
	 * apart only by them.
	 */
	private static final int GET_IMAGE_FROM_CAMERA = 123456787;
	private static final int GET_IMAGE_FROM_GALLERY = 123456788;

	private void takePicture() {
		try {
			// Inserts an empty image entry into external MediaStore storage to get a URI the
			// camera app can write its full-size photo to.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured");
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
			imageUri = dictionaryActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// The result comes back through onActivityResult with GET_IMAGE_FROM_CAMERA.
			startActivityForResult(i, GET_IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pickFromGallery() {
		try {
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(i, getString(R.string.choose_image)), GET_IMAGE_FROM_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try { 
			if (requestCode == GET_IMAGE_FROM_CAMERA && resultCode != Activity.RESULT_OK) {
				// The camera wrote no photo, so the empty entry made for it leaves the gallery
				dictionaryActivity.getContentResolver().delete(imageUri, null, null);
			}
			// This check comes after the cleanup above, so a failed capture has its entry deleted
			// and then falls through to the cancel or unknown-result logging.
			if(resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case GET_IMAGE_FROM_CAMERA:
					// Either branch below returns early on failure, so the decode step only runs
					// once imageFile was resolved.
					File imageFile = null;
					// Without a result location, read the image from the output URI given to the
					// camera
					if (data == null || data.getData() == null) {
						try {
							imageFile = ImageUtils.convertImageUriToFile(imageUri, dictionaryActivity.getApplicationContext());
						} catch (Exception e) {
							Log.i("DREG", e.getMessage());
							e.printStackTrace();
							return;
						}
					} else {
						try {
							imageFile = ImageUtils.convertImageUriToFile(data.getData(), dictionaryActivity.getApplicationContext());
						} catch (Exception e) {
							Log.i("DREG", e.getMessage());
							e.printStackTrace();
							return;
						}
					}
					try {
						// Decodes the file at the main container's width and height, so the bitmap
						// is sized for the area it will fill.
						Bitmap image = ImageUtils.decodeFile(imageFile, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
						dictionaryActivity.setBackgroundImage(image);
					} catch (Exception e) {
						Log.i("DREG", e.getMessage());
						e.printStackTrace();
						return;
					}
					break;
				case GET_IMAGE_FROM_GALLERY:
					// A null intent is ignored without a message, while any failure in the path
					// lookup, file access or decode is shown to the user as a toast of the
					// exception text.
					if(data != null) {
						try {
							Uri selectedImageUri = data.getData();
							String imagePath = ImageUtils.getPath(dictionaryActivity.getApplicationContext(), selectedImageUri);
							// getPath returns a file-system path for the content URI, and the
							// decode below needs a File, not a URI.
							File file = new File(imagePath);
							Bitmap image = ImageUtils.decodeFile(file, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
							dictionaryActivity.setBackgroundImage(image);
						} catch(Exception ex) {
							Toast.makeText(dictionaryActivity.getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Reached when the user backs out of the camera or the chooser, so nothing is
				// changed.
				Log.i("DREG", "Popup canceled by user.");
			} else {
				Log.i("DREG", "WARNING: Unknown resultCode");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds each row's background image to the normal text row, matching the row position with
	 * DictionaryActivity.BACKGROUND_RESOURCES.
	 */
	public class SpinAdapter<T> extends ArrayAdapter<T> {
		public SpinAdapter(Context context, int resource, T[] objects) {
			super(context, resource, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the base view so the name text still shows, and only its background changes.
			View ret = super.getView(position, convertView, parent);
			try {
				// A position outside the resource array throws, is caught, and the row is returned
				// without a custom background.
				ret.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Does the same for the open drop-down list, so every choice shows its image while the
			// user is picking.
			View ret = super.getDropDownView(position, convertView, parent);
			try {
				ret.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}
}
