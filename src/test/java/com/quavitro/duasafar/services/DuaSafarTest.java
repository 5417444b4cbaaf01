/*
 * Each test starts from a freshly launched TranslationActivity, drives it through its views and
 * checks three kinds of state: the saved flags, the PlayService's MediaPlayer, and the stream
 * volume and button images. Play presses go through pressPlay or run, which share one
 * ServiceController per test, so a test sets service to null when it needs a new PlayService. The
 * main looper is idled after each action so that posted work has run before the assertions.
 */
package com.quavitro.duasafar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.ShareActivity;
import com.quavitro.duasafar.activities.TranslationActivity;
import com.quavitro.duasafar.helpers.DuaPreferenceManager;
import com.quavitro.duasafar.helpers.WidgetProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a launcher would and uses its pages, recitation, widget and "more" screen
 * (in PlayService's package, to see its player).
 */
@RunWith(RobolectricTestRunner.class)
public class DuaSafarTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DuaPreferenceManager prefs = new DuaPreferenceManager(context);
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final TranslationActivity activity;
	/**
	 * Null until the first press; reused so that repeated presses reach the same running service.
	 */
	private ServiceController<PlayService> service;

	public DuaSafarTest() {
		// Durations of 1000 and 2500 ms with no preparation delay; the completion test relies on
		// the short one ending before 1100 ms.
		ShadowMediaPlayer.addMediaInfo(source(R.raw.dua_short), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(source(R.raw.dua_extended), new MediaInfo(2500, 0));
		// 4 differs from the saved default of 11, so assertStopped can tell that stopping puts
		// back the volume the device had before playing.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(TranslationActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its pager fragments are
		// attached before any test reads them.
		activity = Robolectric.buildActivity(TranslationActivity.class, launcher).setup().get();
		idle();
	}

	private DataSource source(int rawId) {
		// Equal DataSource objects are needed both to find the registered MediaInfo and to compare
		// the player's data source in the assertions.
		return DataSource.toDataSource(context, Uri.parse("android.resource://com.quavitro.duasafar/" + rawId));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of a page, found by the tag that the pager adapter gives the page. */
	private View view(int page, int id) {
		// The tag has the form "android:switcher:<pagerId>:<position>"; it finds only pages the
		// pager has already created, which is why the first test moves to page 2 before reading
		// it.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myPanelPager + ":" + page).getView().findViewById(id);
	}

	private String text(int page) {
		return ((TextView) view(page, R.id.boxTranslation)).getText().toString();
	}

	/** Clicks the page's play/stop button and runs the start command it sent, as Android would. */
	private PlayService pressPlay() {
		view(0, R.id.btnPlayStopTranslation).performClick();
		// getNextStartedService takes the intent off the queue; the from-activity extra marks
		// presses made in the reader, and the widget's intent lacks it.
		Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
		assertTrue(sent.getBooleanExtra(context.getString(R.string.key_from_activity), false));
		return run(sent);
	}

	private PlayService run(Intent sent) {
		if (service == null) {
			// Created once per controller; later intents go to the same instance through
			// startCommand, as Android delivers them to a running service.
			service = Robolectric.buildService(PlayService.class, sent).create();
		}
		service.withIntent(sent).startCommand(0, 1);
		idle();
		return service.get();
	}

	private static int image(View button) {
		// getCreatedFromResId names the drawable a background was loaded from, which is how play
		// and stop images are told apart.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private void assertStopped(PlayService stopped) {
		// Stopped means five things at once: player idle, flag cleared, service stopped itself,
		// play image shown, and the pre-play volume of 4 restored.
		assertFalse(stopped.mediaPlayer.isPlaying());
		assertFalse(prefs.getPref_isPlaying());
		assertTrue(shadowOf(stopped).isStoppedBySelf());
		assertEquals(R.drawable.widget_play_button, image(view(0, R.id.btnPlayStopTranslation)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void launcherShowsArabicEnglishAndTransliterationPages() {
		ViewPager pager = activity.findViewById(R.id.myPanelPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Arabic", pager.getAdapter().getPageTitle(0));
		assertEquals("English", pager.getAdapter().getPageTitle(1));
		assertEquals("Transliteration", pager.getAdapter().getPageTitle(2));

		// Page 2 is built only once the pager moves near it; before that, text(2) would find no
		// fragment.
		pager.setCurrentItem(2);
		idle();
		assertEquals(context.getString(R.string.arabic), text(0));
		assertEquals(context.getString(R.string.english_translation), text(1));
		assertEquals(context.getString(R.string.transliteration), text(2));
	}

	@Test
	public void tickingExtendedOnOnePageExtendsTheOthers() {
		// Ticking on page 1 must also redraw page 0, whose checkbox and text change without being
		// touched.
		view(1, R.id.chkExtended).performClick();
		idle();
		assertTrue(prefs.getPref_isDuaExtendded());
		assertEquals(context.getString(R.string.english_translation_extended), text(1));
		// The extended Arabic text wraps the short one: the takbeer comes before it and the
		// extended part after it.
		assertTrue(text(0).startsWith(context.getString(R.string.arabic_takbeer)));
		assertTrue(text(0).endsWith(context.getString(R.string.arabic_extended)));
		assertTrue(((CheckBox) view(0, R.id.chkExtended)).isChecked());

		view(0, R.id.chkExtended).performClick();
		idle();
		assertEquals(context.getString(R.string.arabic), text(0));
		assertEquals(context.getString(R.string.english_translation), text(1));
	}

	@Test
	public void playButtonStartsAndStopsTheRecitation() {
		PlayService playing = pressPlay();
		assertTrue(playing.mediaPlayer.isPlaying());
		assertEquals(source(R.raw.dua_short), shadowOf(playing.mediaPlayer).getDataSource());
		assertTrue(prefs.getPref_isPlaying());
		assertEquals(R.drawable.widget_stop_button, image(view(0, R.id.btnPlayStopTranslation)));

		// A second press on the same running service stops it.
		pressPlay();
		assertStopped(playing);

		prefs.setPref_isDuaExtended(true);
		// The last instance has stopped itself, so a new controller builds a PlayService that must
		// read the extended flag and load dua_extended.
		service = null;
		assertEquals(source(R.raw.dua_extended), shadowOf(pressPlay().mediaPlayer).getDataSource());
	}

	@Test
	public void completionOrMediaErrorStopsTheRecitation() {
		PlayService playing = pressPlay();
		// 1100 ms passes the 1000 ms end of the short dua, so the completion listener fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertStopped(playing);

		service = null;
		playing = pressPlay();
		shadowOf(playing.mediaPlayer).invokeErrorListener(1, 0);
		idle();
		assertStopped(playing);
	}

	@Test
	public void audioFocusRefusedPausedOrLost() {
		// With focus refused, nothing plays and the service still stops itself and leaves the flag
		// false.
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		PlayService refused = pressPlay();
		assertFalse(refused.mediaPlayer.isPlaying());
		assertFalse(prefs.getPref_isPlaying());
		assertTrue(shadowOf(refused).isStoppedBySelf());

		service = null;
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		PlayService playing = pressPlay();
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		// A transient loss pauses and a gain resumes, while only a full loss stops the recitation
		// and its service.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(playing.mediaPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(playing.mediaPlayer.isPlaying());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		idle();
		assertStopped(playing);
	}

	@Test
	public void volumeBarSetsTheRecitationVolume() {
		// The volume bar is the first child of llVol.
		SeekBar volume = (SeekBar) ((ViewGroup) view(0, R.id.llVol)).getChildAt(0);
		assertEquals(11, volume.getProgress());

		PlayService playing = pressPlay();
		// Playing raises the stream from 4 to the saved 11.
		assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Moving the bar while playing both saves the value and applies it to the stream at once.
		volume.setProgress(7);
		idle();
		assertEquals(7, prefs.getPref_vol());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		pressPlay();
		// Stopping restores 4, not the 7 set while playing.
		assertStopped(playing);
	}

	/** Checks the widget's image, clicks a button and, for btnMore, checks the state the reader gets. */
	private Intent clickWidget(ShadowAppWidgetManager widgets, int id, int button, int image, boolean playing) {
		View widget = widgets.getViewFor(id);
		assertEquals(image, image(widget.findViewById(R.id.btnPlayStop)));
		widget.findViewById(button).performClick();
		if (button == R.id.btnPlayStop) {
			return shadowOf(activity.getApplication()).getNextStartedService();
		}
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(TranslationActivity.class.getName(), opened.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails the check
		// either way.
		assertEquals(playing, opened.getBooleanExtra(context.getString(R.string.key_isplaying), !playing));
		return opened;
	}

	@Test
	public void widgetPlaysStopsAndOpensTheReader() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// A launcher inflates the widget anew when its layout changes.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// Creating the widget runs WidgetProvider.onUpdate, which builds its play layout and click
		// intents.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_play);
		clickWidget(widgets, id, R.id.btnMore, R.drawable.widget_play_button, false);

		Intent play = clickWidget(widgets, id, R.id.btnPlayStop, R.drawable.widget_play_button, false);
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		// The widget's intent lacks the from-activity extra, yet after it runs the widget shows
		// the stop image and btnMore passes true, so starting playback must refresh the widget.
		run(play);
		clickWidget(widgets, id, R.id.btnMore, R.drawable.widget_stop_button, true);

		run(clickWidget(widgets, id, R.id.btnPlayStop, R.drawable.widget_stop_button, true));
		clickWidget(widgets, id, R.id.btnMore, R.drawable.widget_play_button, false);
	}

	/** Clicks a row of the "more" screen after checking its texts; unanswered: no app takes the intent. */
	private Intent clickMoreRow(ShareActivity more, int row, int text, int buttonText, boolean unanswered) {
		// With checkActivities(true), startActivity throws when no app takes the intent; the
		// screen then shows the something_wrong toast and nothing is started, hence the null.
		shadowOf(more.getApplication()).checkActivities(unanswered);
		// Rows are the children of the layout's root view, indexed 0 for rating, 1 for sharing and
		// 2 for feedback.
		View shown = ((ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(row);
		assertEquals(context.getString(text), ((TextView) shown.findViewById(R.id.txtShareItemText)).getText().toString());
		TextView button = shown.findViewById(R.id.btnShareItem);
		assertEquals(context.getString(buttonText), button.getText().toString());
		button.performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void moreScreenRatesSharesAndSendsFeedback() {
		view(0, R.id.btnMoreTranslation).performClick();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		ShareActivity more = Robolectric.buildActivity(ShareActivity.class, started).setup().get();

		Intent rate = clickMoreRow(more, 0, R.string.rateIt, R.string.btnTextRate, false);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.quavitro.duasafar"), rate.getData());
		assertNull(clickMoreRow(more, 0, R.string.rateIt, R.string.btnTextRate, true));
		assertEquals(context.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());

		// The share row sends a chooser, and the text intent it offers sits in EXTRA_INTENT.
		Intent send = clickMoreRow(more, 1, R.string.Share, R.string.btnTextShare, false).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(context.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.share_body), send.getStringExtra(Intent.EXTRA_TEXT));

		Intent mail = clickMoreRow(more, 2, R.string.more_detail, R.string.btnTextFeedBack, false);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The subject is URI-encoded and the body is left empty.
		assertEquals("mailto:" + context.getString(R.string.my_email) + "?subject="
				+ Uri.encode(context.getString(R.string.email_subject)) + "&body=", mail.getData().toString());
		// Cleared so that the toast checked next cannot be the one from the rating row.
		ShadowToast.reset();
		assertNull(clickMoreRow(more, 2, R.string.more_detail, R.string.btnTextFeedBack, true));
		assertEquals(context.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
	}
}
