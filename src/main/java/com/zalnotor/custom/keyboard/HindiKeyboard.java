/*
 * Builds an Android soft keyboard whose keys are replaced by custom-drawn keys while the base
 * Keyboard parses the XML layout. Each parsed key becomes a LatinKey, which swaps its label for a
 * two-character table entry (a main and an upper character) where one is defined. Keys with no
 * entry keep their text or icon, wrapped in a drawable that draws it. A static typeface is loaded
 * from assets before any key is built, and the enter key is remembered so setImeOptions can
 * relabel it for the current editor.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class HindiKeyboard extends Keyboard{
	/**
	 * Set from createKeyFromXml for the key whose first code is a newline; stays null if the
	 * layout has no such key, and setImeOptions then does nothing.
	 */
	private Key mEnterKey;
	
	/**
	 * Static and shared by every instance; each constructor reloads it, so the most recently built
	 * keyboard's asset is the one later keys draw with.
	 */
	private static Typeface typeface;
	
	/**
	 * initilize runs as the argument to super, so the typeface is loaded before the base
	 * constructor parses the layout and builds LatinKeys that read it.
	 */
	public HindiKeyboard(Context context, int xmlLayoutResId) {
		super(initilize(context), xmlLayoutResId);
	}

	public HindiKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }
	
	/**
	 * Loads the asset font into the static field and returns the context unchanged, so it can be
	 * called inside the super(...) argument list.
	 */
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	
	/**
	 * Called by the base Keyboard once per key while parsing, so every key in the layout is a
	 * LatinKey.
	 */
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == '\n') {
            mEnterKey = key;
        } 
		return key;
	}
	
	/**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the enter key.
     */
    void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }
        // IME_FLAG_NO_ENTER_ACTION is inside the mask, so an action combined with that flag
        // matches no action case and falls to default, showing the return icon.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_next_key);
                break;
            // Only this case and the default show an icon, so the label is cleared instead of the
            // icon.
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            default:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                mEnterKey.label = null;
                break;
        }
    }
    

    /**
     * Inner class: its constructor reads the enclosing keyboard's static typeface and isShifted(),
     * and its drawables hold it to read pressed at draw time.
     */
    class LatinKey extends Key {

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            
            // isShifted() here is the enclosing keyboard's shift state; when it is true the key
            // keeps the label and icon parsed from XML.
            if (codes == null || codes.length <= 0 || isShifted()) 
            	return;
            
            String special = null;
            
            // Upper- and lower-case letters share an entry only on the top row. Each string's
            // first character becomes the primary code and its second, if present, the upper code.
            // For example, 'y' gives "6-", so the codes are {'6', '-'}.
            switch (codes[0]) {

			case 'Q':
			case 'q':
				special = "1\u090D";
				break;
			case 'W':
			case 'w':
				special = "2\u0945";
				break;
			case 'E':
			case 'e':
				special = "3\u090B";
				break;
			case 'R':
			case 'r':
				special = "4\u0943";
				break;
			case 'T':
			case 't':
				special = "5\u0903";
				break;
			case 'Y':
			case 'y':
				special = "6-";
				break;
			case 'U':
			case 'u':
				special = "7";
				break;
			case 'I':
			case 'i':
				special = "8";
				break;
			case 'O':
			case 'o':
				special = "9(";
				break;
			case 'P':
			case 'p':
				special = "0)";
				break;

			case 'A':
				special = "\u093F\u0907";
				break;
			case 'S':
				special = "\u0941\u0909";
				break;
			case 'D':
				special = "\u092A\u092B";
				break;
			case 'F':
				special = "\u0930\u0931";
				break;
			case 'G':
				special = "\u0915\u0916";
				break;
			case 'H':
				special = "\u0924\u0925";
				break;
			case 'J':
				special = "\u091A\u091B";
				break;
			case 'K':
				special = "\u091F\u0920";
				break;
			case 'L':
				special = "\u0949\u0911";
				break;

			case 'Z':
				special = "\u0902\u0901";
				break;
			case 'X':
				special = "\u092E\u0923";
				break;
			case 'C':
				special = "\u0928\u0935";
				break;
			case 'V':
				special = "\u0932\u0933";
				break;
			case 'B':
				special = "\u0938\u0936";
				break;
			case 'N':
				special = "\u0937";
				break;
			case 'M':
				special = "\u092F\u095F";	
				break;

			case 'a':
				special = "\u094C\u0914";
				break;
			case 's':
				special = "\u0948\u0910";
				break;
			case 'd':
				special = "\u093E\u0906";
				break;
			case 'f':
				special = "\u0940\u0908";
				break;
			case 'g':
				special = "\u0942\u090A";
				break;
			case 'h':
				special = "\u092C\u092D";
				break;
			case 'j':
				special = "\u0939\u0919";
				break;
			case 'k':
				special = "\u0917\u0918";
				break;
			case 'l':
				special = "\u0926\u0927";
				break;

			case 'z':
				special = "\u091C\u091D";
				break;
			case 'x':
				special = "\u0921\u0922";
				break;
			case 'c':
				special = "\u093C\u091E";
				break;
			case 'v':
				special = "\u0949\u0911";
				break;
			case 'b':
				special = "\u094B\u0913";
				break;
			case 'n':
				special = "\u0947\u090F";
				break;
			case 'm':
				special = "\u094D\u0905";
				break;
			case '.':
				special = ",\u0964";
				break;
			default:
				break;
			}
            
			
			// Every branch clears label, so the key shows only the drawable set as icon.
			if (special != null) { 			
				label = null;
			    // A one-character entry such as "7" for 'u' gives codes {'7'} and an empty upper
			    // text.
			    if(special.length() == 1) {
			    	codes = new int[] {special.charAt(0)};
					icon = new SpecialKeyDrawable(this, typeface, special.substring(0, 1), "", width, height);
			    } else if(special.length() >= 2) {
			    	// Characters past the second are ignored; the codes array keeps the main
			    	// character first, then the upper one.
			    	codes = new int[] {special.charAt(0), special.charAt(1)};
					icon = new SpecialKeyDrawable(this, typeface, special.substring(0, 1), special.substring(1, 2), width, height);
			    } else {
			    	codes = new int[] {};
					icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
			    }
			} else if (icon == null) {
            	String textMain = "";
				if(codes.length > 0) {
					textMain = label.toString();				
				}
				
				label = null;
				icon = new DefaultKeyDrawable(this, textMain, width, height);				
			} else {
				label = null;
				icon = new IconDrawable(this, icon, width, height);
			}
		}
        
        @Override
        public boolean isInside(int x, int y) {
			// For the cancel key the touch point is moved up 10 pixels before the base hit test.
			// For example, y = 50 is tested as 40.
			int offset = codes[0] == Keyboard.KEYCODE_CANCEL ? 10 : 0;
        	return super.isInside(x, y-offset);
        }
        
        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }
    /**
     * Draws a large main character centered in the lower part of the key and a smaller upper
     * character near the top right, both in the asset typeface.
     */
    class SpecialKeyDrawable extends Drawable {
    	private final LatinKey latinKey;
    	
		private final String textMain;
		private final String textUpper;
		
		private final Paint paintMain;
		private final Paint paintUpper;		
		private Paint.FontMetrics fmMain;
		private Paint.FontMetrics fmUpper;
		
		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
			this.latinKey = latinKey;
			
			this.textMain = textMain;
			this.textUpper = textUpper;
			
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Paint.Style.FILL);
			this.paintMain.setTextAlign(Paint.Align.CENTER);
			this.paintMain.setTypeface(typeface);
			
			// The copy takes the shared settings (bold, centered, typeface) so that the two paints
			// differ only in text size and color.
			this.paintUpper = new Paint(paintMain);
			// Sizes follow key height: a 60-pixel key gives a 30-pixel main text and an 18-pixel
			// upper text.
			this.paintMain.setTextSize(height * 0.5f);
			this.paintUpper.setTextSize(height * 0.3f);
			
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);
			
			// Metrics are captured once after the sizes are set; draw relies on them to center
			// text vertically.
			this.fmMain = this.paintMain.getFontMetrics();
			this.fmUpper = this.paintUpper.getFontMetrics();
			
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			// Colors are chosen on every draw from the key's pressed flag, so the same drawable
			// serves both states.
			if(latinKey.pressed)
			{
				paintMain.setColor(Color.WHITE);
				this.paintUpper.setColor(Color.BLUE);
			}
			else
			{
				paintMain.setColor(Color.BLACK);
				this.paintUpper.setColor(0xFF06A8E1);
			}
			
			Rect bounds = getBounds();	
			// Ascent is negative, so subtracting half of ascent plus descent centers the glyphs on
			// the target line. The integer math puts that line at 42 of 60 pixels, since 300 / 7
			// truncates.
			float y = bounds.height()*5/7 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, bounds.width()/2, y, paintMain);
			
			// The upper text centers on one quarter of the height (15 of 60) and at three quarters
			// of the width.
			y =  bounds.height()/4 - (fmUpper.ascent + fmUpper.descent) / 2;
			canvas.drawText(textUpper, bounds.width()*3/4, y, paintUpper);
		}

		@Override
		public void setAlpha(int alpha) {
			this.paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}    	
    }
    
    /**
     * Draws the key's original label text centered in the key, in the default typeface, black or
     * white by pressed state.
     */
    class DefaultKeyDrawable extends Drawable {
    	private final LatinKey latinKey;
    	
		private final String textMain;		
		private final Paint paintMain;		
		private Paint.FontMetrics fmMain;		
		
		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
			this.latinKey = latinKey;
			
			this.textMain = textMain;
			
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Paint.Style.FILL);
			this.paintMain.setTextAlign(Paint.Align.CENTER);
			this.paintMain.setTypeface(Typeface.DEFAULT);
			
			// Multi-character labels scale by the smaller side: an 80×60 key gives 18 pixels.
			// Single characters use 35% of the height, which is 21.
			if(textMain.length() > 1) {
				this.paintMain.setTextSize(Math.min(width, height) * 0.3f);
			} else {
				this.paintMain.setTextSize(height * 0.35f);
			}
			
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);
			
			this.fmMain = this.paintMain.getFontMetrics();
			
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			if(latinKey.pressed)
			{
				paintMain.setColor(Color.WHITE);				
			}
			else
			{
				paintMain.setColor(Color.BLACK);				
			}
			
			Rect bounds = getBounds();	
			// Same centering as the special key, but on the vertical middle of the key.
			float y = bounds.height()/2 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, bounds.width()/2, y, paintMain);
			
		}

		@Override
		public void setAlpha(int alpha) {
			this.paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}    	
    }
    
    /**
     * Wraps a key's XML icon so it can stand as the key's icon with bounds that follow the
     * wrapper; drawing, alpha and color filter pass straight to the wrapped drawable.
     */
    class IconDrawable extends Drawable {
    	private final LatinKey latinKey;
    	private final Drawable drawable;
    	
    	public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;			
			// The starting bounds are taken from the wrapped drawable. Through onBoundsChange,
			// later bounds are pushed back to it.
			setBounds(drawable.getBounds());
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			// Bounds given to the wrapper reach the drawable that it draws.
			drawable.setBounds(bounds);
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
    	
		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}
    }
}
