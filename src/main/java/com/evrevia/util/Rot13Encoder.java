/*
 * Applies ROT13 to letters while passing through text inside square brackets, and in rot13Html
 * also text inside angle-bracket tags. The static methods create a fresh instance per call because
 * the skip flag carries across characters; null input yields an empty string.
 */
package com.evrevia.util;

public class Rot13Encoder {

	public static String rot13(final CharSequence in) {
		if (in == null)
			return "";

		final StringBuilder sb = new StringBuilder();

		final Rot13Encoder r = new Rot13Encoder();
		for (int i = 0, iS = in.length(); i < iS; i++) {
			sb.append(r.rot13Char(in.charAt(i)));
		}
		return sb.toString();

	}

	public static String rot13Html(final CharSequence in) {
		if (in == null)
			return "";

		final StringBuilder sb = new StringBuilder();

		final Rot13Encoder r = new Rot13Encoder();
		for (int i = 0, iS = in.length(); i < iS; i++) {
			sb.append(r.rot13HtmlChar(in.charAt(i)));
		}
		return sb.toString();

	}

	/**
	 * Set by an opening bracket and cleared by the closing one; the bracket characters themselves
	 * are returned unchanged.
	 */
	private boolean inSkippedRegion = false;

	char rot13Char(char c) {
		if (c == '[') {
			inSkippedRegion = true;
		} else if (c == ']') {
			inSkippedRegion = false;
		} else if (!inSkippedRegion) {
			int cInt = c;
			int associatedLetter = 0x20;
			int unAssociatedLetter = ~0x20;

			// Clearing bit 0x20 upper-cases ASCII letters so one range check covers both cases,
			// and OR-ing the original bit back restores the case: 'n' becomes 'N', index 13,
			// (13+13)%26 = 0, 'A', then 'a'. Non-letters come back unchanged.
			int capCInt = cInt & unAssociatedLetter;
			if (capCInt >= 'A' && capCInt <= 'Z') {
				capCInt = capCInt - 'A';
				capCInt = (capCInt + 13) % 26 + 'A';
			}
			cInt = (cInt & associatedLetter) | capCInt;
			c = (char) cInt;
		}
		return c;
	}

	char rot13HtmlChar(char c) {
		if (c == '<') {
			inSkippedRegion = true;
		} else if (c == '>') {
			inSkippedRegion = false;
		} else if (c == '[') {
			inSkippedRegion = true;
		} else if (c == ']') {
			inSkippedRegion = false;
		} else if (!inSkippedRegion) {
			int cInt = c;
			int associatedLetter = 0x20;
			int unAssociatedLetter = ~0x20;
			int capCInt = cInt & unAssociatedLetter;
			if (capCInt >= 'A' && capCInt <= 'Z') {
				capCInt = capCInt - 'A';
				capCInt = (capCInt + 13) % 26 + 'A';
			}
			cInt = (cInt & associatedLetter) | capCInt;
			c = (char) cInt;
		}
		return c;
	}

}
