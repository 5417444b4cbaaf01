package com.quavitro.duasafar.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavitro.duasafar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shaping of Arabic letters into presentation forms for devices that do not join them.
 */
@RunWith(RobolectricTestRunner.class)
public class FarsiTest {

	@Test
	public void lettersTakeTheirFormFromTheirNeighbours() {
		// beh yeh teh: initial, medial, final
		assertEquals("\uFE91\uFEF4\uFE96", Farsi.Convert("\u0628\u064A\u062A"));
		// a lone beh: isolated
		assertEquals("\uFE8F", Farsi.Convert("\u0628"));
		// dal joins only to the beh before it, so the beh after it stands alone
		assertEquals("\uFE91\uFEAA\uFE8F", Farsi.Convert("\u0628\u062F\u0628"));
		// diacritics stay and do not break the join
		assertEquals("\uFE91\u064E\uFE90", Farsi.Convert("\u0628\u064E\u0628"));
	}

	@Test
	public void lamAlefBecomesOneLigature() {
		assertEquals("\uFEFB", Farsi.Convert("\u0644\u0627"));
		assertEquals("\uFE91\uFEFC", Farsi.Convert("\u0628\u0644\u0627"));
	}

	@Test
	public void otherCharactersPassUnchanged() {
		assertEquals("Dua 123, safar.", Farsi.Convert("Dua 123, safar."));
		assertEquals("\uFE8F \uFE8F", Farsi.Convert("\u0628 \u0628"));
	}

	@Test
	public void wholeDuaIsShaped() {
		Context context = RuntimeEnvironment.getApplication();
		String dua = context.getString(R.string.arabic_takbeer_without_di) + "\n\n"
				+ context.getString(R.string.arabic_without_di) + "\n\n"
				+ context.getString(R.string.arabic_extended_without_di);
		String shaped = Farsi.Convert(dua);
		for (char c : shaped.toCharArray()) {
			assertTrue("unshaped letter U+" + Integer.toHexString(c), c < '\u0621' || c > '\u064A');
		}
	}
}
