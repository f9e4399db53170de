package com.jalnelin.testing;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import com.jalnelin.audio.VtnMusicService;
import com.jalnelin.theme.app.earth.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would: the launcher's intent starts the splash, and each activity an
 * activity starts is created and shown in its turn.
 */
public final class AppRunner {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts the launcher activity, with a VIEW intent of the URL when one is given. */
    public Activity launch(String url) {
        Intent intent = (url == null)
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return start(intent);
    }

    /** Creates, starts and resumes the activity of an explicit intent. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the music service and binds it for the app, as Android does; Robolectric leaves the binding to the host. */
    public static ServiceController<VtnMusicService> bindMusicService() {
        ServiceController<VtnMusicService> service = Robolectric.buildService(VtnMusicService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VtnMusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Opens a URL of the backend as a deep link, and returns the page it routes to. */
    public Activity open(String url) {
        return follow(launch(url));
    }

    /**
     * Waits until the activity starts another, and returns its intent without starting it.
     * Robolectric keeps one list of started intents for the whole app, so no other activity may
     * be starting one meanwhile.
     */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The visible text view that shows the text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view around a shown text, as a card or a menu item is; fails when none shows it. */
    public static View item(Activity page, String text) {
        View view = findText(page.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(page.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until the activity starts another, then starts that one. */
    public Activity follow(Activity from) {
        return start(nextStarted(from));
    }

    /** Waits until the activity starts one of the given class, and starts it. */
    public Activity followTo(Activity from, Class<? extends Activity> type) {
        Activity next = follow(from);
        while (!type.isInstance(next)) {
            next = follow(next);
        }
        return next;
    }

    /** Pauses the activity and resumes it, as leaving it and coming back does. */
    public void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    public void pauseAll() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isFinishing()) {
                controller.pause().stop();
            }
        }
    }

    /**
     * Lets time pass and draws the window at each frame, as the device does; Robolectric draws
     * nothing, so animations that move on when drawn, such as a drawer's, stand still without this.
     */
    public static void frames(Activity activity, int millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Whether the view is there and shown. */
    public static boolean shown(Activity page, int id) {
        View view = page.findViewById(id);
        return view != null && view.isShown();
    }

    /** The form message a view shows, or "" while it is hidden. */
    public static String message(Activity page, int id) {
        TextView view = page.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Types into a field as a user does: it takes the focus, then the text. */
    public static void type(Activity page, int id, String text) {
        android.widget.EditText field = page.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** A tap as the code hears it: a touch going down, then up, on the view as it is drawn. */
    public static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A press that slides off the view before the finger lifts, which cancels it. */
    public static void slideOff(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -100, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -100, 1, 0));
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
