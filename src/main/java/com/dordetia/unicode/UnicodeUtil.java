package com.dordetia.unicode;

import java.lang.Character.UnicodeBlock;

public class UnicodeUtil {

	public static String normalizeEscapes(String semiEscaped) {
		return decodeEscapes(escapeNonLatin(semiEscaped));
	}

	public static String fullWidthToHalfWidth(String escaped) {
		return unescapeUnicode(toHalfWidthEscaped(escaped));
	}

	private static String escapeNonLatin(String raw) {
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (!isNonLatin1(c)) {
				escaped.append(c);
			} else {
				// always four hex digits, as decodeEscapes expects
				String hex = Integer.toHexString((int) c);
				escaped.append("\\u" + "0000".substring(hex.length()) + hex);
			}
		}
		return escaped.toString();
	}

	private static String unescapeUnicode(String escaped) {
		StringBuffer unescapedBuff = new StringBuffer();
		for (int i = 0, l = escaped.length(); i < l;) {
			// A backslash followed by "u" always takes the next four characters as hex. Fewer than
			// four left, or a non-hex digit, makes substring or parseInt throw.
			if (i < l - 1 && "\\u".equals(escaped.substring(i, i + 2))) {
				unescapedBuff.append((char) Integer.parseInt(
						escaped.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				unescapedBuff.append(escaped.charAt(i));
				i += 1;
			}
		}
		return unescapedBuff.toString();
	}

	/**
	 * The test is true only above U+00FF: 0xE9 & 0xFF is 0xE9, so it is false, while 0x4E2D & 0xFF
	 * is 0x2D, so it is true.
	 */
	public static boolean isNonLatin1(char c) {
		return (c & 0xFF) != c;
	}

	private static String toHalfWidthEscaped(String str) {
		char[] chars = str.toCharArray();
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			UnicodeBlock ub = UnicodeBlock.of(chars[i]);
			if (ub == UnicodeBlock.BASIC_LATIN && chars[i] != '\\') {
				val.append(chars[i]);
			} else if (ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
					&& chars[i] >= 0xFF01 && chars[i] <= 0xFF5E) {
				// The offset is 0xFF01 - 0x21. For example, U+FF01 (fullwidth !) becomes 0x21 '!',
				// and U+FF5E becomes 0x7E '~'.
				val.append((char) (chars[i] - 65248));
			} else {
				// always four hex digits, as unescapeUnicode expects
				String hex = Integer.toHexString(chars[i] & 0xffff);
				val.append(("\\u" + "0000".substring(hex.length()) + hex)
						.toLowerCase());
			}
		}
		return val.toString();
	}

	private static String decodeEscapes(String eascaped) {
		final int len = eascaped.length();
		StringBuffer decoded = new StringBuffer(len);
		int i = 0;
		while (i < len) {
			char c = eascaped.charAt(i++);
			if (c == '\\') {
				c = eascaped.charAt(i++);
				if (c == 'u') {
					int value = 0;
					for (int j = 0; j < 4; j++) {
						c = eascaped.charAt(i++);
						switch (c) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + c - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + c - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + c - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}
					}
					decoded.append((char) value);
				} else {
					// Only t, r, n and f are translated. Any other escaped character, such as a
					// second backslash, is kept as it is.
					if (c == 't') {
						c = '\t';
					} else if (c == 'r') {
						c = '\r';
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 'f') {
						c = '\f';
					}
					decoded.append(c);
				}
			} else {
				decoded.append(c);
			}
		}
		return decoded.toString();
	}
}
