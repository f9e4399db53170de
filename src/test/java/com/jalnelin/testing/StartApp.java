package com.jalnelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command's host (see README): the stand-in backend, then the app's launcher as Android's
 * launcher starts it, with a VIEW intent of -Dstart.url when one is given. Each activity the app
 * starts is started in turn until the page settles; then the activity shown and its visible texts
 * go to -Dstart.out and a picture of the screen to -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaSessionRouting.Session.class, MediaSessionRouting.Controller.class, MediaSessionRouting.Transport.class})
public class StartApp {

    @Test
    public void start() throws IOException {
        TestBackend.get();
        // The host's media player plays any stream it is given for ten minutes, as the radio tests' stations do.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 200));
        AppRunner.bindMusicService();
        Application app = RuntimeEnvironment.getApplication();

        AppRunner runner = new AppRunner();
        String url = System.getProperty("start.url", "");
        Activity shown = runner.launch(url.isEmpty() ? null : url);
        String lastTexts = "";
        long settledSince = System.nanoTime();
        long end = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < end && System.nanoTime() - settledSince < 3_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                shown = runner.start(next);
                settledSince = System.nanoTime();
            }
            String texts = AppRunner.texts(shown.getWindow().getDecorView()).toString();
            if (!texts.equals(lastTexts)) {
                lastTexts = texts;
                settledSince = System.nanoTime();
            }
        }

        View screen = shown.getWindow().getDecorView();
        List<String> texts = AppRunner.texts(screen);
        try (PrintStream out = new PrintStream(new FileOutputStream(System.getProperty("start.out", "start.txt")), true, "UTF-8")) {
            out.println("Activity: " + shown.getClass().getName());
            for (String text : texts) {
                out.println("  " + text.replace('\n', ' '));
            }
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream(System.getProperty("start.png", "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        runner.pauseAll();
        TestBackend.stop();
    }
}
