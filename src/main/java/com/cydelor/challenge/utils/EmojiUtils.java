/*
 * Text helpers: one turns a Unicode code point into a string, the other picks a capitalised
 * pronoun.
 */
package com.cydelor.challenge.utils;

public class EmojiUtils {

    public static String fromCodePoint(int codePoint) {
        // A code point above U+FFFF becomes a surrogate pair, so the string is two chars long.
        return new String(Character.toChars(codePoint));
    }

    /**
     * The pronoun for a gender (1 male, 2 female), as a sentence starts with it.
     */
    public static String getPronoun(int gender) {
        return gender == 1 ? "He" : gender == 2 ? "She" : "They";
    }
}
