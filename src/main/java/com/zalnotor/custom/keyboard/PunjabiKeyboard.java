/*
 * Builds a soft keyboard from an XML layout and redraws its keys as custom drawables. Construction
 * first loads a shared typeface from the app's assets. The superclass then parses the layout and
 * calls createKeyFromXml for each key. That method builds a LatinKey and remembers any key whose
 * first code is a newline as the enter key. Each LatinKey either remaps its codes through a fixed
 * table and draws one or two glyphs, draws its label text, or wraps its existing icon, and
 * setImeOptions later relabels the remembered enter key to match the editor's action.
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
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class PunjabiKeyboard extends Keyboard {

	/**
	 * Shared by every instance and read by each LatinKey that builds a SpecialKeyDrawable; it is
	 * replaced each time a keyboard is constructed.
	 */
	private static Typeface typeface;

	public PunjabiKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns,
				horizontalPadding);
	}

	public PunjabiKeyboard(Context context, int xmlLayoutResId) {
		super(initilize(context), xmlLayoutResId);
	}

	/**
	 * Called inside the super() argument list so the typeface is loaded before the superclass
	 * constructor runs, because keys built during that constructor read it; a static call is the
	 * only code allowed before super.
	 */
	private static Context initilize(Context context) {
		PunjabiKeyboard.typeface = Typeface.createFromAsset(
				context.getAssets(), "typeface.ttf");
		return context;
	}

	/**
	 * Stays null until createKeyFromXml sees a key whose first code is a newline; if several do,
	 * the last one parsed is kept.
	 */
	private Key mEnterKey;

	/** This looks at the ime options given by the current editor, to set the
	 * appropriate label on the keyboard's enter key (if it has one). */
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null)
			return;

		// The mask keeps both the action bits and the no-enter-action flag, so when that flag is
		// set the value matches no case; for example, IME_ACTION_GO combined with the flag falls
		// through to the default return icon.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				// Icon and preview are cleared so the text label is what the key shows.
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
				// Search and the default case show an icon and drop the label instead.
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

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == '\n') {
			mEnterKey = key;
		}
		return key;
	}

	class LatinKey extends Key {

		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			
			// Shifted keys and keys without codes keep the label, icon and codes given by the XML.
			if (codes != null && codes.length > 0 && !isShifted()) {
				
				String chars = null;
				// Looks up replacement characters for the key's first code; codes not listed leave
				// chars null.
				switch (codes[0]) {
					case 97 : chars = "\u0A4C\u0A14";break;
					case 98 : chars = "\u0A47\u0A0F";break;
					case 99 : chars = "\u0A3C\u0A1E";break;
					case 100 : chars = "\u0A3E\u0A06";break;
					case 101 : chars = "3-";break;
					case 102 : chars = "\u0A40\u0A08";break;
					case 103 : chars = "\u0A42\u0A0A";break;
					case 104 : chars = "\u0A2C\u0A2D";break;
					case 105 : chars = "8";break;
					case 106 : chars = "\u0A39\u0A19";break;
					case 107 : chars = "\u0A17\u0A18";break;
					case 108 : chars = "\u0A26\u0A27";break;
					case 109 : chars = "\u0A3F\u0A07";break;
					case 110 : chars = "\u0A4D\u0A05";break;
					case 111 : chars = "9(";break;
					case 112 : chars = "0)";break;
					case 113 : chars = "1`";break;
					case 114 : chars = "4\u0A71";break;
					case 115 : chars = "\u0A48\u0A10";break;
					case 116 : chars = "5=";break;
					case 117 : chars = "7";break;
					case 118 : chars = "\u0A4B\u0A13";break;
					case 119 : chars = "2";break;
					case 120 : chars = "\u0A21\u0A22";break;
					case 121 : chars = "6";break;
					case 122 : chars = "\u0A1C\u0A1D";break;
					case 65 : chars = "\u0A41\u0A09";break;
					case 66 : chars = ".";break;
					case 67 : chars = "\u0A32\u0A33";break;
					case 68 : chars = "\u0A30";break;
					case 69 : chars = "3-";break;
					case 70 : chars = "\u0A15\u0A16";break;
					case 71 : chars = "\u0A24\u0A25";break;
					case 72 : chars = "\u0A1A\u0A1B";break;
					case 73 : chars = "8";break;
					case 74 : chars = "\u0A1F\u0A20";break;
					case 75 : chars = "\u0A70\u0A02";break;
					case 76 : chars = "\u0A2E\u0A23";break;
					case 77 : chars = "\\";break;
					case 78 : chars = "\u0A2F";break;
					case 79 : chars = "9(";break;
					case 80 : chars = "0)";break;
					case 81 : chars = "1`";break;
					case 82 : chars = "4\u0A71";break;
					case 83 : chars = "\u0A2A\u0A2B";break;
					case 84 : chars = "5=";break;
					case 85 : chars = "7";break;
					case 86 : chars = "\u0A38\u0A36";break;
					case 87 : chars = "2";break;
					case 88 : chars = "\u0A35\u0A72";break;
					case 89 : chars = "6";break;
					case 90 : chars = "\u0A28";break;
					case 46 : chars = ",\u0964";break;
					default:break;
				}

				if (chars != null) {
					label = null;
					// The first character becomes the primary code and the large glyph, and a
					// second character becomes an alternate code and the small glyph; characters
					// past the second are ignored.
					if (chars.length() == 1) {
						codes = new int[] {
							chars.charAt(0)
						};
						icon = new SpecialKeyDrawable(this, typeface, chars.substring(0,1), "", width, height);
					} else if (chars.length() >= 2) {
						codes = new int[] {
							chars.charAt(0),
							chars.charAt(1)
						};
						icon = new SpecialKeyDrawable(this, typeface, chars.substring(0,1), chars.substring(1,2), width, height);
					} else {
						codes = new int[] {
						};
						icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
					}
				} else if (icon == null) {
					String lab = "";
					if (codes.length > 0) {
						lab = label.toString();
					}
					label = null;
					icon = new DefaultKeyDrawable(this, lab, width, height);
				} else {
					label = null;
					// Existing icons are wrapped so they keep their own bounds and drawing.
					icon = new IconDrawable(this, icon, width, height);
				}
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// the touch area of the cancel key (-3) is moved up by 10 pixels
			return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}
	}

	/**
	 * Draws one text string centered on the key in the default typeface, white while pressed and
	 * black otherwise.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final LatinKey latinKey;
		private final String textMain;
		private final Paint paintMain;
		private FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String text, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = text;
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Style.FILL);
			this.paintMain.setTextAlign(Align.CENTER);
			this.paintMain.setTypeface(Typeface.DEFAULT);
			// Multi-character text is sized from the smaller key side, and a single character from
			// the height; for an 80 by 120 key, a three-character label gets 24 and a single
			// character gets 42.
			if(text.length()>1) {
				this.paintMain.setTextSize(Math.min(width,height)*0.30f);
			} else
				this.paintMain.setTextSize(height*0.35f);
			// Bounds equal the key size, so the intrinsic width and height match the key.
			Rect r = new Rect();
			r.left = 0;
			r.top = 0;
			r.right = width;
			r.bottom = height;
			setBounds(r);
			// Metrics are cached once, since the text size is not changed afterward.
			this.fmMain = paintMain.getFontMetrics();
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
			// The color is chosen on every draw from the pressed flag, so a redraw reflects the
			// current press state.
			if (this.latinKey.pressed) {
				this.paintMain.setColor(Color.WHITE);
			} else
				this.paintMain.setColor(Color.BLACK);

			Rect r = getBounds();
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// below the middle by half the glyph height, centering the text vertically.
			float descentY = r.height() / 2 - (this.fmMain.ascent + this.fmMain.descent) / 2;
			canvas.drawText(this.textMain, r.width() / 2, descentY, this.paintMain);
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
	 * Draws a key's two characters in the shared typeface: the main one large and centered in the
	 * lower part, the upper one small in the top-right quarter.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final LatinKey latinKey;
		private final String textMain;
		private final String textUpper;
		private final Paint paintMain;
		private final Paint paintUpper;
		private FontMetrics fmMain;
		private FontMetrics fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Style.FILL);
			this.paintMain.setTextAlign(Align.CENTER);
			this.paintMain.setTypeface(typeface);
			// Copying paintMain before the sizes are set gives the upper paint the same style and
			// typeface but its own size.
			this.paintUpper = new Paint(this.paintMain);
			// For a key 100 high, the main text size is 50 and the upper text size is 30.
			this.paintMain.setTextSize(height*0.50f);
			this.paintUpper.setTextSize(height*0.30f);
			Rect r = new Rect();
			r.left = 0;
			r.top = 0;
			r.right = width;
			r.bottom = height;
			setBounds(r);
			this.fmMain = paintMain.getFontMetrics();
			this.fmUpper = paintUpper.getFontMetrics();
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
			if (this.latinKey.pressed) {
				this.paintMain.setColor(Color.WHITE);
				this.paintUpper.setColor(Color.BLUE);
			} else {
				this.paintMain.setColor(Color.BLACK);
				this.paintUpper.setColor(0xFF06A8E1);
			}

			Rect r = getBounds();
			// Integer arithmetic places things: for height 100, the main glyph centers on y 71
			// (500 / 7) at x width / 2, and the upper glyph centers on y 25 at x width * 3 / 4.
			float descentY = r.height() * 5 / 7 - (this.fmMain.ascent + this.fmMain.descent) / 2;
			canvas.drawText(this.textMain, r.width() / 2, descentY, this.paintMain);
			descentY = r.height() / 4 - (this.fmUpper.ascent + this.fmUpper.descent) / 2;
			canvas.drawText(this.textUpper, r.width() * 3 / 4, descentY, this.paintUpper);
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
	 * Wraps a key's existing icon and passes size, drawing, alpha and color filter on to it.
	 */
	class IconDrawable extends Drawable {

		private final LatinKey latinKey;
		private final Drawable drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			// Takes the icon's own bounds, so it keeps its original placement rather than the
			// key's size.
			setBounds(drawable.getBounds());
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			// Bounds given to the wrapper reach the drawable that it draws.
			drawable.setBounds(bounds);
		}

		@Override
		public int getIntrinsicWidth() {
			// Intrinsic size comes from the wrapped drawable, unlike the text drawables, which
			// report the key size.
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
			// Reported as opaque regardless of what the wrapped drawable paints.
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
