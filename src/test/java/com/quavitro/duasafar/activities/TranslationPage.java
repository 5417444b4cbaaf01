package com.quavitro.duasafar.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quavitro.duasafar.R;

import org.robolectric.Robolectric;

/**
 * One page of a running TranslationActivity, found as its pager adapter tags it.
 */
public class TranslationPage {

	private final View root;

	/**
	 * Starts the activity that the manifest gives the launcher, as a launcher would.
	 */
	public static TranslationActivity launch(Context context) throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends TranslationActivity> launched =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(TranslationActivity.class);
		TranslationActivity activity = Robolectric.buildActivity(launched, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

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
