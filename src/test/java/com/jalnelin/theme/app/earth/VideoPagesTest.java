/*
 * Robolectric tests that open the app's video, movie, live and radio pages through the test
 * harness and check what each page plays, shows and starts. Each test opens a page by path and
 * uses waitFor for work that arrives asynchronously. It then drives the page with taps, raw
 * touches, configuration changes and looper idling. Results are read from views, started intents,
 * the cast session or a media controller on the music service. Two static helpers read the
 * player's URI and send raw touch events. The radio launcher keeps its last radio page in a static
 * field, which the last test clears before relying on it being empty.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.item;
import static com.jalnelin.testing.AppRunner.nextStarted;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.texts;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.jalnelin.audio.VtnMusicService;
import com.jalnelin.base.v2.model.node.epg.VtnNodeEpgSchedule;
import com.jalnelin.testing.AppRunner;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.MediaSessionRouting;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.theme.app.earth.activity.BaseLaunchRadioActivity;
import com.jalnelin.theme.app.earth.activity.BaseLoaderActivity;
import com.jalnelin.theme.app.earth.activity.BaseRadioPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseSupportActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.earth.activity.SplashActivity;
import com.jalnelin.theme.app.earth.model.epg.utils.VtnEPGHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.LocalTime;


/**
 * Every test in the class runs with the media session, controller and transport classes shadowed
 * by MediaSessionRouting's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionRouting.Session.class, MediaSessionRouting.Controller.class, MediaSessionRouting.Transport.class})
public class VideoPagesTest extends AppTest {

    /** The URI the page's player was given. */
    private static String playing(Activity page, int videoViewId) {
        VideoView video = page.findViewById(videoViewId);
        // A page without the view yields an empty string, so a waitFor poll stays false instead of
        // throwing while the player is still being built.
        if (video == null) {
            return "";
        }
        try {
            // VideoView keeps the URI it was given in a private field, read here by reflection; if
            // that field is null the Robolectric shadow's record is used, and if that is null too
            // the result is the text "null", which ends with none of the media suffixes checked.
            java.lang.reflect.Field uri = VideoView.class.getDeclaredField("mUri");
            uri.setAccessible(true);
            Object given = uri.get(video);
            return (given != null) ? given.toString() : String.valueOf(shadowOf(video).getVideoURIString());
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than being read as no URI.
            throw new AssertionError(e);
        }
    }

    // Sends one event straight to the view's dispatchTouchEvent, at (1, 1) in its coordinates with
    // the current uptime as both down and event time, so a test can send a lone ACTION_DOWN with
    // no ACTION_UP after it.
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void aVideoPagePlaysItsVideoForTheSignedInUserAndShowsItsDetails() {
        // The profile is filled in before the page opens, so the page loads for a signed-in user.
        new com.jalnelin.base.v2.model.auth.user.VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        Activity page = open("/video/vid-market");
        assertTrue(page instanceof BaseVideoPageActivity);
        // Polls until the player has been handed the video's media file.
        waitFor(() -> playing(page, com.jalnelin.player.R.id.vtn_video_view).endsWith("/media/vid-market.mp4"));

        // Waiting on the author name gives the details time to arrive; the date and description
        // are then checked once, without waiting.
        waitFor(() -> findText(page.getWindow().getDecorView(), "Tomas Reed") != null);
        assertNotNull(findText(page.getWindow().getDecorView(), "9 Nov 2026"));
        assertNotNull(findText(page.getWindow().getDecorView(), "Stalls, lanterns and late dinners in the old town."));
        View menuHolder = page.findViewById(R.id.menu_hld);
        // The menu holder starts hidden, and a tap on the menu button shows it.
        assertEquals(View.GONE, menuHolder.getVisibility());
        tap(page.findViewById(R.id.menu));
        assertEquals(View.VISIBLE, menuHolder.getVisibility());

        tap(page.findViewById(R.id.menu_share));
        Intent chooser = nextStarted(page);
        // Share goes through a chooser, so the share intent itself is the chooser's EXTRA_INTENT,
        // and its text is the page's own URL on the backend.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(backend.getBaseUrl() + "/video/vid-market", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(page.findViewById(R.id.menu_feedback));
        // Feedback reaches the support page through a loader activity, followed one step at a
        // time, and the support page is given the URL of the page it came from.
        Activity loader = app.follow(page);
        assertTrue(loader instanceof BaseLoaderActivity);
        Activity support = app.follow(loader);
        assertTrue(support instanceof BaseSupportActivity);
        assertEquals(backend.getBaseUrl() + "/video/vid-market", support.getIntent().getStringExtra("vtn_req_page_url"));
    }

    @Test
    public void fullscreenHidesThePageAroundThePlayerAndLandscapeGoesBack() {
        Activity page = open("/movie/mov-orbit");
        // Waits for the footer to exist as well as for playback, since the footer's visibility is
        // asserted right after the fullscreen touch.
        waitFor(() -> page.findViewById(R.id.vtn_container_footer) != null && playing(page, com.jalnelin.player.R.id.vtn_video_view).endsWith("mov-orbit.mp4"));
        // A lone ACTION_DOWN on the fullscreen button is enough: the page asks for sensor
        // landscape and hides header, footer and content.
        touch(page.findViewById(com.jalnelin.player.R.id.vtn_player_controls).findViewById(com.jalnelin.player.R.id.vtn_btn_go_fullscreen), MotionEvent.ACTION_DOWN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_container_header).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_container_footer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_video_page_content_hld).getVisibility());

        // setQualifiers changes only the resource configuration, so the page is handed the new one
        // directly; portrait brings the footer back and landscape hides it again.
        RuntimeEnvironment.setQualifiers("+port");
        Configuration portrait = page.getResources().getConfiguration();
        page.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, page.findViewById(R.id.vtn_container_footer).getVisibility());

        RuntimeEnvironment.setQualifiers("+land");
        page.onConfigurationChanged(page.getResources().getConfiguration());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_container_footer).getVisibility());
        View back = page.findViewById(R.id.vtn_back_btn);
        ((FragmentActivity) page).getSupportFragmentManager().getFragments().forEach(f -> f.onConfigurationChanged(page.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, back.getVisibility());
        // The head bar shows the whole cast button, and the player's exit-fullscreen button lies clear of the back button.
        shadowOf(Looper.getMainLooper()).idle();
        View cast = page.findViewById(R.id.media_route_button);
        // Back and cast buttons both sit at the top of their bar and the cast button ends within
        // its parent's height, so it is not clipped; the exit button starts at or below the back
        // button's bottom.
        assertTrue(back.getTop() == 0 && cast.getTop() == 0 && cast.getBottom() <= ((View) cast.getParent()).getHeight());
        View exit = page.findViewById(com.jalnelin.player.R.id.vtn_player_overlay_root).findViewById(com.jalnelin.player.R.id.vtn_btn_exit_fullscreen);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertTrue(exit.getTop() >= back.getBottom());
        tap(back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLivePageShowsItsEpgAndRefreshesIt() throws Exception {
        // Before the first start of the day the last programme is still on.
        clockAt(LocalTime.of(5, 59, 50));
        // With the clock ten seconds before 06:00, the now slot holds Weather and the next slot
        // Morning News.
        Activity page = open("/live/ch-one");
        assertTrue(page instanceof BaseVideoLivePageActivity);
        // The page's LiveVideoDetails widget reaches the player through the tab host.
        waitFor(() -> page.findViewById(R.id.epg_schedule_now) != null && findText(page.findViewById(R.id.epg_schedule_now), "Weather") != null);
        View now = page.findViewById(R.id.epg_schedule_now);
        // The first text in the now slot is its label, and the slot also shows 08:00.
        assertEquals("Now", texts(now).get(0));
        assertTrue(texts(now).contains("08:00"));
        assertTrue(texts(page.findViewById(R.id.epg_schedule_next)).contains("Morning News"));

        // The 30-second refresh shows the schedule move on when the next programme starts.
        clockAt(LocalTime.of(6, 0, 10));
        // Thirty seconds of looper time fire the refresh; the clock now reads 06:00:10, past the
        // start, so Morning News moves to now and Coastlines to next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> findText(page.findViewById(R.id.epg_schedule_now), "Morning News") != null);
        assertTrue(texts(page.findViewById(R.id.epg_schedule_next)).contains("Coastlines"));
        // A live page hides the metadata block and the radio overlay and plays through the HLS
        // view.
        assertEquals(View.GONE, page.findViewById(R.id.epg_meta_detail).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_radio_player_overlay_hld).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(com.jalnelin.player.R.id.vtn_hls_video_view).getVisibility());

        // A handler stopped while its refresh is on its way shows nothing more and polls no more.
        VtnEPGHandler epg = new VtnEPGHandler(page);
        // A second handler is pointed at the same live page through a schedule whose now entry
        // holds its URL, and a listener counts every schedule it reports.
        epg.parseEPGPageUrl(new VtnNodeEpgSchedule(new JSONObject().put("now", new JSONObject().put("url", backend.getBaseUrl() + "/live/ch-one"))));
        int[] updates = new int[1];
        epg.setListner(schedule -> updates[0]++);
        epg.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        epg.stop();
        // For two seconds of wall time the looper is idled every 20 ms, so a reply finished on
        // another thread and posted back would run before the count is checked; the count must
        // stay 0.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, updates[0]);
    }

    @Test
    public void theCastButtonMovesTheVideoToTheReceiver() {
        Activity page = open("/video/vid-market");
        waitFor(() -> playing(page, com.jalnelin.player.R.id.vtn_video_view).endsWith("vid-market.mp4"));
        MediaRouteButton route = page.findViewById(R.id.media_route_button);
        // The route button's click starts a session on the receiver, which must be connected and
        // loaded with the page's media URL.
        route.performClick();
        CastSession session = CastContext.getSharedInstance(page).getSessionManager().getCurrentCastSession();
        assertTrue(session.isConnected());
        assertEquals(backend.getBaseUrl() + "/media/vid-market.mp4", session.getRemoteMediaClient().getMediaInfo().getContentId());
        // The page then asks for the expanded controls activity, which is launched here so its
        // action bar and cast button can be checked.
        Intent expanded = nextStarted(page);
        assertEquals(BaseCastExpandedControlsActivity.class.getName(), expanded.getComponent().getClassName());
        // The expanded controls show their menu's cast button on an action bar.
        Activity controls = app.start(expanded);
        assertTrue(((AppCompatActivity) controls).getSupportActionBar().isShowing());
        waitFor(() -> findText(controls.getWindow().getDecorView(), "Cast") != null);
        // The page's play button is shown after the video moves to the receiver.
        assertEquals(View.VISIBLE, page.findViewById(com.jalnelin.player.R.id.vtn_btn_play).getVisibility());
        // The session is ended so it does not stay on CastContext's shared instance after the
        // test.
        CastContext.getSharedInstance(page).getSessionManager().endCurrentSession(true);
    }

    @Test
    public void aRadioPagePlaysItsStationOnWhenLeftAndTheLauncherBringsItBack() {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric's media player needs info registered for a source before it will take it;
        // here the station is 600 000 ms long and takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.getBaseUrl() + "/media/fm-wave.mp3"), new ShadowMediaPlayer.MediaInfo(600_000, 200));
        // The music service is bound before the page opens, and the controller reads playback
        // state through the service's session token.
        ServiceController<VtnMusicService> service = AppRunner.bindMusicService();

        Activity radio = open("/radio/fm-wave");
        assertTrue(radio instanceof BaseRadioPageActivity);
        MediaControllerCompat controller = new MediaControllerCompat(context, service.get().getSessionToken());
        // The station is loaded when its widget arrives, and plays by itself (its item asks for auto_play).
        waitFor(() -> backend.hits("userinfogif") == 1);
        // Each poll idles 300 ms of looper time, more than the 200 ms preparation delay, so the
        // loop advances the player toward playing rather than only watching it.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
        });
        // Starting playback counts once as first_play and once as play on the backend.
        waitFor(() -> backend.hits("first_play") == 1 && backend.hits("play") == 1);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.vtn_radio_player_overlay_hld).getVisibility());
        // A radio page holds portrait and shows the overlay and the station's metadata block,
        // where the phone number appears.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, radio.getRequestedOrientation());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.epg_meta_detail).getVisibility());
        assertNotNull(findText(radio.findViewById(R.id.epg_meta_detail), "+1 555 0400"));

        tap(radio.findViewById(R.id.vtn_radio_info));
        // Idling lets the dialog fragment's transaction commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) ((FragmentActivity) radio).getSupportFragmentManager().findFragmentByTag("radio_info_dialog");
        assertNotNull(findText(info.getDialog().getWindow().getDecorView(), "Music from the coast, all day."));
        info.dismiss();

        tap(radio.findViewById(R.id.vtn_radio_contact));
        // Contact opens a page whose source_url is the backend's support path.
        assertEquals(backend.getBaseUrl() + "/support", nextStarted(radio).getStringExtra("source_url"));

        // Pause and play on the page's buttons show up as paused and playing on the service's
        // session.
        tap(radio.findViewById(com.jalnelin.player.R.id.vtn_btn_pause));
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        tap(radio.findViewById(com.jalnelin.player.R.id.vtn_btn_play));
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // With every activity paused and two seconds of looper time gone, the station is still
        // playing.
        app.pauseAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        // The radio launcher sends a reorder-to-front intent for the radio page and finishes
        // itself.
        Activity relaunch = app.start(new Intent(context, BaseLaunchRadioActivity.class));
        Intent back = nextStarted(relaunch);
        assertEquals(BaseRadioPageActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(relaunch.isFinishing());

        // With the station's page closed, the page the launcher reopens goes on playing.
        radio.finish();
        // The same intent then opens a new page, which loads the station again (the second
        // userinfogif hit) and plays.
        app.start(back);
        waitFor(() -> backend.hits("userinfogif") == 2);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
        });
        service.destroy();
    }

    @Test
    public void withoutARadioPageTheRadioLauncherOpensTheApp() throws Exception {
        // The launcher keeps the last radio page's intent in a static field; it is set to null by
        // reflection so the launcher has no page to return to and starts the splash activity
        // instead.
        java.lang.reflect.Field last = BaseLaunchRadioActivity.class.getDeclaredField("mLastKnownRadioIntent");
        last.setAccessible(true);
        last.set(null, null);
        Activity relaunch = app.start(new Intent(RuntimeEnvironment.getApplication(), BaseLaunchRadioActivity.class));
        assertEquals(SplashActivity.class.getName(), nextStarted(relaunch).getComponent().getClassName());
    }
}
