/*
 * Base for tests that need the media-server stand-in: starts a fresh one on 127.0.0.1:1702 before
 * each test and stops it after, and drives the app from its start to the screens under test.
 */
package com.jalrotro.kommander;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.widget.IpInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.mediaserver.MediaServerStub;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String PASSWORD = "123456";
    protected MediaServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new MediaServerStub();
        server.setReuseAddr(true);
        server.startAndWait();
    }

    @After
    public void stopServer() throws Exception {
        if (WSClient.get() != null) WSClient.get().close();
        server.stop(1000);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            AppStart.pause(20);
        }
        fail("condition not met in time");
    }

    /** A click, then the main looper idles so ButterKnife's debounce lets the next one through. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** MainActivity stays registered on EventBus until it is destroyed. */
    public static void destroy(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** From the app's start: the splash, ConnectActivity and, while no server is saved, the login form. */
    protected static List<Activity> start() {
        return AppStart.follow(AppStart.launch());
    }

    protected static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) MyApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void type(LoginActivity login, String ip, String password) {
        ((IpInputEditText) login.findViewById(R.id.input_ip)).setIp(ip);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Logs in from the app's start with the stand-in's password and returns the MainActivity that
     * ConnectActivity opens, once its first refresh has shown the project's name.
     */
    protected static MainActivity startToMain() {
        List<Activity> screens = start();
        ConnectActivity connect = (ConnectActivity) screens.get(1);
        LoginActivity login = (LoginActivity) screens.get(2);
        type(login, "127.0.0.1", PASSWORD);
        click(login.findViewById(R.id.btn_login));
        await(login::isFinishing);
        assertTrue(shadowOf(login).getResultCode() == Activity.RESULT_OK);
        shadowOf(connect).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        Intent next = shadowOf(connect).getNextStartedActivity();
        MainActivity main = (MainActivity) AppStart.open(next);
        TextView title = main.findViewById(R.id.title);
        await(() -> title.getText().length() > 0);
        return main;
    }
}
