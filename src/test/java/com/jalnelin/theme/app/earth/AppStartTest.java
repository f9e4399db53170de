package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.testing.AppRunner;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void theLauncherOpensTheHomePage() {
        Backend backend = TestBackend.get();
        Activity splash = app.launch(null);
        Activity home = app.follow(splash);
        assertTrue(home instanceof BaseHomeActivity);
        assertTrue(splash.isFinishing());
        android.widget.ListView list = home.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        System.out.println(AppRunner.texts(home.getWindow().getDecorView()));
        assertEquals(1, backend.beacons().size());
    }
}
