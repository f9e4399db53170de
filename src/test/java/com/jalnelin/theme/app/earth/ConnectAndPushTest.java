/*
 * Covers three things outside the browse flow: pairing a TV by code, the control screen opened at
 * launch, and a push message reaching the messaging service. The connect test drives the form and
 * waits on its message view. The control screen test reads the rendered texts and checks where
 * each button leads and what it records on the backend. The push test hands a Firebase messaging
 * intent straight to the service, then follows the notification's saved intent through the splash
 * page to the list page it names.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.item;
import static com.jalnelin.testing.AppRunner.message;
import static com.jalnelin.testing.AppRunner.nextStarted;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.texts;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalnelin.base.mobile.model.fcm.lib.VtnFcmMessagingService;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.earth.activity.BaseConnectActivity;
import com.jalnelin.theme.app.earth.activity.BaseControlScreenActivity;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;
import com.jalnelin.theme.app.earth.activity.BaseListActivity;
import com.jalnelin.theme.app.earth.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ConnectAndPushTest extends AppTest {

    @Test
    public void connectPostsTheCodeAndShowsTheAnswer() {
        Activity connect = app.open(backend.getBaseUrl() + "/connect");
        assertTrue(connect instanceof BaseConnectActivity);
        // The button is looked up twice so the wait passes only once the view both exists and is
        // on screen.
        waitFor(() -> connect.findViewById(R.id.btn_connect) != null && connect.findViewById(R.id.btn_connect).isShown());
        tap(connect.findViewById(R.id.btn_connect));
        // An empty code fails on the page itself: the message comes from resources and the loader
        // never shows.
        assertEquals(connect.getString(R.string.vstr_please_enter_code), message(connect, R.id.message_text));
        assertEquals(View.GONE, connect.findViewById(R.id.form_loader).getVisibility());

        EditText code = connect.findViewById(R.id.code);
        code.setText("tv0000");
        tap(connect.findViewById(R.id.btn_connect));
        waitFor(() -> message(connect, R.id.message_text).length() > 0);
        // The shown message is passed as the assertion's text, so a failure reports what the page
        // said for the refused code.
        assertTrue(message(connect, R.id.message_text), !"Your TV is connected.".equals(message(connect, R.id.message_text)));
        code.setText("tv4821");
        tap(connect.findViewById(R.id.btn_connect));
        waitFor(() -> "Your TV is connected.".equals(message(connect, R.id.message_text)));
    }

    @Test
    public void theControlScreenShowsItsNodesAndItsButtonsActAndRoute() throws Exception {
        Activity screen = open("/launch");
        assertTrue(screen instanceof BaseControlScreenActivity);
        waitFor(() -> findText(screen.getWindow().getDecorView(), "Browse first") != null);
        // All texts are joined with bars and have newlines removed, so one contains check proves
        // both the content and its order on screen.
        String shown = String.join("|", texts(screen.getWindow().getDecorView())).replace("\n", "");
        assertTrue(shown, shown.contains("Watch films, shows and live TV. Read the terms.|Your TV is ready.|or|Start watching|Browse first"));

        // Counts the consumed backend requests before the tap; Start watching must add exactly one
        // before opening home.
        int consumed = backend.consumed().size();
        tap(item(screen, "Start watching"));
        Intent home = nextStarted(screen);
        assertEquals(consumed + 1, backend.consumed().size());
        assertEquals(BaseHomeActivity.class.getName(), home.getComponent().getClassName());
        tap(item(screen, "Browse first"));
        assertEquals(BaseBrowseActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aPushMessageShowsANotificationWhoseTapRoutesItsUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The push holds a title and message for the notification, and a payload whose url and
        // url_type decide the page opened on tap.
        JSONObject push = new JSONObject().put("title", "New film").put("message", "Orbit Nine is here.")
                .put("payload", new JSONObject().put("url", backend.getBaseUrl() + "/movies").put("data", new JSONObject().put("url_type", 0)));
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(context.getPackageName())
                .putExtra("vtn_push_notification_data", push.toString());
        // Resolving the intent through the package manager proves the manifest routes the Firebase
        // messaging event to VtnFcmMessagingService.
        assertEquals(VtnFcmMessagingService.class.getName(),
                context.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // Builds the service with the intent, creates it, and delivers the intent through
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(VtnFcmMessagingService.class, message).create().startCommand(0, 1);

        // The notification is read from Robolectric's notification manager by id 0.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New film", shadowOf(notification).getContentTitle().toString());
        assertEquals("Orbit Nine is here.", shadowOf(notification).getContentText().toString());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap goes through the splash page, not straight to the target.
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());

        // Starting the saved intent opens the splash page, which routes on to the list page with
        // the push's url as source_url.
        Activity movies = app.follow(app.start(tapped));
        assertTrue(movies instanceof BaseListActivity);
        assertEquals(backend.getBaseUrl() + "/movies", movies.getIntent().getStringExtra("source_url"));
    }
}
