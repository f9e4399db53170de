package com.jalnelin.testing;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import standin.backend.Backend;

/** A test of the app from its start, against the stand-in backend. */
public abstract class AppTest {

    protected final AppRunner app = new AppRunner();
    protected Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.get();
    }

    @After
    public void tearDown() {
        app.pauseAll();
        TestBackend.stop();
    }

    /** Stops the backend's clock at a time of today. */
    protected void clockAt(LocalTime time) {
        backend.setClock(Clock.fixed(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    /** Opens a path of the backend as a deep link, and returns the page it routes to. */
    protected Activity open(String path) {
        return app.open(backend.getBaseUrl() + path);
    }
}
