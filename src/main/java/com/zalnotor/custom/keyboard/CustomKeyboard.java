/*
 * Lets an Android activity type into its own EditText fields through an on-screen keyboard view,
 * in place of the system input method. The language code picks a layout family, which
 * initKeyboards builds as four layouts: letters, shifted letters, symbols and shifted symbols. Key
 * presses from the view reach a listener that finds the focused EditText and edits its text
 * directly, in some cases by dispatching key events. It switches shift and symbol layouts by
 * swapping the view's keyboard, and inserts multi-character sequences for a set of custom key
 * codes. registerEditText swaps in focus, click and touch listeners that hide the system keyboard
 * and show this one. unregisterEditText puts back the saved focus listener and input type.
 */
package com.zalnotor.custom.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ar.hi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one keyboard view and its four layouts for the host activity; every edit targets whichever
 * EditText has focus in the host window when a key fires.
 */
public class CustomKeyboard {

    private String mWordSeparators;
    private String mLanguageCode;
    private Activity mHostActivity;

    /**
     * Custom key codes in a block above the usual character range; handleCharacter turns each into
     * a fixed multi-character insertion instead of a single char.
     */
    public static final int RA_FLA = 0xfff0;
    public static final int ZA_FLA = 0xfff1;
    public static final int REF = 0xfff2;
    public static final int KH_1 = 0xfff3;

    public static final int TA_1 = 0xfff4;
    public static final int TA_2 = 0xfff5;
    public static final int TA_3 = 0xfff6;
    public static final int TA_4 = 0xfff7;

    public static final int AR_1 = 0xfff8;
    public static final int AR_2 = 0xfff9;
    public static final int AR_3 = 0xfffa;

    /**
     * The four layouts rebuilt by initKeyboards; layout switching compares the view's current
     * keyboard against these by reference, so they must be the same instances passed to
     * setKeyboard.
     */
    private Keyboard latinKeyboardQwerty;
    private Keyboard latinKeyboardQwertyShift;
    private Keyboard latinKeyboardSymbols;
    private Keyboard latinKeyboardSymbolsShift;

    /**
     * The view that draws the keys and reports presses to mOnKeyboardActionListener;
     * setKeyboardView wires it up in the constructor.
     */
    private LatinKeyboardView mKeyboardView;
    /**
     * Turns each key press into an edit on the focused EditText; only onKey does work, and the
     * press, release, text and swipe callbacks are left empty.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        /**
         * Called when the user presses a key. This is sent before the
         * {@link #onKey} is called. For keys that repeat, this is only called
         * once.
         *
         * @param primaryCode the unicode of the key being pressed. If the touch is not on a valid
         *                    key, the value will be zero.
         */
        @Override
        public void onPress(int primaryCode) {

        }

        /**
         * Called when the user releases a key. This is sent after the
         * {@link #onKey} is called. For keys that repeat, this is only called
         * once.
         *
         * @param primaryCode the code of the key that was released
         */
        @Override
        public void onRelease(int primaryCode) {

        }

        /**
         * Send a key press to the listener.
         *
         * @param primaryCode this is the key that was pressed
         * @param keyCodes    the codes for all the possible alternative keys
         *                    with the primary code being the first. If the primary key code is
         *                    a single character such as an alphabet or number or symbol, the alternatives
         *                    will include other characters that may be on the same key or adjacent keys.
         *                    These codes are useful to correct for accidental presses of a key adjacent to
         *                    the intended key.
         */
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Null means focus is absent or is not an EditText, so the key is dropped.
            final View focusCurrent = getCurrentFocus();
            if (focusCurrent == null)
                return;
            final EditText edittext = (EditText) focusCurrent;
            final Editable editable = edittext.getText();
            // The insertion and deletion point is the selection start; with a range selected, the
            // selected text stays and edits happen at its left edge.
            final int start = edittext.getSelectionStart();

            // Separators are tested before every other case, so a separator that is also '\n' or a
            // digit goes through sendKey, not the enter branch below. Negative codes such as the
            // delete key are cast to char first, so they only match if the separator string holds
            // that high char.
            if (isWordSeparator(primaryCode)) {
                // Handle separator
                sendKey(primaryCode);
                // Re-applies shift state after a separator, but only while a letters layout is
                // showing.
                updateShiftKeyState();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Removes the one character before the cursor; at position 0 nothing is deleted,
                // and a selection start of -1 is skipped by the same test.
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // Shift swaps the visible layout and does not alter the code of the next key.
                handleShift();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // The cancel key closes the keyboard, making it gone and disabled.
                hideCustomKeyboard();
            } else if (primaryCode == '\n') {
                // Enter is sent as a down event then an up event with zero times, so the EditText
                // reacts as it would to a hardware Enter key, for example by moving to a new line
                // or running its editor action.
                edittext.dispatchKeyEvent(
                        new KeyEvent(
                                0, 0,
                                KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_ENTER, 0));
                edittext.dispatchKeyEvent(
                        new KeyEvent(
                                0, 0,
                                KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_ENTER, 0));
            } else if (primaryCode != LatinKeyboardView.KEYCODE_OPTIONS) {
                // The mode key toggles between letters and symbols. From either symbols layout it
                // goes to unshifted letters; from either letters layout it goes to unshifted
                // symbols. Options-key presses reach neither branch and are ignored.
                if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mKeyboardView != null) {
                    Keyboard currentKeyboard = mKeyboardView.getKeyboard();
                    // Normal keyboard
                    if (currentKeyboard == latinKeyboardSymbols || currentKeyboard == latinKeyboardSymbolsShift)
                        currentKeyboard = latinKeyboardQwerty;
                    else
                        currentKeyboard = latinKeyboardSymbols;
                    // Update the keyboard
                    mKeyboardView.setKeyboard(currentKeyboard);
                    // Clears any shift flag left on the symbols layout by an earlier shift press,
                    // so symbols always open unshifted.
                    if (currentKeyboard == latinKeyboardSymbols)
                        currentKeyboard.setShifted(false);

                } else {
                    // Every other code counts as a character to insert, including the custom codes
                    // declared on the outer class.
                    handleCharacter(primaryCode, keyCodes);
                }
            }
        }

        // Shift inputs for updateShiftKeyState: the view is shown shifted when mCapsLock is true
        // or caps is nonzero.
        int caps = 0;
        private boolean mCapsLock;
        private long mLastShiftTime;

        /**
         * Sends a sequence of characters to the listener.
         *
         * @param text the sequence of characters to be displayed.
         */
        @Override
        public void onText(CharSequence text) {

        }

        /**
         * Called when the user quickly moves the finger from right to left.
         */
        @Override
        public void swipeLeft() {

        }

        /**
         * Called when the user quickly moves the finger from left to right.
         */
        @Override
        public void swipeRight() {

        }

        /**
         * Called when the user quickly moves the finger from up to down.
         */
        @Override
        public void swipeDown() {

        }

        /**
         * Called when the user quickly moves the finger from down to up.
         */
        @Override
        public void swipeUp() {

        }

        // Toggles within a pair by swapping layouts: letters to shifted letters and back, symbols
        // to shifted symbols and back. The setShifted calls keep each layout's own flag in step
        // with the swap. With no view, or any other keyboard showing, it does nothing.
        private void handleShift() {
            if (mKeyboardView != null) {
                Keyboard currentKeyboard = mKeyboardView.getKeyboard();
                if (currentKeyboard == latinKeyboardQwerty) {
                    latinKeyboardQwerty.setShifted(true);
                    mKeyboardView.setKeyboard(latinKeyboardQwertyShift);
                    latinKeyboardQwertyShift.setShifted(true);
                } else if (currentKeyboard == latinKeyboardQwertyShift) {
                    latinKeyboardQwertyShift.setShifted(false);
                    mKeyboardView.setKeyboard(latinKeyboardQwerty);
                    latinKeyboardQwerty.setShifted(false);
                } else if (currentKeyboard == latinKeyboardSymbols) {
                    latinKeyboardSymbols.setShifted(true);
                    mKeyboardView.setKeyboard(latinKeyboardSymbolsShift);
                    latinKeyboardSymbolsShift.setShifted(true);
                } else if (currentKeyboard == latinKeyboardSymbolsShift) {
                    latinKeyboardSymbolsShift.setShifted(false);
                    mKeyboardView.setKeyboard(latinKeyboardSymbols);
                    latinKeyboardSymbols.setShifted(false);
                }
            }
        }

        // Inserts the text for one key at the selection start: a custom code gives its fixed
        // sequence, and any other code is cast to a single char.
        private void handleCharacter(int primaryCode, int[] keyCodes) {
            final View focusCurrent = getCurrentFocus();
            if (focusCurrent != null) {

                final EditText edittext = (EditText) focusCurrent;
                final Editable editable = edittext.getText();
                final int start = edittext.getSelectionStart();

                // When the view reports shifted, the code is upper-cased before the custom-code
                // checks, so 'a' inserts 'A'.
                if (mKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }

                /*
                    Bengali conjunct forms built from letter RA (U+09B0) or YA (U+09AF)
                    and the virama (U+09CD).
                 */
                if (CustomKeyboard.RA_FLA == primaryCode) {
                    // Both inserts go at the same index, so the second lands before the first. RA
                    // then virama is inserted, and the text ends up virama followed by RA; ZA_FLA
                    // works the same way with YA.
                    editable.insert(start, Character.toString((char) 0x09b0));
                    editable.insert(start, Character.toString((char) 0x09cd));
                } else if (CustomKeyboard.ZA_FLA == primaryCode) {
                    editable.insert(start, Character.toString((char) 0x09af));
                    editable.insert(start, Character.toString((char) 0x09cd));
                } else if (CustomKeyboard.REF == primaryCode) {
                    // The order is the reverse of RA_FLA, so the text ends up RA followed by
                    // virama.
                    editable.insert(start, Character.toString((char) 0x09cd));
                    editable.insert(start, Character.toString((char) 0x09b0));
                } else if (CustomKeyboard.KH_1 == primaryCode) {
                    // Khmer vowel sign E (U+17C1) + Khmer sign reahmuk (U+17C7)
                    editable.insert(start, "\u17C1\u17C7");
                } else if (CustomKeyboard.TA_1 == primaryCode) {
                    // tamil ta + virama + ra
                    editable.insert(start, "த்ர");
                } else if (CustomKeyboard.TA_2 == primaryCode) {
                    // tamil ka + virama + ssa
                    editable.insert(start, "க்ஷ");
                } else if (CustomKeyboard.TA_3 == primaryCode) {
                    // tamil ssa + virama + ra
                    editable.insert(start, "ஷ்ர");
                } else if (CustomKeyboard.TA_4 == primaryCode) {
                    // tamil sa + virama + ra + vowel sign II
                    editable.insert(start, "ஸ்ரீ");
                } else if (CustomKeyboard.AR_1 == primaryCode) {
                    // laam alef hamza
                    editable.insert(start, "لأ");
                } else if (CustomKeyboard.AR_2 == primaryCode) {
                    // laam alef
                    editable.insert(start, "لا");
                } else if (CustomKeyboard.AR_3 == primaryCode) {
                    // laam alef madda
                    editable.insert(start, "لآ");
                } else {
                    // The cast keeps only the low 16 bits, so one key inserts exactly one UTF-16
                    // unit.
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
        }

        private String getWordSeparators() {
            return mWordSeparators;
        }

        // Reports whether the key's char appears anywhere in the separator string loaded from
        // resources in the constructor.
        public boolean isWordSeparator(int code) {
            String separators = getWordSeparators();
            return separators.contains(String.valueOf((char) code));
        }

        // Sends a down and an up event for one Android key code to the focused EditText; if
        // nothing suitable has focus, nothing is sent.
        private void keyDownUp(int keyEventCode) {
            View focusCurrent = getCurrentFocus();
            if (focusCurrent == null)
                return;
            final EditText edittext = (EditText) focusCurrent;
            edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }

        // Send a key value to the editor
        private void sendKey(int keyCode) {
            // Separators are either replayed as key events or inserted as plain text.
            switch (keyCode) {
                case '\n':
                    keyDownUp(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    // Digits become Android digit key codes by offset, for example '7' becomes
                    // KEYCODE_0 + 7, which is KEYCODE_7.
                    if (keyCode >= '0' && keyCode <= '9') {
                        keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                        break;
                    }

                    View focusCurrent = getCurrentFocus();
                    if (focusCurrent == null)
                        return;
                    final EditText edittext = (EditText) focusCurrent;
                    final Editable editable = edittext.getText();
                    final int start = edittext.getSelectionStart();
                    // Any other separator, such as a space or a punctuation mark, is inserted
                    // directly at the selection start without a key event.
                    editable.insert(start, String.valueOf((char) keyCode));
                    break;
            }
        }

        // Shift state is set only while qwerty or shifted qwerty is showing, so a separator typed
        // on a symbols layout leaves its shift alone.
        private void updateShiftKeyState() {
            if (mKeyboardView != null && (latinKeyboardQwerty == mKeyboardView.getKeyboard() || latinKeyboardQwertyShift == mKeyboardView.getKeyboard())) {
                mKeyboardView.setShifted(mCapsLock || caps != 0);
            }
        }

        // Looks up focus in the host activity's window and returns it only if it is an EditText,
        // so the EditText casts in this listener always match the object.
        private View getCurrentFocus() {
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            if (focusCurrent != null && focusCurrent instanceof EditText)
                return focusCurrent;
            return null;
        }
    };

    /**
     * Original focus listener and input type for each registered EditText, keyed by the view, so
     * unregisterEditText can put them back.
     */
    private Map<View, DefaultValues> mapping = new HashMap<View, DefaultValues>();

    /**
     * Per-field snapshot taken by registerEditText before its listeners and input type are
     * replaced.
     */
    private class DefaultValues {
        View.OnFocusChangeListener onFocusChangeListener;
        int inputType;
    }

    /**
     * Stores the host, language and view, then wires the view, loads the separators and builds
     * layouts. The view must be set before setKeyboardView and initKeyboards, which both use it.
     * Any exception is printed and construction finishes with the remaining fields unset.
     */
    public CustomKeyboard(Activity host, String languageCode, LatinKeyboardView ev) {
        try {
            this.mHostActivity = host;
            this.mLanguageCode = languageCode;
            this.mKeyboardView = ev;

            setKeyboardView();
            // Word separators come from a string resource; isWordSeparator searches this string on
            // every key.
            mWordSeparators = host.getResources().getString(R.string.word_separators);

            // Builds the four layouts and shows qwerty; if no language branch matches, the layout
            // fields stay null.
            initKeyboards();

            // Asks the window to keep the system soft keyboard hidden, so only the custom view
            // appears.
            mHostActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Connects the view: rebuilding layouts on configuration change, turning off the key preview
     * popup, and routing key presses to the listener. Exceptions here are caught and ignored.
     */
    public void setKeyboardView() {
        try {
            // A configuration change, such as rotation, rebuilds all four layouts and resets the
            // view to unshifted qwerty.
            mKeyboardView.setOnConfigurationChangeListener(new LatinKeyboardView.OnConfigurationChangeListener() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    initKeyboards();
                }
            });
            mKeyboardView.setPreviewEnabled(false);
            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        } catch (Exception error) {

        }
    }

    /**
     * Builds the four layouts with a language-specific Keyboard subclass, always from the same
     * four XML resources, then shows qwerty. Each branch tests whether its literal ends with
     * mLanguageCode, so "ar" selects the first family. A null code throws and is caught and
     * printed.
     */
    private void initKeyboards() {
        try {
            if ("ar".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new ArabicKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new ArabicKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new ArabicKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new ArabicKeyboard(mHostActivity, R.xml.symbols_shift);
                // Each branch ends by showing qwerty, so a rebuild drops any shift or symbols
                // state on screen.
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("bn".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new BanglaKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new BanglaKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new BanglaKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new BanglaKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("gu".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new GujaratiKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new GujaratiKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new GujaratiKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new GujaratiKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("ur".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new UrduKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new UrduKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new UrduKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new UrduKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("mr".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new MarathiKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new MarathiKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new MarathiKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new MarathiKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("ne".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new NepaliKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new NepaliKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new NepaliKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new NepaliKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("hi".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new HindiKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new HindiKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new HindiKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new HindiKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("pa".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new PunjabiKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new PunjabiKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new PunjabiKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new PunjabiKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("km".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new KhmerKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new KhmerKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new KhmerKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new KhmerKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("ta".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new TamilKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new TamilKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new TamilKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new TamilKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("te".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new TeluguKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new TeluguKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new TeluguKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new TeluguKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            } else if ("kn".endsWith(mLanguageCode)) {
                latinKeyboardQwerty = new KannadaKeyboard(mHostActivity, R.xml.qwerty);
                latinKeyboardQwertyShift = new KannadaKeyboard(mHostActivity, R.xml.qwerty_shift);
                latinKeyboardSymbols = new KannadaKeyboard(mHostActivity, R.xml.symbols);
                latinKeyboardSymbolsShift = new KannadaKeyboard(mHostActivity, R.xml.symbols_shift);
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE return false.
     */
    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the system input method for v's window when v is given, then after 200 ms shows the
     * custom view reset to unshifted qwerty. A null v skips the hide but still shows the keyboard.
     */
    public void showCustomKeyboard(View v) {
        if (v != null)
            ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Show the custom keyboard after a short delay
        mKeyboardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each show starts from unshifted qwerty, whatever layout was showing before it
                // was hidden.
                mKeyboardView.setKeyboard(latinKeyboardQwerty);
                mKeyboardView.setVisibility(View.VISIBLE);
                mKeyboardView.setEnabled(true);
                mKeyboardView.setShifted(false);
            }
        }, 200);
    }

    /**
     * GONE frees the view's layout space, and disabling it stops it taking key input while hidden.
     */
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Saves the field's focus listener and input type, then installs listeners that route input to
     * the custom keyboard. Registering the same field twice saves the already-replaced listener
     * and flagged input type, which unregisterEditText would then restore.
     */
    public void registerEditText(final EditText edittext) {
        //save default values
        DefaultValues store = new DefaultValues();
        store.onFocusChangeListener = edittext.getOnFocusChangeListener();
        store.inputType = edittext.getInputType();
        // The map holds a strong reference to the view until unregisterEditText removes it.
        mapping.put(edittext, store);

        //replace listener to turn off ime
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // Lets the EditText handle the touch itself, for focus and cursor placement, while its
        // input type is TYPE_NULL, so the system keyboard is not raised. The original type is put
        // back right after.
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();  // Backup the input type
                // Reading the type just before the swap keeps whatever type is current, including
                // the no-suggestions flag added at the end of registerEditText.
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call default handler
                edittext.setInputType(inType);              // Restore input type
                // Returning true consumes the touch, so no further touch handling runs after the
                // edit text's own.
                return true;
                // return true to consume event
            }
        });
        // disable suggestions
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Restores the saved focus listener and input type and drops the map entry; fields that were
     * never registered are left untouched.
     */
    public void unregisterEditText(EditText editText) {
        //restore default values
        DefaultValues restore = mapping.get(editText);
        if (restore != null) {
            editText.setOnFocusChangeListener(restore.onFocusChangeListener);

            // Touch handling is replaced, not restored: the new listener passes events to the
            // EditText without the TYPE_NULL swap.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    EditText edittext = (EditText) v;
                    edittext.onTouchEvent(event);
                    return true;
                }
            });
            // Click is replaced by a listener that does nothing, since the original click listener
            // was not saved.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Restoring the saved type also removes the no-suggestions flag that registerEditText
            // added.
            editText.setInputType(restore.inputType);
            // Removing the entry lets a later registerEditText save fresh defaults for this view.
            mapping.remove(editText);
        }
    }
}
