/*
 * Drives the video player view in a host activity against the test backend, covering ads before
 * content, controls, seeking, subtitles, errors, offline retry, HLS settings and casting. The
 * shadow VideoView never plays media, so each test waits until the view has been given the
 * expected URI and then calls the shadow's prepared, completion or error listener itself. playAt
 * sets a duration and position and idles the main looper so the player's poll reads them. Events,
 * ready info and completions arrive through the listener given in setUp; backend hit counts show
 * the tracking requests.
 */
package com.jalnelin.player;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.theme.app.earth.model.cast.VtnCastHandler;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VtnVideoPlayerTest {

    /** The page that hosts the player. */
    public static class Host extends Activity implements VtnFullscreenListener, VtnUiController {
        /**
         * Last value passed to toggleVtnFullscreen; isVtnVideoInFullscreen reports it back to the
         * player.
         */
        boolean fullscreen;
        /**
         * True after showVtnUiView and false after hideVtnUiView, so tests can see what the player
         * asked the page to do.
         */
        boolean uiShown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate so it is in force for the views
            // this activity later holds.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Boolean isVtnVideoInFullscreen() {
            return fullscreen;
        }

        @Override
        public void toggleVtnFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void showVtnUiView() {
            uiShown = true;
        }

        @Override
        public void hideVtnUiView() {
            uiShown = false;
        }
    }

    /**
     * Event names from onVtnVideoEvent; a copy-on-write list allows adding and reading from
     * different threads without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Info given to onVtnVideoReady; load waits for it to become non-null.
     */
    private VtnVideoInfo ready;
    /**
     * Times onVtnVideoPlaybackCompleted ran; a playback error raises it as well as a normal end.
     */
    private int completions;
    private Backend backend;
    private Host host;
    private VtnVideoPlayer player;

    @Before
    public void setUp() {
        backend = TestBackend.get();
        host = Robolectric.buildActivity(Host.class).setup().get();
        player = new VtnVideoPlayer(host);
        host.setContentView(player);
        // The UI controller and fullscreen listener are set before buildPlayer.
        player.setUiController(host);
        player.setFullscreenListener(host);
        player.buildPlayer("earth", VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, new VtnPlayerListener() {
            @Override
            public void onVtnVideoReady(VtnVideoInfo info) {
                ready = info;
            }

            @Override
            public void onVtnVideoEvent(String event) {
                events.add(event);
            }

            @Override
            public void onVtnVideoPlaybackCompleted() {
                completions++;
            }
        });
    }

    @After
    public void tearDown() {
        // The player is destroyed before the backend stops.
        player.destroy();
        TestBackend.stop();
    }

    private <T extends View> T view(int id) {
        return player.findViewById(id);
    }

    private VideoView videoView() {
        return view(R.id.vtn_video_view);
    }

    private ShadowVideoView video() {
        return shadowOf(videoView());
    }

    private void load(String key) {
        player.loadVideoByKey(key);
        waitFor(() -> ready != null);
    }

    /** The URI the VideoView was given; the shadow keeps only that of setVideoURI(Uri). */
    private String mediaUri() {
        try {
            java.lang.reflect.Field uri = VideoView.class.getDeclaredField("mUri");
            uri.setAccessible(true);
            Object given = uri.get(videoView());
            // When mUri is null, String.valueOf turns a null shadow URI into "null", so
            // waitForMedia keeps waiting rather than failing.
            return (given != null) ? given.toString() : String.valueOf(video().getVideoURIString());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            // The field is looked up on VideoView whatever the target's class, so only VideoView
            // fields can be set this way.
            java.lang.reflect.Field field = VideoView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void waitForMedia(String name) {
        waitFor(() -> mediaUri().endsWith(name));
    }

    /** Lets the player's one-second poll run once the clock has moved. */
    private void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Seconds are turned into milliseconds: playAt(95, 10) sets a 95000 ms duration and seeks to
     * 10000 ms before one poll.
     */
    private void playAt(int durationSeconds, int positionSeconds) {
        video().setDuration(durationSeconds * 1000);
        videoView().seekTo(positionSeconds * 1000);
        poll();
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void loadsTheItemAndPlaysItsAdsBeforeItsContent() {
        load("vid-sunrise");
        // The ready info carries the item's key, title and a duration in seconds.
        assertEquals("vid-sunrise", ready.key);
        assertEquals("Sunrise over the Bay", ready.title);
        assertEquals(95, ready.duration);
        waitFor(() -> backend.hits("userinfogif") > 0);

        // The ad tag leads through a wrapper to the inline ad, whose media plays first.
        waitForMedia("ad-cafe.mp4");
        // The shadow never prepares media, so the test calls the prepared listener itself, passing
        // null as the media player.
        video().getOnPreparedListener().onPrepared(null);
        playAt(15, 2);
        assertTrue(events.contains("ad_start"));
        // The wrapper's and the inline ad's impression trackers are each hit once.
        waitFor(() -> backend.hits("ad-impression") == 1 && backend.hits("wrapper-impression") == 1);

        // Ending the ad moves the player to the content, which it starts at once.
        video().getOnCompletionListener().onCompletion(null);
        assertTrue(events.contains("ad_complete"));
        waitForMedia("vid-sunrise.mp4");
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void playPauseSeekAndReplay() {
        load("mov-orbit");
        waitForMedia("mov-orbit.mp4");
        View play = view(R.id.vtn_btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        waitFor(() -> backend.hits("play") == 1);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(View.VISIBLE, view(R.id.vtn_btn_pause).getVisibility());

        video().getOnPreparedListener().onPrepared(null);
        playAt(95, 10);
        // The content timer shows the time left: 95 s minus 10 s is 85 s, written 1:25.
        assertEquals("1:25", text(view(R.id.vtn_content_timer_text)));
        SeekBar seekBar = view(R.id.vtn_seek_bar);
        assertEquals(95, seekBar.getMax());
        // Prepared media can be sought; the shadow's VideoView never learns it.
        setField(videoView(), "mCanSeekForward", true);
        // A user change to 40 on a bar whose maximum is the 95 s duration seeks to 40 × 1000 =
        // 40000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        assertEquals(40000, videoView().getCurrentPosition());

        view(R.id.vtn_btn_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Resuming and then ending the content raises the completion count to one and changes the
        // play button's label.
        play.performClick();
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(1, completions);
        assertEquals("\u1424", text(play));
        // Pressing play after the end replays: it emits video_replay and sends no new play hit.
        play.performClick();
        assertTrue(events.contains("video_replay"));
        assertEquals(1, backend.hits("play"));
        // Destroying the player gives the audio focus back.
        player.destroy();
        assertNotNull(shadowOf(host.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void controlsShowOnTouchAndHideWhilePlaying() {
        load("vid-market");
        waitForMedia("vid-market.mp4");
        video().getOnPreparedListener().onPrepared(null);
        playAt(95, 3);
        View controls = view(R.id.vtn_player_controls);
        // Once playing, the controls start hidden.
        assertEquals(View.INVISIBLE, controls.getVisibility());

        touch(view(R.id.vtn_player_overlay), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(host.uiShown);
        // After 1.1 s, while still playing, the controls hide again and the host's UI is hidden
        // with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertFalse(host.uiShown);
    }

    @Test
    public void fullscreenButtonsToggleThroughTheHost() {
        load("mov-orbit");
        View controls = view(R.id.vtn_player_controls);
        View go = controls.findViewById(R.id.vtn_btn_go_fullscreen);
        View exit = controls.findViewById(R.id.vtn_btn_exit_fullscreen);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());

        // The fullscreen buttons act on ACTION_DOWN; each press tells the host the new state and
        // swaps which button shows.
        touch(go, MotionEvent.ACTION_DOWN);
        assertTrue(host.fullscreen);
        assertEquals(View.GONE, go.getVisibility());
        assertEquals(View.VISIBLE, exit.getVisibility());

        touch(exit, MotionEvent.ACTION_DOWN);
        assertFalse(host.fullscreen);
        assertEquals(View.VISIBLE, go.getVisibility());
    }

    /** A media player with one timed-text track, whose text the test sends. */
    static class TimedTextPlayer extends MediaPlayer {
        String source;
        OnTimedTextListener listener;

        @Override
        public void addTimedTextSource(String path, String mimeType) {
            source = path;
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            try {
                // TrackInfo's constructor is not public, so reflection builds one timed-text track
                // with an empty format; the player sees exactly one track.
                Constructor<TrackInfo> track = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
                track.setAccessible(true);
                return new TrackInfo[] {track.newInstance(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, new MediaFormat())};
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void selectTrack(int index) {
        }

        @Override
        public void setOnTimedTextListener(OnTimedTextListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void theSubtitleOfTheDeviceLanguageIsShown() throws Exception {
        load("mov-orbit");
        waitForMedia("mov-orbit.mp4");
        TimedTextPlayer media = new TimedTextPlayer();
        // Preparing with this player makes the player add a local subtitle file, whose path it
        // records; the file must hold the expected cue text.
        video().getOnPreparedListener().onPrepared(media);
        assertNotNull(media.source);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(media.source).toPath())).contains("Hello: Orbit Nine"));

        // Text updates are posted to the main looper, so it is idled before each check; null text
        // hides the subtitle holder.
        media.listener.onTimedText(media, new TimedText("Hello: Orbit Nine", null));
        shadowOf(Looper.getMainLooper()).idle();
        View holder = view(R.id.vtn_subtitle_hld);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals("Hello: Orbit Nine", text(holder.findViewById(R.id.subtitle_text)));
        media.listener.onTimedText(media, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void aFailedSceneIsReportedAndTheStoryboardMovesOn() {
        load("vid-market");
        waitForMedia("vid-market.mp4");
        video().getOnPreparedListener().onPrepared(null);
        // An error during content emits video_error and is handled like an end: the completion
        // count rises and the play button takes the same label as after a finished video.
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(events.contains("video_error"));
        assertEquals(1, completions);
        assertEquals("\u1424", text(view(R.id.vtn_btn_play)));
    }

    @Test
    public void anAdStartedOfflineShowsTheErrorBarAndRetries() {
        // The current network is saved so it can be restored after the offline load.
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        load("vid-sunrise");
        View errorBar = view(R.id.vtn_error_bar);
        assertEquals(View.VISIBLE, errorBar.getVisibility());
        assertEquals("No network. Tap to retry.", text(errorBar.findViewById(R.id.vtn_error_message)));

        // Once the network is back, six idle seconds let the player retry: the error bar hides and
        // the ad media is loaded.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, errorBar.getVisibility());
        waitForMedia("ad-cafe.mp4");
    }

    @Test
    public void anAdCountsDownItsSkipAndOpensItsClickThrough() {
        load("vid-sunrise");
        waitForMedia("ad-cafe.mp4");
        video().getOnPreparedListener().onPrepared(null);
        playAt(15, 2);
        View skip = view(R.id.vtn_ad_skip_ad);
        // At 2 s into a 15 s ad, the ad timer shows 15 - 2 = 13 secs left and the skip button 3
        // secs, so skipping opens 5 s in.
        assertEquals("Ad: 13 secs", text(view(R.id.vtn_ad_timer_text)));
        assertEquals("Skip ad in 3 secs", text(skip));

        playAt(15, 6);
        // At 6 s the skip is open, and the start and first-quartile trackers (a quarter of 15 s is
        // 3.75 s) have been hit.
        assertEquals("Skip ad", text(skip));
        waitFor(() -> backend.hits("ad-firstQuartile") == 1 && backend.hits("ad-start") == 1 && backend.hits("wrapper-start") == 1);

        // Releasing on the click-through opens the ad's landing URL with a view intent and pauses
        // the ad.
        touch(view(R.id.vtn_ad_click_through), MotionEvent.ACTION_UP);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.getBaseUrl() + "/cafe", browser.getDataString());
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertTrue(events.contains("ad_interacted"));

        // Skipping is reported as ad_skip and never as ad_complete, and the skip and click
        // trackers are hit once each before the content loads.
        touch(skip, MotionEvent.ACTION_UP);
        assertTrue(events.contains("ad_skip"));
        assertFalse(events.contains("ad_complete"));
        waitFor(() -> backend.hits("ad-skip") == 1 && backend.hits("ad-click") == 1);
        waitForMedia("vid-sunrise.mp4");
    }

    @Test
    public void anImaAdPlaysThroughTheAdPlayer() {
        load("vid-rail");
        waitForMedia("ad-gear.mp4");
        video().getOnPreparedListener().onPrepared(null);
        // Here ad_start is emitted on prepare alone, without a playAt poll.
        assertTrue(events.contains("ad_start"));
        video().getOnCompletionListener().onCompletion(null);
        assertTrue(events.contains("ad_complete"));
        waitForMedia("vid-rail.mp4");
    }

    @Test
    public void aLiveStreamPlaysOverHlsWithItsSettings() {
        load("ch-one");
        // A live key plays in the separate HLS view while the normal video view is hidden.
        VideoView hls = view(R.id.vtn_hls_video_view);
        assertEquals(View.VISIBLE, hls.getVisibility());
        assertEquals(View.INVISIBLE, videoView().getVisibility());

        // The manifest is fetched a second after the player is set up, then its variants are read.
        long end = System.nanoTime() + 10_000_000_000L;
        AlertDialog bitrates = null;
        while (bitrates == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            touch(view(R.id.settings_icon), MotionEvent.ACTION_DOWN);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Subtitles", menu.getListView().getAdapter().getItem(1).toString());
            shadowOf(menu).clickOnItem(0);
            menu.dismiss();
            // A new latest dialog means the variants have been read and the bitrate list opened;
            // otherwise the latest is still the menu and the loop tries again.
            if (ShadowAlertDialog.getLatestAlertDialog() != menu) {
                bitrates = ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        assertNotNull(bitrates);
        // Auto comes first, then one entry per variant, written as resolution and bitrate.
        assertEquals("Auto", bitrates.getListView().getAdapter().getItem(0).toString());
        assertEquals("360p, 800 kbps", bitrates.getListView().getAdapter().getItem(1).toString());
        assertEquals("720p, 2000 kbps", bitrates.getListView().getAdapter().getItem(2).toString());
        bitrates.dismiss();

        // The subtitle languages are read from the playlist as UTF-8.
        touch(view(R.id.settings_icon), MotionEvent.ACTION_DOWN);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Français", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(2).toString());
    }

    @Test
    public void aCastSessionTakesTheVideo() {
        // The cast handler is taken through onCreate and onResume and linked to the player both
        // ways before a route is chosen.
        VtnCastHandler cast = new VtnCastHandler(host);
        cast.onCreate();
        cast.onResume();
        cast.setVideoPlayerForCast(player);
        player.setVtnCastMediaListener(cast);
        MediaRouteButton routeButton = new MediaRouteButton(host);
        CastButtonFactory.setUpMediaRouteButton(host, routeButton);
        // Clicking the route button leaves the handler connected to a cast session.
        routeButton.performClick();
        assertTrue(cast.isConnected());

        load("vid-market");
        CastSession session = CastContext.getSharedInstance(host).getSessionManager().getCurrentCastSession();
        // With a session connected, loading sends the content URL to the remote media client,
        // which plays it; the player opens the expanded controls page and leaves the local play
        // button showing.
        assertEquals(backend.getBaseUrl() + "/media/vid-market.mp4", session.getRemoteMediaClient().getMediaInfo().getContentId());
        assertTrue(session.getRemoteMediaClient().isPlaying());
        assertEquals(BaseCastExpandedControlsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, view(R.id.vtn_btn_play).getVisibility());
        // Ends the shared context's current session, with stopCasting set to true.
        CastContext.getSharedInstance(host).getSessionManager().endCurrentSession(true);
    }
}
