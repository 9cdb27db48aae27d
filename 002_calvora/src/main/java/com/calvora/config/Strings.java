/*
 * Builds string tables at class load by passing each literal through toChars and then xorDecode,
 * which XOR every character in place with a key picked by its position. The four caches beside
 * them are allocated with one null slot per nameStrings entry for other code to fill.
 */
package com.calvora.config;

public class Strings {

	public static final int[] emptyTable = {};

	public static final int[] emptyList = {};

	public static final String[] labelStrings = {xorDecode(toChars("")), xorDecode(toChars("")),
			xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars(""))};

	public static final int[][] emptyMatrix = {};

	public static final String[] nameStrings = {xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars("")),
			xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars("")) };

	public static final String[] nameCache = new String[nameStrings.length];

	public static final String[][] labelCache = new String[nameStrings.length][];

	public static final String[][] textCache = new String[nameStrings.length][];

	public static final String[][] valueCache = new String[nameStrings.length][];

	public static final String[][] rowCache = new String[nameStrings.length][];

	// Single-character strings get an extra XOR on their only character
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		// A one-character array gets 0x5C here, and xorDecode applies 0x5C again at position 0, so
		// the two XORs cancel and that character comes out unchanged.
		if (cs.length == 1)
			cs[0] ^= 0x5C;
		return cs;
	}

	// Decodes in place with a repeating five-step XOR key
	private static String xorDecode(char[] cs) {
		int length = cs.length;
		char[] chars = cs;
		for (int i = 0; (length = length) > i; i++) {
			char[] cs2 = chars;
			int index = i;
			char ch = cs2[index];
			int key;
			// The key repeats every five positions, and positions 0 and 4 of each cycle share the
			// same key.
			switch (i % 5) {
			case 0:
				key = 0x5C;
				break;
			case 1:
				key = 0x32;
				break;
			case 2:
				key = 0x64;
				break;
			case 3:
				key = 0x50;
				break;
			default:
				key = 0x5C;
				break;
			}
			cs2[index] = (char) (ch ^ key);
		}
		return new String(chars);
	}

}
