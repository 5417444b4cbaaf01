package com.quavitro.duasafar.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quavitro.duasafar.R;

/**
 * One page of a running TranslationActivity, found as its pager adapter tags it.
 */
public class TranslationPage {

	private final View root;

	public TranslationPage(TranslationActivity activity, int position) {
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myPanelPager + ":" + position);
		root = fragment.getView();
	}

	public View view(int id) {
		return root.findViewById(id);
	}

	public String text() {
		return ((TextView) view(R.id.boxTranslation)).getText().toString();
	}
}
