/*
 * Converts Unicode Bangla text into a string of Latin, Latin-1 and punctuation characters, one or
 * more per Bangla letter or conjunct, and moves vowel signs between typed order and Unicode order.
 * formatToDisplay splits the two-part vowels ো and ৌ, passes the text to reorderForDisplay, which
 * puts pre-base vowel signs in front of their consonant cluster and a reph after it, then runs
 * each entry of the static replacement table over the result in insertion order. formatInput turns
 * text typed with the sign before its consonant into Unicode order, and reversreInput does the
 * reverse. The table is filled once in the static initializer and only read afterwards.
 */
package com.zalnotor.languagehandlers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BanglaHandler implements StringHandler {
    /**
     * Keys are matched as plain substrings in insertion order, so each key must come before every
     * shorter key it contains; String.replace rewrites all matches before the next entry runs, and
     * text produced by one entry is never seen by entries that already ran.
     */
    private static final LinkedHashMap<String, String> arrayReplacement = new LinkedHashMap<>();

    static {
        // latin letters go to private-use code points first, so later output is not replaced again
        arrayReplacement.put("a", new String(Character.toChars(0xF200)));
        // Upper and lower case share one private-use code point, 0xF200 upward with one per
        // letter, so case is not kept in the output.
        arrayReplacement.put("A", new String(Character.toChars(0xF200)));
        arrayReplacement.put("b", new String(Character.toChars(0xF201)));
        arrayReplacement.put("B", new String(Character.toChars(0xF201)));
        arrayReplacement.put("c", new String(Character.toChars(0xF202)));
        arrayReplacement.put("C", new String(Character.toChars(0xF202)));
        arrayReplacement.put("d", new String(Character.toChars(0xF203)));
        arrayReplacement.put("D", new String(Character.toChars(0xF203)));
        arrayReplacement.put("e", new String(Character.toChars(0xF204)));
        arrayReplacement.put("E", new String(Character.toChars(0xF204)));
        arrayReplacement.put("f", new String(Character.toChars(0xF205)));
        arrayReplacement.put("F", new String(Character.toChars(0xF205)));
        arrayReplacement.put("g", new String(Character.toChars(0xF206)));
        arrayReplacement.put("G", new String(Character.toChars(0xF206)));
        arrayReplacement.put("h", new String(Character.toChars(0xF207)));
        arrayReplacement.put("H", new String(Character.toChars(0xF207)));
        arrayReplacement.put("i", new String(Character.toChars(0xF208)));
        arrayReplacement.put("I", new String(Character.toChars(0xF208)));
        arrayReplacement.put("j", new String(Character.toChars(0xF209)));
        arrayReplacement.put("J", new String(Character.toChars(0xF209)));
        arrayReplacement.put("k", new String(Character.toChars(0xF20A)));
        arrayReplacement.put("K", new String(Character.toChars(0xF20A)));
        arrayReplacement.put("l", new String(Character.toChars(0xF20B)));
        arrayReplacement.put("L", new String(Character.toChars(0xF20B)));
        arrayReplacement.put("m", new String(Character.toChars(0xF20C)));
        arrayReplacement.put("M", new String(Character.toChars(0xF20C)));
        arrayReplacement.put("n", new String(Character.toChars(0xF20D)));
        arrayReplacement.put("N", new String(Character.toChars(0xF20D)));
        arrayReplacement.put("o", new String(Character.toChars(0xF20E)));
        arrayReplacement.put("O", new String(Character.toChars(0xF20E)));
        arrayReplacement.put("p", new String(Character.toChars(0xF20F)));
        arrayReplacement.put("P", new String(Character.toChars(0xF20F)));
        arrayReplacement.put("q", new String(Character.toChars(0xF210)));
        arrayReplacement.put("Q", new String(Character.toChars(0xF210)));
        arrayReplacement.put("r", new String(Character.toChars(0xF211)));
        arrayReplacement.put("R", new String(Character.toChars(0xF211)));
        arrayReplacement.put("s", new String(Character.toChars(0xF212)));
        arrayReplacement.put("S", new String(Character.toChars(0xF212)));
        arrayReplacement.put("t", new String(Character.toChars(0xF213)));
        arrayReplacement.put("T", new String(Character.toChars(0xF213)));
        arrayReplacement.put("u", new String(Character.toChars(0xF214)));
        arrayReplacement.put("U", new String(Character.toChars(0xF214)));
        arrayReplacement.put("v", new String(Character.toChars(0xF215)));
        arrayReplacement.put("V", new String(Character.toChars(0xF215)));
        arrayReplacement.put("w", new String(Character.toChars(0xF216)));
        arrayReplacement.put("W", new String(Character.toChars(0xF216)));
        arrayReplacement.put("x", new String(Character.toChars(0xF217)));
        arrayReplacement.put("X", new String(Character.toChars(0xF217)));
        arrayReplacement.put("y", new String(Character.toChars(0xF218)));
        arrayReplacement.put("Y", new String(Character.toChars(0xF218)));
        arrayReplacement.put("z", new String(Character.toChars(0xF219)));
        arrayReplacement.put("Z", new String(Character.toChars(0xF219)));

        // punctuation marks
        arrayReplacement.put("৷", "|");
        arrayReplacement.put("।", "|");
        // These quote entries run before the conjunct entries, so the quote characters that later
        // entries emit, as in "š‘" or "”Q", are left as they are.
        arrayReplacement.put("‘", "Ô");
        arrayReplacement.put("’", "Õ");
        arrayReplacement.put("“", "Ò");
        arrayReplacement.put("”", "Ó");
        // This key must stay ahead of "্র" and "্য", which it contains.
        arrayReplacement.put("্র্য", "ª¨");
        arrayReplacement.put("ম্প্র", "¤cÖ");
        arrayReplacement.put("র\u200c্য", "i¨");
        // byanjan part
        arrayReplacement.put("ক্ষ্ম", "²");
        arrayReplacement.put("ক্ক", "°");
        arrayReplacement.put("ক্ট", "±");
        arrayReplacement.put("ক্ত", "³");
        arrayReplacement.put("ক্ব", "K¡");
        // "স্ক্র" and "ষ্ক্র" must stay ahead of "ক্র", which they contain.
        arrayReplacement.put("স্ক্র", "¯Œ");
        arrayReplacement.put("ষ্ক্র", "®Œ");
        arrayReplacement.put("ক্র", "µ");
        arrayReplacement.put("ক্ল", "K¬");
        // Precedes both "ক্ষ" and "ঙ্ক", either of which would otherwise take part of it.
        arrayReplacement.put("ঙ্ক্ষ", "•¶");
        arrayReplacement.put("ক্ষ", "¶");
        arrayReplacement.put("ক্স", "·");

        arrayReplacement.put("গু", "¸");
        arrayReplacement.put("গ্ধ", "»");
        arrayReplacement.put("গ্ন", "Mœ");
        arrayReplacement.put("গ্ম", "M¥");
        arrayReplacement.put("গ্ল", "M\u00ad");
        // Must run before the "্র" and "ু" entries, which would split it.
        arrayReplacement.put("গ্রু", "Mªy");

        arrayReplacement.put("ঙ্ক", "¼");
        arrayReplacement.put("ঙ্খ", "•L");
        arrayReplacement.put("ঙ্গ", "½");
        arrayReplacement.put("ঙ্ঘ", "•N");

        arrayReplacement.put("চ্ছ্ব", "”Q¡");
        arrayReplacement.put("চ্চ", "”P");
        arrayReplacement.put("চ্ছ", "”Q");
        arrayReplacement.put("চ্ঞ", "”T");
        arrayReplacement.put("জ্জ্ব", "¾¡");
        arrayReplacement.put("জ্জ", "¾");
        arrayReplacement.put("জ্ঝ", "À");
        arrayReplacement.put("জ্ঞ", "Á");
        arrayReplacement.put("জ্ব", "R¡");
        arrayReplacement.put("ঞ্চ", "Â");
        arrayReplacement.put("ঞ্ছ", "Ã");
        arrayReplacement.put("ঞ্জ", "Ä");
        arrayReplacement.put("ঞ্ঝ", "Å");
        arrayReplacement.put("ট্ট", "Æ");
        arrayReplacement.put("ট্ব", "U¡");
        arrayReplacement.put("ট্ম", "U¥");
        arrayReplacement.put("ড্ড", "Ç");
        arrayReplacement.put("ণ্ট", "È");
        arrayReplacement.put("ণ্ঠ", "É");
        arrayReplacement.put("ন্স", "Ý");
        arrayReplacement.put("ণ্ড", "Ê");
        // Comes before "ন্ত", which would otherwise claim its first three code points.
        arrayReplacement.put("ন্তু", "š‘");
        arrayReplacement.put("ণ্ব", "Y^");
        // Ahead of both "ত্ত" and "ত্ব", each a part of it.
        arrayReplacement.put("ত্ত্ব", "Ë¡");
        arrayReplacement.put("ত্ত", "Ë");
        arrayReplacement.put("ত্থ", "Ì");
        arrayReplacement.put("ত্ন", "Zœ");
        arrayReplacement.put("ত্ম", "Z¥");
        // Must run before "ত্ব" on the next line and "ন্ত" further down.
        arrayReplacement.put("ন্ত্ব", "š—¡");
        arrayReplacement.put("ত্ব", "Z¡");
        arrayReplacement.put("থ্ব", "_¡");
        arrayReplacement.put("দ্গ", "˜M");
        arrayReplacement.put("দ্ঘ", "˜N");
        arrayReplacement.put("দ্দ", "Ï");
        arrayReplacement.put("দ্ধ", "×");
        arrayReplacement.put("ন্দ্ব", "›Ø");
        arrayReplacement.put("দ্ব", "˜¡");
        arrayReplacement.put("দ্ব", "Ø");
        arrayReplacement.put("দ্ভ", "™¢");
        arrayReplacement.put("দ্ম", "Ù");
        arrayReplacement.put("দ্রু", "`ª“");
        arrayReplacement.put("ধ্ব", "aŸ");
        arrayReplacement.put("ধ্ম", "a¥");
        arrayReplacement.put("ন্ট", "›U");
        arrayReplacement.put("ন্ঠ", "Ú");
        arrayReplacement.put("ন্ড", "Û");
        // "ন্ত্র" and "স্ত্র" come before "ত্র", so the ra-phala joins the whole cluster.
        arrayReplacement.put("ন্ত্র", "š¿");
        arrayReplacement.put("ন্ত", "š—");
        arrayReplacement.put("স্ত্র", "¯¿");
        arrayReplacement.put("ত্র", "Î");
        arrayReplacement.put("ন্থ", "š’");
        arrayReplacement.put("ন্দ", "›`");
        arrayReplacement.put("ন্ধ", "Ü");
        arrayReplacement.put("ন্ন", "bœ");
        arrayReplacement.put("ন্ব", "š^");
        arrayReplacement.put("ন্ম", "b¥");
        arrayReplacement.put("প্ট", "Þ");
        arrayReplacement.put("প্ত", "ß");
        arrayReplacement.put("প্ন", "cœ");
        arrayReplacement.put("প্প", "à");
        arrayReplacement.put("প্ল", "c\u00ad");
        arrayReplacement.put("প্স", "á");
        arrayReplacement.put("ফ্ল", "d¬");
        arrayReplacement.put("ব্জ", "â");
        arrayReplacement.put("ব্দ", "ã");
        arrayReplacement.put("ব্ধ", "ä");
        arrayReplacement.put("ব্ব", "eŸ");
        arrayReplacement.put("ব্ল", "e¬");
        // Ahead of "ভ্র" and "ম্ভ", both contained in it.
        arrayReplacement.put("ম্ভ্র", "¤£");
        arrayReplacement.put("ভ্র", "å");
        arrayReplacement.put("ম্ন", "gœ");
        arrayReplacement.put("ম্প", "¤ú");
        arrayReplacement.put("ম্ফ", "ç");
        arrayReplacement.put("ম্ব", "¤^");
        arrayReplacement.put("ম্ভ", "¤¢");
        arrayReplacement.put("ম্ম", "¤§");
        arrayReplacement.put("ম্ল", "¤\u00ad");
        arrayReplacement.put("্র", "ª");
        // র with the u-signs is taken together here, before the single র and vowel-sign entries
        // near the end could map them apart.
        arrayReplacement.put("রু", "i“");
        arrayReplacement.put("রূ", "iƒ");
        arrayReplacement.put("ল্ক", "é");
        arrayReplacement.put("ল্গ", "ê");
        arrayReplacement.put("ল্ট", "ë");
        arrayReplacement.put("ল্ড", "ì");
        arrayReplacement.put("ল্প", "í");
        arrayReplacement.put("ল্ফ", "î");
        arrayReplacement.put("ল্ব", "j¦");
        arrayReplacement.put("ল্ম", "j¥");
        arrayReplacement.put("ল্ল", "j\u00ad");
        arrayReplacement.put("শু", "ï");
        arrayReplacement.put("শ্চ", "ð");
        arrayReplacement.put("শ্ন", "kœ");
        arrayReplacement.put("শ্ব", "k¦");
        arrayReplacement.put("শ্ম", "k¥");
        arrayReplacement.put("শ্ল", "k\u00ad");
        arrayReplacement.put("ষ্ক", "®‹");
        arrayReplacement.put("ষ্ট", "ó");
        arrayReplacement.put("ষ্ঠ", "ô");
        arrayReplacement.put("ষ্ণ", "ò");
        arrayReplacement.put("ষ্প", "®ú");
        arrayReplacement.put("ষ্ফ", "õ");
        arrayReplacement.put("ষ্ম", "®§");
        arrayReplacement.put("স্ক", "¯‹");
        arrayReplacement.put("স্ট", "÷");
        arrayReplacement.put("স্খ", "ö");
        arrayReplacement.put("স্তু", "¯‘");
        arrayReplacement.put("স্ত", "¯—");
        arrayReplacement.put("স্থ", "¯’");
        arrayReplacement.put("স্ন", "mœ");
        arrayReplacement.put("স্প", "¯ú");
        arrayReplacement.put("স্ফ", "ù");
        arrayReplacement.put("স্ব", "¯^");
        arrayReplacement.put("স্ম", "¯§");
        arrayReplacement.put("স্ল", "¯\u00ad");
        arrayReplacement.put("হু", "û");
        arrayReplacement.put("হ্ণ", "nè");
        arrayReplacement.put("হ্ব", "nŸ");
        arrayReplacement.put("হ্ন", "ý");
        arrayReplacement.put("হ্ম", "þ");
        arrayReplacement.put("হ্ল", "n¬");
        arrayReplacement.put("হৃ", "ü");
        // reorderForDisplay leaves a reph as র plus hasanta behind its cluster; this pair becomes
        // one character and must precede the lone hasanta and র entries.
        arrayReplacement.put("র্", "©");
        arrayReplacement.put("্র", "«");
        arrayReplacement.put("্য", "¨");
        // Catch-all for a hasanta no conjunct above absorbed, so it has to stay after all of them;
        // "ক্ম", absent from the table, becomes "K&g".
        arrayReplacement.put("্", "&");
        // Vowels
        arrayReplacement.put("আ", "Av");
        arrayReplacement.put("অ", "A");
        arrayReplacement.put("ই", "B");
        arrayReplacement.put("ঈ", "C");
        arrayReplacement.put("উ", "D");
        arrayReplacement.put("ঊ", "E");
        arrayReplacement.put("ঋ", "F");
        arrayReplacement.put("এ", "G");
        arrayReplacement.put("ঐ", "H");
        arrayReplacement.put("ও", "I");
        arrayReplacement.put("ঔ", "J");
        // Byanjonborno
        arrayReplacement.put("ক", "K");
        arrayReplacement.put("খ", "L");
        arrayReplacement.put("গ", "M");
        arrayReplacement.put("ঘ", "N");
        arrayReplacement.put("ঙ", "O");
        arrayReplacement.put("চ", "P");
        arrayReplacement.put("ছ", "Q");
        arrayReplacement.put("জ", "R");
        arrayReplacement.put("ঝ", "S");
        arrayReplacement.put("ঞ", "T");
        arrayReplacement.put("ট", "U");
        arrayReplacement.put("ঠ", "V");
        arrayReplacement.put("ড", "W");
        arrayReplacement.put("ঢ", "X");
        arrayReplacement.put("ণ", "Y");
        arrayReplacement.put("ত", "Z");
        arrayReplacement.put("থ", "_");
        arrayReplacement.put("দ", "`");
        arrayReplacement.put("ধ", "a");
        arrayReplacement.put("ন", "b");
        arrayReplacement.put("প", "c");
        arrayReplacement.put("ফ", "d");
        arrayReplacement.put("ব", "e");
        arrayReplacement.put("ভ", "f");
        arrayReplacement.put("ম", "g");
        arrayReplacement.put("য", "h");
        arrayReplacement.put("র", "i");
        arrayReplacement.put("ল", "j");
        arrayReplacement.put("শ", "k");
        arrayReplacement.put("ষ", "l");
        arrayReplacement.put("স", "m");
        arrayReplacement.put("হ", "n");
        arrayReplacement.put("\u09dc", "o");
        arrayReplacement.put("\u09dd", "p");
        arrayReplacement.put("\u09df", "q");
        arrayReplacement.put("ৎ", "r");
        // vowel sign
        arrayReplacement.put("া", "v");
        arrayReplacement.put("ি", "w");
        arrayReplacement.put("ী", "x");
        arrayReplacement.put("ু", "y");
        arrayReplacement.put("ূ", "~");
        arrayReplacement.put("ৃ", "…");
        // Also receives the left half of ো and ৌ, which formatToDisplay splits before reordering.
        arrayReplacement.put("ে", "‡");
        arrayReplacement.put("ৈ", "‰");
        // Right-hand half of ৌ after that split.
        arrayReplacement.put("ৗ", "Š");
        // numbers
        arrayReplacement.put("০", "0");
        arrayReplacement.put("১", "1");
        arrayReplacement.put("২", "2");
        arrayReplacement.put("৩", "3");
        arrayReplacement.put("৪", "4");
        arrayReplacement.put("৫", "5");
        arrayReplacement.put("৬", "6");
        arrayReplacement.put("৭", "7");
        arrayReplacement.put("৮", "8");
        arrayReplacement.put("৯", "9");
        // No earlier key contains these signs, so their place at the end does not change any
        // match.
        arrayReplacement.put("ং", "s");
        arrayReplacement.put("ঃ", "t");
        arrayReplacement.put("ঁ", "u");
    }

    /**
     * Matches only the Bangla hasanta (virama), U+09CD, which joins consonants into a conjunct.
     */
    private static boolean isHasanta(char c) {
        return (c == 0x9CD);
    }

    /**
     * Besides the consonant letters this set also accepts anusvara, visarga, candrabindu and
     * khanda ta, so reorderForDisplay counts them as part of a cluster when it walks across one.
     */
    private static boolean isBanglaConsonant(char c) {
        return (c == 0x995 || c == 0x996 || c == 0x997 || c == 0x998 || c == 0x999 || c == 0x99a ||
                c == 0x99b || c == 0x99c || c == 0x99d || c == 0x99e || c == 0x99f || c == 0x9a0 ||
                c == 0x9a1 || c == 0x9a2 || c == 0x9a3 || c == 0x9a4 || c == 0x9a5 || c == 0x9a6 ||
                c == 0x9a7 || c == 0x9a8 || c == 0x9aa || c == 0x9ab || c == 0x9ac || c == 0x9ad ||
                c == 0x9ae || c == 0x9b6 || c == 0x9b7 || c == 0x9b8 || c == 0x9b9 || c == 0x9af
                || c == 0x9b0 || c == 0x9b2 || c == 0x9df || c == 0x982 || c == 0x983 ||
                c == 0x981 || c == 0x9ce);
    }

    /**
     * Matches the three vowel signs stored after their consonant but drawn to its left: ি, ে and
     * ৈ.
     */
    private static boolean isPrefixVowelSign(char c) {
        return c == 0x9bf || c == 0x9c8 || c == 0x9c7;
    }

    /*
     * Returns the string formatted for display. Characters composed of
     * multiple unicode characters together are moved to proper location.
     */
    static String reorderForDisplay(String s) {
        // Index just past the last span already rearranged; the backward walk does not go past a
        // consonant whose index is at or below it, so text already moved behind an earlier sign is
        // not taken again.
        int afterLastPrefix = 0;
        // Each rebuild of s below only permutes characters, so the length stays the same and i
        // keeps its meaning.
        for (int i = 0; i < s.length(); ++i) {
            if (i < s.length() && isPrefixVowelSign(s.charAt(i))) {
                // Distance back from the sign to the first consonant of its cluster; it grows by
                // two per consonant-hasanta pair.
                int word_start = 1;
                for (; i - word_start >= 0 &&
                        isBanglaConsonant(s.charAt(i - word_start)) && i - word_start >= 0; word_start += 2) {
                    // The walk continues only while the consonant lies beyond afterLastPrefix and
                    // a hasanta precedes it; for "ক্তি" with the sign at 3, ত at 2 has a hasanta
                    // before it so word_start becomes 3, then ক at 0 fails the position test and
                    // the cluster starts there.
                    if (!(i - word_start > afterLastPrefix && isHasanta(s.charAt(i - word_start - 1)))) {
                        // start of the consonant cluster reached
                        break;
                    }
                }
                // The cluster starts at the string's start at the earliest, so a sign with
                // nothing before it stays where it is.
                word_start = Math.min(word_start, i);
                // Puts the sign at index i - word_start and shifts the cluster one place right, so
                // "ক্তি" becomes "িক্ত".
                s = s.substring(0, i - word_start) + s.charAt(i) + s.substring(i - word_start, i) + s.substring(i + 1, s.length());
                afterLastPrefix = i + 1;
            } else if ((i < s.length() - 1) && isHasanta(s.charAt(i)) && i > 0 && s.charAt(i - 1) == 0x9b0
                    && (i - 2 < 0 || !isHasanta(s.charAt(i - 2)))) {
                // Reached for র followed by a hasanta that is not itself the tail of a conjunct,
                // which is a reph; word_end walks forward over consonant-hasanta pairs to the last
                // consonant of the cluster it belongs to.
                int word_end = 1;
                // Set when that last consonant carries a prefix sign, which then has to move in
                // front of the whole cluster too.
                boolean with_suffix = false;
                try {
                    for (; i + word_end < s.length() && isBanglaConsonant(s.charAt(i + word_end))
                            && (i + word_end + 1) < s.length() && isHasanta(s.charAt(i + word_end + 1));
                         word_end += 2) {
                    }
                    if (i + word_end < s.length() && isBanglaConsonant(s.charAt(i + word_end)) && (i + word_end + 1) < s.length()
                            && isPrefixVowelSign(s.charAt(i + word_end + 1))) {
                        with_suffix = true;
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    // If the scan runs off the string, the reph stays where it is and scanning
                    // resumes at the next index.
                    continue;
                }
                /*
                 * Shift before the ref;
                 */
                s = s.substring(0, i - 1) + s.substring(i + word_end + 1, i + word_end + (with_suffix ? 2 : 1)) + s.substring
                        (i + 1, i + word_end + 1) + s.charAt(i - 1) + s.charAt(i) + s.substring(i + word_end + (with_suffix ? 2 : 1), s.length());
                // The rebuild wrote the text before the reph, the prefix sign if any, the cluster,
                // then র and the hasanta; for "র্কি", i is 1, word_end 1 and with_suffix true, so
                // the text becomes "িকর্" and i jumps to 3, past the moved span.
                i += word_end + (with_suffix ? 1 : 0);
                afterLastPrefix = i + 1;
            }

        }
        return s;
    }

    @Override
    public String formatToDisplay(String strInput) {
        // Any exception is printed and the string is returned as far as it got; a null input fails
        // on the first replace and null is returned.
        try {
            // ো and ৌ are split into ে plus their right-hand part so reorderForDisplay can move
            // the ে like any other prefix sign; the split must happen before reordering.
            strInput = strInput.replace("\u09cb", "\u09c7\u09be");
            strInput = strInput.replace("\u09cc", "\u09c7\u09d7");
            strInput = reorderForDisplay(strInput);
            // With "কি" reordered to "িক", the "ক" entry gives "িK" and the later "ি" entry gives
            // "wK".
            Set<Map.Entry<String, String>> entrySet = arrayReplacement.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                strInput = strInput.replace(entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strInput;
    }

    @Override
    public String formatInput(String strInput) {
        // Reorders text typed in visual order, with a prefix sign before its consonant, into
        // Unicode order; "েকা" becomes "কো" and "িক" becomes "কি".
        try {

            char[] charArray = strInput.toCharArray();
            boolean foundSpecailChar = false;
            StringBuilder target = new StringBuilder();
            int len = charArray.length;
            for (int i = 0; i < len; i++) {
                char value = charArray[i];
                // A candrabindu before া or ৗ is swapped with it in the array, and value takes the
                // vowel sign, so the sign is appended now and the candrabindu on the next pass.
                if (value == 'ঁ') {
                    if (i + 1 < len) {
                        char first = charArray[i + 1];
                        if (first == 'া' || first == 'ৗ') {
                            charArray[i + 1] = value;
                            charArray[i] = first;
                            value = first;
                        }
                    }
                }

                // Only the three prefix signs are rearranged; every other character is copied in
                // place.
                if (!isPrefixVowelSign(value)) {
                    target.append(value);
                    continue;
                }
                foundSpecailChar = true;
                // ে with া or ৗ two places later is the visual form of ো or ৌ around one
                // consonant, so the three characters become the consonant and the combined sign.
                if (i + 2 < len && value == 'ে') {
                    char next2 = charArray[i + 2];
                    if (next2 == 'া') {
                        target.append(charArray[i + 1]);
                        target.append('ো');
                        i = (i + 2);
                        continue;
                    }
                    if (next2 == 'ৗ') {
                        target.append(charArray[i + 1]);
                        target.append('ৌ');
                        i = (i + 2);
                        continue;
                    }

                }
                // Only the single character after the sign is moved, not a whole cluster; a sign
                // at the very end has nothing to swap with, so '_' is written in front of it.
                if (i == len - 1) {
                    target.append('_');
                    target.append(value);
                } else {
                    target.append(charArray[i + 1]);
                    target.append(value);
                }
                // Skips the character already appended along with the sign.
                i = i + 1;
            }
            // Without any prefix sign the input is returned as given, including any candrabindu
            // swap made above.
            if (foundSpecailChar) {
                strInput = target.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strInput;

    }

    @Override
    public String reversreInput(String strInput) {
        // Inverse of formatInput: a character followed by a prefix sign is written after it, and
        // one followed by ো or ৌ is wrapped in ে and the right-hand part, so "কো" becomes "েকা".
        try {
            char[] charArray = strInput.toCharArray();
            boolean foundSpecailChar = false;
            StringBuilder target = new StringBuilder();
            int len = charArray.length;
            for (int i = 0; i < len; i++) {
                char value = charArray[i];
                // Looks one character ahead; only the character just before a sign moves, so in
                // "ক্তি" only ত is swapped, giving "ক্িত".
                if (i + 1 < len) {
                    char next = charArray[i + 1];
                    if (isPrefixVowelSign(next)) {
                        foundSpecailChar = true;
                        target.append(next);
                        target.append(value);
                        i = (i + 1);
                        continue;

                    }
                    if (next == 'ো') {
                        foundSpecailChar = true;
                        target.append('ে');
                        target.append(value);
                        target.append('া');
                        i = (i + 1);
                        continue;
                    }
                    if (next == 'ৌ') {
                        foundSpecailChar = true;
                        target.append('ে');
                        target.append(value);
                        target.append('ৗ');
                        i = (i + 1);
                        continue;
                    }
                }
                target.append(value);
            }
            // As in formatInput, input with none of these signs comes back unchanged.
            if (foundSpecailChar) {
                strInput = target.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strInput;
    }
}
