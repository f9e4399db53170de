/*
 * Exercises pages built around a grid: lists that page on as they scroll, grids with tabs, the
 * browse tabs, the shows list, the programme guide, the more menu and messages. The grid helper
 * waits for the page's gridview and its adapter. Tests then wait on the adapter's count and on
 * texts in the view tree, and check each tap through the intent it starts, mostly its source_url
 * extra. State a page depends on is set before it opens: a signed-in profile for user 1001, or the
 * clock for the guide. The messages test signs out with pages open and checks that each one closes
 * on resume.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.item;
import static com.jalnelin.testing.AppRunner.nextStarted;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.texts;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.testing.AppRunner;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.earth.activity.BaseEpgActivity;
import com.jalnelin.theme.app.earth.activity.BaseListActivity;
import com.jalnelin.theme.app.earth.activity.BaseMessageActivity;
import com.jalnelin.theme.app.earth.activity.BaseMessageDetailActivity;
import com.jalnelin.theme.app.earth.activity.BaseSettingActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoLivePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;


@RunWith(RobolectricTestRunner.class)
public class ListPagesTest extends AppTest {

    private static GridView grid(Activity page) {
        // A one-slot array holds the view because the lambda cannot assign a local. The wait ends
        // only once the grid exists and has an adapter, so callers can read counts straight away.
        GridView[] grid = new GridView[1];
        waitFor(() -> (grid[0] = page.findViewById(R.id.gridview)) != null && grid[0].getAdapter() != null);
        return grid[0];
    }

    @Test
    public void aListPageShowsItsGridAndPagesOnAsItScrolls() {
        Activity videos = open("/videos");
        assertTrue(videos instanceof BaseListActivity);
        GridView grid = grid(videos);
        // The videos grid uses two columns.
        assertEquals(2, grid.getNumColumns());
        // The first part holds four cards; the rest comes from the widget's next URL.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        assertNotNull(findText(videos.getWindow().getDecorView(), "Sunrise over the Bay"));

        Activity show = open("/show/show-coast");
        GridView episodes = grid(show);
        waitFor(() -> episodes.getAdapter().getCount() == 2);
        // A show's episodes sit in a single column, unlike the two-column videos grid.
        assertEquals(1, episodes.getNumColumns());
        tap(item(show, "Harbour Ferries"));
        // Tapping an episode opens its video page, whose URL is passed as the source_url extra.
        assertEquals(backend.getBaseUrl() + "/video/vid-harbour", nextStarted(show).getStringExtra("source_url"));
    }

    @Test
    public void aGridTabLoadsItsOwnCardsAndAnEmptyOneSaysSo() {
        Activity movies = open("/movies");
        GridView grid = grid(movies);
        // The first tab's grid holds four cards before any tab is switched.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        TabLayout tabs = movies.findViewById(R.id.vtn_grid_tab_layout);
        // Four tabs, with Drama second at index 1.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Drama", String.valueOf(tabs.getTabAt(1).getText()));

        tabs.getTabAt(1).select();
        // Selecting a tab refills the same grid object with that tab's two cards.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertNotNull(findText(movies.getWindow().getDecorView(), "Between Tides"));

        tabs.getTabAt(3).select();
        // The last tab has no cards: the no-data holder shows and the adapter is empty.
        waitFor(() -> movies.findViewById(R.id.vtn_no_data_hld).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void browseTabsLoadEachTabsOwnPage() {
        Activity browse = open("/browse");
        assertTrue(browse instanceof BaseBrowseActivity);
        TabLayout tabs = new TabLayout[] {null}[0];
        // Waits for all four tabs to exist before the layout is read.
        waitFor(() -> browse.findViewById(R.id.vtn_tab_layout) != null && ((TabLayout) browse.findViewById(R.id.vtn_tab_layout)).getTabCount() == 4);
        tabs = browse.findViewById(R.id.vtn_tab_layout);
        assertEquals(0, tabs.getSelectedTabPosition());
        // The first tab is the featured page: a composite list with the carousel.
        waitFor(() -> findText(browse.getWindow().getDecorView(), "Sunrise over the Bay") != null);

        // The movies tab is a grid page of its own.
        tabs.getTabAt(1).select();
        // The movies tab shows a grid, and the featured page's text is gone from the tree.
        waitFor(() -> browse.findViewById(R.id.gridview) != null && findText(browse.getWindow().getDecorView(), "Orbit Nine") != null);
        assertEquals(null, findText(browse.getWindow().getDecorView(), "Sunrise over the Bay"));

        // The shows tab lists the shows, and a tap opens one.
        tabs.getTabAt(2).select();
        waitFor(() -> findText(browse.getWindow().getDecorView(), "City Nights") != null);
        tap(item(browse, "City Nights"));
        // The shows tab routes a tap to that show's page URL.
        assertEquals(backend.getBaseUrl() + "/show/show-city", nextStarted(browse).getStringExtra("source_url"));

        // Back on the featured tab, its carousel shows its slides again.
        tabs.getTabAt(0).select();
        waitFor(() -> findText(browse.getWindow().getDecorView(), "Sunrise over the Bay") != null);
    }

    @Test
    public void showsAreListedUnderTheirSectionHeading() {
        Activity shows = open("/shows");
        GridView grid = grid(shows);
        // Four show cards load under the All shows heading.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertNotNull(findText(shows.getWindow().getDecorView(), "All shows"));
        tap(item(shows, "City Nights"));
        assertEquals(backend.getBaseUrl() + "/show/show-city", nextStarted(shows).getStringExtra("source_url"));
    }

    @Test
    public void theEpgListsEachChannelsProgrammesAndRoutesATap() {
        // The clock is set before opening so the guide marks programmes against 7:30.
        clockAt(LocalTime.of(7, 30));
        Activity epg = open("/epg");
        assertTrue(epg instanceof BaseEpgActivity);
        GridView grid = grid(epg);
        // The guide's grid holds three rows.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        waitFor(() -> findText(epg.getWindow().getDecorView(), "Morning News") != null);
        // The programme on air by the clock is marked, the ones before and after it are not.
        TextView now = (TextView) findText(epg.getWindow().getDecorView(), "Coastlines");
        TextView earlier = (TextView) findText(epg.getWindow().getDecorView(), "Morning News");
        TextView later = (TextView) findText(epg.getWindow().getDecorView(), "Weather");
        // Coastlines is on air at 7:30 and takes the primary colour; Morning News before it and
        // Weather after it take the secondary colour.
        assertEquals(epg.getResources().getColor(R.color.textColorPrimary), now.getCurrentTextColor());
        assertEquals(epg.getResources().getColor(R.color.textColorSecondary), earlier.getCurrentTextColor());
        assertEquals(epg.getResources().getColor(R.color.textColorSecondary), later.getCurrentTextColor());
        // Start times are shown as labels such as 06:00.
        assertNotNull(findText(epg.getWindow().getDecorView(), "06:00"));

        tap(item(epg, "Morning News"));
        // A programme tap opens the live video page.
        assertEquals(BaseVideoLivePageActivity.class.getName(), nextStarted(epg).getComponent().getClassName());
    }

    @Test
    public void theMoreMenuRoutesItsLinksAndSignsOut() {
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        Activity more = open("/more");
        waitFor(() -> findText(more.getWindow().getDecorView(), "Settings") != null);
        tap(item(more, "Settings"));
        assertEquals(BaseSettingActivity.class.getName(), nextStarted(more).getComponent().getClassName());

        GridView links = grid(more);
        // Scrolls to the last link and runs frames so the Sign out row is laid out before it is
        // looked up.
        links.setSelection(links.getAdapter().getCount() - 1);
        AppRunner.frames(more, 100);
        tap(item(more, "Sign out"));
        // Signing out clears the profile and closes the menu.
        assertFalse(new VtnUserProfile(more).isAuth());
        assertTrue(more.isFinishing());
    }

    @Test
    public void messagesAreListedAndOpenedSignedInOnly() {
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        Activity messages = open("/messages");
        assertTrue(messages instanceof BaseMessageActivity);
        GridView grid = grid(messages);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        waitFor(() -> findText(messages.getWindow().getDecorView(), "Welcome to Earth") != null);
        TextView unread = (TextView) findText(messages.getWindow().getDecorView(), "Welcome to Earth");
        TextView read = (TextView) findText(messages.getWindow().getDecorView(), "New: Glacier Walk");
        // Masking with BOLD keeps only the bold bit, so BOLD_ITALIC (3) still gives BOLD (1); the
        // unread message must be bold.
        assertEquals(Typeface.BOLD, unread.getTypeface().getStyle() & Typeface.BOLD);
        // A null typeface counts as not bold; the read message must not be bold.
        assertEquals(0, read.getTypeface() == null ? 0 : read.getTypeface().getStyle() & Typeface.BOLD);

        tap(item(messages, "Welcome to Earth"));
        // The intent started by the tap is run by hand to get the detail page.
        Activity detail = app.start(nextStarted(messages));
        assertTrue(detail instanceof BaseMessageDetailActivity);
        waitFor(() -> findText(detail.getWindow().getDecorView(), "Thanks for joining. New films arrive every week.") != null);

        new VtnUserProfile(detail).logout();
        // After logout, resuming each page closes it, so both pages check sign-in when they
        // resume.
        app.resume(detail);
        app.resume(messages);
        assertTrue(detail.isFinishing());
        assertTrue(messages.isFinishing());
    }
}
