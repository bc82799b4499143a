/*
 * Base for tests of the main screen: keeps the media-server stand-in's state object, so a test can
 * change what the server holds (under the server's lock), destroys the MainActivity a test reached,
 * and sends touches to views.
 */
package com.jalrotro.kommander.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import stubs.mediaserver.MediaServerStub;

public abstract class MainTestBase extends ServerTestBase {
    protected JsonObject state;
    protected MainActivity main;

    @Before
    @Override
    public void startServer() throws Exception {
        state = MediaServerStub.loadState(null);
        server = new MediaServerStub(new InetSocketAddress("127.0.0.1", MediaServerStub.DEFAULT_PORT), state);
        server.startAndWait();
    }

    @After
    public void destroyMain() {
        if (main != null) destroy(main);
    }

    /** Presses the middle of a view through its ancestor root, holding it for the given time. */
    static void press(View root, View at, long holdMillis) {
        int[] r = new int[2], a = new int[2];
        root.getLocationInWindow(r);
        at.getLocationInWindow(a);
        float x = a[0] - r[0] + at.getWidth() / 2f, y = a[1] - r[1] + at.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        touch(root, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
