/*
 * Builds a Khmer soft keyboard on the platform Keyboard by replacing every key parsed from the XML
 * layout with a LatinKey. LatinKey maps each key's code to one or two characters, stores them as
 * the key's codes and draws them with one of three drawable classes. The bundled font is loaded
 * into a static field before the Keyboard constructor runs, because that constructor builds the
 * keys that read it. The key whose first code is 10 is remembered so setImeOptions can later
 * relabel it for the editor's action.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class KhmerKeyboard extends Keyboard {

    /**
     * Shared by every KhmerKeyboard and replaced each time a constructor runs; SpecialKeyDrawable
     * reads it while keys are being built.
     */
    private static Typeface typeface;

    /**
     * Holds the last XML key whose first code is 10 (line feed); it stays null when the layout has
     * no such key, and setImeOptions then does nothing.
     */
    private Key mEnterKey;
    
    
    public KhmerKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs inside the super argument because Java allows no statement before super,
        // and the font must be loaded before the Keyboard constructor parses keys.
        super(initilize(context), xmlLayoutResId);
    }

    public KhmerKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Loads the font from the app's assets into the static field and returns the context
     * unchanged, so it can be chained into a super call.
     */
    private static Context initilize(Context context) {
    	typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // LatinKey is an inner class, so it is created through this; its constructor reads the
        // enclosing keyboard's shift state and the shared font.
        final Key key = this.new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        // The no-enter-action flag is kept in the switched value, so an editor that sets it
        // together with, say, GO matches no action case and falls through to the default return
        // icon.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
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
                // Clearing the label lets the view draw the icon instead, since a non-null label
                // is drawn in its place.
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
     * Key built from XML whose code, label and icon are rewritten in the constructor so that it
     * sends and shows Khmer text with a secondary long-press code.
     */
    class LatinKey extends Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // isShifted here is the enclosing keyboard's state; keys without codes keep their XML
            // setup.
            if (codes != null && codes.length > 0 && !isShifted()) {
            	// First character is the key's main code, the second one is sent on long press
            	String text = null;
                // Each case chooses a string for the key's XML code: its first character becomes
                // the main code and its second the long-press code; any characters after the
                // second are not used.
                switch (codes[0]) {
                    case 113: text = "\u1786\u1788"; break;
                    case 119: text = "\u17b9\u17ba"; break;
                    case 101: text = "\u17c1\u17c2"; break;
                    case 114: text = "\u179a\u17ac"; break;
                    case 116: text = "\u178f\u1791"; break;
                    case 121: text = "\u1799\u17bd"; break;
                    case 117: text = "\u17bb\u17bc"; break;
                    case 105: text = "\u17b7\u17b8"; break;
                    case 111: text = "\u17c4\u17c5"; break;
                    case 112: text = "\u1795\u1797"; break;
                    case 97: text = "\u17c0\u17bf"; break;
                    case 115: text = "\u17a8\u17a7"; break;
                    case 100: text = "\u17ae\u17ad"; break;
                    case 102: text = "\u17b6\u17b6\u17c6"; break;
                    case 103: text = "\u179f\u17c3"; break;
                    case 104: text = "\u178a\u178c"; break;
                    case 106: text = "\u1790\u1792"; break;
                    case 107: text = "\u1784\u17a3"; break;
                    case 108: text = "\u17a0\u17c7"; break;
                    case 122: text = "\u17d2\u1789"; break;
                    case 120: text = "\u1780\u1782"; break;
                    case 99: text = "\u179b\u17a1"; break;
                    case 118: text = "\u17be\u17c4\u17c8"; break;
                    case 98: text = "\u17cb\u17c9"; break;
                    case 110: text = "\\/"; break;
                    case 109: text = "\u178b\u178d"; break;
                    case 46: text = ",|"; break;
                    case 67: text = "\u1792"; break;
                    case 65: text = "\u1781\u1783"; break;
                    case 74: text = "\u17c6\u17bb"; break;
                    case 80: text = "\u17e0)"; break;
                    case 79: text = "\u17e9("; break;
                    case 82: text = "\u17e4\u17db"; break;
                    case 84: text = "\u17e5%"; break;
                    case 89: text = "\u17e6\u17cc"; break;
                    case 85: text = "\u17e7\u17d0"; break;
                    case 73: text = "\u17e8\u17cf"; break;
                    case 72: text = "\u1798\u17c6"; break;
                    case 71: text = "\u1793\u178e"; break;
                    case 70: text = "\u1794\u1796"; break;
                    case 83: text = "\u1785\u1787"; break;
                    case 69: text = "\u17e3\""; break;
                    case 90: text = "\u17ca?"; break;
                    case 88: text = "\u1782"; break;
                    case 87: text = "\u17e2\u17d7"; break;
                    case 86: text = "\u17aa"; break;
                    case 66: text = "."; break;
                    case 78: text = "-"; break;
                    case 77: text = "@"; break;
                    case 75: text = "\u17bb\u17c7"; break;
                    case 76: text = "\u17d4\u17d5"; break;
                    case 81: text = "\u17e1!"; break;
                    // Sets a fixed code pair whose second entry is CustomKeyboard.KH_1, so a long
                    // press sends that constant while the drawable shows its own two strings.
                    case 68:
                    	label = null;
                    	codes = new int[]{6044,CustomKeyboard.KH_1};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, "\u179c", "\u17c1\u17c7", width, height);
                    	break;
                    // Keys with no mapping are redrawn from their XML label by DefaultKeyDrawable,
                    // or have their XML icon wrapped by IconDrawable; the label is cleared in both
                    // paths so only the icon is drawn.
                    default:
                    	if (icon == null) {
                    		String keyLabel = "";
                    		if (codes.length > 0) {
                    			keyLabel = label.toString();
                    		}
                    		label = null;
                    		icon = new DefaultKeyDrawable(LatinKey.this, keyLabel, width, height);
                    		break;
                    	}
                    	label = null;
                    	icon = new IconDrawable(LatinKey.this, icon, width, height);
                    	break;
                }
                
                // Turns the chosen string into codes and a drawable: one character gives a single
                // code and no upper text, two or more give a main and a long-press code, and an
                // empty string gives no codes.
                if ( text != null ) {
                	label = null;
                	if (text.length() == 1) {
                		codes = new int[]{text.charAt(0)};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, text.substring(0, 1), "", width, height);
                	} else if (text.length() >= 2) {
                		codes = new int[]{text.charAt(0),text.charAt(1)};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, text.substring(0,1), text.substring(1,2), width, height);
                	} else {
                		codes = new int[]{};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, "", "", width, height);
                    }
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // The cancel key's hit area is offset by 10 pixels
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }

    }
    
    /**
     * Wraps a key's XML icon so that the platform drawing calls, bounds changes included, reach
     * the wrapped drawable.
     */
    class IconDrawable extends Drawable {
        private final Drawable drawable;
        private final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Starts from the wrapped icon's bounds; this goes through onBoundsChange, which hands
            // them back to the icon.
            setBounds(drawable.getBounds());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Bounds given to the wrapper reach the drawable that it draws.
            drawable.setBounds(bounds);
        }

        @Override
    	public void draw(Canvas canvas) {
            drawable.draw(canvas);
    	}

        @Override
    	public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
    	}

        @Override
    	public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
    	}

        @Override
    	public int getOpacity() {
    		return -1;
    	}

        @Override
    	public int getIntrinsicWidth() {
    		return drawable.getIntrinsicWidth();
    	}

        @Override
    	public int getIntrinsicHeight() {
    		return drawable.getIntrinsicHeight();
    	}
    }

    /**
     * Draws a key's XML label in the default typeface, centred in a drawable sized to the key,
     * white when the key is pressed and black otherwise.
     */
    class DefaultKeyDrawable extends Drawable {
        private final String textMain;
        private final Paint paintMain;
        private Paint.FontMetrics fmMain;
        private final LatinKey latinKey;

        public DefaultKeyDrawable(LatinKey latinKey, String text, int width, int height) {
            this.latinKey = latinKey;
            textMain = text;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Labels of several characters scale with the smaller key side: a key 100 wide and 80
            // high gets 100 min 80 = 80, times 0.3 = 24; a single character uses the height
            // instead, 80 × 0.35 = 28.
            if (text.length() > 1) {
            	paintMain.setTextSize(Math.min(width, height) * 0.3f);
            } else {
            	paintMain.setTextSize(height * 0.35f);
            }
            Rect r = new Rect();
            r.left = r.top = 0;
            r.right = width;
            r.bottom = height;
            setBounds(r);
            // Metrics are read once, after the size is set, and draw uses them for every frame.
            fmMain = paintMain.getFontMetrics();
        }

        @Override
    	public void draw(Canvas canvas) {
            if (latinKey.pressed) {
                paintMain.setColor(0xffffffff);
    		} else {
                paintMain.setColor(0xff000000);
    		}
            Rect bounds = getBounds();
            // Ascent is negative, so subtracting half of ascent plus descent puts the glyphs'
            // middle on the key's middle: height 80, ascent −20, descent 5 gives 40 − (−15)/2 =
            // 47.5.
            float y = (bounds.height() / 2) - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, y, paintMain);
        }

        @Override
    	public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
    	}

        @Override
    	public void setColorFilter(ColorFilter colorfilter) {
            paintMain.setColorFilter(colorfilter);
    	}

        @Override
    	public int getOpacity() {
    		return -1;
    	}

        @Override
    	public int getIntrinsicWidth() {
    		return getBounds().width();
    	}

        @Override
    	public int getIntrinsicHeight() {
    		return getBounds().height();
    	}
    }

    /**
     * Draws a key's main character large in the shared font, low and centred, and its long-press
     * character small in the upper-right area, with colours switched when the key is pressed.
     */
    class SpecialKeyDrawable extends Drawable {
        private final String textMain;
        private final String textUpper;
        private final Paint paintMain;
        private final Paint paintUpper;
        private Paint.FontMetrics fmMain;
        private Paint.FontMetrics fmUpper;
        private final LatinKey latinKey;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            
            // The copy is taken before either size is set, so both paints share anti-aliasing,
            // bold, fill, centring and the font; only their sizes differ.
            paintUpper = new Paint(paintMain);
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            Rect r = new Rect();
            r.left = r.top = 0;
            r.right = width;
            r.bottom = height;
            setBounds(r);
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
    	public void draw(Canvas canvas) {
            if (latinKey.pressed) {
                paintMain.setColor(0xffffffff);
                paintUpper.setColor(0xff0000ff);
    		} else {
                paintMain.setColor(0xff000000);
                paintUpper.setColor(0xff06a8e1);
    		}
            Rect bounds = getBounds();
            
            // The main baseline sits near the lower part of the key: a height of 70 gives 70 × 5 /
            // 7 = 50, then the same ascent and descent correction used for centring.
            float y = (bounds.height() * 5 / 7) - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, y, paintMain);

            // The upper text is centred on a quarter of the height (70 / 4 = 17 in integer math)
            // and three quarters of the width, so it shows at the top right.
            y = (bounds.height() / 4) - (fmUpper.ascent + fmUpper.descent) / 2;
            canvas.drawText(textUpper, (bounds.width() * 3 / 4) , y, paintUpper);
        }

        @Override
    	public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
    	}

        @Override
    	public void setColorFilter(ColorFilter colorfilter) {
            paintMain.setColorFilter(colorfilter);
    	}

        @Override
    	public int getOpacity() {
    		return -1;
    	}

        @Override
    	public int getIntrinsicWidth() {
    		return getBounds().width();
    	}

        @Override
    	public int getIntrinsicHeight() {
    		return getBounds().height();
    	}
    }
}
