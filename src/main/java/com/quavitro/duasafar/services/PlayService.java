/*
 * A started service that toggles playback of a bundled dua recording: each start command either
 * starts playback or stops it. Starting resets the player and picks the short or extended
 * recording from a preference read in onCreate. It then prepares the player, requests transient
 * audio focus and sets the music stream to the saved volume, keeping the previous volume. Stopping
 * restores that volume, abandons focus and ends the service. Each change updates every home-screen
 * widget, sends a local broadcast and sets the isPlaying preference.
 */
package com.quavitro.duasafar.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.RemoteViews;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.helpers.DuaPreferenceManager;
import com.quavitro.duasafar.helpers.LogManager;
import com.quavitro.duasafar.helpers.WidgetProvider;
import com.quavitro.duasafar.helpers.WidgetSetter;

public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener
{
    private static final String TAG = "PlayService Fr";
    Context context;
    DuaPreferenceManager prefManager;
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    Uri dua, duaExtended;
    /**
     * In-memory toggle state; onStartCommand uses it to decide whether a command starts or stops
     * playback.
     */
    boolean isPlaying = false;
    boolean isExtended;
    boolean fromActivity = false;
    boolean isPrepared = false;

    /**
     * -1 means no volume has been saved yet; abandonAudioFocus restores the stream volume only
     * when this is 0 or more.
     */
    int initial_music_vol = -1;
    Button btnPlay, btnStop;

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binder is returned, so the service is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate()
    {
        LogManager.i(TAG, "on create");
        context = getApplicationContext();

        prefManager = new DuaPreferenceManager(context);

        // Read once here, so a changed preference takes effect only when the service is created
        // again.
        isExtended = prefManager.getPref_isDuaExtendded();

        // raw audio resources of the app
        dua = Uri.parse("android.resource://com.quavitro.duasafar/" + R.raw.dua_short);
        // These URIs are fixed by package name and resource id; setDataSource in
        // startRecitation picks between them using the extended preference read once here.
        duaExtended = Uri.parse("android.resource://com.quavitro.duasafar/" + R.raw.dua_extended);

        if(volumeReciever != null)
        {
            IntentFilter intentFilter = new IntentFilter(context.getString(R.string.action_set_volume));
            // Registered with the in-app LocalBroadcastManager and unregistered in onDestroy.
            LocalBroadcastManager.getInstance(context).registerReceiver(volumeReciever, intentFilter);
        }

        createMediaPlayer();

        super.onCreate();
    }


    private void createMediaPlayer()
    {
        // create returns null if the resource cannot be loaded. The service then stops itself, and
        // any pending start command sees a null player.
        mediaPlayer = MediaPlayer.create(context, dua);
        if(mediaPlayer != null)
        {
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(completeListener);

            mediaPlayer.setVolume(1.0f, 1.0f);
            // Keeps the CPU awake while playing, so the recitation continues with the screen off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(this);
            createAudioFocus();
        }
        else
        {
            stopSelf();
        }

    }




    private void createAudioFocus()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
     }

    private boolean requestAudioFocus()
    {
        LogManager.i(TAG, "requesting audio focus");

        int audioFocusResult;
        boolean res = false;

        // A transient gain asks other apps to pause or duck only until focus is abandoned.
        audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            LogManager.i(TAG, "focus gained");

            // AudioFocus is granted
            initial_music_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int vol = prefManager.getPref_vol();
            LogManager.i(TAG, "Vol in req focus: " + vol);
            // Flag 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            res = true;
        }

        return res;
    }

    @Override
    public void onDestroy()
    {
        if(mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                stopRecitation();
            }

            // Releasing frees the native player; the field is nulled so later callbacks see no
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if(prefManager != null)
        {
            // Cleared so other components reading the preference see playback as stopped after the
            // service ends.
            prefManager.setPref_isPlaying(false);
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(volumeReciever);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // the intent is null when the system restarts the service
        fromActivity = intent != null && intent.getBooleanExtra(context.getString(R.string.key_from_activity), false);

        if( mediaPlayer == null)
        {
            LogManager.i(TAG, "MediaPlayer is null");
            // With a null player this only clears the preference and stops the service.
            stopRecitation();
            return START_NOT_STICKY;
        }

        // Toggle: the first command on a fresh instance starts playback, and a second command
        // while playing stops it.
        if(!isPlaying)
        {
            startRecitation();
        }
        else
        {
            stopRecitation();
        }

        // The default result lets the system restart the service, in which case the intent is null
        // and handled above.
        return super.onStartCommand(intent, flags, startId);
    }


    private void startRecitation()
    {
        LogManager.i(TAG, "starting to play");

        try
        {
            // The player was created with a data source already, and after stop() it is not idle.
            // reset() returns it to the idle state that setDataSource requires.
            mediaPlayer.reset();
            if(isExtended)
            {
                mediaPlayer.setDataSource(context, duaExtended);
            }
            else
            {
                mediaPlayer.setDataSource(context, dua);
            }
            // Synchronous prepare: the audio is ready when this returns, so start() can follow
            // directly.
            mediaPlayer.prepare();

        }
        catch (Exception e)
        {
            LogManager.i(TAG, e.getMessage());
            // Any failure while loading the source ends the service.
            stopRecitation();
            return;
        }

        try
        {
            // Playback starts only once focus is granted. If it is denied, no volume has been
            // changed, so the service just stops.
            if(requestAudioFocus())
            {
                mediaPlayer.start();

                if(prefManager != null)
                {
                    prefManager.setPref_isPlaying(true);
                }
                isPlaying = true;
                // Runs after start(), so changeLayout sees mediaPlayer.isPlaying() as true for the
                // widget's more-button state.
                changeLayout(context.getString(R.string.showStopButton));
            }
            else
            {
                stopSelf();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Stops the whole service, so the next start command builds a fresh instance through onCreate,
     * re-reading the extended preference.
     */
    private void stopRecitation()
    {
        LogManager.i(TAG, "starting to stop");
        if(prefManager != null)
        {
            prefManager.setPref_isPlaying(false);
        }
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            abandonAudioFocus();
            isPlaying = false;
            changeLayout(context.getString(R.string.showPlayButton));
        }
        stopSelf();
    }



    private void abandonAudioFocus()
    {
        LogManager.i(TAG, "abandon audio focus change");
        // Skipped while no volume was ever saved, so the user's volume is not set to -1.
        if(initial_music_vol >= 0 )
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,initial_music_vol,0);
        }
        audioManager.abandonAudioFocus(this);
    }


    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogManager.i(TAG, "audio focus gain");
                if(mediaPlayer != null)
                {
                    if(isPlaying)
                    {
                        // Resumes after a transient-loss pause, because pause() leaves isPlaying
                        // true. Full volume is also restored after ducking.
                        mediaPlayer.start();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogManager.i(TAG, "audio focus loss duck");
                if (mediaPlayer.isPlaying())
                {
                    // Ducks to a tenth of full player volume while another app briefly needs the
                    // audio.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogManager.i(TAG, "audio focus loss transient");
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                LogManager.i(TAG, "audio focus loss");
                // A permanent loss ends playback and the service instead of pausing.
                stopRecitation();
                break;
        }

    }

    /**
     * showWhat is the resource string picking the button each widget shows. The same value is then
     * broadcast so an open activity can match the widget.
     */
    private void changeLayout(String showWhat)
    {
        // Get the layout for the App Widget and attach an on-click listener
        // to the button
        // Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int currentAwID : allWidgetIds)
        {
            WidgetSetter setter = new WidgetSetter(context, currentAwID);

            RemoteViews views = setter.getRemoteView(showWhat);
            views = setter.setPlayPausePI(views);
            // Passes the player's live state rather than the isPlaying flag.
            views = setter.setMoreBtnPI(views, mediaPlayer.isPlaying());

            // Instruct the widget manager to update the widget
            setter.updateRemoteView(views);
        }
        sendBroadcast(showWhat);
    }



    private void sendBroadcast(String showWhat)
    {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.action_to_activity));
        intent.putExtra(context.getString(R.string.showWhat), showWhat);
        // The broadcast stays inside the app's process and reaches receivers registered for
        // action_to_activity.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //Media player completion listener
    MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // At the end of the recording the service restores volume, abandons focus and stops
            // itself.
            stopRecitation();
        }
    };


    BroadcastReceiver volumeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default applies only when the sender omits the extra. The new volume is applied
            // at once to the music stream and is not saved here.
            int vol = intent.getIntExtra(context.getString(R.string.key_volume), 11);
            LogManager.i(TAG, "received vol:" + vol);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LogManager.i(TAG, "error in  media player handled");
        stopRecitation();
        // Returning true marks the error as handled, so the completion listener is not also
        // called.
        return true;
    }


}
