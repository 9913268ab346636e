/*
 * Backs an ExpandableListView of word details, where each ListItem is a group titled by its key
 * and each of its value lists is one child row. A child's first string is shown as the top text.
 * Any further strings become comma-separated underlined links, and a click on one passes the word
 * to WordDetailsViewController.textLinkClicked. Groups marked as first-time expand themselves the
 * first time they are drawn. Observer registration and change notification go through a
 * DataSetObservable held by this adapter rather than by the base class.
 */
package com.eltefen.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.hi.DictionaryActivity;
import com.ar.hi.R;
import com.ar.hi.WordDetailsViewController;
import com.zalnotor.items.ListItem;
import com.zalnotor.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordDetailsExpandableListAdapter extends BaseExpandableListAdapter {
	
	private DictionaryActivity dictionaryActivity;
	private final WordDetailsViewController wordDetailsViewController;
	private final List<ListItem> listItems;
	private LayoutInflater mInflater;
    /**
     * Holds every observer registered through this adapter; notifyDataSetChanged and
     * notifyDataSetInvalidated reach only these.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

	
	public WordDetailsExpandableListAdapter(DictionaryActivity dictionaryActivity, List<ListItem> listItems, WordDetailsViewController wordDetailsViewController) {
		this.dictionaryActivity = dictionaryActivity;
		this.wordDetailsViewController = wordDetailsViewController;
		this.listItems = listItems;
		mInflater = LayoutInflater.from(dictionaryActivity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<String> ret = null;
		try {
			// Returns null when the position is out of range.
			ret = listItems.get(groupPosition).getVals().get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getChild and getGroup, an out-of-range group here throws instead of yielding null
		// or an empty string.
		return listItems.get(groupPosition).getVals().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		try{
			ChildViewHolder holder;
			if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.group_child_content, null);
				holder = new ChildViewHolder();
				holder.topTextView = (TextView) convertView.findViewById(R.id.top_view);
				holder.bottomTextView = (TextView) convertView.findViewById(R.id.bottom_view);
				holder.topTextView.setTypeface(dictionaryActivity.getToTypeface());
				holder.topTextView.setGravity(dictionaryActivity.getToTypefaceGravity());
				holder.topTextView.setTextColor(dictionaryActivity.getExpandableTextColor());
				holder.bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());
				
				// When this is set, the from-side typeface and gravity replace the to-side ones
				// assigned just above.
				if(dictionaryActivity.isDifferentFromFontNeeded()) {
					holder.topTextView.setTypeface(dictionaryActivity.getFromTypeface());
					holder.topTextView.setGravity(dictionaryActivity.getFromTypefaceGravity());
				}
				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					holder.topTextView.setLineSpacing(holder.topTextView.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR, 1.0f);
				}
		        convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder)convertView.getTag();
			}
			
			final List<String> values = (List<String>)getChild(groupPosition, childPosition);
			// Text sizes are reapplied on every bind, so recycled rows pick up the activity's
			// current sizes.
			holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
			holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
			// Index 0 of a child list is its headline. A null child from getChild makes this
			// throw, and the outer catch only logs it.
			holder.topTextView.setText(values.get(0));
			if(values.size() > 1) {
				String string =  null;
				// maps each displayed (formatted) word back to its original form
				final Map<String, String> mapping = new HashMap<String, String> ();
				for (int i = 1; i < values.size(); i++) {
					String original = values.get(i);
					String formatted = dictionaryActivity.getFromFormattedString(original);
					// If two originals format to the same text, the later one wins in the map.
					mapping.put(formatted, original);
					if (string == null) {
						string = "<u>" + formatted + "</u>";
					} else {
						string += ", <u>" + formatted + "</u>";
					}
				}
				final String engWords = string;

				// Parsing the underline markup yields one UnderlineSpan per word. For values "a"
				// and "b" that formatting leaves unchanged, the text is "a, b" with spans over
				// 0..1 and 3..4.
				Spanned text = Html.fromHtml(engWords);
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
				UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
				for(final UnderlineSpan span : underlines)
				{
				    int start = strBuilder.getSpanStart(span);
				    int end = strBuilder.getSpanEnd(span);
				    int flags = strBuilder.getSpanFlags(span);
				    ClickableSpan myActivityLauncher = new ClickableSpan() {
				        @Override
				        public void onClick(View view) {
				        	try {
				        		// The clicked span's visible text is mapped back to its original
				        		// word; text not found in the map is passed on as shown.
				        		String message = strBuilder.subSequence(start, end).toString();
				        		String original = mapping.get(message);
				        		if (original != null) {
				        			message = original;
				        		}
								wordDetailsViewController.textLinkClicked(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
				        }
				    };
				    // The clickable span reuses the underline's range and flags, so each word
				    // stays underlined and also becomes tappable.
				    strBuilder.setSpan(myActivityLauncher, start, end, flags);
				}				
				holder.bottomTextView.setText(strBuilder);
				// LinkMovementMethod is what routes taps on the text to the ClickableSpans.
				holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());	
				holder.bottomTextView.setVisibility(View.VISIBLE);
				
			} else {
				// With only the headline present, the link line is hidden.
				holder.bottomTextView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		// A null list or an out-of-range position yields an empty string rather than throwing.
		return listItems != null && listItems.size() > groupPosition ? listItems.get(groupPosition).getKey() : "";
	}

	@Override
	public int getGroupCount() {
		return listItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		try{
			GroupViewHolder holder;
			if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.group_content, null);
				holder = new GroupViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
				holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);
		        convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder)convertView.getTag();
			}
			
			ListItem listItem = listItems.get(groupPosition);
	        // The first-time flag is cleared before expanding, so the expansion happens once and
	        // later redraws follow the user's choice.
	        if(listItem.isFirstTime()) {
	        	listItem.setFirstTime(false);
	       	if(!isExpanded){
					// The parent is cast to ExpandableListView here, so this adapter must be
					// attached to one.
					ExpandableListView mExpandableListView = (ExpandableListView) parent;
					mExpandableListView.expandGroup(groupPosition);
	       	}
	        	// The shrink icon is shown whether or not isExpanded was already true, matching
	        	// the expansion just requested.
	        	holder.indicatorView.setImageResource(R.drawable.shrink);
	        } else {
	        	// shrink marks an expanded group and expand a collapsed one.
	        	holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink : R.drawable.expand);
	        }			
			holder.titleTextView.setText(listItem.getKey());
			holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	class GroupViewHolder {
	   TextView titleTextView;
	   ImageView indicatorView;
    }
	
	class ChildViewHolder {
	   TextView topTextView;
	   TextView bottomTextView;
    }
	
	/**
     * Gets the data set observable.
     *
     * @return the data set observable
     */
    protected DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies the observers registered through this adapter's own observable below.
        getDataSetObservable().notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        getDataSetObservable().notifyInvalidated();
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().unregisterObserver(observer);
    }

}
