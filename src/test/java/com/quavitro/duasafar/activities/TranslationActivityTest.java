package com.quavitro.duasafar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.helpers.DuaPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would and reads its three pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private TranslationActivity activity;

	@Before
	public void launch() throws Exception {
		activity = TranslationPage.launch(context);
	}

	private TranslationPage page(int position) {
		return new TranslationPage(activity, position);
	}

	@Test
	public void launcherShowsArabicEnglishAndTransliterationPages() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.myPanelPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Arabic", pager.getAdapter().getPageTitle(0));
		assertEquals("English", pager.getAdapter().getPageTitle(1));
		assertEquals("Transliteration", pager.getAdapter().getPageTitle(2));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.arabic), page(0).text());
		assertEquals(context.getString(R.string.english_translation), page(1).text());
		assertEquals(context.getString(R.string.transliteration), page(2).text());
	}

	@Test
	public void tickingExtendedOnOnePageExtendsTheOthers() {
		CheckBox extended = (CheckBox) page(1).view(R.id.chkExtended);
		extended.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new DuaPreferenceManager(context).getPref_isDuaExtendded());
		assertEquals(context.getString(R.string.english_translation_extended), page(1).text());
		String arabic = page(0).text();
		assertTrue(arabic.startsWith(context.getString(R.string.arabic_takbeer)));
		assertTrue(arabic.endsWith(context.getString(R.string.arabic_extended)));
		assertTrue(((CheckBox) page(0).view(R.id.chkExtended)).isChecked());

		((CheckBox) page(0).view(R.id.chkExtended)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.arabic), page(0).text());
		assertEquals(context.getString(R.string.english_translation), page(1).text());
	}

	@Test
	public void moreButtonOpensShareActivity() {
		page(0).view(R.id.btnMoreTranslation).performClick();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
	}
}
