/*
 * Feeds a list of share and copy options for a pair of texts, an English one and its translation,
 * where each row previews which parts the option includes. Rows 0 to 2 offer sharing and rows 3 to
 * 5 offer copying; each set covers both texts, the translation alone, or the English alone. The
 * row count depends on the platform API level, so below API 11 only the three share rows exist.
 * Items carry no data, so callers act on the clicked position.
 */
package com.eltefen.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ar.hi.DictionaryActivity;
import com.ar.hi.R;
import com.zalnotor.utils.Constants;

public class ShareCopyAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private final  DictionaryActivity dictionaryActivity;
	/**
	 * Both texts are fixed at construction, and every row shows the same pair.
	 */
	private String englishText,otherText;
	
	public ShareCopyAdapter(DictionaryActivity dictionaryActivity, String englishText, String otherText) {
		this.dictionaryActivity = dictionaryActivity;
		this.englishText = englishText;
		this.otherText = otherText;
	    mInflater = LayoutInflater.from(dictionaryActivity);
	}

	@Override
	public int getCount() {
		// API 11 gates the copy rows at positions 3 to 5; on older platforms only positions 0 to 2
		// are ever requested.
		return (Build.VERSION.SDK_INT >= 11) ? 6 : 3; 
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing objects, so the position alone identifies the option.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			ViewHolder holder;
			if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.share_content, null);
				holder = new ViewHolder();
				holder.tvEng = (TextView) convertView.findViewById(R.id.tv_eng);
				holder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_colon);
				holder.tvOther = (TextView) convertView.findViewById(R.id.tv_other);
				holder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
				
				// Typeface and gravity are set only when the row is first inflated, since they do
				// not differ between positions.
				holder.tvOther.setTypeface(dictionaryActivity.getToTypeface());
				holder.tvOther.setGravity(dictionaryActivity.getToTypefaceGravity());
				
				// Packages ending in ".bn" get extra line spacing of 40% of the text size.
				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					holder.tvOther.setLineSpacing(holder.tvOther.getPaint().getTextSize() * Constants.BENGALI_SPACING_FACTOR, 1.0f);
				}
		        
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Texts are reassigned on every bind, though they are the same for all rows.
			holder.tvEng.setText(englishText);
			holder.tvOther.setText(dictionaryActivity.getToFormattedString(otherText));
			
			// Each case sets the visibility of all three preview views and the option label, so a
			// recycled row never keeps the layout of the position it last showed. The separator
			// appears only when both texts do.
			switch (position) {
				//share with english
				case 0:
					holder.tvEng.setVisibility(View.VISIBLE);
					holder.tvSeparator.setVisibility(View.VISIBLE);
					holder.tvOther.setVisibility(View.VISIBLE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
					break;
				//share only other
				case 1:
					holder.tvEng.setVisibility(View.GONE);
					holder.tvSeparator.setVisibility(View.GONE);
					holder.tvOther.setVisibility(View.VISIBLE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
					break;
				//share only english
				case 2:
					holder.tvEng.setVisibility(View.VISIBLE);
					holder.tvSeparator.setVisibility(View.GONE);
					holder.tvOther.setVisibility(View.GONE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
					break;
				//copy to clipboard with english 
				case 3:
					holder.tvEng.setVisibility(View.VISIBLE);
					holder.tvSeparator.setVisibility(View.VISIBLE);
					holder.tvOther.setVisibility(View.VISIBLE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
					break;
				//copy to clipboard only other
				case 4:
					holder.tvEng.setVisibility(View.GONE);
					holder.tvSeparator.setVisibility(View.GONE);
					holder.tvOther.setVisibility(View.VISIBLE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
					break;
				//copy to clipboard only english
				case 5:
					holder.tvEng.setVisibility(View.VISIBLE);
					holder.tvSeparator.setVisibility(View.GONE);
					holder.tvOther.setVisibility(View.GONE);
					holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
					break;
				// getCount produces no other position.
				default:
					break;
			}
		} catch (Exception e) {
			// Binding failures are logged, and the possibly half-filled row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHolder {
	   TextView tvEng,tvSeparator,tvOther,tvOption;
    }
}
