package com.quavitro.duasafar.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.TranslationActivity;
import com.quavitro.duasafar.services.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The home-screen widget, as a launcher adds, draws and clicks it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private int widgetId;

	@Before
	public void addWidget() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://com.quavitro.duasafar/" + R.raw.dua_short)), new MediaInfo(1000, 0));
		// A launcher inflates the widget anew when its layout changes.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_play);
	}

	private int shownImage() {
		View button = widgets.getViewFor(widgetId).findViewById(R.id.btnPlayStop);
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private Intent click(int buttonId) {
		widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
		return buttonId == R.id.btnMore ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService();
	}

	private boolean moreSaysPlaying() {
		Intent opened = click(R.id.btnMore);
		assertEquals(TranslationActivity.class.getName(), opened.getComponent().getClassName());
		return opened.getBooleanExtra(app.getString(R.string.key_isplaying), true);
	}

	@Test
	public void newWidgetShowsPlayAndOpensTheReader() {
		assertEquals(R.drawable.widget_play_button, shownImage());
		assertFalse(moreSaysPlaying());
	}

	@Test
	public void widgetPlayButtonRunsPlayServiceAndIsRedrawn() {
		Intent play = click(R.id.btnPlayStop);
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());

		ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, play).create();
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widget_stop_button, shownImage());
		assertTrue(moreSaysPlaying());

		service.withIntent(click(R.id.btnPlayStop)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widget_play_button, shownImage());
		assertFalse(moreSaysPlaying());
	}
}
