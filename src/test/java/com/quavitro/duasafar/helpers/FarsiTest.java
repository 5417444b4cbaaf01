package com.quavitro.duasafar.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavitro.duasafar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FarsiTest {

	@Test
	public void lettersTakeTheirFormFromTheirNeighbours() {
		// beh yeh teh: initial, medial, final; a lone beh: isolated
		assertEquals("\uFE91\uFEF4\uFE96 \uFE8F", Farsi.Convert("\u0628\u064A\u062A \u0628"));
		// dal joins only to the beh before it; diacritics stay and do not break a join
		assertEquals("\uFE91\uFEAA\uFE8F \uFE91\u064E\uFE90", Farsi.Convert("\u0628\u062F\u0628 \u0628\u064E\u0628"));
		// lam-alef: one ligature, isolated or final
		assertEquals("\uFEFB \uFE91\uFEFC", Farsi.Convert("\u0644\u0627 \u0628\u0644\u0627"));
		// Text with no Arabic letters passes through unchanged.
		assertEquals("Dua 123, safar.", Farsi.Convert("Dua 123, safar."));
	}

	@Test
	public void wholeDuaIsShaped() {
		Context context = RuntimeEnvironment.getApplication();
		// The takbeer, short and extended parts together cover every letter the app shapes.
		String dua = context.getString(R.string.arabic_takbeer_without_di) + context.getString(R.string.arabic_without_di)
				+ context.getString(R.string.arabic_extended_without_di);
		for (char c : Farsi.Convert(dua).toCharArray()) {
			// Any character left in U+0621..U+064A is a letter with no presentation form.
			// Diacritics lie above this range and may remain.
			assertTrue("unshaped letter U+" + Integer.toHexString(c), c < '\u0621' || c > '\u064A');
		}
	}
}
