/*
 * Device queries through the application context from MyApp.get(): whether the screen is
 * tablet-sized and whether the active network is a connected Wi-Fi link.
 */
package com.jalrotro.kommander.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrotro.kommander.MyApp;

public class TDevice {

    /**
     * A large or extra-large screen layout counts as a pad.
     */
    public static boolean isPad() {
        int size = MyApp.get().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasWifi() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
