package com.quavitro.duasafar.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rate, share and feedback rows of the "more" screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareItemLayoutTest {

	private Activity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
	}

	private ShareItemLayout row(int index) {
		ViewGroup rows = (ViewGroup) activity.findViewById(android.R.id.content);
		return (ShareItemLayout) ((ViewGroup) rows.getChildAt(0)).getChildAt(index);
	}

	private Intent click(int index) {
		row(index).findViewById(R.id.btnShareItem).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertToastWhenNothingTakes(int index) {
		shadowOf(activity.getApplication()).checkActivities(true);
		assertNull(click(index));
		assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsShowTheirTextAndButton() {
		int[][] texts = {
			{R.string.rateIt, R.string.btnTextRate},
			{R.string.Share, R.string.btnTextShare},
			{R.string.more_detail, R.string.btnTextFeedBack}};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(activity.getString(texts[i][0]), ((TextView) row(i).findViewById(R.id.txtShareItemText)).getText().toString());
			assertEquals(activity.getString(texts[i][1]), ((Button) row(i).findViewById(R.id.btnShareItem)).getText().toString());
		}
	}

	@Test
	public void rateOpensTheStorePage() {
		Intent rate = click(0);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.quavitro.duasafar"), rate.getData());
	}

	@Test
	public void rateWithoutStoreShowsToast() {
		assertToastWhenNothingTakes(0);
	}

	@Test
	public void shareOpensChooserWithSubjectAndBody() {
		Intent chooser = click(1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_body), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackOpensMailWithEncodedSubject() {
		Intent mail = click(2);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + activity.getString(R.string.my_email) + "?subject="
				+ Uri.encode(activity.getString(R.string.email_subject)) + "&body=", mail.getData().toString());
	}

	@Test
	public void feedbackWithoutMailAppShowsToast() {
		assertToastWhenNothingTakes(2);
	}
}
