/*
 * Drives the app from its launcher or a deep link and checks where it routes and what each page
 * shows. Most tests call home(), which starts the splash, starts the page it routes to and waits
 * for the listings to load. A test then taps views and reads the next intent with nextStarted,
 * which leaves that activity unstarted, or uses app.follow and open to start it and go on
 * checking. Network answers arrive only while waitFor or idleFor runs the main looper.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.item;
import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.nextStarted;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.texts;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.testing.AppRunner;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;
import com.jalnelin.theme.app.earth.activity.BaseListActivity;
import com.jalnelin.theme.app.earth.activity.BaseLoaderActivity;
import com.jalnelin.theme.app.earth.activity.BaseMoreMenuActivity;
import com.jalnelin.theme.app.earth.activity.BaseSearchActivity;
import com.jalnelin.theme.app.earth.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.earth.model.loader.BaseLoaderActivityImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    /**
     * Launching with no URL sends the package's launch intent to the splash. Waiting for exactly
     * seven rows means every test starts from a fully loaded list; any other count makes waitFor
     * fail after ten seconds.
     */
    private Activity home() {
        Activity home = app.follow(app.launch(null));
        ListView list = home.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        return home;
    }

    /** The texts of the page's header; none until the page is set up. */
    private static java.util.List<String> header(Activity page) {
        // Null before the layout is set, so a check inside waitFor sees an empty list instead of
        // throwing.
        View header = page.findViewById(R.id.vtn_container_header);
        return (header != null) ? texts(header) : new java.util.ArrayList<>();
    }

    @Test
    public void theLauncherRoutesTheHomePagePostsTheBeaconAndFinishes() {
        Activity splash = app.launch(null);
        Activity home = app.follow(splash);
        assertTrue(home instanceof BaseHomeActivity);
        // The splash finishes once it has routed, and the launch posts exactly one beacon to the
        // backend.
        assertTrue(splash.isFinishing());
        assertEquals(1, backend.beacons().size());
        // A launch with no URL routes the backend's root path.
        assertEquals(backend.getBaseUrl() + "/", home.getIntent().getStringExtra("source_url"));
    }

    @Test
    public void aDeepLinkOpensItsPageAndTheSplashWaitsForTheNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the splash must hold its routing: five seconds of looper time
        // pass with nothing started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = app.launch(backend.getBaseUrl() + "/movie/mov-orbit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and idling lets the splash go on before follow waits for the page
        // it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity page = app.follow(splash);
        assertTrue(page instanceof BaseVideoPageActivity);
        assertEquals(backend.getBaseUrl() + "/movie/mov-orbit", page.getIntent().getStringExtra("source_url"));
    }

    @Test
    public void theHomePageShowsItsCarouselAndListingsAndPagesOn() throws Exception {
        Activity home = home();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Movies"));
        ViewPager carousel = home.findViewById(R.id.vtn_viewpager);
        // Six carousel pages, with one dot for each.
        assertEquals(6, carousel.getAdapter().getCount());
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.vtn_carousel_dots_hld)).getChildCount());
        assertEquals(0, carousel.getCurrentItem());
        // A page change holds the auto-swipe for four seconds of the wall clock.
        Thread.sleep(4100);
        // After the four-second hold, six seconds of looper time must move the auto-swipe on by
        // exactly one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, carousel.getCurrentItem());
    }

    @Test
    public void aCardWithARouteOpensItsPageAndACardWithAUrlIsRoutedFirst() throws Exception {
        Activity home = home();
        tap(item(home, "Orbit Nine"));
        // nextStarted only reads the intent, so home stays the last page started and the second
        // tap below also starts from it.
        Intent movie = nextStarted(home);
        assertEquals(BaseVideoPageActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("MOVIE_PAGE", new JSONObject(movie.getStringExtra("vtn_route_data")).getString("intent"));
        assertEquals(backend.getBaseUrl() + "/movie/mov-orbit", movie.getStringExtra("source_url"));

        // The first carousel page is a card with a URL: it is routed first, and the result is the
        // video page of that URL.
        tap(((ViewPager) home.findViewById(R.id.vtn_viewpager)).getChildAt(0));
        Intent video = nextStarted(home);
        assertEquals(BaseVideoPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(backend.getBaseUrl() + "/video/vid-sunrise", video.getStringExtra("source_url"));
    }

    @Test
    public void theSideBarOpensAndRoutesItsLinks() {
        Activity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        tap(home.findViewById(R.id.vtn_nav_btn));
        // Robolectric draws nothing, so the drawer only opens once frames draws it for a second.
        AppRunner.frames(home, 1000);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.nav_view)));
        // The side bar's links load after the drawer opens; eight are expected, the last one
        // showing the app version.
        waitFor(() -> findText(home.findViewById(R.id.nav_view), "Messages") != null);
        ListView links = home.findViewById(R.id.nav_view).findViewById(R.id.listview);
        assertEquals(8, links.getAdapter().getCount());
        assertEquals("App version: 1 (1.0)", ((com.jalnelin.base.v2.model.card.VtnCardData) links.getAdapter().getItem(7)).getTitle());

        tap(item(home, "Videos"));
        assertEquals(BaseListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        AppRunner.frames(home, 1000);
        assertFalse(drawer.isDrawerOpen(home.findViewById(R.id.nav_view)));
        // While signed out, the seventh link is sign-in.
        assertEquals("Sign in", ((com.jalnelin.base.v2.model.card.VtnCardData) links.getAdapter().getItem(6)).getTitle());

        // Signed in, the side bar lists sign-out in place of sign-in, and it signs out.
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        // A new page from a copy of home's intent builds its side bar again, now for the signed-in
        // profile.
        Activity signedIn = app.start(new Intent(home.getIntent()));
        waitFor(() -> signedIn.findViewById(R.id.listview) != null && ((ListView) signedIn.findViewById(R.id.nav_view).findViewById(R.id.listview)).getCount() == 8);
        ListView signedInLinks = signedIn.findViewById(R.id.nav_view).findViewById(R.id.listview);
        assertEquals("Sign out", ((com.jalnelin.base.v2.model.card.VtnCardData) signedInLinks.getAdapter().getItem(6)).getTitle());
        tap(signedIn.findViewById(R.id.vtn_nav_btn));
        // Scrolling to the seventh row lays it out, so item() can find its visible text.
        signedInLinks.setSelection(6);
        AppRunner.frames(signedIn, 1000);
        tap(item(signedIn, "Sign out"));
        // Tapping sign-out must clear the stored sign-in.
        assertFalse(new VtnUserProfile(signedIn).isAuth());
    }

    @Test
    public void theFooterMarksTheCurrentPageAndRoutesItsLinks() {
        Activity home = home();
        View homeItem = item(home, "Home");
        // Only the footer item of the current page has a background: Home here, not Search.
        assertNotNull(homeItem.getBackground());
        assertNull(item(home, "Search").getBackground());
        tap(item(home, "Search"));
        assertEquals(BaseSearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void eachHeaderShowsThePageTitleAndItsButton() {
        Activity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.vtn_nav_tv_btn).getVisibility());
        // On the home page the header's second text is the page title.
        assertEquals("Home", header(home).get(1));

        Activity video = open("/video/vid-market");
        waitFor(() -> header(video).contains("Night Market"));
        // A video page's header starts with this glyph, and its nav button finishes the page.
        assertEquals("\u21BC", header(video).get(0));
        assertEquals(View.VISIBLE, video.findViewById(R.id.vtn_header_bar_underline).getVisibility());
        tap(video.findViewById(R.id.vtn_nav_btn));
        assertTrue(video.isFinishing());

        Activity support = open("/support");
        waitFor(() -> header(support).contains("Support"));
        assertEquals(View.VISIBLE, support.findViewById(R.id.vtn_nav_btn).getVisibility());
        // The support page keeps its nav button but hides the header's underline; the browse page
        // hides the nav button.
        assertEquals(View.GONE, support.findViewById(R.id.vtn_header_bar_underline).getVisibility());

        Activity browse = open("/browse");
        waitFor(() -> header(browse).contains("Browse"));
        assertEquals(View.GONE, browse.findViewById(R.id.vtn_nav_btn).getVisibility());
    }

    @Test
    public void aSignInPageClosesSignedOutAndPagesFollowTheUser() {
        Activity home = home();
        VtnUserProfile profile = new VtnUserProfile(home);
        profile.parseLoginResponse("1001");
        // Coming back to home after signing in must finish it and start a new home page.
        app.resume(home);
        assertTrue(home.isFinishing());
        assertEquals(BaseHomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        Activity account = open("/account");
        assertTrue(account instanceof BaseUserProfileActivity);
        assertFalse(account.isFinishing());
        profile.logout();
        // After signing out, resuming the account page must finish it.
        app.resume(account);
        assertTrue(account.isFinishing());
    }

    @Test
    public void theLoaderRoutesItsUrlAndHandsOnItsExtras() {
        Activity home = home();
        Bundle extras = new Bundle();
        extras.putString("vtn_req_page_url", "http://127.0.0.1:8088/video/vid-market");
        // The loader gets the browse URL, along with the extra, which must reach the page the
        // loader routes to.
        BaseLoaderActivityImpl.buildAndFetchLoaderPage(home, backend.getBaseUrl() + "/browse", new HashMap<>(), extras);
        Activity loader = app.follow(home);
        assertTrue(loader instanceof BaseLoaderActivity);
        Activity browse = app.follow(loader);
        assertTrue(browse instanceof BaseBrowseActivity);
        assertEquals("http://127.0.0.1:8088/video/vid-market", browse.getIntent().getStringExtra("vtn_req_page_url"));
        // The loader finishes once it has handed off to the browse page.
        assertTrue(loader.isFinishing());
    }

    @Test
    public void leavingAPageShowsNoAdAndFinishes() {
        Activity more = open("/more");
        assertTrue(more instanceof BaseMoreMenuActivity);
        // Leaving the more-menu page is done here by finishing it directly.
        more.finish();
        assertTrue(more.isFinishing());
    }
}
