/*
 * Converts between bytes and standard Base64 text, all through the shared DECODE_TABLE built once
 * in the static block. encodeChars packs each 3 input bytes into four alphabet characters, pads
 * the tail with '=' and can break lines every 76 characters with CRLF; encodeToString wraps it in
 * a String. The two decode overloads skip every non-alphabet character and return null when the
 * remaining count is not a multiple of 4. decodeLenient instead expects only the CRLF breaks that
 * encodeChars produces, and decodes straight through.
 */
package com.evrevia.util;

import java.util.Arrays;

public class Base64Codec {
	private static final char[]	ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps a byte or char value below 256 to its 6-bit index, with -1 for characters the decoders
	 * skip. '=' maps to 0, so padding contributes zero bits and is counted as a significant
	 * character.
	 */
	private static final int[]	DECODE_TABLE;

	static {
		DECODE_TABLE = new int[256];
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, iS = ALPHABET.length; i < iS; i++)
			DECODE_TABLE[ALPHABET[i]] = i;
		DECODE_TABLE['='] = 0;
	}

	public static char[] encodeChars(final byte[] a, final boolean chunk) {
		final int aLen = a != null ? a.length : 0;
		if (aLen == 0)
			return new char[0];

		final int numFullGroups = aLen / 3;
		// Rounds up to whole output groups: 4 bytes give (4-1)/3+1 = 2 groups, which is 8
		// characters.
		final int numTriplets = (aLen - 1) / 3 + 1;
		final int numChars = numTriplets << 2;
		// Adds one CRLF pair per full 76-character line except after the last: 58 bytes give 80
		// characters, (80-1)/76 = 1, so 82 slots.
		final char[] numSignificantChars = new char[numChars + (chunk ? (numChars - 1) / 76 << 1 : 0)];

		int d = 0;
		int dd = 0;
		int elementsInLastChunk = 0;
		while (d < numFullGroups * 3) {
			final int c = (a[d++] & 0xff) << 16 | (a[d++] & 0xff) << 8 | a[d++] & 0xff;
			numSignificantChars[dd++] = ALPHABET[c >>> 18 & 0x3F];
			numSignificantChars[dd++] = ALPHABET[c >>> 12 & 0x3F];
			numSignificantChars[dd++] = ALPHABET[c >>> 6 & 0x3F];
			numSignificantChars[dd++] = ALPHABET[c & 0x3F];
			// 19 groups make one 76-character line; the length check keeps a break from landing at
			// the very end of the output.
			if (chunk && ++elementsInLastChunk == 19 && dd < numSignificantChars.length - 2) {
				numSignificantChars[dd++] = '\r';
				numSignificantChars[dd++] = '\n';
				elementsInLastChunk = 0;
			}
		}

		final int padding = aLen - numFullGroups * 3;
		if (padding > 0) {
			// Places the first leftover byte at bits 10 to 17 and any second one at bits 2 to 9,
			// giving an 18-bit value read as three 6-bit indexes. A lone 0xFF gives 0x3FC00, whose
			// indexes 63 and 48 select '/' and 'w', followed by "==".
			final int b = (a[numFullGroups * 3] & 0xff) << 10
					| (padding == 2 ? (a[aLen - 1] & 0xff) << 2 : 0);
			numSignificantChars[numSignificantChars.length - 4] = ALPHABET[b >> 12];
			numSignificantChars[numSignificantChars.length - 3] = ALPHABET[b >>> 6 & 0x3F];
			numSignificantChars[numSignificantChars.length - 2] = padding == 2 ? ALPHABET[b & 0x3F]
					: '=';
			numSignificantChars[numSignificantChars.length - 1] = '=';
		}

		return numSignificantChars;
	}

	public static byte[] decode(final byte[] buf) {
		int equalSignCount = 0;
		final int numCharsWithWhitespace = buf.length;
		int numWhiteSpaceChars = 0;
		for (int i = 0; i < numCharsWithWhitespace; ++i)
			if (DECODE_TABLE[buf[i] & 0xff] < 0)
				++numWhiteSpaceChars;

		final int numCharsWithoutWhiteSpace = numCharsWithWhitespace - numWhiteSpaceChars;
		if (numCharsWithoutWhiteSpace % 4 != 0)
			return null;

		int pos = numCharsWithWhitespace;
		while (pos > 1) {
			--pos;
			if (DECODE_TABLE[buf[pos] & 0xff] > 0)
				break;
			if (buf[pos] == '=')
				++equalSignCount;
		}
		// Each character carries 6 bits, so 4 characters give 3 bytes, and each trailing '='
		// removes one: "QQ==" gives 3 - 2 = 1 byte.
		final int decodedLen = (numCharsWithoutWhiteSpace * 6 >> 3) - equalSignCount;
		final byte[] decoded = new byte[decodedLen];
		int s = 0;
		for (int d = 0; d < decodedLen;) {
			int bitBuffer = 0;
			// Decrementing group on a skipped byte makes every output group consume exactly four
			// alphabet characters, wherever whitespace falls.
			for (int group = 0; group < 4; ++group)
				if (DECODE_TABLE[buf[s++] & 0xff] >= 0)
					bitBuffer |= DECODE_TABLE[buf[s - 1] & 0xff] << (6 * (3 - group));
				else
					group--;

			decoded[d++] = (byte) (bitBuffer >> 16);
			if (d < decodedLen) {
				decoded[d++] = (byte) (bitBuffer >> 8);
				if (d < decodedLen)
					decoded[d++] = (byte) bitBuffer;
			}
		}
		return decoded;
	}

	public static String encodeToString(final byte[] a, final boolean chunk) {
		return new String(encodeChars(a, chunk));
	}

	public static byte[] decode(final String s) {
		final int numCharWithWhiteSpace = s != null ? s.length() : 0;
		if (numCharWithWhiteSpace == 0)
			return new byte[0];

		int numWhiteSpaceChars = 0;
		for (int i = 0; i < numCharWithWhiteSpace; ++i)
			if (s.charAt(i) > 0xff || DECODE_TABLE[s.charAt(i)] < 0)
				++numWhiteSpaceChars;

		final int numCharsWithoutWhiteSpace = numCharWithWhiteSpace - numWhiteSpaceChars;
		if (numCharsWithoutWhiteSpace % 4 != 0)
			return null;

		int equalSignCount = 0;
		int pos = numCharWithWhiteSpace;
		while (pos > 1) {
			--pos;
			if (s.charAt(pos) <= 0xff && DECODE_TABLE[s.charAt(pos)] > 0)
				break;

			if (s.charAt(pos) == '=')
				++equalSignCount;
		}
		final int decodedLen = (numCharsWithoutWhiteSpace * 6 >> 3) - equalSignCount;
		final byte[] decoded = new byte[decodedLen];
		int s2 = 0;
		for (int d = 0; d < decodedLen;) {
			int group;
			for (group = 0, pos = 0; pos < 4; pos++)
				if (s.charAt(s2++) <= 0xff && DECODE_TABLE[s.charAt(s2 - 1)] >= 0)
					group |= DECODE_TABLE[s.charAt(s2 - 1)] << 6 * (3 - pos);
				else
					pos--;

			decoded[d++] = (byte) (group >> 16);
			if (d < decodedLen) {
				decoded[d++] = (byte) (group >> 8);
				if (d < decodedLen)
					decoded[d++] = (byte) group;
			}
		}
		return decoded;
	}

	public static byte[] decodeLenient(final String s) {
		if (s.length() == 0)
			return new byte[0];

		byte[] decoded = null;
		int s0 = 0;
		int s2 = s.length() - 1;
		// Trims non-alphabet characters from both ends; the & 0xff keeps the lookup inside the
		// table for any char.
		for (; s0 < s2 && DECODE_TABLE[s.charAt(s0) & 0xff] < 0; s0++);
		while (s2 > 0 && DECODE_TABLE[s.charAt(s2) & 0xff] < 0)
			s2--;

		final int numPadding = s.charAt(s2) == '=' ? s.charAt(s2 - 1) == '=' ? 2 : 1 : 0;
		int numCharsWithoutWhiteSpace = s2 - s0 + 1;
		// Infers line breaks only when position 76 holds '\r', assuming one pair per 78
		// characters: an 82-character body with one break gives 82/78*2 = 2.
		final int numLeadingWhiteSpaceChars = s.length() > 76 ? (s.charAt(76) == '\r' ? numCharsWithoutWhiteSpace / 78 : 0) << 1 : 0;
		int numWhiteSpaceChars = numLeadingWhiteSpaceChars;
		numCharsWithoutWhiteSpace -= numLeadingWhiteSpaceChars;
		final int decodedLen = (numCharsWithoutWhiteSpace * 6 >> 3) - numPadding;
		decoded = new byte[decodedLen];
		final int decodedWithoutPadLen = decodedLen / 3 * 3;
		int d = 0;
		int elementsInLastChunk = 0;
		while (d < decodedWithoutPadLen) {
			final int group = 
					(DECODE_TABLE[s.charAt(s0++)] << 18) 
					| (DECODE_TABLE[s.charAt(s0++)] << 12)
					| (DECODE_TABLE[s.charAt(s0++)] << 6) 
					| DECODE_TABLE[s.charAt(s0++)];
			
			decoded[d++] = (byte) (group >> 16);
			decoded[d++] = (byte) (group >> 8);
			decoded[d++] = (byte) group;
			// After each 76-character line the cursor steps over the two break characters.
			if (numWhiteSpaceChars > 0 && ++elementsInLastChunk == 19) {
				s0 += 2;
				elementsInLastChunk = 0;
			}
		}

		if (d < decodedLen) {
			int group = 0;
			// Collects the characters before the padding: "QQ==" gives 16<<18 | 16<<12 = 0x410000,
			// whose top byte 0x41 is the only output.
			for (int i = 0; s0 <= s2 - numPadding; i++)
				group |= DECODE_TABLE[s.charAt(s0++)] << 18 - i * 6;

			for (int i = 16; d < decodedLen; i -= 8)
				decoded[d++] = (byte) (group >> i);

		}
		return decoded;
	}
}
