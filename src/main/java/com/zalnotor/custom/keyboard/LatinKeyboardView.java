/*
 * Extends the platform keyboard view so that a long press sends an extra code for keys that carry
 * one, and so that configuration changes are passed to an optional listener.
 */
package com.zalnotor.custom.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

@SuppressLint("NewApi")
public class LatinKeyboardView extends KeyboardView{
	
	/**
	 * A code the view sends itself when the cancel key is long-pressed; it is not taken from any
	 * key's codes.
	 */
	static final int KEYCODE_OPTIONS = -100;
	
	private OnConfigurationChangeListener onConfigurationChangeListener;
	
	
	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnConfigurationChangeListener(OnConfigurationChangeListener onConfigurationChangeListener) {
		this.onConfigurationChangeListener = onConfigurationChangeListener;
	}
	
	@Override
    protected boolean onLongPress(Keyboard.Key key) {
        if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            return true;
        } else if (key.codes.length > 1) {
            // Long press sends the key's secondary code
            getOnKeyboardActionListener().onKey(key.codes[1], null);
            return true;
        }
        return super.onLongPress(key);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent me) {
    	return super.onTouchEvent(me);
    }
	
	@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (onConfigurationChangeListener!=null ) {
				this.onConfigurationChangeListener.onConfigurationChanged(newConfig);
			}
		}
	
	/**
	 * Callback through which the view passes on each configuration change it receives.
	 */
	interface OnConfigurationChangeListener{
		public void onConfigurationChanged(Configuration configuration);
	}
	
}
