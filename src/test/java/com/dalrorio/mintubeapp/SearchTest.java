package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.model.PlaylistSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import golden.ktv.tube.video.song.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static RecyclerView results() {
        return (RecyclerView) MainActivity.searchView.findViewById(R.id.recyclerview);
    }

    /**
     * Tab 1 is selected first so the search page is showing before the keyword is typed and the
     * button clicked.
     */
    private static void searchFor(String keyword) {
        MainActivity.secondaryTabs.getTabAt(1).select();
        ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).setText(keyword);
        MainActivity.searchView.findViewById(R.id.searchButton).performClick();
    }

    /**
     * The adapter count and the shared searchResults list must both equal count, and at least one
     * row must be laid out, so later getChildAt calls find a view.
     */
    private static void waitForShownResults(int count) {
        AppDriver.waitFor(count + " results shown", () -> results().getAdapter().getCount() == count
                && OnlineBrowserFragment.searchResults.size() == count && results().getChildCount() > 0);
    }

    @Test
    public void keywordSearchShowsFiftyMostViewedThenPagesOnceToTheEnd() throws Exception {
        AppDriver.startApp();
        searchFor("karaoke");
        waitForShownResults(50);
        ArrayList<PlaylistSong> songs = OnlineBrowserFragment.searchResults;
        for (int i = 1; i < songs.size(); i++)
            assertTrue(Long.parseLong(songs.get(i - 1).getViewCount()) >= Long.parseLong(songs.get(i).getViewCount()));
        View row = results().getChildAt(0);
        assertEquals(songs.get(0).getTitle(), ((TextView) row.findViewById(R.id.song_title)).getText());
        assertTrue(((TextView) row.findViewById(R.id.song_duration)).getText().toString().matches("\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.song_views)).getText().toString().matches("[\\d,]+ views"));

        // Scrolling to the last of the first 50 rows loads the next page; the test expects 65
        // results in all, after which hasMore is false.
        results().scrollToPosition(49);
        waitForShownResults(65);
        assertFalse(OnlineBrowserFragment.hasMore);
        // Scrolling to the end again, with a pause for any worker thread, must not fetch anything
        // more, so the list stays at 65.
        results().scrollToPosition(64);
        AppDriver.settle();
        Thread.sleep(300);
        AppDriver.settle();
        assertEquals(65, OnlineBrowserFragment.searchResults.size());
    }

    @Test
    public void keywordsAreEncodedAndAnEmptyOneSearchesNothing() throws Exception {
        AppDriver.startApp();
        // An empty keyword must start no search, so a single settle is enough before checking that
        // nothing was added.
        searchFor("");
        AppDriver.settle();
        assertEquals(0, OnlineBrowserFragment.searchResults.size());

        searchFor("Rock & Roll");
        waitForShownResults(1);
        assertEquals("Rock & Roll Night", OnlineBrowserFragment.searchResults.get(0).getTitle());
        searchFor("愛的旅程");
        waitForShownResults(1);
        assertEquals("愛的旅程 KTV", OnlineBrowserFragment.searchResults.get(0).getTitle());
        searchFor("no such song");
        // No result comes back, so this waits for zero items and zero rows instead of using
        // waitForShownResults, whose childCount > 0 could never hold.
        AppDriver.waitFor("an empty list", () -> results().getAdapter().getCount() == 0 && results().getChildCount() == 0);
    }

    @Test
    public void searchMenuTapFillsTheBoxAndSearches() throws Exception {
        AppDriver.startApp();
        ListView menu = MainActivity.searchView.findViewById(R.id.search_menu);
        assertEquals(4, menu.getAdapter().getCount());
        // Item 2 is the third line read from res/raw/searchmenu; the click must copy it into the
        // box, move the pager to the search page (item 1) and run the search.
        menu.performItemClick(null, 2, 2);
        assertEquals("sunset", ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).getText().toString());
        assertEquals(1, MainActivity.secondaryViewPager.getCurrentItem());
        waitForShownResults(2);
        assertEquals("Sunset Boulevard", OnlineBrowserFragment.searchResults.get(0).getTitle());
        assertEquals("Sunset Drive", OnlineBrowserFragment.searchResults.get(1).getTitle());
    }

    @Test
    public void withoutNetworkTheSearchWarnsAndStillRuns() throws Exception {
        AppDriver.startApp();
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckInternetTask answers false; the search must still warn with
        // a toast and then show its results.
        shadowOf(manager).setActiveNetworkInfo(null);
        searchFor("sunset");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        waitForShownResults(2);
    }

    @Test
    public void tappingAResultMakesItTheCurrentSong() throws Exception {
        MainActivity activity = AppDriver.startApp().get();
        assertNull(MainActivity.currentSong);
        searchFor("sunset");
        waitForShownResults(2);
        // Clicking row 1 makes "Sunset Drive" current; the add drawable shows that setCurrentSong
        // did not find it in the queue.
        results().getChildAt(1).performClick();
        assertEquals("Sunset Drive", MainActivity.currentSong.getTitle());
        assertEquals("Sunset Drive", ((TextView) activity.findViewById(R.id.current_song)).getText());
        assertEquals(R.drawable.add, shadowOf(MainActivity.addDeleteImage.getDrawable()).getCreatedFromResId());
    }
}
