/*
 * Reaches the login form from the app's start, opens the privacy page from it, and checks both the
 * URL the page loads and that its close button ends the page's activity.
 */
package com.jalrotro.kommander;

import android.app.Activity;
import android.webkit.WebView;

import com.jalrotro.kommander.activity.BrowserActivity;
import com.jalrotro.kommander.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void privacyButtonOpensThePageAndCloseGoesBack() {
        List<Activity> screens = AppStart.follow(AppStart.launch());
        LoginActivity login = (LoginActivity) screens.get(2);
        // Idling after the click lets the click handler run and start BrowserActivity.
        login.findViewById(R.id.btn_privacy).performClick();
        ShadowLooper.idleMainLooper();

        // The started intent is only recorded, so AppStart.open is what actually creates the
        // activity.
        BrowserActivity browser = (BrowserActivity) AppStart.open(shadowOf(login).getNextStartedActivity());
        WebView page = browser.findViewById(R.id.web_view);
        // The shadow WebView records the last URL it was asked to load instead of fetching it.
        assertEquals("http://www.vendor.example/News/show/pid/4/cid/12/sid/281.html", shadowOf(page).getLastLoadedUrl());
        browser.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        // A finishing BrowserActivity means the user goes back to the login form.
        assertTrue(browser.isFinishing());
    }
}
