/*
 * Starts the app from its launcher with no server saved and checks that it opens the splash,
 * ConnectActivity and LoginActivity in turn, and that the connect screen shows the version and a
 * six-digit device ID.
 */
package com.jalrotro.kommander;

import android.app.Activity;

import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenConnectThenLoginWhileNoServerIsSaved() {
        // follow returns the activities that the start opens, in the order they open.
        List<Activity> screens = AppStart.follow(AppStart.launch());

        assertEquals(3, screens.size());
        assertEquals(WelcomeActivity.class, screens.get(0).getClass());
        assertEquals(ConnectActivity.class, screens.get(1).getClass());
        assertEquals(LoginActivity.class, screens.get(2).getClass());
        // texts gathers the strings shown anywhere under the connect screen's window.
        List<String> texts = AppStart.texts(screens.get(1).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("版本号：2.1.2"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("当前设备ID：\\d{6}")));
    }
}
