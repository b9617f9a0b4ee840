package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.model.Book;

/**
 * The language of a collection: its code, its writing direction, the digits its numbers are
 * written with, and the books written in it.
 */
public class Language {
    private String code;
    private boolean rightToLeft;
    private Numerals numerals = new Numerals();
    private List<Book> books = new ArrayList<Book>();

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    /**
     * The names of chapter and verse numbers in the language.
     */
    public Numerals getNumerals() {
        return numerals;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Numbers written with the digits of a language, e.g. "0123456789" or "٠١٢٣٤٥٦٧٨٩".
     */
    public static class Numerals {
        /**
         * lookup indexes this string by digit value, so it needs at least ten characters, with the
         * one for zero first.
         */
        private String digits = "0123456789";

        public void setDigits(String digits) {
            this.digits = digits;
        }

        /**
         * The number written with the language's digits; other characters stay as they are.
         */
        public String lookup(String number) {
            StringBuilder name = new StringBuilder();
            for (char c : number.toCharArray()) {
                // Only ASCII '0' to '9' are mapped, digit d to digits.charAt(d): with digits
                // "abcdefghij", "3:07" gives "d:ah". A digits string shorter than ten throws
                // StringIndexOutOfBoundsException for a digit past its end.
                name.append(c >= '0' && c <= '9' ? digits.charAt(c - '0') : c);
            }
            return name.toString();
        }
    }
}
