/*
 * Builds the labels and titles arrays at class load by passing each literal through toXorChars and
 * then xorDecode, and allocates five cache arrays with one slot per title. Field initializers run
 * in text order before the static block, so titles is filled when the block reads its length.
 * Every cache slot starts as null.
 */
package com.calvora.ui;

public class StringTable {
    public static final int[] emptyInts;

    public static final int[] emptyIntsAlt;

    public static final String[] labels = {
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static final int[][] emptyMatrix;

    public static final String[] titles = {
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static final String[] cache;

    public static final String[][] linesCache;

    public static final String[][] itemsCache;

    public static final String[][] namesCache;

    public static final String[][] extraCache;

    static {
        emptyInts = new int[]{};
        emptyIntsAlt = new int[]{};

        emptyMatrix = new int[][]{};

        // Six titles give six slots here and in each cache below; adding a title grows all of
        // them.
        cache = new String[titles.length];

        linesCache = new String[titles.length][];

        itemsCache = new String[titles.length][];

        namesCache = new String[titles.length][];

        extraCache = new String[titles.length][];
    }

    // Single-character strings get an extra XOR before the main decode
    private static char[] toXorChars(final String s) {
        final char[] value = s.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x53;
        }
        return value;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(final char[] array) {
        // The key repeats every five characters: index 7 uses 7 % 5 = 2, so it is XORed with 6.
        // XOR undoes itself, so decoding twice gives back the input.
        for (int length = array.length, i = 0; i < length; ++i) {
            int n = 0;
            switch (i % 5) {
                case 0: {
                    n = 48;
                    break;
                }
                case 1: {
                    n = 23;
                    break;
                }
                case 2: {
                    n = 6;
                    break;
                }
                case 3: {
                    n = 3;
                    break;
                }
                default: {
                    n = 83;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ n);
        }
        // The array is changed in place, then copied into the new String.
        return new String(array);
    }
}
