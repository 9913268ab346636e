/*
 * Supplies rows for an AutoCompleteTextView's suggestion dropdown. Typed text is matched against
 * one list of strings, while each row shows the entry at the same index of a second list,
 * formatted and styled through the DictionaryActivity. The isFrom flag picks which font, size,
 * gravity and formatter the rows use. Row height is derived from the chosen font size once at
 * construction. The dropdown height is recomputed from that row height and the current row count,
 * both then and on every notifyDataSetChanged, so the dropdown grows and shrinks with the filtered
 * results.
 */
package com.eltefen.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ar.hi.DictionaryActivity;
import com.ar.hi.R;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
	
	private final DictionaryActivity dictionaryActivity;
	private final AutoCompleteTextView autoCompleteTextView;
	private final List<String> filterStrings;
	private final List<String> displayedStrings;
	/**
	 * Row height in pixels, 2.2 times the font size of the chosen side; it is fixed after
	 * construction.
	 */
	private final int textBoxHeight;
	private boolean isFrom;
	
	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int resource, List<String> strings, List<String> displayedStrings, boolean isFrom) {
		super(dictionaryActivity, resource, strings);
		this.dictionaryActivity = dictionaryActivity;
		this.autoCompleteTextView = autoCompleteTextView;
		// The adapter filters over strings, but rows show the displayedStrings entry at the same
		// index, so the two lists must stay index-aligned and equally long.
		this.filterStrings = strings;
		this.displayedStrings = displayedStrings;
		this.isFrom = isFrom;
		// isFrom must be assigned before this call because it picks the font size, and
		// textBoxHeight must be set before the dropdown height below is computed from it.
		textBoxHeight = getContentHeight();
		autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
	}

	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int resource, List<String> strings, boolean isFrom) {
		super(dictionaryActivity, resource, strings);
		this.dictionaryActivity = dictionaryActivity;
		this.autoCompleteTextView = autoCompleteTextView;
		this.filterStrings = strings;
		// Filtering and display use the same list, so each row shows the string it matched.
		this.displayedStrings = strings;
		this.isFrom = isFrom;
		textBoxHeight = getContentHeight();
		autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = new TextView(getContext());
				holder = new ViewHolder();
				holder.textView = (TextView)convertView;
				holder.textView.setSingleLine(true);
				holder.textView.setMaxHeight(textBoxHeight);
				holder.textView.setMinimumHeight(textBoxHeight);
				holder.textView.setTextColor(dictionaryActivity.getResources().getColor(R.color.ava_color_09));
				
				if(isFrom){
					holder.textView.setTypeface(dictionaryActivity.getFromTypeface());
					holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
					// Horizontal padding is a third of the font size, so 30px text gets 10px on
					// each side.
					holder.textView.setPadding((int)(dictionaryActivity.getEnglishFontSize()/3), 0, (int)(dictionaryActivity.getEnglishFontSize()/3), 0);
					holder.textView.setGravity(dictionaryActivity.getFromTypefaceGravity());
				}
				else{
					holder.textView.setTypeface(dictionaryActivity.getToTypeface());
					holder.textView.setGravity(dictionaryActivity.getToTypefaceGravity());
					holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
					holder.textView.setPadding((int)(dictionaryActivity.getOtherFontSize()/3), 0, (int)(dictionaryActivity.getOtherFontSize()/3), 0);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// position indexes the rows left by the filter
			String string = displayedStrings.get(filterStrings.indexOf(getItem(position)));
			// The display string comes from the filtered item's first index in filterStrings, so
			// if a string appears twice, the display entry of its first occurrence is used.
			// Formatting then follows the same isFrom side as the styling.
			if( isFrom ) {
		        holder.textView.setText(dictionaryActivity.getFromFormattedString(string));
			}
			else {
		        holder.textView.setText(dictionaryActivity.getToFormattedString(string));
			}
		} catch (Exception e) {
			// Any failure while binding is only logged, and the row is returned as far as it got.
			e.printStackTrace();
		}
		
		return convertView;
	}

	
	private int getContentHeight() {
		int ret;
		
		if(isFrom){
			ret = (int) (dictionaryActivity.getEnglishFontSize() * 2.2f);
		}
		else{
			ret = (int) (dictionaryActivity.getOtherFontSize() * 2.2f);
		}
		return ret;
	}

	/** The filter narrows or widens the rows, so the dropdown height follows their count. */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
	}
	
    /**
     * textBoxHeight must be above zero, since it becomes a divisor once the row total passes
     * maxHeight.
     */
    public int getDropdownHeight(int maxHeight) {
		int ret = LayoutParams.WRAP_CONTENT;		
		if((textBoxHeight + 5) * getCount() > maxHeight){
			// Over the limit, the height is whole rows of textBoxHeight plus 5px each, capped at
			// maxHeight/textBoxHeight rows. With textBoxHeight 44, maxHeight 300 and 10 rows,
			// 49*10=490 exceeds 300, so the height is 49*min(6,10)=294. With 3 rows, 147 fits and
			// WRAP_CONTENT is kept.
			ret = (textBoxHeight + 5) * Math.min(maxHeight/textBoxHeight, getCount());
		}
		
		return ret;
    }

	class ViewHolder {
	   TextView textView;
    }	
}
