/*
 * Drives the charts page of the app through its spinners, buttons and list rows, against the test
 * server's data, and reads the list rows back through AppDriver.rows. Each test starts the app
 * afresh, so static fields such as OnlineBrowserFragment.cachedCharts begin empty. Rows load on
 * worker threads, so checks on loaded rows first wait for the expected text to appear instead of
 * reading it once.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import golden.ktv.tube.video.song.R;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    private static View view(int id) {
        return MainActivity.musicTopView.findViewById(id);
    }



    /**
     * Waits for a prefix, not the whole list, so a chart longer than the rows named still matches;
     * a chart's first rows are enough to tell it from another.
     */
    private static void waitForRows(int listId, String startOfRows) {
        AppDriver.waitFor(startOfRows, () -> AppDriver.rows(listId).startsWith(startOfRows));
    }

    @Test
    public void weekChartFollowsWebsiteAndCountry() throws Exception {
        AppDriver.startApp();
        waitForRows(R.id.topView, "1.Moonlight Road/Ella Marsh;2.Paper Crowns/The Lanterns;");
        assertEquals(View.INVISIBLE, view(R.id.SpinnerCoutry).getVisibility());
        ListView list = (ListView) view(R.id.topView);
        // getChildAt(0) reads the first row's drawn view, so this also checks that the adapter put
        // the artist into the cheats_artist field, not just into the data.
        assertEquals("Ella Marsh", ((TextView) list.getChildAt(0).findViewById(R.id.cheats_artist)).getText());

        AppDriver.select(R.id.SpinnerWebSite, 1);
        waitForRows(R.id.topView, "1.Highway Stars/Cody Lane;");
        AppDriver.select(R.id.SpinnerWebSite, 2);
        waitForRows(R.id.topView, "1.Ocean Avenue/Tess Harper;");
        // Only the third website (position 2) shows the country spinner; the first website and the
        // eighth (position 7) leave it invisible.
        assertEquals(View.VISIBLE, view(R.id.SpinnerCoutry).getVisibility());
        AppDriver.select(R.id.SpinnerCoutry, 1);
        waitForRows(R.id.topView, "1.Rainy Day Parade/Holly Finch;");
        // After website 2 and country 1 are chosen, cachedCharts holds five rows under key51.
        assertEquals(5, OnlineBrowserFragment.cachedCharts.get("key51").size());

        AppDriver.select(R.id.SpinnerWebSite, 7);
        // The eighth website's chart is empty, and both the drawn rows and topSongs must be empty,
        // so the wait ends only once the earlier chart is gone.
        AppDriver.waitFor("the empty chart", () -> AppDriver.rows(R.id.topView).isEmpty() && OnlineBrowserFragment.topSongs.isEmpty());
        assertEquals(View.INVISIBLE, view(R.id.SpinnerCoutry).getVisibility());
    }

    @Test
    public void aChosenChartComesBackFromTheCache() throws Exception {
        AppDriver.startApp();
        waitForRows(R.id.topView, "1.Moonlight Road/Ella Marsh;");
        ArrayList<HashMap<String, Object>> cached = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("no", "1");
        row.put("song", "Cached Song");
        row.put("artist", "Cached Artist");
        cached.add(row);
        // A chart put into cachedCharts under key25 before website 1 is chosen is shown as it
        // stands, instead of the server's Highway Stars chart seen in the first test.
        OnlineBrowserFragment.cachedCharts.put("key25", cached);
        AppDriver.select(R.id.SpinnerWebSite, 1);
        waitForRows(R.id.topView, "1.Cached Song/Cached Artist;");
        // Equality, not a prefix: the one cached row must be the whole list.
        assertEquals("1.Cached Song/Cached Artist;", AppDriver.rows(R.id.topView));
    }

    @Test
    public void yearChartListsMenusYearsAndCutSongs() throws Exception {
        AppDriver.startApp();
        view(R.id.year_change).performClick();
        AppDriver.settle();
        assertEquals("Year-End Chart", ((TextView) view(R.id.year_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.Year100Layout).getVisibility());
        Spinner menus = (Spinner) view(R.id.YearSpinnerCheat);
        // The menu and year spinners fill from later replies, so each count is waited for before
        // its items are read.
        AppDriver.waitFor("the year menus", () -> menus.getCount() == 2);
        assertEquals("UK Year-End", menus.getItemAtPosition(1));
        Spinner years = (Spinner) view(R.id.YearSpinnerYear);
        AppDriver.waitFor("the years of the first menu", () -> years.getCount() == 2);
        waitForRows(R.id.yearView, "1.Summer Rain/Cody Lane;2.Paper Planes/Ella Marsh;3.Wonderland/Nova Reed;");

        // Changing the year reloads the rows for the same menu; changing the menu then loads its
        // own years and rows, and the UK menu's second year reads 2015.
        AppDriver.select(R.id.YearSpinnerYear, 1);
        waitForRows(R.id.yearView, "1.Starlight/Owen Gray;2.Echoes/Skye Monroe;");
        AppDriver.select(R.id.YearSpinnerCheat, 1);
        waitForRows(R.id.yearView, "1.Tea And Toast/Poppy West;2.Grey Skies/Holly Finch;");
        assertEquals("2015", years.getItemAtPosition(1));
    }

    @Test
    public void chartButtonsSwitchViewsAndTitle() throws Exception {
        AppDriver.startApp();
        int[] buttons = {R.id.week_change, R.id.year_change, R.id.singer_change, R.id.album_change, R.id.new_change};
        int[] layouts = {R.id.Top100Layout, R.id.Year100Layout, R.id.Singer50Layout, R.id.Singer50Layout, R.id.NewLayout};
        String[] titles = {"Weekly Chart", "Year-End Chart", "Singer Hot 50", "Albums", "New Albums"};
        // For each button the title and the one shown layout are checked before the main thread is
        // settled; the album button shares the singer layout and is the only one that shows
        // SingerAlbumsButton.
        for (int i = 0; i < buttons.length; i++) {
            // checked before the main thread runs the replies of loads that an earlier button
            // started: the singer albums set their title whichever view shows
            Thread.sleep(3000); view(buttons[i]).performClick();
            assertTrue(((TextView) view(R.id.year_title)).getText().toString().startsWith(titles[i]));
            for (int layout : new int[]{R.id.Top100Layout, R.id.Year100Layout, R.id.Singer50Layout, R.id.NewLayout})
                assertEquals("button " + i, layout == layouts[i], view(layout).isShown());
            assertEquals(i == 3, view(R.id.SingerAlbumsButton).isShown());
            AppDriver.settle();
        }
    }

    @Test
    public void tappingAChartRowSearchesForIt() throws Exception {
        AppDriver.startApp();
        waitForRows(R.id.topView, "1.Moonlight Road/Ella Marsh;");
        ListView list = (ListView) view(R.id.topView);
        // Clicking the first row opens a dialog of search choices whose third entry joins song and
        // artist with a space.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Moonlight Road Ella Marsh", dialog.getListView().getAdapter().getItem(2).toString());
        // Picking the first choice fills the search box with the song title alone and moves the
        // pager to the search tab (item 1), where the results load on another thread.
        dialog.getListView().performItemClick(null, 0, 0);
        AppDriver.settle();
        assertEquals("Moonlight Road", ((EditText) MainActivity.searchView.findViewById(R.id.editSearch)).getText().toString());
        assertEquals(1, MainActivity.secondaryViewPager.getCurrentItem());
        AppDriver.waitFor("the search results", () -> OnlineBrowserFragment.searchResults.size() > 0);
        assertEquals("Moonlight Road", OnlineBrowserFragment.searchResults.get(0).getTitle());
    }
}
