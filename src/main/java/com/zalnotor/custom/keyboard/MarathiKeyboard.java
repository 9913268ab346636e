/*
 * Builds an Android soft keyboard whose keys are remapped while the layout XML is parsed. When the
 * keyboard is not shifted, each letter key from A to Z and a to z and the key coded 46 get new
 * character codes and a face showing a large main glyph and a small upper glyph, drawn in a font
 * loaded from the app's assets. Any other key gets a face that draws its label or wraps its
 * existing icon. The constructors load the font before the parent constructor parses the layout,
 * because parsing calls createKeyFromXml, which builds each LatinKey and reads that font. The key
 * whose first code is a newline is kept so setImeOptions can relabel it later.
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
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.ar.hi.R;

public class MarathiKeyboard extends Keyboard {

	/**
	 * Shared by every instance and by all keys. Each construction reloads it, so the most recently
	 * built keyboard decides the font.
	 */
	private static Typeface typeface;
	/**
	 * Set during layout parsing and stays null if no key's first code is '\n'. If several keys
	 * match, the last one parsed wins.
	 */
	private Key mEnterKey;

	public MarathiKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as an argument to super, so the font is set before the base constructor
		// parses the XML and creates keys that read it.
		super(initilize(context), xmlLayoutResId);
	}

	public MarathiKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns,
				horizontalPadding);
	}

	/**
	 * Loads the asset font as a side effect and returns the same context. This lets it run inside
	 * a super(...) argument, the only place code can run before the parent constructor.
	 */
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// Every key from the layout goes through LatinKey, so the remapping and custom faces apply
		// to the whole layout.
		final Key key = new LatinKey(res, parent, x, y, parser);
		// This tests the code left after the LatinKey constructor has run. Newline (10) matches no
		// case in its switch, so an enter key keeps its XML code and is found here.
		if (key.codes[0] == '\n') {
			mEnterKey = key;
		}
		return key;
	}

	/**
	 * Changes only the kept enter key. Each case sets either a text label or an icon and clears
	 * the other.
	 */
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}

		// The no-enter-action flag is part of the mask, so any options value carrying it matches
		// no action case. For example, IME_ACTION_SEARCH | IME_FLAG_NO_ENTER_ACTION falls to
		// default and shows the return icon.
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
			// The icon is a raw resource drawable and is not wrapped in IconDrawable like the
			// icons set at parse time.
			mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
			mEnterKey.label = null;
			break;
		case EditorInfo.IME_ACTION_SEND:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_send_key);
			break;
		default:
			// Covers IME_ACTION_DONE, IME_ACTION_NONE and any other unmatched action, as well as
			// the no-enter-action case.
			mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
			mEnterKey.label = null;
			break;
		}
	}

	/**
	 * An inner, non-static class, so the isShifted() call below reads the enclosing keyboard's
	 * shift state during parsing.
	 */
	class LatinKey extends Keyboard.Key {

		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// The null and length checks make codes[0] safe to read. When the keyboard is shifted,
			// no key is remapped or given a custom face, and the XML label and icon stay as they
			// are.
			if (codes != null && codes.length > 0 && !isShifted()) {
				switch (codes[0]) {
				// Each case clears the label so the view draws the icon instead. The first code is
				// what a single tap sends. KeyboardView's repeated-tap cycling reaches the second
				// code. Here 2367 is 0x093F and 2311 is 0x0907, the same code points as the two
				// strings drawn.
				case 'A': {
					label = null;
					codes = new int[]{2367, 2311};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u093f", "\u0907", width, height);
					break;
				}
				case 'B': {
					label = null;
					codes = new int[]{2360, 2358};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0938", "\u0936", width, height);
					break;
				}
				
				// A key with one code gets an empty upper string, so only the main glyph shows.
				case 'C': {
					label = null;
					codes = new int[]{2357};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0935", "", width, height);
					break;
				}
				
				case 'D': {
					label = null;
					codes = new int[]{2346, 2347};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u092a", "\u092b", width, height);
					break;
				}
				case 'E': {
					label = null;
					// The first code is the ASCII digit: 51 is '3', matching the main text "3".
					codes = new int[]{51, 2371};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"3", "\u0943", width, height);
					break;
				}
				case 'F': {
					label = null;
					codes = new int[]{2352, 2353};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0930", "\u0931", width, height);
					break;
				}
				
				case 'G': {
					label = null;
					codes = new int[]{2325, 2326};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0915", "\u0916", width, height);
					break;
				}
				case 'H': {
					label = null;
					codes = new int[]{2340, 2341};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0924", "\u0925", width, height);
					break;
				}
				case 'I': {
					label = null;
					codes = new int[]{56, 40};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"8", "(", width, height);
					break;
				}
				
				case 'J': {
					label = null;
					codes = new int[]{2330, 2331};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u091a", "\u091b", width, height);
					break;
				}
				
				case 'K': {
					label = null;
					codes = new int[]{2335, 2336};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u091f", "\u0920", width, height);
					break;
				}
				
				case 'L': {
					label = null;
					codes = new int[]{2306, 2305};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0902", "\u0901", width, height);
					break;
				}
				
				case 'M': {
					label = null;
					codes = new int[]{2351, 2399};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u092f", "\u095f", width, height);
					break;
				}
				
				case 'N': {
					label = null;
					codes = new int[]{2359};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0937", "", width, height);
					break;
				}
				case 'O': {
					label = null;
					codes = new int[]{57, 41};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"9", ")", width, height);
					break;
				}
				case 'P': {
					label = null;
					codes = new int[]{48, 2307};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"0", "\u0903", width, height);
					break;
				}
				case 'Q': {
					label = null;
					codes = new int[]{49, 2317};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"1", "\u090d", width, height);
					break;
				}
				case 'R': {
					label = null;
					codes = new int[]{52};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"4", "", width, height);
					break;
				}
				case 'S': {
					label = null;
					codes = new int[]{2369, 2313};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0941", "\u0909", width, height);
					break;
				}
				case 'T': {
					label = null;
					codes = new int[]{53};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"5", "", width, height);
					break;
				}
				case 'U': {
					label = null;
					codes = new int[]{55, 2315};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"7", "\u090b", width, height);
					break;
				}
				case 'V': {
					label = null;
					codes = new int[]{2354, 2355};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0932", "\u0933", width, height);
					break;
				}
				case 'W': {
					label = null;
					codes = new int[]{50, 2373};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"2", "\u0945", width, height);
					break;
				}
				case 'X': {
					label = null;
					codes = new int[]{2344};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0928", "", width, height);
					break;
				}
				case 'Y': {
					label = null;
					codes = new int[]{54};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"6", "", width, height);
					break;
				}
				case 'Z': {
					label = null;
					codes = new int[]{2350, 2339};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u092e", "\u0923", width, height);
					break;
				}
				case 'a': {
					label = null;
					codes = new int[]{2380, 2324};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u094c", "\u0914", width, height);
					break;
				}
				case 'b': {
					label = null;
					codes = new int[]{2379, 2323};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u094b", "\u0913", width, height);
					break;
				}
				case 'c': {
					label = null;
					codes = new int[]{2364, 2334};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u093c", "\u091e", width, height);
					break;
				}
				case 'd': {
					label = null;
					codes = new int[]{2366, 2310};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u093e", "\u0906", width, height);
					break;
				}
				case 'e': {
					label = null;
					codes = new int[]{51, 2409};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"3", "\u0969", width, height);
					break;
				}
				case 'f': {
					label = null;
					codes = new int[]{2368, 2312};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0940", "\u0908", width, height);
					break;
				}
				case 'g': {
					label = null;
					codes = new int[]{2370, 2314};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0942", "\u090a", width, height);
					break;
				}
				case 'h': {
					label = null;
					codes = new int[]{2348, 2349};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u092c", "\u092d", width, height);
					break;
				}
				case 'i': {
					label = null;
					codes = new int[]{56, 2414};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"8", "\u096e", width, height);
					break;
				}
				case 'j': {
					label = null;
					codes = new int[]{2361, 2329};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0939", "\u0919", width, height);
					break;
				}
				case 'k': {
					label = null;
					codes = new int[]{2327, 2328};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0917", "\u0918", width, height);
					break;
				}
				case 'l': {
					label = null;
					codes = new int[]{2342, 2343};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0926", "\u0927", width, height);
					break;
				}
				case 'm': {
					label = null;
					codes = new int[]{2381, 2309};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u094d", "\u0905", width, height);
					break;
				}
				case 'n': {
					label = null;
					codes = new int[]{2375, 2319};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0947", "\u090f", width, height);
					break;
				}
				case 'o': {
					label = null;
					codes = new int[]{57, 2415};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"9", "\u096f", width, height);
					break;
				}
				case 'p': {
					label = null;
					codes = new int[]{48, 2406};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"0", "\u0966", width, height);
					break;
				}
				case 'q': {
					label = null;
					codes = new int[]{49, 2407};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"1", "\u0967", width, height);
					break;
				}
				case 'r': {
					label = null;
					codes = new int[]{52, 2410};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"4", "\u096a", width, height);
					break;
				}
				case 's': {
					label = null;
					codes = new int[]{2376, 2320};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0948", "\u0910", width, height);
					break;
				}
				case 't': {
					label = null;
					codes = new int[]{53, 2411};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"5", "\u096b", width, height);
					break;
				}
				case 'u': {
					label = null;
					codes = new int[]{55, 2413};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"7", "\u096d", width, height);
					break;
				}
				case 'v': {
					label = null;
					codes = new int[]{2377, 2321};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0949", "\u0911", width, height);
					break;
				}
				case 'w': {
					label = null;
					codes = new int[]{50, 2408};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"2", "\u0968", width, height);
					break;
				}
				case 'x': {
					label = null;
					codes = new int[]{2337, 2338};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u0921", "\u0922", width, height);
					break;
				}
				case 'y': {
					label = null;
					codes = new int[]{54, 2412};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"6", "\u096c", width, height);
					break;
				}
				case 'z': {
					label = null;
					codes = new int[]{2332, 2333};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,"\u091c", "\u091d", width, height);
					break;
				}

				// Code 46 is '.' in the layout. It is remapped so that a tap sends 44, which is
				// ',', the same character shown as the main text.
				case 46: {
					label = null;
					codes = new int[]{44, 2404};
					icon = new SpecialKeyDrawable(this, MarathiKeyboard.typeface
							,",", "\u0964", width, height);
					break;
				}
				
					
				// A key with no XML icon has its label drawn by DefaultKeyDrawable. A key with an
				// icon has that icon wrapped. Either way the label is cleared, so only the icon is
				// drawn.
				default:
					if (icon == null) {
						String labelText = "";
						// The outer guard already ensures codes.length > 0, so this branch always
						// takes the label text.
						if (codes.length > 0) {
							labelText = label.toString();
						}
						label = null;
						icon = new DefaultKeyDrawable(this, labelText, width,
								height);
					} else {
						label = null;
						// The original icon is captured as an argument before the field is
						// replaced by the wrapper.
						icon = new IconDrawable(this, icon, width, height);
					}
				}
			}

		}

		// The cancel key's touch area is shifted by 10 pixels
		@Override
		public boolean isInside(int x, int y) {
			// codes[0] here is the value after remapping. The base hit test receives the adjusted
			// y coordinate.
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10
					: y);
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}

	}

	/**
	 * Passes size, drawing, alpha and colour filter through to a wrapped drawable. The width and
	 * height arguments are not used.
	 */
	class IconDrawable extends Drawable {

		private final LatinKey latinKey;
		private final Drawable drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width,
				int height) {
			super();
			this.latinKey = latinKey;
			this.drawable = drawable;

			// The drawable field must be assigned before this call, because a change of bounds
			// runs onBoundsChange, which uses it. If the wrapped bounds are still the empty
			// default, nothing changes and onBoundsChange is not called.
			this.setBounds(drawable.getBounds());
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

	/**
	 * Draws one label string, centred on the key, in the default typeface. The colour depends on
	 * whether the key is pressed.
	 */
	class DefaultKeyDrawable extends Drawable {

		private final LatinKey latinKey;
		private final String textMain;
		private final Paint paintMain;
		private FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain,
				int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.paintMain = new Paint();

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);	

			// Longer labels are sized from the smaller key side. For a 80 by 120 key, "ABC" gets
			// 80 * 0.30 = 24 px and a single character gets 120 * 0.35 = 42 px.
			if (textMain.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * 0.30f);
			} else {
				paintMain.setTextSize(height * 0.35f);
			}
			// Bounds start at the key's own size, so the intrinsic width and height report the key
			// size.
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);

			// Read after the text size is set, because the metrics depend on it.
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

			// The colour is chosen on every draw, so a change in the key's pressed state shows at
			// the next redraw.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			} else {
				paintMain.setColor(0xff000000);
			}

			Rect b = getBounds();
			// Centres the text vertically, since ascent is negative. For height 120, ascent -30
			// and descent 8, y = 60 - (-22)/2 = 71. b.height() / 2 is integer division.
			float y = b.height() / 2
					- (fmMain.ascent + fmMain.descent) / 2;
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
	 * Draws two strings on a key in the asset font: the main one large, low and centred, and the
	 * upper one small, near the top right.
	 */
	class SpecialKeyDrawable extends Drawable {

		private final String textMain;
		private final String textUpper;
		private final Paint paintMain;
		private final Paint paintUpper;
		private FontMetrics fmMain;
		private FontMetrics fmUpper;
		private final LatinKey latinKey;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper,
				int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;
			this.paintMain = new Paint();

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);
			// The copy is made before either text size is set, so both paints share anti-aliasing,
			// fake bold, fill, centre alignment and typeface, but not size.
			paintUpper = new Paint(paintMain);
			paintMain.setTextSize(height * 0.50f);
			// For a key 100 px high, the main text is 50 px and the upper text is 30 px.
			paintUpper.setTextSize(height * 0.30f);

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);

			fmMain = paintMain.getFontMetrics();
			// Each set of metrics is taken from its own paint after that paint's size is set.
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
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(0xff000000);
				paintUpper.setColor(0xff06a8e1);
			}
			

			Rect b = getBounds();
			// The main text is centred on a line at five sevenths of the height, using integer
			// arithmetic first. For height 140, 700 / 7 = 100, then the metric offset is added.
			float y = b.height() * 5 / 7
					- (fmMain.ascent + fmMain.descent) / 2f;

			canvas.drawText(textMain, b.width() / 2, y, paintMain); // align CENTER
			// The upper text is centred at a quarter of the height and drawn at three quarters of
			// the width. For an 80 by 140 key that is x = 60 and a centre line of 35. An empty
			// upper string draws nothing.
			y = b.height() / 4
					- (fmUpper.ascent + fmUpper.descent) / 2f;
			canvas.drawText(textUpper, b.width() * 3 / 4, y, paintUpper);

		}

		@Override
		public void setAlpha(int alpha) {
			// Only the main paint is changed; the upper paint keeps its own alpha.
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
