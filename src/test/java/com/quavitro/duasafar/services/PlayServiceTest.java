package com.quavitro.duasafar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.TranslationActivity;
import com.quavitro.duasafar.activities.TranslationPage;
import com.quavitro.duasafar.helpers.DuaPreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The page's play/stop button and volume bar driving PlayService.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

	private static final int SHORT_MS = 1000;
	private static final int EXTENDED_MS = 2500;

	private final Context context = RuntimeEnvironment.getApplication();
	private final DuaPreferenceManager prefs = new DuaPreferenceManager(context);
	private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAudioManager shadowAudio = shadowOf(audioManager);
	private TranslationActivity activity;
	private ServiceController<PlayService> controller;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.addMediaInfo(source(R.raw.dua_short), new MediaInfo(SHORT_MS, 0));
		ShadowMediaPlayer.addMediaInfo(source(R.raw.dua_extended), new MediaInfo(EXTENDED_MS, 0));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		activity = TranslationPage.launch(context);
	}

	private DataSource source(int rawId) {
		return DataSource.toDataSource(context, Uri.parse("android.resource://com.quavitro.duasafar/" + rawId));
	}

	private View playButton() {
		return new TranslationPage(activity, 0).view(R.id.btnPlayStopTranslation);
	}

	/** Clicks the page's play/stop button and runs the start command it sent, as Android would. */
	private PlayService pressPlay() {
		playButton().performClick();
		Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(PlayService.class.getName(), sent.getComponent().getClassName());
		assertTrue(sent.getBooleanExtra(context.getString(R.string.key_from_activity), false));
		if (controller == null) {
			controller = Robolectric.buildService(PlayService.class, sent).create();
		}
		controller.withIntent(sent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private int shownImage() {
		return shadowOf(playButton().getBackground()).getCreatedFromResId();
	}

	private void assertStopped(PlayService service) {
		assertFalse(service.mediaPlayer.isPlaying());
		assertFalse(prefs.getPref_isPlaying());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(R.drawable.widget_play_button, shownImage());
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playButtonStartsAndStopsTheShortRecitation() {
		PlayService service = pressPlay();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(source(R.raw.dua_short), shadowOf(service.mediaPlayer).getDataSource());
		assertTrue(prefs.getPref_isPlaying());
		assertEquals(R.drawable.widget_stop_button, shownImage());

		pressPlay();
		assertStopped(service);
	}

	@Test
	public void extendedPreferencePlaysTheExtendedRecitation() {
		prefs.setPref_isDuaExtended(true);
		PlayService service = pressPlay();
		assertEquals(source(R.raw.dua_extended), shadowOf(service.mediaPlayer).getDataSource());
	}

	@Test
	public void completionStopsTheRecitation() {
		PlayService service = pressPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SHORT_MS + 100));
		assertStopped(service);
	}

	@Test
	public void mediaErrorStopsTheRecitation() {
		PlayService service = pressPlay();
		shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertStopped(service);
	}

	@Test
	public void refusedAudioFocusLeavesItNotPlaying() {
		shadowAudio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		PlayService service = pressPlay();
		assertFalse(service.mediaPlayer.isPlaying());
		assertFalse(prefs.getPref_isPlaying());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void focusLossPausesOrStopsTheRecitation() {
		PlayService service = pressPlay();
		AudioManager.OnAudioFocusChangeListener focus = shadowAudio.getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(service.mediaPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.mediaPlayer.isPlaying());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		shadowOf(Looper.getMainLooper()).idle();
		assertStopped(service);
	}

	@Test
	public void volumeBarSetsTheRecitationVolume() {
		SeekBar volume = (SeekBar) ((ViewGroup) new TranslationPage(activity, 0).view(R.id.llVol)).getChildAt(0);
		assertEquals(11, volume.getProgress());

		PlayService service = pressPlay();
		assertEquals(11, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		volume.setProgress(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, prefs.getPref_vol());
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		pressPlay();
		assertStopped(service);
	}
}
