package com.Valvifen.Siren.util;

public class StringUtils {

	/**
	 * Converts full-width (SBC) characters to their half-width (DBC) forms: the ideographic space
	 * U+3000 becomes a plain space and U+FF01..U+FF5E become ASCII 0x21..0x7E. Other characters,
	 * Chinese text included, are left as they are. null gives null.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
