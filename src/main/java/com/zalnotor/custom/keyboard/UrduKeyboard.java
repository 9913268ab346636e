/*
 * Builds an on-screen keyboard from an XML layout, replacing each key as it is parsed with an Urdu
 * letter, digit or symbol that draws its own face. The superclass constructor parses the layout
 * and calls createKeyFromXml for each key. That method builds a LatinKey, which rewrites the key's
 * codes and installs one of three drawables. The key whose first code is 10 is remembered, so
 * setImeOptions can later change its label or icon. A static typeface, loaded before parsing
 * starts, is handed to every SpecialKeyDrawable, and the drawables read the key's pressed flag at
 * draw time to pick their colors.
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

public class UrduKeyboard extends Keyboard {
    /**
     * Loaded by initilize on every construction. It must be set before the superclass constructor
     * parses keys, because LatinKey passes it to each SpecialKeyDrawable it creates.
     */
    private static Typeface typeface;
    /**
     * Last key parsed whose first code is 10, or null if the layout has none; setImeOptions does
     * nothing while it is null.
     */
    private Key mEnterKey;

    public UrduKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs as an argument to super, so the typeface is loaded before the superclass
        // constructor parses the layout and creates keys that need it.
        super(initilize(context), xmlLayoutResId);
    }

    public UrduKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        // Same ordering as the other constructor: the typeface is loaded before the superclass
        // builds keys from the template and the characters.
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Loads the font asset and hands the context straight back, so it can run inside the
     * super(...) argument list, where no statement may come before the call.
     */
    private static Context initilize(Context context) {
        // Each construction replaces the shared field; drawables already made keep the typeface
        // that was set on their own paints.
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Every key becomes a LatinKey, whose constructor has already rewritten codes, label and
        // icon by the time this line finishes.
        Key key = new LatinKey(res, parent, x, y, parser);
        // Checked after the LatinKey constructor has run; code 10 has no case in its switch, so
        // the key keeps it. If several keys carry it, the last one parsed is the one kept.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Gives the remembered key a text label or an icon suited to the editor's action. This
     * replaces the drawable LatinKey installed, so afterwards the key no longer draws through
     * DefaultKeyDrawable or IconDrawable.
     */
    void setImeOptions(Resources res, int options) {
        if (mEnterKey != null) {
            // Masking keeps the action bits plus the no-enter-action flag, so a set flag makes the
            // value match no case. For example, IME_ACTION_GO combined with
            // IME_FLAG_NO_ENTER_ACTION masks to a value other than IME_ACTION_GO and falls to the
            // default return icon.
            switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    // Keys that show words clear both the icon and its preview, so the label read
                    // from string resources is what the key shows.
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
                    // Search and the default case set an icon and clear the label, but leave
                    // iconPreview as it was.
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                    mEnterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_send_key);
                    break;
                // Reached for IME_ACTION_DONE, IME_ACTION_NONE, any other action without its own
                // case, and any value carrying the no-enter-action flag.
                default:
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                    mEnterKey.label = null;
                    break;
            }
        }
    }

    /**
     * Key that, right after the superclass reads its XML attributes, swaps the codes for one or
     * two Unicode values and sets an icon that draws the face. It clears the label so the icon is
     * what gets drawn.
     */
    class LatinKey extends Keyboard.Key {
        public LatinKey(Resources res, Row row, int x, int y, XmlResourceParser parser) {
            super(res, row, x, y, parser);
            // Keys with no codes are left as the XML defined them. isShifted is not a Key method,
            // so the call reads the enclosing keyboard's shift state while the layout is still
            // being parsed. When that state is true, every key keeps its XML label and icon.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }

            // Each case matches the key's first code from the XML and substitutes new codes. The
            // first value is the main glyph, drawn large, and the second is the small upper glyph.
            // The two strings passed to SpecialKeyDrawable correspond to the two codes in order.
            switch (codes[0]) {
                case 81:
                    label = null;
                    codes = new int[]{
                            0x0031,
                            0x0021
                    };
                    // Uses the static typeface, already loaded because initilize ran before the
                    // superclass began parsing.
                    icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
                    break;

                case 87:
                    label = null;
                    codes = new int[]{
                            0x0032,
                            0x0040
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
                    break;

                case 69:
                    label = null;
                    codes = new int[]{
                            0x0033,
                            0x0023
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
                    break;

                case 82:
                    label = null;
                    codes = new int[]{
                            0x0034,
                            0x066a
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "4", "٪", width, height);
                    break;

                case 84:
                    label = null;
                    codes = new int[]{
                            0x0035,
                            0x005e
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
                    break;

                case 89:
                    label = null;
                    codes = new int[]{
                            0x0036,
                            0x06D6
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "6", "ۖ", width, height);
                    break;

                case 85:
                    label = null;
                    codes = new int[]{
                            0x0037,
                            0x066D
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "7", "٭", width, height);
                    break;

                case 73:
                    label = null;
                    codes = new int[]{
                            0x0038,
                            0x0028
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                    break;

                case 79:
                    label = null;
                    codes = new int[]{
                            0x0039,
                            0x0029
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                    break;

                case 80:
                    label = null;
                    codes = new int[]{
                            0x0030,
                            0x007e
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
                    break;
                case 65:
                    label = null;
                    codes = new int[]{
                            0x0627,
                            0x0622
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ا", "آ", width, height);
                    break;

                case 83:
                    label = null;
                    codes = new int[]{
                            0x06A9,
                            0x06AF
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ک", "گ", width, height);
                    break;

                case 68:
                    label = null;
                    codes = new int[]{
                            0x06CC,
                            0x064A
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ی", "ي", width, height);
                    break;

                case 70:
                    // Single-code keys hold only the main value and pass an empty upper string, so
                    // nothing appears in the upper corner.
                    label = null;
                    codes = new int[]{
                            0x061B
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "؛", "", width, height);
                    break;

                case 71:
                    label = null;
                    codes = new int[]{
                            0x0642
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ق", "", width, height);
                    break;

                case 72:
                    label = null;
                    codes = new int[]{
                            0x0641
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ف", "", width, height);
                    break;

                case 74:
                    label = null;
                    codes = new int[]{
                            0x06D2,
                            0x06D3,
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ے", "ۓ", width, height);
                    break;

                case 75:
                    label = null;
                    codes = new int[]{
                            0x0633
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "س", "", width, height);
                    break;

                case 76:
                    label = null;
                    codes = new int[]{
                            0x0634,
                            0x0624
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ش", "ؤ", width, height);
                    break;

                case 90:
                    label = null;
                    codes = new int[]{

                            0x063A,
                            0x0626
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "غ", "ئ", width, height);
                    break;

                case 88:
                    label = null;
                    codes = new int[]{

                            0x0639
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ع", "", width, height);
                    break;

                case 67:
                    label = null;
                    codes = new int[]{

                            0x061F
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "؟", "", width, height);
                    break;

                case 86:
                    label = null;
                    codes = new int[]{

                            0x005B,
                            0x007D
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "[", "}", width, height);
                    break;

                case 66:
                    label = null;
                    codes = new int[]{

                            0x005D,
                            0x007B
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "]", "{", width, height);
                    break;

                case 78:
                    label = null;
                    codes = new int[]{

                            0x0027,
                            0x0022
                    };
                    // The quotes are escaped in the Java strings. The drawn text is a single quote
                    // and a double quote, matching 0x0027 and 0x0022 in the array.
                    icon = new SpecialKeyDrawable(this, typeface, "\'", "\"", width, height);
                    break;

                case 77:
                    label = null;
                    codes = new int[]{

                            0x0060};
                    icon = new SpecialKeyDrawable(this, typeface, "`", "", width, height);
                    break;

                case 46:
                    label = null;
                    codes = new int[]{

                            0x060C,
                            0x06D4,
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "،", "۔", width, height);
                    break;

                case 122:
                    label = null;
                    codes = new int[]{

                            0x062D,
                            0x062E
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ح", "خ", width, height);
                    break;

                case 120:
                    label = null;
                    codes = new int[]{

                            0x0645,
                            0x0698
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "م", "ژ", width, height);
                    break;
                case 99:
                    label = null;
                    codes = new int[]{

                            0x0648,
                            0x0632
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "و", "ز", width, height);
                    break;
                case 118:
                    label = null;
                    codes = new int[]{

                            0x0631,
                            0x0691
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ر", "ڑ", width, height);
                    break;
                case 98:
                    label = null;
                    codes = new int[]{

                            0x0646,
                            0x06ba
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ن", "ں", width, height);
                    break;
                case 110:
                    label = null;
                    codes = new int[]{

                            0x0644,
                            0x06C2
                    };
                    // Written as Unicode escapes; each escape equals the code beside it in the
                    // array, 0x0644 and 0x06C2.
                    icon = new SpecialKeyDrawable(this, typeface, "\u0644", "\u06c2", width, height);
                    break;
                case 109:
                    label = null;
                    codes = new int[]{

                            0x06C1,
                            0x0621,
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "\u06c1", "\u0621", width, height);
                    break;
                // The ten cases from here to 112 give the same digit and symbol pairs as the ten
                // from 81 to 80, so a layout using either set of first codes gets identical keys.
                case 113:
                    label = null;
                    codes = new int[]{

                            0x0031,
                            0x0021
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
                    break;

                case 119:
                    label = null;
                    codes = new int[]{

                            0x0032,
                            0x0040
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
                    break;

                case 101:
                    label = null;
                    codes = new int[]{

                            0x0033,
                            0x0023
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
                    break;

                case 114:
                    label = null;
                    codes = new int[]{

                            0x0034,
                            0x066a
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "4", "٪", width, height);
                    break;

                case 116:
                    label = null;
                    codes = new int[]{

                            0x0035,
                            0x005e
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
                    break;

                case 121:
                    label = null;
                    codes = new int[]{

                            0x0036,
                            0x06D6
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "6", "ۖ", width, height);
                    break;

                case 117:
                    label = null;
                    codes = new int[]{

                            0x0037,
                            0x066D
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "7", "٭", width, height);
                    break;

                case 105:
                    label = null;
                    codes = new int[]{

                            0x0038,
                            0x0028
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                    break;

                case 111:
                    label = null;
                    codes = new int[]{

                            0x0039,
                            0x0029
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                    break;

                case 112:
                    label = null;
                    codes = new int[]{

                            0x0030,
                            0x007e
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
                    break;
                case 97:
                    label = null;
                    codes = new int[]{

                            0x0637,
                            0x0638,

                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ط", "ظ", width, height);
                    break;

                case 115:
                    label = null;
                    codes = new int[]{

                            0x0635,
                            0x0636,

                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ص", "ض", width, height);
                    break;

                case 100:
                    label = null;
                    codes = new int[]{

                            0x06BE,
                            0x0630
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "\u06be", "\u0630", width, height);
                    break;

                case 102:
                    label = null;
                    codes = new int[]{

                            0x062f,
                            0x0688
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "د", "ڈ", width, height);
                    break;

                case 103:
                    label = null;
                    codes = new int[]{

                            0x0679,
                            0x062b
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ٹ", "ث", width, height);
                    break;

                case 104:
                    label = null;
                    codes = new int[]{

                            0x067e,
                            0x0651
                    };
                    // This upper text is the one SpecialKeyDrawable.draw places at mid height
                    // instead of near the top quarter.
                    icon = new SpecialKeyDrawable(this, typeface, "پ", "ّ", width, height);
                    break;

                case 106:
                    label = null;
                    codes = new int[]{

                            0x062a,
                            0x06C3
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ت", "ۃ", width, height);
                    break;

                case 107:
                    label = null;
                    codes = new int[]{

                            0x0628,
                            0x0640
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ب", "ـ", width, height);
                    break;

                case 108:
                    label = null;
                    codes = new int[]{

                            0x062c,
                            0x0686
                    };
                    icon = new SpecialKeyDrawable(this, typeface, "ج", "چ", width, height);
                    break;
                // Any other code keeps its XML codes. A key without an icon gets its XML label
                // drawn as text by DefaultKeyDrawable, and a key with an icon has it wrapped in
                // IconDrawable. Either way the label is cleared, so the drawable is what shows.
                default:
                    if (icon == null) {
                        String lab = "";
                        if (codes.length > 0) {
                            lab = label.toString();
                        }
                        label = null;
                        icon = new DefaultKeyDrawable(this, lab, width, height);
                    } else {
                        label = null;
                        icon = new IconDrawable(this, icon, width, height);
                    }
                    break;

            }

        }

        @Override
        public boolean isInside(int x, int y) {
            return super.isInside(x, (codes[0] == Keyboard.KEYCODE_CANCEL) ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }


    /**
     * Wraps the icon the XML gave a key and forwards size, bounds, drawing, alpha and color filter
     * to it, so the key shows the original image through a drawable of its own.
     */
    class IconDrawable extends Drawable {

        private final LatinKey latinKey;
        private final Drawable drawable;

        @Override
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Starts from the wrapped drawable's bounds; if these differ from the wrapper's empty
            // initial bounds, onBoundsChange passes them straight back to it.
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
     * Draws a key's XML label as centered text in the default typeface, black normally and white
     * while the key is pressed. Its bounds are fixed to the key's width and height when it is
     * constructed.
     */
    class DefaultKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final String textMain;
        private final Paint paintMain;
        private Paint.FontMetrics fmMain;

        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Labels longer than one character use 30 percent of the smaller key side; others,
            // including an empty label, use 35 percent of the height. For an 80 by 120 key, a
            // three-character label gets 24 and a single character gets 42.
            if (textMain.length() > 1)
                paintMain.setTextSize(Math.min(width, height) * 0.3f);
            else
                paintMain.setTextSize(height * 0.35f);
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Metrics are read after the text size is set, because ascent and descent scale with
            // it; the result is cached and reused by every draw.
            fmMain = paintMain.getFontMetrics();

        }

        @Override
        public void draw(Canvas canvas) {


            // The color is chosen on each draw from the key's pressed flag, so the same drawable
            // serves both states.
            if (latinKey.pressed)
                paintMain.setColor(Color.WHITE);
            else
                paintMain.setColor(Color.BLACK);

            Rect b = getBounds();
            // Centers the glyphs vertically. Ascent is negative and descent positive, so
            // subtracting half their sum moves the baseline below the middle. With height 120,
            // ascent -40 and descent 10, y is 60 + 15 = 75; height/2 uses integer division.
            float y = b.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;

            // With center alignment, x is the middle of the text. b.width()/2 is integer, so an 81
            // pixel key centers at 40.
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
     * Draws two strings on a key, both in the typeface passed in: a large main glyph below the
     * middle and a smaller upper glyph toward the top right.
     */
    class SpecialKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final String textMain;
        private final String textUpper;
        private final Paint paintMain;
        private final Paint paintUpper;
        private Paint.FontMetrics fmMain;
        private Paint.FontMetrics fmUpper;

        /**
         * The typeface parameter shadows the outer static field; every caller in LatinKey passes
         * that field.
         */
        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String text, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = text;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);

            // The upper paint copies the main paint before either size is set. It therefore shares
            // anti-aliasing, fake bold, fill style, center alignment and typeface, and only the
            // sizes differ: 50 and 30 percent of the key height.
            paintUpper = new Paint(paintMain);
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Both sets of metrics are read after the sizes are set and are kept for use in draw.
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
            // A pressed key draws the main glyph white and the upper one blue; otherwise the main
            // glyph is black and the upper one uses a fixed ARGB color.
            if (latinKey.pressed){
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else{
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }


            Rect b = getBounds();
            // The main baseline starts at five sevenths of the height, in integer arithmetic, then
            // drops by half of ascent plus descent. For height 120 that is 600/7 = 85 before the
            // metric adjustment.
            float y = b.height()*5/7 - (fmMain.ascent + fmMain.descent) / 2;

            canvas.drawText(textMain, b.width() / 2, y, paintMain);


            // The mark used as upper text on the key with codes 0x067e and 0x0651 is centered at
            // half height; every other upper string is centered around a quarter of the height.
            // Both are drawn at three quarters of the width, which is 60 for an 80 pixel key.
            if("ّ".equals(textUpper)){
                y = b.height()/2 - (fmUpper.ascent + fmUpper.descent) / 2;
                canvas.drawText(textUpper, b.width() *3/ 4, y, paintUpper);
            }else {
                // An empty upper string, as used by single-code keys, draws nothing here.
                y = b.height()/4 - (fmUpper.ascent + fmUpper.descent) / 2;
                canvas.drawText(textUpper, b.width() *3/ 4, y, paintUpper);
            }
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
