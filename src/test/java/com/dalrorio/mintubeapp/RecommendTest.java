/*
 * Tests the recommended-apps feature. At start a preload fills RecommendFragment.items, and the
 * tests cover three sources for it: the page server, a page cached in the default shared
 * preferences under MainActivity.recommendPage, and a bundled file. MainActivity.recommendTitle
 * names one recommended app. Items are <item> tags with five comma-separated fields: two names, a
 * link and two picture files. Installed packages are added through the shadow package manager to
 * test the Installed marks and the choice of recommendation. The page itself is opened from the
 * menu, and its rows, started intents and back navigation are checked.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.fragments.RecommendFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;

import golden.ktv.tube.video.song.R;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Joins the e_name of each loaded item, so an item left out of items simply does not appear in
     * the string.
     */
    private static String names() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < RecommendFragment.items.size(); i++)
            b.append(RecommendFragment.items.get(i).get("e_name")).append(';');
        return b.toString();
    }

    /**
     * Opens the page from the options menu and waits until rows are drawn and the progress
     * indicator is invisible, so callers get the finished list.
     */
    private static ListView openPage(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_other_apps);
        AppDriver.settle();
        ListView list = RecommendFragment.recommendView.findViewById(R.id.listview_recommend);
        AppDriver.waitFor("the app list", () -> list.getChildCount() > 0
                && RecommendFragment.recommendView.findViewById(R.id.progressLoading).getVisibility() == View.INVISIBLE);
        return list;
    }

    @Test
    public void contentComesFromPageServerThenCacheElseBundledFile() throws Exception {
        // With topMusicIndex 0 the page server's reply is loaded and also written to preferences;
        // with 2 and the cache cleared, the bundled list is used and nothing is cached.
        MainActivity.topMusicIndex = 0;
        AppDriver.startApp();
        assertEquals("Recording Studio;Karaoke Star;Tuner;", names());
        String cached = preferences().getString(MainActivity.recommendPage, "");
        assertTrue(cached.contains("Recording Studio"));

        // A page already cached wins at the next start over what the server sends, so the items
        // come from it.
        preferences().edit().putString(MainActivity.recommendPage, "<item>快取,Cached App,https://cached.example/,app1.png,app1.png</item>").commit();
        AppDriver.startApp();
        assertEquals("Cached App;", names());

        preferences().edit().clear().commit();
        MainActivity.topMusicIndex = 2;
        // topMusicIndex is static, so it is reset in finally to keep it from carrying into later
        // tests.
        try {
            AppDriver.startApp();
        } finally {
            MainActivity.topMusicIndex = 0;
        }
        assertEquals("Karaoke Star;Lyrics Book;Metronome;Music Site;", names());
        assertEquals("", preferences().getString(MainActivity.recommendPage, ""));
    }

    @Test
    public void theRecommendationPrefersAnAppNotInstalled() throws Exception {
        install("com.example.studio");
        install("com.example.tuner");
        AppDriver.startApp();
        // Studio and tuner are installed, so Karaoke Star is chosen; its title joins the two names
        // with a space, and its link opens its store page.
        assertEquals("卡拉OK之星 Karaoke Star", MainActivity.recommendTitle);
        assertEquals("market://details?id=com.example.karaokestar", MainActivity.otherAppLink);
        assertNotNull(MainActivity.recommendBitmap);

        install("com.example.karaokestar");
        AppDriver.startApp();
        // With all three apps installed a recommendation is still made, so the title is not empty.
        assertFalse(MainActivity.recommendTitle.isEmpty());
    }

    @Test
    public void brokenItemsAreLeftOut() throws Exception {
        String alpha = "<item>甲,Alpha,market://details?id=com.example.alpha,app1.png,app1.png</item>";
        install("com.example.alpha");
        // Beta is not installed, and its picture has no comma after it.
        preferences().edit().putString(MainActivity.recommendPage,
                alpha + "<item>乙,Beta,market://details?id=com.example.beta,app2.png</item>").commit();
        AppDriver.startApp();
        // Beta is left out for its missing fifth field, so Alpha, though installed, is the only
        // item and becomes the recommendation.
        assertEquals("Alpha;", names());
        assertEquals("甲 Alpha", MainActivity.recommendTitle);

        // The last item is cut off before its closing tag.
        preferences().edit().putString(MainActivity.recommendPage, alpha + "<item>乙,Beta,market://det").commit();
        MainActivity activity = AppDriver.startApp().get();
        assertEquals("Alpha;", names());
        // The cut-off item is also absent from the page's own list.
        assertEquals(1, openPage(activity).getAdapter().getCount());
    }

    @Test
    public void aPreloadEndingAfterThePageOpensIsShownInIt() throws Exception {
        Semaphore replies = new Semaphore(0);
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            // Each reply waits on the semaphore, so the test decides when the preload and the
            // page's own load may finish.
            replies.acquireUninterruptibly();
            byte[] body = "<item>甲,Alpha,https://a.example/,app1.png,app1.png</item><item>乙,Beta,https://b.example/,app2.png,app2.png</item>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        try {
            AppDriver.useStandInServer();
            // Only the page server points at this local HttpServer; the other server settings keep
            // the address set by useStandInServer.
            MainActivity.pageServer = "http://127.0.0.1:" + pages.getAddress().getPort();
            // launch is used, not startApp, because startApp waits for a preload that is held back
            // here.
            MainActivity activity = AppDriver.launch().get();
            shadowOf(activity).clickMenuItem(R.id.menu_other_apps);
            AppDriver.settle();
            ListView list = RecommendFragment.recommendView.findViewById(R.id.listview_recommend);
            // The preload's reply comes first; the page's own request waits behind it.
            replies.release();
            AppDriver.waitFor("the preload", () -> RecommendFragment.items.size() == 2);
            assertEquals(2, list.getCount());
            replies.release();
            AppDriver.waitFor("the page's load", () -> RecommendFragment.recommendView
                    .findViewById(R.id.progressLoading).getVisibility() == View.INVISIBLE);
        } finally {
            // Releases permits for requests that may still be waiting, so no handler stays blocked
            // once the server stops.
            replies.release(2);
            pages.stop(0);
        }
    }

    @Test
    public void pageListsAppsAndOpensThem() throws Exception {
        install("com.example.studio");
        MainActivity activity = AppDriver.startApp().get();
        ListView list = openPage(activity);
        assertEquals("Other Apps", activity.getActionBar().getTitle());
        View row = list.getChildAt(0);
        assertEquals("錄音室", ((TextView) row.findViewById(R.id.app_c_name)).getText());
        assertEquals("Recording Studio", ((TextView) row.findViewById(R.id.app_e_name)).getText());
        // Studio is installed, so its row reads Installed; the second row's app is not installed.
        assertEquals("Installed", ((TextView) row.findViewById(R.id.app_install)).getText());
        assertEquals("Install", ((TextView) list.getChildAt(1).findViewById(R.id.app_install)).getText());
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());

        ShadowActivity shadow = shadowOf(activity);
        // Clicking the third row starts an ACTION_VIEW intent with that item's market link.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        Intent open = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.tuner", open.getDataString());

        // Sharing wraps an ACTION_SEND text intent in a chooser; the text joins a fixed line and
        // shareUrl with a newline.
        RecommendFragment.recommendView.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("The Best App KTV Tube for Android\n" + MainActivity.shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        RecommendFragment.recommendView.findViewById(R.id.rateButton).performClick();
        assertEquals(MainActivity.rateLink, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheBrowserAndThePageOpensAgain() throws Exception {
        MainActivity activity = AppDriver.startApp().get();
        openPage(activity);
        // What the framework's back does first; Robolectric's shadow of onBackPressed only finishes.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        AppDriver.settle();
        assertTrue(MainActivity.musicTopView.isShown());
        // After back the recommend view is detached from its parent, the charts page shows again
        // and the tabs still switch.
        assertNull(RecommendFragment.recommendView.getParent());
        MainActivity.secondaryTabs.getTabAt(1).select();
        AppDriver.settle();
        assertTrue(MainActivity.searchView.isShown());

        ListView list = openPage(activity);
        // Opening the page a second time shows the same three items and hides the charts page.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(MainActivity.musicTopView.isShown());
    }
}
