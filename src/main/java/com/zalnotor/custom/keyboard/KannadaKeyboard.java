/*
 * Builds an Android soft keyboard from an XML layout in which each key draws itself with a custom
 * drawable instead of the stock label or icon. The constructors first load a typeface from the app
 * assets into a static field, then let the base class parse the layout. While parsing, the base
 * class calls createKeyFromXml for each key, which builds a LatinKey and records the ENTER key.
 * LatinKey remaps many letter codes to one- or two-character strings drawn with that typeface.
 * Later, setImeOptions relabels the recorded ENTER key for the current editor's action.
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

public class KannadaKeyboard extends Keyboard {

	private Key mEnterKey;
	/**
	 * Shared by every instance; it is reloaded on each construction and read by SpecialKeyDrawable
	 * while the base constructor builds keys.
	 */
	private static Typeface	typeface;

	public KannadaKeyboard(final Context context, final int layoutTemplateResId) {
		// initilize runs as the super argument so the typeface exists before the base constructor
		// parses the layout and creates keys.
		super(initilize(context), layoutTemplateResId);
	}

	public KannadaKeyboard(final Context context, final int layoutTemplateResId,
			final CharSequence characters, final int columns, final int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns,
				horizontalPadding);
	}

	/** Loads the key typeface from the assets before the keyboard is built. */
	private static Context initilize(final Context context) {
		// Replaces the static typeface for all keyboards, not just the one being built.
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");

		return context;
	}

	/** Creates the keys and remembers the ENTER key. */
	@Override
	protected Key createKeyFromXml(final Resources res, final Row parent,
			final int x, final int y, final XmlResourceParser parser) {
		// Called from inside the base constructor, so mEnterKey is assigned before this class's
		// own field setup; it has no initializer, so the value survives.
		final Keyboard.Key key = new LatinKey(res, parent, x, y, parser);
		// Code 10 is the line-feed character; if several keys use it, the last one parsed wins.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	/** Adapts the ENTER key to the action of the current editor. */
	void setImeOptions(final Resources res, final int options) {
		// Returns without effect for layouts with no key whose first code is 10.
		if (mEnterKey == null) {
			return;
		}

		// The ENTER-suppressing flag is kept in the mask, so options such as IME_ACTION_SEARCH
		// plus IME_FLAG_NO_ENTER_ACTION match no case and fall to the default return icon.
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
			// Only the icon and label change here, so any iconPreview stays as it was.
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

	/** Provide two-code key for typing. */
	class LatinKey extends Keyboard.Key {

		public LatinKey(final Resources res, final Keyboard.Row parent,
				final int x, final int y, final XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// Keys that are shifted, or that have no codes, keep the base class's label, icon and
			// codes.
			if ((codes != null) && (codes.length > 0) && !isShifted()) {
				String chars = null;
				// Each case picks a string whose first character becomes the key's main code and
				// drawn text, and whose optional second character becomes a second code and the
				// small upper text.
				switch (codes[0]) {
				case 'Q':
					chars = "1\u0ce7";
					break;

				case 'W':
					chars = "2\u0ce8";
					break;

				case 'E':
					chars = "3\u0ce9";
					break;

				case 'R':
					chars = "4\u0cea";
					break;

				case 'T':
					chars = "5\u0ceb";
					break;

				case 'Y':
					chars = "6\u0cec";
					break;

				case 'U':
					chars = "7\u0ced";
					break;

				case 'I':
					chars = "8\u0cee";
					break;

				case 'O':
					chars = "9\u0cef";
					break;

				case 'P':
					chars = "0\u0ce6";
					break;

				case 'A':
					// A one-character string gives a key with one code and an empty upper text.
					chars = "\u0c82";
					break;

				case 'S':
					chars = "\u0cae\u0ca3";
					break;

				case 'D':
					chars = "\u0ca8";
					break;

				case 'F':
					chars = "\u0cb5";
					break;

				case 'G':
					chars = "\u0cb2\u0cb3";
					break;

				case 'H':
					chars = "\u0cb8\u0cb6";
					break;

				case 'J':
					chars = "\u0cb7";
					break;

				case 'K':
					chars = "\u0caf";
					break;

				case 'L':
					chars = "\u0ccd";
					break;

				case 'Z':
					chars = "\u0cc4";
					break;

				case 'X':
					chars = "\u0cd6";
					break;

				case 'C':
					chars = "\u0cd5";
					break;

				case 'V':
					chars = "|\\";
					break;

				case 'B':
					chars = ".,";
					break;

				case 'N':
					chars = "(-";
					break;

				case 'M':
					chars = ")@";
					break;

				case '.':
					chars = ",.";
					break;

				case 'a':
					chars = "\u0ca1\u0ca2";
					break;

				case 'b':
					chars = "\u0c9a\u0c9b";
					break;

				case 'c':
					chars = "\u0c95\u0c96";
					break;

				case 'd':
					chars = "\u0cc3\u0c8b";
					break;

				case 'e':
					chars = "\u0cbe\u0c86";
					break;

				case 'f':
					chars = "\u0c9e\u0c83";
					break;

				case 'g':
					chars = "\u0ccb\u0c93";
					break;

				case 'h':
					chars = "\u0cc7\u0c8f";
					break;

				case 'i':
					chars = "\u0c97\u0c98";
					break;

				case 'j':
					chars = "\u0ccd\u0c85";
					break;

				case 'k':
					chars = "\u0cbf\u0c87";
					break;

				case 'l':
					chars = "\u0cc1\u0c89";
					break;

				case 'm':
					chars = "\u0cc6\u0c8e";
					break;

				case 'n':
					chars = "\u0c9f\u0ca0";
					break;

				case 'o':
					chars = "\u0ca6\u0ca7";
					break;

				case 'p':
					chars = "\u0c9c\u0c9d";
					break;

				case 'q':
					chars = "\u0ccc\u0c94";
					break;

				case 'r':
					chars = "\u0cc0\u0c88";
					break;

				case 's':
					chars = "\u0cca\u0c92";
					break;

				case 't':
					chars = "\u0cc2\u0c8a";
					break;

				case 'u':
					chars = "\u0cb9\u0c99";
					break;

				case 'v':
					chars = "\u0ca4\u0ca5";
					break;

				case 'w':
					chars = "\u0cc8\u0c90";
					break;

				case 'x':
					chars = "\u0cb0\u0cb1";
					break;

				case 'y':
					chars = "\u0cac\u0cad";
					break;

				case 'z':
					chars = "\u0caa\u0cab";
					break;

				default: // all other keys
					// Keys without an icon draw their text label; keys with an icon keep it
					// through a wrapper. In both cases label is cleared so only the drawable is
					// shown.
					if (icon == null) {
						String lab1 = "";
						if (codes.length > 0) {
							lab1 = label.toString();
						}

						label = null;
						icon = new DefaultKeyDrawable(this, lab1,
 width,
								height);
					} else {
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					}
					break;
				}
				// For 'Q' the string has two characters, so codes holds '1' then the second
				// character, and the drawable shows "1" large below and the second character small
				// above.
				if (chars != null) {
					label = null;
					if (chars.length() == 1) {
						codes = new int[] { chars.charAt(0) };
						icon = new SpecialKeyDrawable(this, typeface,
								chars.substring(0, 1), "", width, height);
					} else if (chars.length() >= 2) {
						codes = new int[] { chars.charAt(0), chars.charAt(1) };
						icon = new SpecialKeyDrawable(this, typeface,
								chars.substring(0, 1), chars.substring(1, 2),
								width, height);
					} else {
						// An empty string leaves the key with no codes and draws nothing.
						codes = new int[0];
						icon = new SpecialKeyDrawable(this, typeface, "", "",
								width, height);
					}
				}
			}
		}

		@Override
		public boolean isInside(final int x, int y) {
			// Raising y lets touches up to 10 pixels below the cancel key still count as inside it.
			if (codes[0] == Keyboard.KEYCODE_CANCEL) {
				y -= 10; // shifts the touch area of this key
			}
			return super.isInside(x, y);
		}

		@Override
		public void onReleased(final boolean inside) {
			super.onReleased(inside);
		}
	}

	class IconDrawable extends Drawable {
		/**
		 * Wraps the key's existing icon and passes size, drawing, alpha and color filter through
		 * to it.
		 */
		private final LatinKey latinKey;
		private final Drawable drawable;

		public IconDrawable(final LatinKey latinKey, final Drawable drawable,
				final int width, final int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;

			// Copies the icon's bounds; this triggers onBoundsChange, which sets those same bounds
			// back on the icon.
			setBounds(drawable.getBounds());

		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			// Bounds given to the wrapper reach the drawable that it draws.
			drawable.setBounds(bounds);
		}

		@Override
		public int	getIntrinsicWidth() {
			return this.drawable.getIntrinsicWidth();
		}

		@Override
		public int	getIntrinsicHeight() {
			return this.drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(final Canvas canvas) {
			this.drawable.draw(canvas);
		}

		@Override
		public int getOpacity() {
			// Reported as opaque whatever the wrapped icon holds.
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(final int alpha) {
			this.drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(final ColorFilter cf) {
			this.drawable.setColorFilter(cf);
		}

	}

	/**
	 * Draws a key's original label as centered text in the default typeface, in black or in white
	 * while pressed.
	 */
	class DefaultKeyDrawable extends Drawable {

		private final LatinKey	latinKey;
		private final String	textMain;
		private final Paint		paintMain;
		private FontMetrics		fmMain;

		public DefaultKeyDrawable(final LatinKey latinKey,
 final String text,
								final int width, final int height) {

			this.latinKey = latinKey;
			this.textMain = text;
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Longer labels scale to the smaller key side: for a 60 by 80 key, "Shift" gets 18 px
			// and a single letter gets 28 px.
			if (text.length() > 1) {

				paintMain.setTextSize(Math.min(width, height) * 0.3f);
			} else {
				paintMain.setTextSize(height * 0.35f);

			}

			// The bounds span the key's full size from the origin, and the intrinsic width and
			// height below report them.
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;

			setBounds(bounds);

			// Read after the text size is set, because the metrics depend on it.
			this.fmMain = paintMain.getFontMetrics();

		}

		@Override
		public int	getIntrinsicWidth() {
			return this.getBounds().width();
		}

		@Override
		public int	getIntrinsicHeight() {
			return this.getBounds().height();
		}

		@Override
		public void draw(final Canvas canvas) {
			if (this.latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			} else {
				paintMain.setColor(Color.BLACK);
			}

			final Rect b = this.getBounds();

			// Ascent is negative, so this centers the glyphs vertically: with height 80, ascent
			// -20 and descent 5, y = 40 + 7.5 = 47.5. The height is halved with integer division.
			float y = (b.height() / 2) - ((fmMain.ascent + fmMain.descent) / 2);
			canvas.drawText(this.textMain, b.width() / 2, y, paintMain);

		}

		@Override
		public void setAlpha(final int alpha) {
			paintMain.setAlpha(alpha);

		}

		@Override
		public void setColorFilter(final ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

	};

	/**
	 * Draws two strings in the loaded typeface: the main character in the lower part of the key
	 * and the second character smaller near the top.
	 */
	class SpecialKeyDrawable extends Drawable {

		private final LatinKey	latinKey;
		private final String	textMain;
		private final String	textUpper;
		private final Paint		paintMain;
		private final Paint		paintUpper;
		private FontMetrics		fmMain;
		private FontMetrics		fmUpper;

		public SpecialKeyDrawable(final LatinKey latinKey,
 final Typeface typeface,
				final String textMain, final String text, final int width, final int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = text;
			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);

			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);
			// Copied after style, alignment and typeface are set so both paints share them, but
			// before sizing so each gets its own text size.
			paintUpper = new Paint(paintMain);

			// Main text is 30% of the key height and upper text 25%, so the main character is the
			// larger one.
			paintMain.setTextSize(height * 0.3f);
			paintUpper.setTextSize(height * 0.25f);

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;

			setBounds(bounds);

			// Both metrics are taken after the sizes are fixed, because draw relies on them for
			// vertical centering.
			this.fmMain = paintMain.getFontMetrics();
			this.fmUpper = paintUpper.getFontMetrics();

		}

		@Override
		public int	getIntrinsicWidth() {
			return this.getBounds().width();
		}

		@Override
		public int	getIntrinsicHeight() {
			return this.getBounds().height();
		}

		@Override
		public void draw(final Canvas canvas) {
			// Colors are set on every draw so the pressed state of the owning key is reflected
			// each time it is drawn.
			if (this.latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}

			final Rect b = this.getBounds();

			// Centers the main text on five sevenths of the height: for height 70 that is 50,
			// while the upper text centers on 70 / 4 = 17 with integer division.
			float y = (b.height() * 5 / 7)
					- ((fmMain.ascent + fmMain.descent) / 2);
			canvas.drawText(this.textMain, b.width() / 2, y, paintMain);

			y = (b.height() / 4) - ((fmUpper.ascent + fmUpper.descent) / 2);
			canvas.drawText(this.textUpper, b.width() / 2, y, paintUpper);

		}

		@Override
		public void setAlpha(final int alpha) {
			// Only the main paint takes the alpha and the color filter; the upper text keeps its
			// own paint settings.
			paintMain.setAlpha(alpha);

		}

		@Override
		public void setColorFilter(final ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

	};

}
