package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import java.io.File;

/** Prepares the app's cache folder. */
public class CacheHelper {
    /** Uses the app's context when none is given. */
    public static void init(Context context) {
        Context owner = context != null ? context : AppController.getInstance();
        File folder = owner.getCacheDir();
        if (!folder.exists()) folder.mkdirs();
    }
}
