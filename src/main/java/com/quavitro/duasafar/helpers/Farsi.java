package com.quavitro.duasafar.helpers;

/**
 * Shapes Arabic text for devices that draw Arabic letters unjoined: each letter is replaced by its
 * isolated, final, initial or medial presentation form (Unicode Arabic Presentation Forms-B), and
 * lam followed by alef by the lam-alef ligature. Other characters pass unchanged.
 */
public class Farsi {

	private static final char FIRST = '\u0621';
	private static final char LAM = '\u0644';

	// Isolated form of each letter from U+0621 to U+064A; its final, initial and medial forms
	// follow it. 0 where there is no form (tatweel, unassigned).
	private static final char[] ISOLATED = {
		0xFE80, 0xFE81, 0xFE83, 0xFE85, 0xFE87, 0xFE89, 0xFE8D, 0xFE8F,
		0xFE93, 0xFE95, 0xFE99, 0xFE9D, 0xFEA1, 0xFEA5, 0xFEA9, 0xFEAB,
		0xFEAD, 0xFEAF, 0xFEB1, 0xFEB5, 0xFEB9, 0xFEBD, 0xFEC1, 0xFEC5,
		0xFEC9, 0xFECD, 0, 0, 0, 0, 0, 0,
		0xFED1, 0xFED5, 0xFED9, 0xFEDD, 0xFEE1, 0xFEE5, 0xFEE9, 0xFEED,
		0xFEEF, 0xFEF1
	};

	// How each of those letters joins: D on both sides, R only to the letter before it, U not at
	// all, blank for no letter.
	private static final String JOINING = "URRRRDRDRDDDDDRRRRDDDDDDDD     DDDDDDDDRRD";

	public static String Convert(String text) {
		StringBuilder shaped = new StringBuilder(text.length());
		int alefOfLigature = -1;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (i == alefOfLigature) {
				continue;
			}
			char joining = joining(c);
			if (joining == ' ' || isolated(c) == 0) {
				shaped.append(c);
				continue;
			}

			int before = neighbour(text, i, -1);
			int after = neighbour(text, i, 1);
			boolean joinsBefore = joining != 'U' && before >= 0 && joining(text.charAt(before)) == 'D';

			char ligature = after >= 0 && c == LAM ? lamAlef(text.charAt(after)) : 0;
			if (ligature != 0) {
				shaped.append((char) (ligature + (joinsBefore ? 1 : 0)));
				alefOfLigature = after;
				continue;
			}

			boolean joinsAfter = joining == 'D' && after >= 0 && "DR".indexOf(joining(text.charAt(after))) >= 0;
			shaped.append((char) (isolated(c) + (joinsBefore ? 1 : 0) + (joinsAfter ? 2 : 0)));
		}
		return shaped.toString();
	}

	private static char joining(char c) {
		return c >= FIRST && c - FIRST < JOINING.length() ? JOINING.charAt(c - FIRST) : ' ';
	}

	private static char isolated(char c) {
		return ISOLATED[c - FIRST];
	}

	// The isolated lam-alef ligature for an alef after a lam, 0 for any other letter.
	private static char lamAlef(char alef) {
		switch (alef) {
		case '\u0622': return '\uFEF5';
		case '\u0623': return '\uFEF7';
		case '\u0625': return '\uFEF9';
		case '\u0627': return '\uFEFB';
		default: return 0;
		}
	}

	// Index of the nearest character before (step -1) or after (step 1) i that is not a
	// diacritic, or -1 at either end of the text.
	private static int neighbour(String text, int i, int step) {
		int j = i + step;
		while (j >= 0 && j < text.length() && isDiacritic(text.charAt(j))) {
			j += step;
		}
		return j >= 0 && j < text.length() ? j : -1;
	}

	private static boolean isDiacritic(char c) {
		return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
	}
}
