/*
 * Builds an Android soft keyboard from an XML layout and replaces each key with a LatinKey, whose
 * constructor rewrites the key's codes and swaps its label for a drawable that paints Tamil text
 * using a typeface loaded from the app's assets. The constructors load that shared static typeface
 * before the superclass starts parsing. The superclass builds each key through createKeyFromXml
 * while parsing, and the key drawables need the typeface at that point. createKeyFromXml also
 * remembers the key whose first code is 10, so that setImeOptions can later relabel it to match
 * the editor's action. Every drawable reads its key's pressed flag on each draw to choose its
 * colours.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class TamilKeyboard extends Keyboard {
	/**
	 * Static, so all instances share it; each new keyboard reloads it from the asset and
	 * overwrites the previous one.
	 */
	static private Typeface typeface;
	/**
	 * Last parsed key whose first code is 10 ('\n'); it stays null if the layout has none, and
	 * then setImeOptions does nothing.
	 */
	private Key mEnterKey;

	public TamilKeyboard(Context context, int xmlLayoutResId) {
		// initilize is called inside the super(...) argument list because Java allows no statement
		// before super(); this is the only way to set the typeface before the layout is parsed.
		super(initilize(context), xmlLayoutResId);
	}

	public TamilKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns,
				horizontalPadding);
	}

	/**
	 * Returns the context unchanged so the call can be nested in a super(...) argument; its real
	 * effect is the typeface assignment.
	 */
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new LatinKey(res, parent, x, y, parser);
		// If several keys send code 10, the last one parsed wins.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	void setImeOptions(Resources res, int options) {
		if (mEnterKey != null) {
			// Masking keeps the action bits plus the no-enter-action flag, so a set flag makes the
			// value match no action case: IME_ACTION_GO combined with IME_FLAG_NO_ENTER_ACTION
			// falls to default and shows the return icon.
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
				// Unlike the text cases, search leaves iconPreview as it is. All branches assign
				// raw drawables, replacing whatever wrapper drawable the key's constructor
				// installed.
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
	}

	/**
	 * By the time the body runs, super has read the XML attributes, so codes, label, icon, width
	 * and height hold layout values; the body rewrites them based on the first code.
	 */
	class LatinKey extends Key {

		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			if (codes != null && codes.length > 0) {
				// This calls the enclosing keyboard's isShifted(), so remapping happens only if
				// that reports false when the key is built.
				if (!isShifted()) {
					String chars = null;
					// Codes are ASCII: 46 is '.', 65–90 are 'A'–'Z' and 97–122 are 'a'–'z'. Most
					// cases just pick a string whose first char becomes the main text and first
					// code, and whose second char becomes the upper text and second code. For
					// example, 101 ('e') ends with codes {0x0BBE, 0x0B86}.
					switch (codes[0]) {
					// The period key sends two codes, '.' then TA_4, and draws "." as the main
					// text with a second string above it.
					case 46:
						label = null;
						codes = new int[] {
								'.', CustomKeyboard.TA_4 };
						icon = new SmallKeyDrawable(this, typeface, ".",
								"\u0bb8\u0bcd\u0bb0\u0bc0", width, height);
						break;
					case 65:
						chars = "\u0bca\u0b92";
						break;
					case 66:
						chars = "\u0bb2\u0bb3";
						break;
					case 67:
						chars = "\u0ba8\u0ba9";
						break;
					// Keys 68, 70 and 71 send a single private code (TA_1 to TA_3) and only
					// show a glyph. The code is expected to be handled where key events are
					// processed.
					case 68:
						label = null;
						codes = new int[] { CustomKeyboard.TA_1 };
						icon = new SmallKeyDrawable(this, typeface,
								"\u0ba4\u0bcd\u0bb0", "", width, height);
						break;
					case 69:
						chars = "3\u0be9";
						break;
					case 70:
						label = null;
						codes = new int[] { CustomKeyboard.TA_2 };
						icon = new SmallKeyDrawable(this, typeface,
								"\u0b95\u0bcd\u0bb7", "", width, height);
						break;
					case 71:
						label = null;
						codes = new int[] { CustomKeyboard.TA_3 };
						icon = new SmallKeyDrawable(this, typeface,
								"\u0bb7\u0bcd\u0bb0", "", width, height);
						break;
					case 72:
						chars = "\u0b83";
						break;
					case 73:
						chars = "8\u0bee";
						break;
					case 74:
						chars = "\u0bf1";
						break;
					case 75:
						chars = "\u0bf2";
						break;
					case 76:
						chars = "-";
						break;
					case 77:
						chars = "\u0b9f";
						break;
					case 78:
						chars = "\u0bb8\u0bb7";
						break;
					case 79:
						chars = "9\u0bef";
						break;
					case 80:
						chars = "0\u0bf0";
						break;
					case 81:
						chars = "1\u0be7";
						break;
					case 82:
						chars = "4\u0bea";
						break;
					case 83:
						chars = "\u0baf";
						break;
					case 84:
						chars = "5\u0beb";
						break;
					case 85:
						chars = "7\u0bed";
						break;
					case 86:
						chars = "\u0bb5\u0bb4";
						break;
					case 87:
						chars = "2\u0be8";
						break;
					case 88:
						chars = "\u0bae\u0ba3";
						break;
					case 89:
						chars = "6\u0bec";
						break;
					case 90:
						chars = "\u0bc6\u0b8e";
						break;
					case 97:
						chars = "\u0bcb\u0b93";
						break;
					case 98:
						chars = "\u0bb2\u0bb3";
						break;
					case 99:
						chars = "\u0ba8\u0ba9";
						break;
					case 100:
						chars = "\u0bcd\u0b85";
						break;
					case 101:
						chars = "\u0bbe\u0b86";
						break;
					case 102:
						chars = "\u0bbf\u0b87";
						break;
					case 103:
						chars = "\u0bc1\u0b89";
						break;
					case 104:
						chars = "\u0bb0\u0bb1";
						break;
					case 105:
						chars = "\u0b95";
						break;
					case 106:
						chars = "\u0b9a";
						break;
					case 107:
						chars = "\u0b9f";
						break;
					case 108:
						chars = "\u0b9e";
						break;
					case 109:
						chars = ",\u0bb7";
						break;
					case 110:
						chars = "\u0bb8\u0bb7";
						break;
					case 111:
						chars = "\u0ba4";
						break;
					case 112:
						chars = "\u0b9c\u0b9a";
						break;
					case 113:
						chars = "\u0bcc\u0b94";
						break;
					case 114:
						chars = "\u0bc0\u0b88";
						break;
					case 115:
						chars = "\u0bc7\u0b8f";
						break;
					case 116:
						chars = "\u0bc2\u0b8a";
						break;
					case 117:
						chars = "\u0bb9\u0b99";
						break;
					case 118:
						chars = "\u0bb5\u0bb4";
						break;
					case 119:
						chars = "\u0bc8\u0b90";
						break;
					case 120:
						chars = "\u0bae\u0ba3";
						break;
					case 121:
						chars = "\u0baa";
						break;
					case 122:
						chars = "\u0bc6\u0b8e";
						break;
					default:
						// An unmapped key with no icon must have a label, because label.toString()
						// is read to draw its text in the default typeface.
						if (icon == null) {
							String lab = "";
							if (codes.length > 0) {
								lab = label.toString();
							}
							label = null;
							icon = new DefaultKeyDrawable(this, lab, width,
									height);
						} else {
							label = null;
							// Wraps the layout's icon so the key reports that icon's intrinsic
							// size and bounds.
							icon = new IconDrawable(this, icon, width, height);
						}
						break;
					}
					// Label is cleared in every branch so the view draws the icon instead. A
					// one-char string such as case 72 gives one code and an empty upper text,
					// while an empty string gives no codes and a blank drawable.
					if (chars != null) {
						label = null;
						if (chars.length() == 1) {
							codes = new int[] { chars.charAt(0) };
							icon = new SpecialKeyDrawable(this, typeface,
									chars.substring(0, 1), "", width, height);
						} else if (chars.length() >= 2) {
							// Only the first two chars are used even if the string is longer.
							codes = new int[] { chars.charAt(0),
									chars.charAt(1) };
							icon = new SpecialKeyDrawable(this, typeface,
									chars.substring(0, 1),
									chars.substring(1, 2), width, height);
						} else {
							codes = new int[] {};
							icon = new SpecialKeyDrawable(this, typeface, "",
									"", width, height);
						}
					}
				}
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// For the KEYCODE_CANCEL key the touch y is moved up 10 pixels before the hit test,
			// which shifts its hit area 10 pixels down. A touch 5 pixels below its bottom edge
			// tests as 5 pixels inside.
			return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10: y);
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}
	}
	
	/**
	 * Thin wrapper that hands every drawing, sizing, alpha and filter call to the layout's
	 * original icon.
	 */
	class IconDrawable extends Drawable{

		private final LatinKey latinKey;
		private final Drawable drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			
            // setBounds triggers onBoundsChange, which passes the same bounds back to the wrapped
            // drawable, so both stay in sync from construction on.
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
			// Reports OPAQUE whatever the wrapped drawable's own opacity is.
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
	 * Draws the key's original label text centred, in the default typeface, for keys with no Tamil
	 * mapping.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final LatinKey latinKey;
		private final String textMain;

		private final Paint paintMain;

		private FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width,
				int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// A multi-char label gets 30% of the smaller side, a single char 35% of the height.
			// For a 100×120 key, "DEL" gets 30px and "q" gets 42px.
			if (textMain.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * 0.30f);
			} else {
				paintMain.setTextSize(height * 0.35f);
			}
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			// Bounds match the key's size, so the intrinsic width and height equal the key's.
			setBounds(bounds);

			// Metrics are read once here, so later text-size changes would not be reflected in
			// draw's centring.
			fmMain = paintMain.getFontMetrics();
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
			float y;
			// Colour is chosen on every draw from the key's current pressed state, so no
			// invalidation logic lives here.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			} else {
				paintMain.setColor(Color.BLACK);
			}
			Rect b = getBounds();

			// Ascent is negative and descent positive, so subtracting their average from half the
			// height centres the glyph box. With height 120, ascent -40 and descent 10: y = 60 +
			// 15 = 75. b.height()/2 is integer division.
			y = b.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;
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
	 * Paints two strings in the asset typeface: the main text in the lower part of the key and a
	 * smaller upper text near the top. It is used for the period key and the keys that send the
	 * TA_ codes.
	 */
	class SmallKeyDrawable extends Drawable {

		private final LatinKey latinKey;
		private final String textMain;
		private final String textUpper;

		private final Paint paintMain;
		private final Paint paintUpper;

		private FontMetrics fmMain;
		private FontMetrics fmUpper;

		public SmallKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String text, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			textUpper = text;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeface);

			// Copying before the sizes are set gives both paints the same typeface, bolding, fill
			// and centre alignment; only the size differs.
			paintUpper = new Paint(paintMain);

			paintMain.setTextSize(height * 0.30f);
			paintUpper.setTextSize(height * 0.275f);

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
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			float y;
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06a8e1);
			}
			Rect b = getBounds();

			// The main text is centred at 5/7 of the height and the upper text at 1/4. For a
			// height of 140 those centres are 100 and 35. The upper text's x of 11/20 of the width
			// puts it slightly right of centre.
			y = b.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, b.width() / 2, y, paintMain);

			y = b.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2;
			canvas.drawText(textUpper, b.width() * 11 / 20, y, paintUpper);
		}

		/**
		 * Alpha and colour filter reach only the main paint; the upper text keeps its own colours.
		 */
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
	 * Same two-string layout as SmallKeyDrawable, but both texts are 30% of the height. It is used
	 * for letter keys remapped through the chars string.
	 */
	class SpecialKeyDrawable extends Drawable {

		private final LatinKey latinKey;
		private final String textMain;
		private final String textUpper;

		private final Paint paintMain;
		private final Paint paintUpper;

		private FontMetrics fmMain;
		private FontMetrics fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String text, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			textUpper = text;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeface);

			// Copied after the shared settings, so both strings use the asset typeface, bold and
			// centre alignment.
			paintUpper = new Paint(paintMain);

			paintMain.setTextSize(height * 0.3f);
			paintUpper.setTextSize(height * 0.30f);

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
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			float y;
			// Pressed keys get white main text and blue upper text; otherwise black and a light
			// blue.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06a8e1);
			}
			Rect b = getBounds();

			y = b.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, b.width() / 2, y, paintMain);

			y = b.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2;
			canvas.drawText(textUpper, b.width() * 11 / 20, y, paintUpper);
		}

		@Override
		public void setAlpha(int alpha) {
			// As in SmallKeyDrawable, only the main paint takes the alpha and filter.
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
