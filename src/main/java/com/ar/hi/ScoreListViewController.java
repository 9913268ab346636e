/*
 * Lists saved scores with a checkbox on each row, and deletes all scores or only the checked ones.
 * scoreData is the one list shared by the adapter, the select-all checkbox and the background
 * tasks. Each task shows mainViewAnimator child 0 while it works and child 1 after.
 * listAndMessageViewAnimator then shows the list (child 1) or the empty message (child 0)
 * depending on whether scoreData is empty. Deletes change the database on a worker thread first,
 * then update scoreData on the main thread.
 */
package com.ar.hi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreListViewController extends AbstractViewController{
	private View v;
	/**
	 * Each row is a String array. Index 0 is the id sent to deleteScores, 1 the formatted time, 2
	 * the name, 3 the score, 4 the type description. Index 5 is "1" when checked, and any other
	 * value, null included, counts as unchecked.
	 */
	private List<String[]> scoreData = new ArrayList<String[]>();
	private ListView listView;
	private ScoreListAdapter scoreListAdapter;
	/**
	 * Turns the millisecond timestamp in index 1 into display text such as "2000-01-31 09:05", in
	 * the device's default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ViewAnimator mainViewAnimator, listAndMessageViewAnimator;
	private CheckBox checkBoxAll;
	private DictionaryActivity dictionaryActivity;
	
	public ScoreListViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.score_list);
		try{
			dictionaryActivity = (DictionaryActivity)getActivity();
			v = getView();
			scoreListAdapter = new ScoreListAdapter(getActivity());
			listView = (ListView)v.findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator)v.findViewById(R.id.main_view_flipper);
			listAndMessageViewAnimator = (ViewAnimator)v.findViewById(R.id.list_and_message_view_flipper);
			checkBoxAll = (CheckBox)v.findViewById(R.id.check_box_all);
			
			v.findViewById(R.id.button_delete_all).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					deleteAllScores();
				}
			});
			
			v.findViewById(R.id.button_delete_selected).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					deleteSelectedScores();
				}
			});
			
			// Writes the same flag into every row, then redraws so recycled checkboxes show it.
			// Checking a single row does not change this box's state.
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					try{
						if (isChecked) {
							int len = scoreData.size();
							for(int i=0; i<len; i++){
								scoreData.get(i)[5] = "1";
							}
						}
						else{
							int len = scoreData.size();
							for(int i=0; i<len; i++){
								scoreData.get(i)[5] = "0";
							}
						}
						scoreListAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			listView.setAdapter(scoreListAdapter);
			// Called after setAdapter, so the adapter is already attached when the task posts its
			// rows.
			loadScores();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			Utils.hideKeyboard(getActivity());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void loadScores(){
		new AsyncTask<String,String,String>() {
			private final List<String[]> rows = new ArrayList<String[]>();

			@Override
			protected void onPreExecute(){
				try{
					mainViewAnimator.setDisplayedChild(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					// The rows are read here on a worker thread into a list of their own, which
					// onPostExecute hands to scoreData, the adapter's list, on the main thread.
					List<String[]> scores = dictionaryActivity.getDatabaseAccessor().getScores();
					for(int i=0; i<scores.size(); i++){
						// Index 4 goes from a numeric type id to text, and index 1 from
						// milliseconds to formatted time. A non-numeric value in either throws and
						// aborts the whole load with that error.
						scores.get(i)[4] = Utils.convertScoreTypeIdToDesc(getActivity(), Integer.parseInt(scores.get(i)[4]));
						scores.get(i)[1] = DATE_FORMAT.format(new Date(Long.parseLong(scores.get(i)[1])));
						rows.add(scores.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed read is said, and the scores shown before it stay.
					return e.toString();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(String error){
				try{
					if(error != null){
						Utils.showAlertMessage(dictionaryActivity, null, error);
					}
					else{
						scoreData.clear();
						scoreData.addAll(rows);
					}
					scoreListAdapter.notifyDataSetChanged();
					if(scoreData.size() > 0){
						listAndMessageViewAnimator.setDisplayedChild(1);
					}
					else{
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	
	/**
	 * A non-cancelable confirmation. Only Yes starts the delete, and No leaves everything
	 * unchanged.
	 */
	private void deleteAllScores(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.message_delete_all_scores_confirm))
			       .setCancelable(false)
			       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   deleteAllScoresConfirmed();
			           }
			       })
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every score in the database. The list is emptied only if that succeeded, so on
	 * failure the old rows stay on screen.
	 */
	private void deleteAllScoresConfirmed(){
		new AsyncTask<String,String,Boolean>() {
			@Override
			protected void onPreExecute(){
				try{
					mainViewAnimator.setDisplayedChild(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					dictionaryActivity.getDatabaseAccessor().deleteScores();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean deleted){
				try{
					// The in-memory list is cleared on the main thread, and only after the
					// database delete succeeded.
					if(deleted){
						scoreData.clear();
					}
					scoreListAdapter.notifyDataSetChanged();
					// Same rule as after loading: child 1 when rows remain, else child 0 for the
					// empty message.
					listAndMessageViewAnimator.setDisplayedChild(scoreData.size() > 0 ? 1 : 0);
					mainViewAnimator.setDisplayedChild(1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	private void deleteSelectedScores(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.message_delete_selected_scores_confirm))
			       .setCancelable(false)
			       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   deleteSelectedScoresConfirmed();
			           }
			       })
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the ids of checked rows and deletes them in one database call.
	 */
	private void deleteSelectedScoresConfirmed(){
		new AsyncTask<String,String,Boolean>() {
			@Override
			protected void onPreExecute(){
				try{
					mainViewAnimator.setDisplayedChild(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					List<String> selectedIds = new ArrayList<String>();
					for (int i = scoreData.size() - 1; i >= 0; i--) {
						if("1".equals(scoreData.get(i)[5])){
							String serial = scoreData.get(i)[0];
							selectedIds.add(serial);
						}
					}
					// With nothing checked no database call is made, and true is still returned.
					// onPostExecute's loop then finds no checked rows and removes nothing.
					if (selectedIds.size() > 0) {
						dictionaryActivity.getDatabaseAccessor().deleteScores(selectedIds);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean deleted){
				try{
					// Checked rows leave the list on the main thread, once the database lost
					// them. Walks backwards so that remove(i) does not shift rows that have not
					// been visited yet. For example, in rows 0..3 with rows 1 and 3 checked, 3 is
					// removed first and row 1 keeps its index.
					for (int i = scoreData.size() - 1; deleted && i >= 0; i--) {
						if("1".equals(scoreData.get(i)[5])){
							scoreData.remove(i);
						}
					}
					scoreListAdapter.notifyDataSetChanged();
					if(scoreData.size() > 0){
						listAndMessageViewAnimator.setDisplayedChild(1);
					}
					else{
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}
	

	
	/**
	 * Reads the enclosing scoreData field directly, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	public class ScoreListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ScoreListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return scoreData.size();
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			// A position at or beyond the end returns null instead of throwing.
			if (scoreData != null && scoreData.size() > position) {
				ret = scoreData.get(position);
			}
			return ret;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the ListView cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Views are inflated and looked up only for a new row and kept in the tag. Font
				// sizes are set only here, since a recycled row keeps them. The time text is 0.7
				// of the English font size, so 20 px gives 14 px.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.score_list_content, null);

					holder = new ViewHolder();
					holder.scoreTextView = (TextView) convertView.findViewById(R.id.score_view);
					holder.nameTextView = (TextView)convertView.findViewById(R.id.score_type);
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.check_box);
					holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.timeTextView = (TextView)convertView.findViewById(R.id.time_view);
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize()*0.7f);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final String[] score = scoreData.get(position);
				// Index 3, " %" and index 4 are joined with no space before the description. For
				// example "85" and "X" give "85 %X".
				holder.scoreTextView.setText(score[3]+" %"+score[4]);
				holder.nameTextView.setText(score[2]);
				holder.timeTextView.setText(score[1]);
				
				// The old listener is removed first. Otherwise setChecked on a recycled view would
				// fire the listener of the row it showed before and overwrite that row's flag.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(score[5]));
				// The listener holds this row's own array, so toggling the box writes index 5 of
				// that row only.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
						if (isChecked) {
							score[5] = "1";
						}
						else{
							score[5] = "0";
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches the four child views of one row, so getView avoids findViewById on recycled rows.
		 */
		class ViewHolder {
			CheckBox checkbox;
			TextView scoreTextView;
			TextView nameTextView;
			TextView timeTextView;
		}
	}
}
