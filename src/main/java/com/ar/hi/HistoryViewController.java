/*
 * Shows the dictionary's lookup history as a checkable list, so the user can share or delete the
 * checked words or tap one to search it again. The constructor wires the views and buttons, then
 * starts an AsyncTask that reads rows from the activity's database accessor. Those rows go into
 * historyData, the one list that the adapter, the share and delete actions and the select-all box
 * all read and write. Each row is a seven-slot String array whose slot 5 holds the selection flag,
 * "1" or "0". onResume reloads only when the activity's history-changed flag is set, and font
 * preference changes rebind the visible rows.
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

public class HistoryViewController extends AbstractViewController {
    private DictionaryActivity dictionaryActivity;

    private View v;

    /**
     * Formats the stored millisecond time to the minute, in the device's default time zone; for
     * example, a stored 60000 becomes the local time one minute after the epoch.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Rows as built by loadHistoryFromDatabase: [0] serial used as the database id, [1] the
     * looked-up word, [2] formatted form of [3], [3] the second text from the query, [4] formatted
     * time, [5] selection flag, [6] formatted form of [1].
     */
    private final List<String[]> historyData = new ArrayList<String[]>();

    private HistoryListAdapter historyListAdapter;

    private ListView listView;

    private ViewAnimator mainViewAnimator, listAndMessageViewAnimator;

    private CheckBox checkBoxAll;

    /**
     * Typefaces and gravities are read once in the constructor and applied only when a row view is
     * first inflated, so later changes on the activity do not reach rows that already exist.
     */
    private Typeface toTypeface;

    private int toGravity = Gravity.LEFT;

    private Typeface fromTypeface;

    private int fromGravity = Gravity.LEFT;

    public HistoryViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.study_plan_or_history);

        try {
            // The host must be a DictionaryActivity; a failing cast lands in the outer catch and
            // leaves every later step of the setup undone.
            dictionaryActivity = (DictionaryActivity) getActivity();

            historyListAdapter = new HistoryListAdapter(getActivity());

            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);

            TextView messageView = (TextView) v.findViewById(R.id.message_view);
            // Text shown when the history has no rows.
            messageView.setText(getString(R.string.message_no_data_in_history));

            checkBoxAll = (CheckBox) v.findViewById(R.id.check_box_all);

            v.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWordsFromHistory();
                }
            });

            v.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedWordsFromHistory();
                }
            });

            // Overwrites the flag of every row, then notifies the adapter so getView rebinds each
            // visible checkbox from slot 5; ticking single rows never updates this box.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            for (int i = 0, len = historyData.size(); i < len; i++) {
                                historyData.get(i)[5] = "1";
                            }
                        } else {
                            for (int i = 0, len = historyData.size(); i < len; i++) {
                                historyData.get(i)[5] = "0";
                            }
                        }

                        historyListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Read before setAdapter and the first load, so rows inflated in the first layout pass
            // already get the activity's typefaces and gravities.
            toTypeface = dictionaryActivity.getToTypeface();
            toGravity = dictionaryActivity.getToTypefaceGravity();

            fromTypeface = dictionaryActivity.getFromTypeface();
            fromGravity = dictionaryActivity.getFromTypefaceGravity();

            listView.setAdapter(historyListAdapter);

            loadHistoryAndDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(getActivity());

            // The flag is cleared before reloading, so several resumes after one change cause only
            // one reload.
            if (((DictionaryActivity) getActivity()).isHistoryChanged()) {
                ((DictionaryActivity) getActivity()).setHistoryChanged(false);

                loadHistoryAndDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This task load History data from the database & notify ListView data set change
     */
    private void loadHistoryAndDisplay() {
        // mainViewAnimator shows child 0 while the query runs and child 1 once the result is
        // bound.
        AsyncTask<String, String, List<String[]>> task = new AsyncTask<String, String, List<String[]>>() {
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
                // The rows are read off the UI thread into a list of their own; onPostExecute
                // hands them to historyData, which the adapter reads.
                return loadHistoryFromDatabase();
            }

            @Override
            protected void onPostExecute(List<String[]> rows) {
                try {
                    // A failed query gives no rows, and the old ones stay in place.
                    if (rows != null) {
                        historyData.clear();
                        historyData.addAll(rows);
                    }
                    historyListAdapter.notifyDataSetChanged();

                    // Child 1 holds the list and is shown when at least one row exists; otherwise
                    // child 0 is shown.
                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }

                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }

    /**
     * Load History records from the Data base
     */
    private List<String[]> loadHistoryFromDatabase() {
        // Stays null only when the query itself throws, which onPostExecute reads as "keep the old
        // rows".
        List<String[]> rows = null;
        try {
            List<String[]> sPlans = dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord();

            // The rows are made only after the query succeeds; a failed query returns null.
            rows = new ArrayList<String[]>();

            // For each query row, slots 0 to 3 are copied or formatted into the seven-slot layout
            // described at historyData.
            for (int i = 0; i < sPlans.size(); i++) {
                String[] sPlan = sPlans.get(i);

                String[] row = new String[7];
                row[0] = sPlan[0];
                row[1] = sPlan[1];

                row[3] = sPlan[2];
                // Long.parseLong throws on a non-numeric time; the catch then returns the rows
                // built so far rather than null, so the list shows a partial history.
                row[4] = DATE_FORMAT.format(new Date(Long.parseLong(sPlan[3])));
                // New rows start unselected, so every reload clears all checks.
                row[5] = "0";

                /* formatted texts shown in the list */
                row[2] = dictionaryActivity.getToFormattedString(row[3]);

                row[6] = dictionaryActivity.getFromFormattedString(row[1]);

                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private void shareWordsFromHistory() {
        try {
            List<String> selectedIds = new ArrayList<String>();
            String message = "";

            // Walks backwards, so the message lists the checked rows in reverse list order; with
            // rows 0 and 2 checked, row 2's line comes first.
            for (int i = historyData.size() - 1; i >= 0; i--) {
                /* check if the word is selected */
                if ("1".equals(historyData.get(i)[5])) {
                    String serial = historyData.get(i)[0];

                    selectedIds.add(serial);

                    // A row with "cat" in slot 1 and "x" in slot 3 adds the line "cat:x".
                    message = message + historyData.get(i)[1] + ":" + historyData.get(i)[3] + "\n";
                }
            }

            // The ids are only counted here; an empty selection shows a notice instead of opening
            // the share chooser.
            if (selectedIds.size() > 0) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.no_words_selected)).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message the user for Delete History..
     */
    private void deleteSelectedWordsFromHistory() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be dismissed by tapping outside it; only "yes" runs the delete,
            // and "no" just closes it.
            builder.setMessage(getString(R.string.message_delete_selected_words_confirm_history)).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteSelectedWordsFromHistoryConfirmed();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do nothing
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete selected History records from DB and remove from the displayed list.
     */
    private void deleteSelectedWordsFromHistoryConfirmed() {
        AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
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
                    List<String> selectedIds = new ArrayList<String>();

                    // Collects the serials in slot 0 of the checked rows; these are the ids passed
                    // to the database.
                    for (int i = historyData.size() - 1; i >= 0; i--) {
                        /* check if the word is selected */
                        if ("1".equals(historyData.get(i)[5])) {
                            String serial = historyData.get(i)[0];

                            selectedIds.add(serial);
                        }
                    }

                    // The database is not touched when nothing is checked.
                    if (selectedIds.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromHistory(selectedIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A false result makes onPostExecute keep every row in the list, so the list
                    // still matches the database.
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                try {
                    // The rows leave the list on the UI thread, and only once the database lost
                    // them. Iterating backwards keeps the remaining indexes valid while rows are
                    // removed with remove(i).
                    for (int i = historyData.size() - 1; deleted && i >= 0; i--) {
                        if ("1".equals(historyData.get(i)[5])) {
                            historyData.remove(i);
                        }
                    }
                    historyListAdapter.notifyDataSetChanged();

                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }

                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }

    /**
     * Reads historyData directly instead of keeping a copy, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    public class HistoryListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public HistoryListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return historyData.size();
        }

        public Object getItem(int position) {
            Object ret = null;
            // A position past the end gives null instead of throwing.
            if (historyData != null && historyData.size() > position) {
                ret = historyData.get(position);
            }

            return ret;
        }

        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Views are inflated and styled only when no recycled view is given; the font
                // sizes are set on every row, so a changed size reaches recycled views too.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);

                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);

                    holder.englishTextView.setTypeface(fromTypeface);
                    holder.englishTextView.setGravity(fromGravity);
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(toGravity);

                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Sizes come from the activity in pixels on each bind, so a preference change
                // shows after the next notifyDataSetChanged.
                holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                // Packages whose name ends in ".bn" get extra line spacing proportional to the
                // current text size of the translation view.
                if (getActivity().getPackageName().endsWith(".bn")) {
                    holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR, 1.0f);
                }
                // The time text is 0.7 of the English size; for example, 40 px becomes 28 px.
                holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

                // The listeners below capture this array itself rather than the position, so their
                // writes reach the right row even after rows shift.
                final String[] historyEntry = historyData.get(position);

                holder.englishTextView.setText(historyEntry[6]);
                holder.transTextView.setText(historyEntry[2]);
                holder.timeTextView.setText(historyEntry[4]);

                // A recycled checkbox still carries the previous row's listener, and setChecked
                // would fire it, writing this row's state into that other row's slot 5.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(historyEntry[5]));
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            historyEntry[5] = "1";
                        } else {
                            historyEntry[5] = "0";
                        }
                    }
                });

                // Sends slot 1, the raw word, to the search controller and then switches to the
                // first tab; the listener is replaced on every bind.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // search the word and jump to the first tab
                        getTabRootManager().sendBroadcastMessage(WordDetailsViewController.BROADCAST_SEARCH_KEY, historyEntry[1]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            TextView englishTextView;

            TextView transTextView;

            TextView timeTextView;

            CheckBox checkbox;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font factor keys matter here; any other preference change is ignored.
            if (Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || Constants.KEY_FONT_FACTOR_OTHER.equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFontSizeChanged() {
        try {
            if (historyListAdapter != null) {
                // notifyDataSetChanged rebinds the rows, text sizes included.
                historyListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
