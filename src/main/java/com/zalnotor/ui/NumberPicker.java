/*
 * Holds an int clamped to start..end that the increment and decrement buttons step by one.
 * setCurrent clamps the value and shows either the number or its label from displayedValues,
 * indexed by current - start. The listener hears only button presses that change the value;
 * setRange and setCurrent never call it.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ar.hi.R;

/**
 * Steps a value within a range with its increment and decrement buttons, showing the value's
 * label, and reports each change that the user makes.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		public void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final TextView text;
	private int start;
	private int end;
	private int current;
	/**
	 * When set, it needs a label for each value from start to end, that is end - start + 1
	 * entries.
	 */
	private String[] displayedValues;
	private OnChangedListener onChangedListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		text = (TextView) findViewById(R.id.timepicker_input);
		findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(current + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(current - 1);
			}
		});
	}

	/** The range start..end; displayedValues, when given, label its values in order. */
	public void setRange(int start, int end, String[] displayedValues) {
		this.start = start;
		this.end = end;
		this.displayedValues = displayedValues;
		setCurrent(start);
	}

	public void setCurrent(int current) {
		// Clamping keeps the label index in range: in 5..7 with labels {"a","b","c"},
		// setCurrent(9) becomes 7 and shows "c".
		this.current = Math.max(start, Math.min(end, current));
		text.setText(displayedValues == null ? String.valueOf(this.current) : displayedValues[this.current - start]);
	}

	public void setOnChangeListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	private void changeCurrent(int value) {
		int old = current;
		setCurrent(value);
		// At a bound, the step is clamped back to the old value, so no change is reported.
		if (current != old && onChangedListener != null) {
			onChangedListener.onChanged(this, old, current);
		}
	}
}
