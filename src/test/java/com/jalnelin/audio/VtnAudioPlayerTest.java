/*
 * Drives the audio player view against the test backend and checks that playback runs through the
 * bound music service, judged by the service's media session state and by which player buttons and
 * loader are visible. setUp registers a shadow stream, binds the service, then builds and starts
 * the player in a plain activity. Each test loads a station key and advances the main looper so
 * the shadow media player can prepare. sessionState is the shared probe: it reads the session's
 * playback state through a fresh media controller, while the backend's hit counts show which
 * tracking requests each action sent.
 */
package com.jalnelin.audio;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.player.R;
import com.jalnelin.testing.AppRunner;
import com.jalnelin.testing.MediaSessionRouting;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.utils.VtnMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionRouting.Session.class, MediaSessionRouting.Controller.class, MediaSessionRouting.Transport.class})
public class VtnAudioPlayerTest {

    // Test backend whose base URL forms the stream addresses and whose hit counts record the
    // tracking requests.
    private Backend backend;
    private Activity host;
    private VtnAudioPlayer player;
    // Controller for the bound music service; sessionState and the stop test reach its session
    // token through it.
    private ServiceController<VtnMusicService> service;

    @Before
    public void setUp() {
        // The backend is fetched first because its base URL is part of the data source registered
        // next.
        backend = TestBackend.get();
        // The stream plays for ten minutes once prepared, as the shadow media player allows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.getBaseUrl() + "/media/fm-wave.mp3"),
                new ShadowMediaPlayer.MediaInfo(600_000, 200));
        service = AppRunner.bindMusicService();

        host = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VtnAudioPlayer(host);
        host.setContentView(player);
        player.buildPlayer("earth");
        player.addUserParams(new VtnMeta().meta("user_id", 0));
        player.onStart();
    }

    @After
    public void tearDown() {
        service.destroy();
        TestBackend.stop();
    }

    // Sends a single ACTION_UP at (1, 1) with equal down and event times; the tests use it to
    // press the pause and play buttons.
    private static void release(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // Returns -1 when the service has no session token yet or the controller has no playback
    // state; -1 matches no PlaybackStateCompat state, so any condition comparing it with a real
    // state stays false until the session reports one.
    private int sessionState() {
        PlaybackStateCompat state = service.get().getSessionToken() == null ? null
                : new android.support.v4.media.session.MediaControllerCompat(host, service.get().getSessionToken()).getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    @Test
    public void aStationPlaysAndPausesThroughTheMusicService() {
        player.loadVideoByKey("fm-wave");
        // Each load sends one userinfogif request; the failing-source test counts these to tell
        // its two loads apart.
        waitFor(() -> backend.hits("userinfogif") == 1);
        waitFor(() -> sessionState() == PlaybackStateCompat.STATE_BUFFERING);
        // While the session is buffering, the loader is showing.
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_audio_loader).getVisibility());

        // Each check of the condition advances the main looper by 300 ms, which is more than the
        // 200 ms preparation delay given in setUp, so the shadow player finishes preparing and
        // playback can start.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return sessionState() == PlaybackStateCompat.STATE_PLAYING;
        });
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_btn_pause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.vtn_audio_loader).getVisibility());
        // The first start sends one first_play hit and one play hit.
        waitFor(() -> backend.hits("first_play") == 1 && backend.hits("play") == 1);

        // The radio track is reported for each second played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> backend.hits("radio_track") >= 2);

        // Pressing pause moves the session to STATE_PAUSED, swaps the pause button for play and
        // sends one pause hit.
        release(player.findViewById(R.id.vtn_btn_pause));
        waitFor(() -> sessionState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_btn_play).getVisibility());
        waitFor(() -> backend.hits("pause") == 1);

        // Resuming returns the session to playing and raises the play count to two.
        release(player.findViewById(R.id.vtn_btn_play));
        waitFor(() -> sessionState() == PlaybackStateCompat.STATE_PLAYING);
        waitFor(() -> backend.hits("play") == 2);
    }

    @Test
    public void aStreamErrorShowsAsAnErrorAndNotAsTheTracksEnd() {
        // Same ten-minute length and 200 ms preparation as the working stream, but with an I/O
        // error scheduled one second into playback.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(600_000, 200);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.getBaseUrl() + "/media/fm-peak.mp3"), failing);
        player.loadVideoByKey("fm-peak");
        // Idling 300 ms per check lets the stream prepare, play and reach the scheduled error; the
        // state must end as STATE_ERROR rather than as a stopped or completed one.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return sessionState() == PlaybackStateCompat.STATE_ERROR;
        });
        // The loader is still visible after the error.
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_audio_loader).getVisibility());
    }

    @Test
    public void aStationWhoseSourceFailsIsNotReportedPlayingWhenLoadedAgain() {
        // Makes setting this data source throw an IOException, so the stream never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(backend.getBaseUrl() + "/media/fm-peak.mp3"), new java.io.IOException("unreachable"));
        player.loadVideoByKey("fm-peak");
        waitFor(() -> backend.hits("userinfogif") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.loadVideoByKey("fm-peak");
        // A second userinfogif hit shows the second load was handled as a new load.
        waitFor(() -> backend.hits("userinfogif") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a failed source and a reload, the session may be in any state except playing.
        assertTrue(sessionState() != PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void playbackGoesOnWhenThePageLeavesAndEndsOnStop() {
        player.loadVideoByKey("fm-wave");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return sessionState() == PlaybackStateCompat.STATE_PLAYING;
        });
        // Starting playback must also have started the music service, through an intent naming
        // VtnMusicService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VtnMusicService.class.getName(), started.getComponent().getClassName());

        // Stopping the player view leaves playback to the service; after two idle seconds the
        // session still reads playing.
        player.onStop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());

        service.get().getSessionToken();
        // Stop sent through the session's transport controls ends playback, and the service stops
        // itself.
        new android.support.v4.media.session.MediaControllerCompat(host, service.get().getSessionToken())
                .getTransportControls().stop();
        waitFor(() -> sessionState() == PlaybackStateCompat.STATE_STOPPED);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
