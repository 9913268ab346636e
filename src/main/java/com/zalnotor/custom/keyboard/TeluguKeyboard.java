/*
 * Builds an Android soft keyboard whose keys show Telugu characters, digits and punctuation in
 * place of the Latin codes in the layout XML, and draws each key face itself. Each constructor
 * first loads a shared typeface from the app assets, then lets the base Keyboard parse the layout.
 * Every key created from XML becomes a LatinKey, which swaps its codes for the mapped characters
 * and installs one of three Drawable classes as its icon. The key whose first code is 10 is
 * remembered so setImeOptions can later relabel it for the editor's action. The drawables read the
 * owning key's pressed flag on each draw to pick their colors.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class TeluguKeyboard extends Keyboard{
    
	/**
	 * Static and shared by every instance, so each new keyboard reloads it and replaces the one
	 * the others hold.
	 */
	private static Typeface typeface;

	/**
	 * The typeface is loaded inside the super call's argument because a static helper is the only
	 * code that can run before the base constructor, which parses the layout and builds the keys
	 * that need the typeface.
	 */
	public TeluguKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }
    
    public TeluguKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }
    
    /**
     * Loads the asset font into the static field and hands the same context back, so it can sit
     * inside a super(...) argument list.
     */
    private static Context initilize(Context context){
    	typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
    	return context;
    }

    
    /**
     * Stays null until a key with first code 10 is parsed; setImeOptions does nothing while it is
     * null.
     */
    private Key mEnterKey;

    /**
     * Called by the base Keyboard for each key in the layout XML; the LatinKey's codes are already
     * remapped when the check below runs.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

  


    /**
     * Changes the remembered key in place, so it must be called after construction; the masked
     * options pick a text label, a search icon or a return icon.
     */
    void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        // Keeping the no-enter-action flag in the mask means that when the flag is set, the value
        // matches no action constant, so for example GO plus that flag ends in the default return
        // icon.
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
     * Rewrites its own codes, label and icon in the constructor, right after the base Key has read
     * them from XML.
     */
    class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
           super(res, parent, x, y, parser);
           // A key with no codes keeps the label and icon from XML unchanged.
           if (codes != null && codes.length > 0 && !isShifted()) {
        	   // Map the Latin key code to its Telugu characters (main, upper)
        	   String chars = null;
			    switch (codes[0]) {
				 case 65: chars = "\u0c41\u0c09"; break;
				 case 84: chars = "5"; break;
				 case 79: chars = "9"; break;
				 case 85: chars = "7"; break;
				 case 71: chars = "\u0c24\u0c25"; break;
				 case 88: chars = "\u0c28\u0c35"; break;
				 case 75: chars = "\u0c46\u0c0e"; break;
				 case 73: chars = "8"; break;
				 case 86: chars = "\u0c38\u0c36"; break;
				 case 80: chars = "0"; break;
				 case 67: chars = "\u0c32\u0c33"; break;
				 case 69: chars = "3"; break;
				 case 76: chars = "\u0c02\u0c01"; break;
				 case 78: chars = "\u0c4a\u0c12"; break;
				 case 66: chars = "\u0c37\u0c2f"; break;
				 case 87: chars = "2"; break;
				 case 81: chars = "1"; break;
				 case 83: chars = "\u0c2a\u0c2b"; break;
				 case 77: chars = "\u0c43\u0c0b"; break;
				 case 82: chars = "4"; break;
				 case 68: chars = "\u0c30\u0c31"; break;
				 case 70: chars = "\u0c15\u0c16"; break;
				 case 72: chars = "\u0c1a\u0c1b"; break;
				 case 89: chars = "6"; break;
				 case 90: chars = "\u0c2e\u0c23"; break;
				 case 46: chars = ",."; break;
				 case 74: chars = "\u0c1f\u0c20"; break;		
				 case 97: chars = "\u0c4c\u0c14"; break;		
				 case 115: chars = "\u0c48\u0c10"; break;		
				 case 100: chars = "\u0c3e\u0c06"; break;		
				 case 102: chars = "\u0c40\u0c08"; break;		
				 case 103: chars = "\u0c42\u0c0a"; break;		
				 case 104: chars = "\u0c2c\u0c2d"; break;		
				 case 106: chars = "\u0c39\u0c19"; break;		
				 case 107: chars = "\u0c17\u0c18"; break;		
				 case 108: chars = "\u0c26\u0c27"; break;		
				 case 122: chars = "\u0c1c\u0c1d"; break;		
				 case 120: chars = "\u0c21\u0c22"; break;		
				 case 99: chars = "\u0c1e"; break;		
				 case 118: chars = "\u0c4b\u0c13"; break;		
				 case 98: chars = "\u0c47\u0c0f"; break;		
				 case 110: chars = "\u0c4d\u0c05"; break;		
				 case 109: chars = "\u0c3f\u0c07"; break;		
				 case 101: chars = "3("; break;		     
				 case 116: chars = "5{"; break;		    
				 case 121: chars = "6}"; break;		    
				 case 117: chars = "7["; break;		    
				 case 105: chars = "8]"; break;		    
				 case 111: chars = "9\u0c03"; break;	        
				 case 112: chars = "0"; break;		    
				 case 113: chars = "1-"; break;		    
				 case 119: chars = "2\\"; break;		    
				 case 114: chars = "4)"; break;		    
				 // Codes with no mapping keep their codes; the XML label or icon is moved into a
				 // drawable and the label is cleared so only the icon is shown.
				 default:
					 if (icon == null) {
						 String lab1 = "";
						 if (codes.length > 0) {
							 lab1 = label.toString();
						 }
						 label = null;
						 icon = new DefaultKeyDrawable(this, lab1, width, height);
					 } else {
						 label = null;
						 icon = new IconDrawable(this, icon, width, height);
					 }
					 break;
			    }
			    // The label is cleared here as well, since the drawn icon carries the text.
			    if (chars != null) {
			    	label = null;
				    // A one-character mapping such as "5" gives a single code and an empty upper
				    // text; a two-character mapping such as ",." gives codes {',', '.'} with ','
				    // drawn as the main text and '.' as the upper text.
				    if (chars.length() == 1) {
				    	codes = new int[1];
				    	codes[0] = chars.charAt(0);
				    	icon = new SpecialKeyDrawable(this, typeface, chars.substring(0, 1), "", width, height);
				    } else if (chars.length() >= 2) {
				    	codes = new int[2];
				    	codes[0] = chars.charAt(0);
				    	codes[1] = chars.charAt(1);
				    	icon = new SpecialKeyDrawable(this, typeface, chars.substring(0, 1), chars.substring(1, 2), width, height);
				    } else {
				    	codes = new int[0];
				    	icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
				    }
			    }
           }
        }

       

		/**
		 * For the cancel key the touch is tested 10 pixels higher, so a key spanning 0 to 50
		 * accepts touches from 10 to 60.
		 */
		@Override
        public boolean isInside(int x, int y) {
            return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
            
        }
    }

    /**
     * Draws a single centered text line in the default typeface for keys without a mapping, white
     * while pressed and black otherwise.
     */
    class DefaultKeyDrawable extends Drawable {
    	private final LatinKey latinKey;
    	private final Paint paintMain;
	    private Paint.FontMetrics fmMain;
	    private final String textMain;
	    

		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
			this.latinKey = latinKey;
	    	this.textMain = textMain;
	    	paintMain = new Paint();
	        paintMain.setAntiAlias(true);
	        paintMain.setFakeBoldText(true);
	        paintMain.setStyle(Style.FILL);
	        paintMain.setTextAlign(Align.CENTER);
	        paintMain.setTypeface(Typeface.DEFAULT);
	        // A key 100 wide and 80 high gets size 24 for a multi-character label (0.3 of the
	        // smaller side) and 28 for one character (0.35 of the height).
	        if (textMain.length() > 1) {
	        	paintMain.setTextSize(Math.min(width, height) * 0.3f);
	        } else {
	        	paintMain.setTextSize(height * 0.35f);
	        }
	        
	        
	        // Bounds start at the key's full size, which the intrinsic size methods then report.
	        Rect bounds = new Rect();
	        bounds.left = 0;
	        bounds.top = 0;
	        bounds.right = width;
	        bounds.bottom = height;
	        setBounds(bounds);
	        
	        // Metrics are read once here, after the text size is fixed; changing the size later
	        // would leave them stale.
	        fmMain = paintMain.getFontMetrics();
	    }
		
		@Override
		public int getIntrinsicWidth() {
			return 	getBounds().width();
		}
		
		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}
		
    	@Override
		public void draw(Canvas canvas) {
    		
    		if (latinKey.pressed) {
        		paintMain.setColor(Color.WHITE);
    		} else {
        		paintMain.setColor(Color.BLACK);
    		}
    		
    		Rect b = getBounds();
        
        	// Subtracting half of ascent plus descent, ascent being negative, centers the glyphs
        	// vertically on the middle of the bounds rather than placing the baseline there.
        	float y = (b.height() / 2) - (fmMain.ascent + fmMain.descent) / 2;
    		canvas.drawText(textMain, b.width() / 2, y, paintMain);
    	}
	    
	    @Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
    }
    
    /**
     * Wraps the key's XML icon so it is drawn through this class and sized by that drawable's own
     * intrinsic dimensions.
     */
    class IconDrawable extends Drawable {
    	private final LatinKey latinKey;
		private final Drawable drawable;

		/**
		 * Copies the wrapped drawable's current bounds so both start with the same rectangle.
		 */
		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			setBounds(drawable.getBounds());
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			// Bounds given to the wrapper reach the drawable that it draws.
			drawable.setBounds(bounds);
		}
		
		@Override
		public int getIntrinsicWidth() {
			return 	drawable.getIntrinsicWidth();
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
    
    /**
     * Draws the key's main character large in the lower middle and its second character small near
     * the top right, both in the shared typeface.
     */
    class SpecialKeyDrawable extends Drawable {
    	private final LatinKey latinKey;
    	private final Paint paintMain;
    	private final Paint paintUpper;
    	
	    private Paint.FontMetrics fmMain;
	    private Paint.FontMetrics fmUpper;
	    private final String textMain;
	    private final String textUpper;
	    
	    

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String upper, int width, int height) {
			this.latinKey = latinKey;
	    	this.textMain = textMain;
	    	textUpper = upper;
	    	
	    	paintMain = new Paint();
	        paintMain.setAntiAlias(true);
	        paintMain.setFakeBoldText(true);
	        paintMain.setStyle(Style.FILL);
	        paintMain.setTextAlign(Align.CENTER);
	        paintMain.setTypeface(typeface);
	        
	        // Copied after the common settings so both paints share antialiasing, fake bold, fill,
	        // centering and the typeface before their sizes diverge.
	        paintUpper = new Paint(paintMain);
	        
			// For a key 80 high the main text is 40 and the upper text 24.
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.3f);
	        
	        Rect bounds = new Rect();
	        bounds.left = 0;
	        bounds.top = 0;
	        bounds.right = width;
	        bounds.bottom = height;
	        setBounds(bounds);
	        
	        fmMain = paintMain.getFontMetrics();
	        fmUpper = paintUpper.getFontMetrics();
	    }
		
		@Override
		public int getIntrinsicWidth() {
			return 	getBounds().width();
		}
		
		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}
		
    	@Override
		public void draw(Canvas canvas) {
    		
    		// Colors are chosen on every draw from the key's pressed flag, so the face follows
    		// presses without being rebuilt.
    		if (latinKey.pressed) {
        		paintMain.setColor(Color.WHITE);
        		paintUpper.setColor(Color.BLUE);
    		} else {
        		paintMain.setColor(Color.BLACK);
        		paintUpper.setColor(0xFF06A8E1);
    		}
    		
    		Rect b = getBounds();
        
        	// The main text is centered on 5/7 of the height; with height 70 that is 50, in
        	// integer arithmetic.
        	float y = (b.height() * 5 / 7) - (fmMain.ascent + fmMain.descent) / 2;
    		canvas.drawText(textMain, b.width() / 2, y, paintMain);
    		// The upper text is centered on a quarter of the height and at 5/7 of the width; with
    		// 70 by 70 that is y 17 and x 50.
    		y = (b.height() / 4) - (fmUpper.ascent + fmUpper.descent) / 2;
    		canvas.drawText(textUpper, b.width() * 5 / 7, y, paintUpper);
    	}
	    
	    @Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
    }
}
