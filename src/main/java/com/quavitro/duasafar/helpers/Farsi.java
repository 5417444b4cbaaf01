package com.quavitro.duasafar.helpers;

/**
 * Shapes Arabic text for devices that draw Arabic letters unjoined: each letter takes its
 * presentation form (Unicode Arabic Presentation Forms-B), lam-alef its ligature.
 */
public class Farsi {

	private static final char FIRST = '\u0621';
	private static final char LAM = '\u0644';
	private static final char TATWEEL = '\u0640';

	// How each letter from U+0621 on joins: D both ways, R to the letter before, U not, blank: no
	// letter. From U+FE80 a U letter has 1 form, R 2 (isolated, final), D 4 (+ initial, medial).
	private static final String JOINING = "URRRRDRDRDDDDDRRRRDDDDDDDD     DDDDDDDDRRD";

	public static String Convert(String text) {
		StringBuilder shaped = new StringBuilder(text.length());
		int alefOfLigature = -1;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char joining = joining(c);
			if (i == alefOfLigature) {
				continue;
			}
			if (joining == ' ' || c == TATWEEL) {
				shaped.append(c);
				continue;
			}

			int before = neighbour(text, i, -1);
			int after = neighbour(text, i, 1);
			boolean joinsBefore = joining != 'U' && before >= 0 && joining(text.charAt(before)) == 'D';
			boolean joinsAfter = joining == 'D' && after >= 0 && "DR".indexOf(joining(text.charAt(after))) >= 0;

			int alef = after >= 0 && c == LAM ? "\u0622\u0623\u0625\u0627".indexOf(text.charAt(after)) : -1;
			if (alef >= 0) {
				shaped.append((char) (0xFEF5 + 2 * alef + (joinsBefore ? 1 : 0)));
				alefOfLigature = after;
			} else {
				shaped.append((char) (isolated(c) + (joinsBefore ? 1 : 0) + (joinsAfter ? 2 : 0)));
			}
		}
		return shaped.toString();
	}

	private static char joining(char c) {
		return c >= FIRST && c - FIRST < JOINING.length() ? JOINING.charAt(c - FIRST) : ' ';
	}

	private static int isolated(char c) {
		int form = 0xFE80;
		for (char letter = FIRST; letter < c; letter++) {
			if (letter != TATWEEL) {
				form += " UR D".indexOf(joining(letter));
			}
		}
		return form;
	}

	// Index of the nearest non-diacritic before (step -1) or after (step 1) i, -1 at either end.
	private static int neighbour(String text, int i, int step) {
		int j = i + step;
		while (j >= 0 && j < text.length() && (text.charAt(j) >= '\u064B' && text.charAt(j) <= '\u065F' || text.charAt(j) == '\u0670')) {
			j += step;
		}
		return j >= 0 && j < text.length() ? j : -1;
	}
}
