/*
 * Builds string tables at class initialization by passing each literal through toXorChars, then
 * xorDecode. Static fields initialize top to bottom, so newStrings exists before the arrays sized
 * from its length.
 */
package com.calvora.tables;

public class StringTables {
    public static final int[] charTable = {};
    public static final int[] caseTable = {};
    public static final String byteStrings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    public static final int[][] tryTable = {};
    public static final String newStrings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    /**
     * Each of these arrays gets newStrings.length (six) slots, all null here.
     */
    public static final String intStrings[] = new String[newStrings.length];
    public static final String forStrings[][] = new String[newStrings.length][];
    public static final String doStrings[][] = new String[newStrings.length][];
    public static final String ifStrings[][] = new String[newStrings.length][];
    public static final String lookupTable[][] = new String[newStrings.length][];

    // Single-character literals get an extra XOR with 7 before decoding.
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length < 2) {
            // Together with key 93 at index 0 in xorDecode, a one-char literal ends up XORed by 7
            // ^ 93 = 90 overall.
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes in place with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // XOR undoes itself, so the same position key both encodes and decodes; index 7, for
            // example, uses 7 % 5 = 2, key 51.
            chars[i] ^= switch (i % 5) {
                case 0 -> 93;
                case 1 -> 59;
                case 2 -> 51;
                case 3 -> 84;
                default -> 7;
            };
        }
        return new String(chars);
    }
};
