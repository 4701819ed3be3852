package com.dalrorio.mintubeapp.CustomVolley;

import android.app.Application;

/**
 * The application object. It keeps itself for getInstance(), which the fragments and loader
 * threads use to reach resources, preferences and the package manager.
 */
public class AppController extends Application {
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }
}
