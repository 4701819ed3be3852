/*
 * Tests the singer and new-album views of the charts page. These views use spinners for a singer's
 * initial, location and name, and album pickers that open as dialogs. Helpers read spinner items
 * and list rows as ';'-joined text, so a whole list is checked with one string compare. Here
 * waitForRows needs the exact text, so any extra row fails it. Singer names and titles are
 * expected in simplified characters.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import golden.ktv.tube.video.song.R;


@RunWith(RobolectricTestRunner.class)
public class MusicApiTest {

    private static View view(int id) {
        return MainActivity.musicTopView.findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }


    /**
     * Ends every entry with ';', so an empty spinner gives the empty string and a single entry
     * gives, for example, "安静海;".
     */
    private static String spinnerItems(int id) {
        Spinner spinner = (Spinner) view(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) b.append(spinner.getItemAtPosition(i)).append(';');
        return b.toString();
    }


    private static void waitForRows(int listId, String expected) {
        AppDriver.waitFor(expected, () -> AppDriver.rows(listId).equals(expected));
    }

    /** Opens the album picker, checks the entry and picks it. */
    private static void pick(int buttonId, int which, String expectedEntry) {
        // The button opens an AlertDialog, which ShadowDialog.getLatestDialog returns. A click on
        // its list at the same position and id picks that album.
        view(buttonId).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedEntry, picker.getListView().getAdapter().getItem(which).toString());
        picker.getListView().performItemClick(null, which, which);
        AppDriver.settle();
    }

    @Test
    public void singerTopSongsInSimplifiedCharacters() throws Exception {
        AppDriver.startApp();
        view(R.id.singer_change).performClick();
        AppDriver.settle();
        assertEquals("Singer Hot 50", text(R.id.year_title));
        // the bundled list names 周文傑 twice: the second is dropped
        AppDriver.waitFor("the singers", () -> spinnerItems(R.id.SingerSpinnerName).equals("周文杰;林晓东;安静海;"));
        // The first singer in the spinner is loaded without any selection being made.
        waitForRows(R.id.Singer50View, "1.爱的旅程/周文杰;2.夜空/周文杰;3.风中的歌/周文杰;4.东风破晓/周文杰;5.红色天空/周文杰;6.回忆/周文杰;");

        AppDriver.select(R.id.SingerSpinnerName, 1);
        waitForRows(R.id.Singer50View, "1.时间/林晓东;2.城市之光/林晓东;3.雨后/林晓东;4.听见/林晓东;5.远方/林晓东;6.晚安/林晓东;");

        // Picking initial 1 narrows the names to one; picking location 3 then replaces the list
        // with western singers, and the first of them, Adam Reed, has his songs loaded.
        AppDriver.select(R.id.SingerSpinnerPinyin, 1);
        AppDriver.waitFor("the singers under A", () -> spinnerItems(R.id.SingerSpinnerName).equals("安静海;"));
        AppDriver.select(R.id.SingerSpinnerLocation, 3);
        AppDriver.waitFor("the western singers", () -> spinnerItems(R.id.SingerSpinnerName).equals("Adam Reed;Bella Stone;"));
        waitForRows(R.id.Singer50View, "1.Open Roads/Adam Reed;2.Second Wind/Adam Reed;3.Night Drive/Adam Reed;"
                + "4.Harbour Lights/Adam Reed;5.Gold/Adam Reed;6.Slow Burn/Adam Reed;");
    }

    @Test
    public void singerAlbumsAndTheAlbumPicker() throws Exception {
        AppDriver.startApp();
        view(R.id.singer_change).performClick();
        AppDriver.waitFor("the top songs", () -> AppDriver.rows(R.id.Singer50View).startsWith("1.爱的旅程/周文杰;"));
        view(R.id.album_change).performClick();
        // the artist's own entries in the reply carry the singer key and are no albums
        AppDriver.waitFor("the albums", () -> ((Button) view(R.id.SingerAlbumsButton)).getText().toString().equals("Albums (2)"));
        // The first album's tracks load straight away, and the title names that album.
        waitForRows(R.id.Singer50View, "1.爱的旅程/周文杰;2.东风破晓/周文杰;3.红色天空/周文杰;");
        assertEquals("Albums-爱的旅程", text(R.id.year_title));

        // Each picker entry is the release date, two spaces and the album name; choosing entry 1
        // changes the title and the rows together.
        pick(R.id.SingerAlbumsButton, 1, "2021.03.15  夜空");
        assertEquals("Albums-夜空", text(R.id.year_title));
        waitForRows(R.id.Singer50View, "1.夜空/周文杰;2.风中的歌/周文杰;3.回忆/周文杰;");

        // Going back to the singer view brings back all six top songs instead of the album's
        // tracks.
        view(R.id.singer_change).performClick();
        waitForRows(R.id.Singer50View, "1.爱的旅程/周文杰;2.夜空/周文杰;3.风中的歌/周文杰;4.东风破晓/周文杰;5.红色天空/周文杰;6.回忆/周文杰;");
    }

    @Test
    public void newAlbumsByRegionAndTheirPicker() throws Exception {
        AppDriver.startApp();
        view(R.id.new_change).performClick();
        AppDriver.settle();
        // Four regions are offered; the Chinese region at position 0 loads first and reports six
        // albums.
        assertEquals("Chinese Albums;Western Albums;Japanese Albums;Korean Albums;", spinnerItems(R.id.NewSpinnerLocation));
        waitForRows(R.id.NewView, "1.时间/林晓东;2.听见/林晓东;3.晚安/林晓东;");
        assertEquals("New Albums-时间", text(R.id.year_title));
        assertEquals("Albums (6)", text(R.id.NewAlbumsButton));

        // New-album entries also name the singer in brackets, after two more spaces.
        pick(R.id.NewAlbumsButton, 1, "2021.03.15  夜空  [周文杰]");
        waitForRows(R.id.NewView, "1.夜空/周文杰;2.风中的歌/周文杰;3.回忆/周文杰;");
        assertEquals("New Albums-夜空", text(R.id.year_title));

        AppDriver.select(R.id.NewSpinnerLocation, 1);
        waitForRows(R.id.NewView, "1.Second Wind/Adam Reed;2.Harbour Lights/Adam Reed;3.Slow Burn/Adam Reed;");
        assertEquals("Albums (4)", text(R.id.NewAlbumsButton));
        pick(R.id.NewAlbumsButton, 3, "2019.02.14  Blue Hour  [Bella Stone]");
        waitForRows(R.id.NewView, "1.Blue Hour/Bella Stone;2.Tidal/Bella Stone;3.Letters/Bella Stone;");

        // a region already loaded is not fetched again: its list is reused as it stands
        OnlineBrowserFragment.chineseAlbums.get(0).put("name", "kept");
        AppDriver.select(R.id.NewSpinnerLocation, 0);
        AppDriver.waitFor("the kept region", () -> text(R.id.year_title).equals("New Albums-kept"));
        waitForRows(R.id.NewView, "1.时间/林晓东;2.听见/林晓东;3.晚安/林晓东;");

        AppDriver.select(R.id.NewSpinnerLocation, 2);
        // A region with no albums shows "Albums (0)" and an empty list, so rows() returns the
        // empty string.
        AppDriver.waitFor("an empty region", () -> text(R.id.NewAlbumsButton).equals("Albums (0)"));
        assertEquals("", AppDriver.rows(R.id.NewView));
    }
}
