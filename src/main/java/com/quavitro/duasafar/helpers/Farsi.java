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
	private static final char[] ISOLATED = new char[JOINING.length()];

	static {
		char form = 0xFE80;
		for (int i = 0; i < ISOLATED.length; i++) {
			ISOLATED[i] = form;
			// Each letter's forms take as many slots as its type has forms, and tatweel takes
			// none. For example, U+0621 is U, so U+0622's forms start at U+FE81.
			form += FIRST + i == TATWEEL ? 0 : " UR D".indexOf(JOINING.charAt(i));
		}
	}

	public static String Convert(String text) {
		StringBuilder shaped = new StringBuilder(text.length());
		int alefOfLigature = -1;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char joining = joining(c);
			// This alef was already drawn inside the lam-alef ligature.
			if (i == alefOfLigature) {
				continue;
			}
			// Non-Arabic characters, diacritics and tatweel are copied unchanged.
			if (joining == ' ' || c == TATWEEL) {
				shaped.append(c);
				continue;
			}

			// Neighbours skip diacritics, so a vowel mark between two letters does not break their
			// join.
			int before = neighbour(text, i, -1);
			int after = neighbour(text, i, 1);
			boolean joinsBefore = joining != 'U' && before >= 0 && joining(text.charAt(before)) == 'D';
			boolean joinsAfter = joining == 'D' && after >= 0 && "DR".indexOf(joining(text.charAt(after))) >= 0;

			// Lam followed by one of these four alefs becomes a single ligature. Each ligature has
			// an isolated and a final form.
			int alef = after >= 0 && c == LAM ? "\u0622\u0623\u0625\u0627".indexOf(text.charAt(after)) : -1;
			if (alef >= 0) {
				// For example, lam and U+0627 (index 3) after a joining letter give U+FEF5 + 6 + 1
				// = U+FEFC.
				shaped.append((char) (0xFEF5 + 2 * alef + (joinsBefore ? 1 : 0)));
				alefOfLigature = after;
			} else {
				// The offset is +0 isolated, +1 final, +2 initial and +3 medial.
				shaped.append((char) (ISOLATED[c - FIRST] + (joinsBefore ? 1 : 0) + (joinsAfter ? 2 : 0)));
			}
		}
		return shaped.toString();
	}

	private static char joining(char c) {
		// Characters before U+0621 or past the table count as non-joining.
		return c >= FIRST && c - FIRST < JOINING.length() ? JOINING.charAt(c - FIRST) : ' ';
	}

	// Index of the nearest non-diacritic before (step -1) or after (step 1) i, -1 at either end.
	private static int neighbour(String text, int i, int step) {
		int j = i + step;
		while (j >= 0 && j < text.length() && isDiacritic(text.charAt(j))) {
			j += step;
		}
		return j >= 0 && j < text.length() ? j : -1;
	}

	private static boolean isDiacritic(char c) {
		return c >= '\u064B' && c <= '\u065F' || c == '\u0670';
	}
}
