/*
 * Starts the app through AppDriver and checks that each of the four secondary tabs brings up
 * exactly one page. Selecting tab i must make i the pager's current item and give that page its
 * expected title. Of the four page views, only the matching one may be shown.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsFourTabsAndEachTabShowsItsPage() throws Exception {
        MainActivity activity = AppDriver.startApp().get();
        assertEquals("KTV Tube", activity.getActionBar().getTitle());
        View[] pages = {MainActivity.musicTopView, MainActivity.searchView, MainActivity.queueView, MainActivity.playlistView};
        String[] titles = {"Top 100", "Search", "Queue", "Playlist"};
        // pages and titles are both in tab order, so index i names the tab selected, its title and
        // the only page that may be shown.
        for (int i = 0; i < 4; i++) {
            assertNotNull(MainActivity.secondaryTabs.getTabAt(i));
            MainActivity.secondaryTabs.getTabAt(i).select();
            AppDriver.settle();
            assertEquals(titles[i], MainActivity.secondaryViewPager.getAdapter().getPageTitle(i));
            assertEquals(i, MainActivity.secondaryViewPager.getCurrentItem());
            for (int j = 0; j < 4; j++)
                assertEquals("page " + j + " with tab " + i, i == j, pages[j].isShown());
        }
    }
}
