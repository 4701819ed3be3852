package com.dalrorio.mintubeapp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** App-wide choices that are not settings of a server. */
public class AppSettings {
    /** A new playlist is named after the time it is saved, e.g. "Playlist 2026-12-16 22:50:01". */
    public static String createPlaylistName() {
        return "Playlist " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
