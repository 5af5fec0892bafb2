/*
 * Keeps the running Application in a static field from onCreate on; context() returns null before
 * that.
 */
package com.p4g.WeatherLibrary;

import android.app.Application;
import android.content.Context;

/**
 * The application; context() hands it out to the singletons once onCreate has run.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context context() {
        return instance;
    }
}
