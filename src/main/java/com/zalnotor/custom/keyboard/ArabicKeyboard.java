/*
 * A soft keyboard layout built on the platform Keyboard class. It replaces every key parsed from
 * XML with a key whose face is drawn by one of three custom drawables. Listed letter and
 * punctuation codes are remapped to Arabic characters, digits or marks. The first character of a
 * mapping becomes the primary code and the large lower text, and the second becomes the next code
 * and the small upper text. The Enter key is remembered while parsing so that setImeOptions can
 * later relabel it for the editor's action. Each drawable reads its key's pressed flag at draw
 * time to choose colours.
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
import com.zalnotor.languagehandlers.ArabicHandler;

public class ArabicKeyboard extends Keyboard {

	/**
	 * Static and shared by every instance; each constructor call reloads it before the layout is
	 * parsed.
	 */
	private static Typeface typeface;
	private Key mEnterKey;
	/**
	 * Static like the typeface; the key constructors read it while the superclass is still parsing
	 * the layout.
	 */
	private static ArabicHandler arabicHandler;
	
	/**
	 * Returns its argument so it can run inside the super(...) argument list, which sets both
	 * static fields before the superclass constructor parses the XML and calls createKeyFromXml. A
	 * package name ending in ".ar" selects one font asset; any other name selects the other.
	 */
	private static Context initilize(Context context){
		arabicHandler = new ArabicHandler();
		if (context.getPackageName().endsWith(".ar"))
		    typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		else
			typeface = Typeface.createFromAsset(context.getAssets(), "from.ttf");

		return context;
	}
	
	public ArabicKeyboard(Context context, int xmlLayoutResId) {
		super(initilize(context), xmlLayoutResId);
	}

	public ArabicKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
	}

	/**
	 * Runs once per key during parsing. The code test happens after LatinKey may have replaced the
	 * codes, so an Enter key with code 10 that is not remapped is stored; if several keys have
	 * code 10, the last one parsed wins.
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
	 * Draws two strings in the shared typeface: the main character in the lower part of the key
	 * and a second, smaller character above it.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final Paint paintMain, paintUpper;
		private final String textMain, textUpper;
		private final LatinKey latinKey;
		private FontMetrics fmMain, fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String text, int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = text;

			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);

			paintUpper = new Paint(paintMain);

			// For a 100 px high key the main text is 50 px and the upper text 45 px. The metrics
			// below are read after these sizes are set, so they match them.
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.45f);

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
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public void draw(Canvas canvas) {
			float y;
			// Colours are chosen on every draw, so a key redraws in its current pressed state
			// without a new drawable.
			if (latinKey.pressed){
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			}else{
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}

			Rect b = getBounds();
			// Subtracting half of (ascent + descent) centres the glyph box on the target line,
			// since ascent is negative. The maths is integer, so a 99 px key gives 396/5 = 79.
			y = b.height()*4/5 - (fmMain.ascent + fmMain.descent)/2;
			canvas.drawText(textMain, b.width() / 2, y, paintMain);

			// place the upper character according to where its glyph sits
			if ("ُ".equals(textUpper) || "ٌ".equals(textUpper) || "ً".equals(textUpper) || "\u064e".equals(textUpper)){
				// Marks that sit high in their own glyph box are drawn lower, and marks below the
				// baseline are drawn higher. For a 70 px key the upper line is 40, 21, 23 or 30 px
				// down for the four branches in turn.
				y = b.height()*4/7;
			}else if ("ٍ".equals(textUpper) || "ِ".equals(textUpper)){
				y = b.height()*3/10; 
			}else if ("إ".equals(textUpper) ) {
                y = b.height()/3;
            }else{
				y = b.height()*3/7;
			}

			y-=(fmUpper.ascent+fmUpper.descent)/2;
			canvas.drawText(textUpper, b.width() / 2, y, paintUpper);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			// Only the main paint receives alpha and the colour filter; the upper text keeps its
			// own settings.
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

	}

	/**
	 * Draws a key's existing label in the default typeface, centred both ways.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final Paint paintMain;
		private final String textMain;
		private final LatinKey latinKey;
		private FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String text, int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = text;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			
			// Labels longer than one character are sized from the smaller side so that they fit. A
			// 60x100 key gives 18 px for "abc" but 35 px for "a"; an empty label takes the
			// single-character branch.
			if (text.length() >1 ){
				paintMain.setTextSize(Math.min(width, height)*0.3f);
			}else{
				paintMain.setTextSize(height * 0.35f);
			}

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;

			setBounds(bounds);
			
			fmMain = paintMain.getFontMetrics();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public void draw(Canvas canvas) {
			float y;
			if (latinKey.pressed){
				paintMain.setColor(Color.WHITE);
			}else{
				paintMain.setColor(Color.BLACK);
			}

			Rect b = getBounds();
			y = b.height()/2 - (fmMain.ascent + fmMain.descent)/2;

			canvas.drawText(textMain, b.width() / 2, y, paintMain);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

	}

	/**
	 * Wraps a key's existing icon so it is drawn at that icon's own bounds, which are copied in
	 * the constructor.
	 */
	class IconDrawable extends Drawable {

		private final Drawable drawable;
		private final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			super();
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
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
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
	 * Remaps codes and replaces label and icon only when the key has codes and isShifted() is
	 * false; any other key keeps what the superclass parsed.
	 */
	class LatinKey extends Keyboard.Key {

		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			if ((codes != null) && (codes.length > 0) && (!isShifted())){

				String special = null;
				// Example: 'A' maps to a letter plus fatha, so the codes become {U+0636, U+064E}
				// and the fatha is drawn at 4/7 of the height. 'E' gives {'3', U+0663}. The two
				// cases with custom code arrays break with special still null, so the block after
				// the switch skips them.
				switch (codes[0]) {
				case '.':
					special = ",.";
					break;
				case 'A':
					special = "\u0636\u064e";
					break;
				case 'B':
					special = "\u062d\u061b";
					break;
				case 'C':
					special = "\u0647";
					break;
				case 'D':
					special = "\u0634\u0650";
					break;
				case 'E':
					special = "3\u0663";
					break;
				case 'F':
					special = "\u0633\u064d";
					break;
				case 'G':
					special = "\u0626";
					break;
				case 'H':
					special = "\u0621";
					break;
				case 'I':
					special = "8\u0668";
					break;
				case 'J':
					special = "\u0624";
					break;
				case 'K':
					special = "\u0630";
					break;
				case 'L':
					special = "-";
					break;
				case 'M':
					special = "\u062f";
					break;
				case 'N':
					special = "\u062c";
					break;
				case 'O':
					special = "9\u0669";
					break;
				case 'P':
					special = "0\u0660";
					break;
				case 'Q':
					special = "1\u0661";
					break;
				case 'R':
					special = "4\u0664";
					break;
				case 'S':
					// Only the first two characters of a mapping are used, so the repeated mark
					// here adds nothing.
					special = "\u0635\u064b\u064b";
					break;
				case 'T':
					special = "5\u0665";
					break;
				case 'U':
					special = "7\u0667";
					break;
				case 'V':
					special = "\u062e";
					break;
				case 'W':
					special = "2\u0662";
					break;
				case 'X':
					special = "\\";
					break;
				case 'Y':
					special = "6\u0666";
					break;
				case 'Z':
					special = "=";
					break;
				case 'a':
					special = "\u064a";
					break;
				case 'b':
					special = "\u0648,";
					break;
				case 'c':
					special = "\u0649\u0622";
					break;
				case 'd':
					// lam, with the lam-hamza ligature shown above it
					label = null;
					// The second code, AR_1, has no glyph. Together with AR_2 and AR_3 below,
					// these values are understood only by the code that handles the key press.
					codes = new int[] {'\u0644', CustomKeyboard.AR_1};
					icon = new SpecialKeyDrawable(this, typeface, "\u0644", arabicHandler.formatToDisplay("\u0644\u0623"), width, height);
					break;
				case 'e':
					special = "\u0641";
					break;
				case 'f':
					special = "\u0627\u0623";
					break;
				case 'g':
					special = "\u062a\u0640";
					break;
				case 'h':
					special = "\u0646\u060c";
					break;
				case 'i':
					special = "\u062d\u061b";
					break;
				case 'j':
					special = "\u0645";
					break;
				case 'k':
					special = "\u0643";
					break;
				case 'l':
					special = "\u0637";
					break;
				case 'm':
					special = "\u0638\u061f";
					break;
				case 'n':
					special = "\u0632.";
					break;
				case 'o':
					special = "\u062c";
					break;
				case 'p':
					special = "\u062f";
					break;
				case 'q':
					special = "\u062b\u064f";
					break;
				case 'r':
					special = "\u063a\u0625";
					break;
				case 's':
					special = "\u0628";
					break;
				case 't':
					special = "\u0639";
					break;
				case 'u':
					special = "\u062e";
					break;
				case 'v':
					special = "\u0629";
					break;
				case 'w':
					special = "\u0642\u064c";
					break;
				case 'x':
					// lam-alef and lam-alef-madda ligature key
					label = null;
					// Both codes are custom constants, and both faces are strings returned by the
					// handler.
					codes = new int[] {CustomKeyboard.AR_2, CustomKeyboard.AR_3};
					icon = new SpecialKeyDrawable(this, typeface, arabicHandler.formatToDisplay("\u0644\u0627"), arabicHandler.formatToDisplay("\u0644\u0622"), width, height);
					break;
				case 'y':
					special = "\u0647";
					break;
				case 'z':
					special = "\u0631";
					break;
				default:
					// Keys with no mapping keep their parsed codes. A text label is turned into a
					// DefaultKeyDrawable, and an existing icon is wrapped. The label is cleared in
					// both branches so that only the drawable is painted.
					if (icon == null){
						String lab = "";
						if (codes.length>0)
							lab = label.toString();
						label = null;
						icon = new DefaultKeyDrawable(this, lab, width, height);
					}else{
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					}
					break;
				}
				// Every mapping listed above has at least one character, so none of them reaches
				// the empty-string branch. A single character gives one code and no upper text.
				if (special != null){
					if (special.length() == 1){
						codes = new int[] {special.charAt(0)};
						icon = new SpecialKeyDrawable(this,typeface, special.substring(0, 1), "", width, height);
						label = null;
					}else if (special.length()>=2){
						codes = new int[] {special.charAt(0), special.charAt(1)};
						icon = new SpecialKeyDrawable(this, typeface, special.substring(0, 1), special.substring(1, 2), width, height);
						label = null;
					}else{
						label = null;
						codes = new int[] {};
						icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
					}
				}
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// For the cancel key the touch point is moved up 10 px before the superclass test,
			// which moves its hit area 10 px down. A key spanning 200 to 260 then accepts a touch
			// at 265 and rejects one at 205.
			boolean inside = super.isInside(x, (codes[0] == Keyboard.KEYCODE_CANCEL) ? y - 10 : y);
			return inside;
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);

		}

	}

	/**
	 * Does nothing if the layout had no Enter key.
	 */
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}
		// The no-enter-action flag is kept in the masked value, so an action combined with it
		// matches no case and falls to the return icon. For example, IME_ACTION_SEARCH (3) with
		// flag 0x40000000 gives 0x40000003, which uses the default branch.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			// Text actions clear the icon and the preview so that the label is drawn instead. They
			// also discard the drawable that LatinKey installed.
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
			// Icon actions clear the label but leave iconPreview as it was.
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
