/*
 * Exposes the Application instance statically for code that needs a Context, and constructs
 * UnCaughtThreadException at startup; get() returns null before onCreate.
 */
package com.jalrotro.kommander;

import android.app.Application;

import com.jalrotro.kommander.utils.UnCaughtThreadException;

public class MyApp extends Application {
    private static MyApp _instance;

    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;

        new UnCaughtThreadException();
    }

    public static MyApp get() {
        return _instance;
    }
}
