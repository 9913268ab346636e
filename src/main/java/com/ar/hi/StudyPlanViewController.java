/*
 * Shows the current study plan as a checkable list and lets the user share or delete the selected
 * words. Rows are read through the activity's database accessor on a background task, and each
 * becomes a seven-slot String array in studyPlanData that the inner adapter reads; the adapter
 * writes only the selection flag. The check-all box, share and delete actions all act on rows
 * whose flag is "1". A broadcast of the study-plan update key marks the list stale, and the next
 * onResume reloads it. A font preference change only rebinds the rows.
 */
package com.ar.hi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StudyPlanViewController extends AbstractViewController {
	
	/**
	 * Turns the stored millisecond timestamp into the time slot, in the default time zone, as
	 * year-month-day followed by 24-hour hour and minute.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
	
	/**
	 * Stays LEFT only until the constructor copies the activity's gravities; getView applies them
	 * to newly inflated rows.
	 */
	private int toGravity=Gravity.LEFT;
	private int fromGravity=Gravity.LEFT;
	
	// data
	private final List<String[]> studyPlanData = new ArrayList<String[]>();
	
	private DictionaryActivity dictionaryActivity;
	/**
	 * Map returned by the activity for the current study plan, keyed by row id; confirmed
	 * deletions remove their ids from it so it matches the list.
	 */
	private Map<String, Long> studyPlanMap;
	
	private StudyPlanListAdapter studyPlanAdapter;
	/**
	 * Set by the update broadcast and cleared by onResume just before it reloads.
	 */
	private boolean isStudyPlanChanged;
	private View view;
	private ListView listView;
	/**
	 * Shows child 0 while a load or delete task runs and child 1 once it finishes.
	 */
	private ViewAnimator mainViewAnimator;
	
	/**
	 * Shows child 1 when studyPlanData has rows and child 0, which holds the no-data message, when
	 * it is empty.
	 */
	private ViewAnimator listAndMessageViewAnimator;
	private CheckBox checkBoxAll;
	private Typeface toTypeface;
	private Typeface fromTypeface;

	public StudyPlanViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.study_plan_or_history);
		
		// All setup sits in one try, so any failure, such as the activity not being a
		// DictionaryActivity, skips every later step and leaves those fields null and the list
		// unfilled.
		try {
			dictionaryActivity=((DictionaryActivity)getActivity());
			
			studyPlanMap = ((DictionaryActivity) getActivity()).getCurrentStudyPlan();
			studyPlanAdapter = new StudyPlanListAdapter(getActivity());
			isStudyPlanChanged = false;
			
			view = getView();
			
			// list
			listView = (ListView) view.findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) view.findViewById(R.id.main_view_flipper);
			listAndMessageViewAnimator = (ViewAnimator) view.findViewById(R.id.list_and_message_view_flipper);
			
			TextView messageView = (TextView) view.findViewById(R.id.message_view);
			messageView.setText(getString(R.string.message_no_data_in_studyplan));
			
			checkBoxAll=(CheckBox)view.findViewById(R.id.check_box_all);
			
			view.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWordsFromStudyPlan();
				}
			});
			
			view.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelectedWordsFromStudyPlan();
				}
			});
			
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// Writes the flag into every row and lets the adapter rebind, so every
						// visible checkbox follows; unchecking clears all selections, including
						// ones made row by row.
						if(isChecked){
							
							for (int i=0, len= studyPlanData.size();i<len; i++) {
								
								studyPlanData.get(i)[5] = "1";
							}
						}else{
							
							for (int i=0, len= studyPlanData.size();i<len; i++) {
								
								studyPlanData.get(i)[5] = "0";
							}
						}
						
						studyPlanAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			});
			
			// Read before the adapter is attached and the load starts, so the rows getView
			// inflates pick up these values.
			toTypeface=dictionaryActivity.getToTypeface();
			toGravity=dictionaryActivity.getToTypefaceGravity();
			fromTypeface=dictionaryActivity.getFromTypeface();
			fromGravity=dictionaryActivity.getFromTypefaceGravity();
			
			listView.setAdapter(studyPlanAdapter);

			// Starts the first load asynchronously; the constructor returns before any rows
			// arrive.
			loadStudyPlanAndDisplay();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		try {
			Utils.hideKeyboard(getActivity());
			
			// Reloads only when a broadcast marked the data stale, so returning to the tab
			// otherwise keeps the list and its selections; clearing first means a broadcast
			// arriving during the load triggers another reload on the next resume.
			if(isStudyPlanChanged){
				isStudyPlanChanged = false;
				
				loadStudyPlanAndDisplay();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

	private void loadStudyPlanAndDisplay() {
		
		// Hides the content while the query runs, then swaps in the new rows on the UI thread and
		// picks the list or the empty message by row count.
		new AsyncTask<String, String, List<String[]>>() {

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}

			@Override
			protected List<String[]> doInBackground(String... params) {
				
				return loadStudyPlanFromDatabase();
			}

			@Override
			protected void onPostExecute(List<String[]> rows) {
				try {
					// A failed query gives no rows, and the old ones stay in place.
					if(rows != null) {
						studyPlanData.clear();
						studyPlanData.addAll(rows);
					}
					studyPlanAdapter.notifyDataSetChanged();
					if(studyPlanData.size()>0)
						listAndMessageViewAnimator.setDisplayedChild(1);
					else
						listAndMessageViewAnimator.setDisplayedChild(0);
					
					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
	
	@Override
	public void broadcastMessageReceived(String key, String message) {
		try {
			// Only the update-time key matters; the message is ignored, and nothing reloads until
			// the next onResume.
			if(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME.equals(key)){
				isStudyPlanChanged = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private List<String[]> loadStudyPlanFromDatabase() {

		List<String[]> rows = null;
		try {
			List<String[]> studyPlanItems = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord();
			
			// Runs on the background thread into a list of its own, which onPostExecute hands to
			// the adapter's list on the UI thread. The list is made only after the query
			// returns; a failed query returns null.
			rows = new ArrayList<String[]>();

			String[] studyPlanItem = null;
			String[] item = null;
			
			for (int i = 0; i < studyPlanItems.size(); i++) {
				
				studyPlanItem = studyPlanItems.get(i);
				// The source's slot 2 goes to slot 3 here, and slot 2 is then filled with its
				// formatted form.
				item = new String[7];
				
				item[0] = studyPlanItem[0];
				item[1] = studyPlanItem[1];
				item[3] = studyPlanItem[2];
				// Slot 3 of the source row holds milliseconds since the epoch; a non-numeric value
				// throws here, and the outer catch then returns the rows converted so far rather
				// than null.
				item[4] = DATE_FORMAT.format(new Date(Long.parseLong(studyPlanItem[3])));
				// New rows start unselected, so every reload drops all selections.
				item[5] = "0";
				
				item[2] = dictionaryActivity.getToFormattedString(item[3]); // meaning
				
				item[6]=dictionaryActivity.getFromFormattedString(item[1]);
				
				rows.add(item);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		return rows;
	}

	private void shareWordsFromStudyPlan() {

		try {
			List<String> idsToShare = new ArrayList<String>();

			String string = "";

			// Walks from the end, so the shared text lists words in reverse display order: with
			// rows 0 and 2 selected it reads word2:meaning2 then word0:meaning0, each line ending
			// in a newline. The raw meaning from slot 3 is sent, not the formatted one.
			for (int i = studyPlanData.size() - 1; i >= 0; i--) {
				if ("1".equals(studyPlanData.get(i)[5])) {
					String id=studyPlanData.get(i)[0];
					idsToShare.add(id);
					
					string = string
							+ studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3]
							+ "\n";
				}
			}

			// idsToShare only decides between sharing and the notice; the ids themselves are never
			// sent.
			if (idsToShare.size() > 0) {

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, string);
				getActivity().startActivity(
						Intent.createChooser(sharingIntent, "Share"));
			} else {

				// With nothing selected, a non-cancelable notice appears whose OK button only
				// closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(getString(R.string.no_words_selected))
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromStudyPlan() {
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Non-cancelable, so the user must choose; No closes the dialog and changes nothing.
			builder.setMessage(getString(R.string.message_delete_selected_words_confirm_studyplan))
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									deleteSelectedWordsFromStudyPlanConfirmed();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

	private void deleteSelectedWordsFromStudyPlanConfirmed() {
		
		new AsyncTask<String, String, Boolean>() {

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}

			@Override
			protected Boolean doInBackground(String... params) {
				
				try {
					List<String> idsToDelete = new ArrayList<String>();

					// Collects the selected ids; with none selected the database is not called and
					// the task still returns true, so onPostExecute just redisplays the unchanged
					// list.
					for (int i = studyPlanData.size() - 1; i >= 0; i--) {
						if ("1".equals(studyPlanData.get(i)[5])) {
							String id=studyPlanData.get(i)[0];
							
							idsToDelete.add(id);
						}
					}

					if (idsToDelete.size() > 0) {

						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(idsToDelete);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					// False keeps every row in memory, because onPostExecute removes rows only
					// when deleted is true.
					return false;
				}
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean deleted) {
				try {
					// Once the database lost them, selected rows are dropped from memory and from
					// studyPlanMap on the UI thread, keeping all three in step. Walks backwards so
					// that remove(i) does not shift the indices still to be visited.
					for (int i = studyPlanData.size() - 1; deleted && i >= 0; i--) {
						if ("1".equals(studyPlanData.get(i)[5])) {
							// Remove the key from the main study plan map as well
							studyPlanMap.remove(studyPlanData.get(i)[0]);
							
							studyPlanData.remove(i);
						}
					}
					studyPlanAdapter.notifyDataSetChanged();
					if(studyPlanData.size()>0)
						listAndMessageViewAnimator.setDisplayedChild(1);
					else
						listAndMessageViewAnimator.setDisplayedChild(0);
					
					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Only the two font-factor keys trigger a rebind; getView then reads the new sizes from the
	 * activity.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		 try {
			 if(Constants.KEY_FONT_FACTOR_ENGLISH.equals(key)
					 			||Constants.KEY_FONT_FACTOR_OTHER.equals(key))
				 handleFontSizeChanged();
				
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	private void handleFontSizeChanged() {
		
		try {
			// The adapter is null if the constructor failed before creating it.
			if(studyPlanAdapter != null){
				studyPlanAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Binds studyPlanData to the list without a copy of its own; every call reads the outer list,
	 * so whoever changes that list must call notifyDataSetChanged afterwards.
	 */
	public class StudyPlanListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public StudyPlanListAdapter(Context context) {
			
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of study plan rows.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			
			return studyPlanData.size();
		}

		/**
		 * Returns the study plan row at the given position, or null if out of range.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			
			Object ret = null;

			// A position at or past the end returns null instead of throwing.
			if (studyPlanData != null && studyPlanData.size() > position) {

				ret = studyPlanData.get(position);
			}
			
			return ret;
		}

		/**
		 * Item ids are not used; always returns 0.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				ViewHolder holder;
				
				if (convertView == null) {
					// Typeface and gravity are set only when a row view is first inflated; text
					// size and line spacing are set on every row, so a font-size change reaches
					// recycled views too.
					convertView = mInflater.inflate(
							R.layout.study_plan_or_history_list_content, null);

					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView
							.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView
							.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.check_box);
					
					holder.englishTextView.setTypeface(fromTypeface);
					holder.englishTextView.setGravity(fromGravity);
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(toGravity);
					
					holder.timeTextView = (TextView) convertView
							.findViewById(R.id.time_view);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Sizes are in pixels as the activity gives them; the time view uses 0.7 of the
				// English size, so 20px becomes 14px.
				holder.englishTextView
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
				holder.transTextView
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getOtherFontSize());
				// Packages whose name ends in .bn get extra line spacing on the translation,
				// proportional to its current text size.
				if(getActivity().getPackageName().endsWith(".bn")) holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize()* Constants.BENGALI_SPACING_FACTOR, 1);
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize()*0.7f);

				final String[] studyPlan = studyPlanData.get(position);

				holder.englishTextView.setText(studyPlan[6]);
				holder.transTextView.setText(studyPlan[2]);

				holder.timeTextView.setText(studyPlan[4]);
				
				// Detaches the listener before setChecked because a recycled view's old listener
				// still points at another row's array, and setChecked would otherwise write this
				// row's state into that row.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes straight into the row array, so the selection survives scrolling
						// and is what share and delete read.
						if(isChecked) studyPlan[5] = "1";
						else studyPlan[5] = "0";
					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Broadcasts the row's word from slot 1 under WordDetailsViewController's
						// search key, then switches the activity to tab 0.
						getTabRootManager().sendBroadcastMessage(WordDetailsViewController.BROADCAST_SEARCH_KEY, studyPlan[1]);
						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Kept in the row view's tag so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			
			TextView englishTextView;
			TextView transTextView;
			TextView timeTextView;
			CheckBox checkbox;
		}
	}
	
}
