package com.quaverix.rcog.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.EventDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    Backend backend;
    Host host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend, and host is built from its URL; tearDown stops the server.
        backend = Backend.start();
        host = new Host(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void storesTheServersSplashThenOpensLoginAfterItsTimeOut() throws Exception {
        SplashScreenActivity splash = host.launch(SplashScreenActivity.class, new Intent());

        EventDBAdapter eventDB = new EventDBAdapter(host.app);
        eventDB.open();
        // Column 2 holds the image URL and column 3 the time-out in ms. The URL starts with the
        // backend's own address, so the expected value changes from run to run.
        Cursor row = eventDB.getSplashByBrandingId("5");
        assertTrue(row.moveToFirst());
        assertEquals(backend.url() + "/files/splash.png", row.getString(2));
        assertEquals(2000, row.getInt(3));
        row.close();
        eventDB.close();

        // Passing 1900 and then 200 more brackets the 2000 ms time-out: nothing has started at
        // 1900, and LoginActivity has started by 2100.
        host.pass(1900);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        host.pass(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // no network: the stored time-out, and no request
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This second instance is built directly rather than through host, with the splash row
        // from the first launch still in the database.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNull(shadowOf(host.app).peekNextStartedService());
        host.pass(1900);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        host.pass(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
