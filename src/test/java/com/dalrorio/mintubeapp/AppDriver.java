package com.dalrorio.mintubeapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.fragments.RecommendFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the app as its launcher does, against the stand-in server, and waits for its threads. */
public final class AppDriver {
    private static StandInServer server;

    private AppDriver() {
    }

    /** Points the server settings at the stand-in server, started once for the whole run. */
    public static String useStandInServer() throws IOException {
        if (server == null) server = StandInServer.start(0, new File("stubs/server/data"));
        MainActivity.youtubeServer = server.address();
        MainActivity.musicServer = server.address();
        MainActivity.pageServer = server.address();
        return server.address();
    }

    /** Starts the app against the stand-in server and waits for the recommendations' preload. */
    public static ActivityController<MainActivity> startApp() throws IOException {
        useStandInServer();
        ActivityController<MainActivity> controller = launch();
        waitFor("recommendations preloaded", () -> RecommendFragment.items.size() > 0);
        settle();
        return controller;
    }

    /**
     * Clears what a run before left in static fields (each test is a new start of the app) and
     * starts MainActivity.
     */
    public static ActivityController<MainActivity> launch() {
        MainActivity.recommendTitle = "";
        MainActivity.recommendBitmap = null;
        MainActivity.currentSong = null;
        RecommendFragment.instance = null;
        RecommendFragment.recommendView = null;
        RecommendFragment.pageContent = "";
        RecommendFragment.items.clear();
        OnlineBrowserFragment.searchResults.clear();
        OnlineBrowserFragment.cachedCharts.clear();
        OnlineBrowserFragment.chartType = 0;
        OnlineBrowserFragment.previousChartType = 0;
        OnlineBrowserFragment.hasMore = false;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The rows of a chart list of the charts page, as "no.song/artist;" each. */
    public static String rows(int listId) {
        ListView list = MainActivity.musicTopView.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            b.append(row.get("no")).append('.').append(row.get("song")).append('/').append(row.get("artist")).append(';');
        }
        return b.toString();
    }

    /** Picks an entry of a spinner of the charts page. */
    public static void select(int spinnerId, int position) {
        ((Spinner) MainActivity.musicTopView.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /** Runs what the main thread has queued, layout frames included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Lets worker threads and the main thread run until the condition holds (30 s at most: the
     * first conversion of Chinese text loads the converter's dictionaries).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
