/*
 * Checks the information pages reached by path: search, support, settings, a static page and a web
 * view page. Tests wait on visible text found in the view tree through shows. Where timing
 * matters, as with search's delay after typing, they advance the main looper's clock by hand.
 * Support feedback is checked against the backend's stored messages, and the search tags are tried
 * on a second, fresh search page.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.shown;
import static com.jalnelin.testing.AppRunner.slideOff;
import static com.jalnelin.testing.AppRunner.item;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.texts;
import static com.jalnelin.testing.AppRunner.type;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseSearchActivity;
import com.jalnelin.theme.app.earth.activity.BaseSettingActivity;
import com.jalnelin.theme.app.earth.activity.BaseStaticWebPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseSupportActivity;
import com.jalnelin.theme.app.earth.activity.BaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends AppTest {

    private static boolean shows(Activity page, String text) {
        // True when any view in the page's tree holds the given text.
        return findText(page.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void searchRunsAfterTypingPausesShowsNoResultsAndRunsATag() {
        Activity search = open("/search");
        assertTrue(search instanceof BaseSearchActivity);
        // Orbit is one of the search tags, so its appearance means the page has loaded.
        waitFor(() -> shows(search, "Orbit"));
        type(search, R.id.vtn_search_box, "harb");
        type(search, R.id.vtn_search_box, "harbour");
        // Both strings are typed at once, and 400 ms later no result is shown, so the search does
        // not run within 400 ms of the last keystroke. After 200 ms more, 600 ms in all, the
        // result is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(shows(search, "Harbour Ferries"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> shows(search, "Harbour Ferries"));
        // Once results show, the tag row is hidden.
        assertFalse(shown(search, R.id.vtn_search_tags_hld));

        type(search, R.id.vtn_search_box, "zeppelin");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A search with no match shows the no-results holder and drops the earlier results.
        waitFor(() -> shown(search, R.id.vtn_search_page_no_results_hld));
        assertFalse(shows(search, "Harbour Ferries"));

        Activity again = open("/search");
        waitFor(() -> shows(again, "Orbit"));
        // Tapping a tag runs a search for it, and after the delay the matching film is listed.
        tap(item(again, "Orbit"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shows(again, "Orbit Nine"));
    }

    @Test
    public void supportListsTheDeviceAndPostsFeedback() {
        // Seeds user 1001 so the support page can show and prefill the signed-in e-mail.
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        Activity support = open("/support");
        assertTrue(support.getClass().getName(), support instanceof BaseSupportActivity);
        waitFor(() -> shows(support, "ann@example.com"));
        // The device details include the manufacturer taken from Build.
        assertTrue(texts(support.getWindow().getDecorView()).contains(Build.MANUFACTURER));
        // The details show first; the form only when asked for.
        assertFalse(shown(support, R.id.btn_submit));
        tap(support.findViewById(R.id.btn_send_feedback));
        waitFor(() -> shown(support, R.id.btn_submit));
        assertFalse(shown(support, R.id.btn_send_feedback));
        // The feedback form is prefilled with the signed-in user's e-mail.
        assertEquals("ann@example.com", ((TextView) support.findViewById(R.id.email)).getText().toString());

        // Counts the stored messages before submitting, so the later check allows for earlier
        // ones.
        int sent = backend.supportMessages().size();
        type(support, R.id.name, "");
        tap(support.findViewById(R.id.btn_submit));
        assertTrue(shown(support, R.id.message_text));
        // An empty name is reported on the page with this text.
        assertEquals("Please enter your name.", ((TextView) support.findViewById(R.id.message_text)).getText().toString());
        type(support, R.id.name, "Ann");
        type(support, R.id.subject, "Sound");
        type(support, R.id.message, "No sound on Orbit Nine.");
        // A press that slides off the button sends nothing.
        slideOff(support.findViewById(R.id.btn_submit));
        // No loader after the slide-off shows nothing was sent.
        assertFalse(shown(support, R.id.form_loader));
        tap(support.findViewById(R.id.btn_submit));
        waitFor(() -> shows(support, "Thank you. We will get back to you soon."));
        // The thank-you text appears exactly once in the view tree.
        assertEquals(1, java.util.Collections.frequency(texts(support.getWindow().getDecorView()), "Thank you. We will get back to you soon."));
        List<Map<String, String>> messages = backend.supportMessages();
        assertEquals(sent + 1, messages.size());
        // The newest stored message carries the typed body.
        assertEquals("No sound on Orbit Nine.", messages.get(messages.size() - 1).get("message"));
    }

    @Test
    public void settingsShowTheAutoPlayRow() {
        Activity settings = open("/settings");
        assertTrue(settings instanceof BaseSettingActivity);
        waitFor(() -> shows(settings, "Auto Play"));
        assertTrue(shows(settings, "GENERAL SETTINGS"));
    }

    @Test
    public void staticPagesShowTheirTitleAndText() {
        Activity terms = open("/terms");
        assertTrue(terms instanceof BaseStaticWebPageActivity);
        // Waits for the static text view to exist and hold the page's text, since it fills in
        // after the page opens.
        waitFor(() -> terms.findViewById(R.id.static_text) != null
                && String.valueOf(((TextView) terms.findViewById(R.id.static_text)).getText()).contains("Do not copy the films."));
        assertTrue(shows(terms, "Terms of use"));
    }

    @Test
    public void theWebViewPageFollowsItsWidgetsFlags() throws Exception {
        Activity web = open("/web");
        assertTrue(web instanceof BaseWebViewActivity);
        waitFor(() -> shows(web, "Help"));
        // The page loads the backend's terms URL into its WebView, read back as Robolectric's last
        // loaded URL.
        assertEquals(backend.getBaseUrl() + "/terms", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        View footer = web.findViewById(R.id.vtn_container_footer);
        // The footer is either absent or has no Home link.
        assertTrue(footer == null || findText(footer, "Home") == null);
        tap(web.findViewById(R.id.vtn_nav_btn));
        // The nav button closes the page.
        assertTrue(web.isFinishing());
    }
}
