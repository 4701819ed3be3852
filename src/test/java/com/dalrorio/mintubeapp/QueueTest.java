/*
 * Tests the play queue by queueing songs as a user would: each song is made the current song, then
 * addDeleteImage is clicked. The results are checked in three places: the in-memory
 * OnlineBrowserFragment.queueItems, the queue saved in MainActivity.database, and the RecyclerView
 * rows. order() prints each song as id=order, so a queue's order numbers are compared as one
 * string. Drag tests send raw MotionEvents to the list at coordinates worked out from the handle's
 * position. Confirmations go through the positive button of the latest AlertDialog.
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.model.PlaylistSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import golden.ktv.tube.video.song.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /** Queues songs as a person does: the current song, then the add image. */
    private static void queue(String... ids) {
        for (String id : ids) {
            // PT3M5S is an ISO 8601 duration that the queue row shows as 3:05; the title and
            // singer carry the id so rows can be told apart.
            MainActivity.getInstance().setCurrentSong(new PlaylistSong(id, "", "Song " + id, "Singer " + id, "PT3M5S", "10"));
            MainActivity.addDeleteImage.performClick();
        }
    }

    private static int image() {
        // getCreatedFromResId gives the resource id the drawable was made from, so the add icon
        // can be told from the delete icon.
        return shadowOf(MainActivity.addDeleteImage.getDrawable()).getCreatedFromResId();
    }

    private static String order(ArrayList<PlaylistSong> songs) {
        StringBuilder b = new StringBuilder();
        for (PlaylistSong song : songs) b.append(song.getVideoId()).append('=').append(song.order).append(' ');
        return b.toString().trim();
    }

    private static String savedQueue() {
        ArrayList<PlaylistSong> saved = new ArrayList<PlaylistSong>();
        // loadQueue fills the given list from the database, so this reads the stored queue rather
        // than the in-memory list.
        MainActivity.database.loadQueue(saved);
        return order(saved);
    }

    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recyclerview);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags a queue row by its handle and drops it on another row. */
    private static void drag(int from, int to) {
        RecyclerView list = list(MainActivity.queueView);
        View handle = list.getChildAt(from).findViewById(R.id.item_move);
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        // Adds the left and top of each view from the handle up to the list, turning the handle's
        // centre into list coordinates; for a 40 by 40 handle whose chain of parents adds a top of
        // 120, y becomes 20 + 120 = 140.
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        View target = list.getChildAt(to);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        float toY = (target.getTop() + target.getBottom()) / 2f;
        // The first move goes only halfway, so the next line can see the dragged row translated in
        // the middle of the drag.
        touch(list, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
        assertTrue(list.getChildAt(from).getTranslationY() != 0);
        // The second move and the release both land on the target row's vertical centre.
        touch(list, MotionEvent.ACTION_MOVE, x, toY);
        touch(list, MotionEvent.ACTION_UP, x, toY);
        AppDriver.settle();
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void currentSongIsAddedAtTheEndAndRemoved() throws Exception {
        AppDriver.startApp();
        queue("a", "b");
        // The image shows delete because the current song, b, is in the queue; clicking it again
        // removes b and turns the image back to add.
        assertEquals(R.drawable.delete, image());
        assertEquals("a=1 b=2", order(OnlineBrowserFragment.queueItems));
        assertEquals("a=1 b=2", savedQueue());
        MainActivity.addDeleteImage.performClick();
        assertEquals(R.drawable.add, image());
        assertEquals("a=1", savedQueue());
        queue("c");
        // A song added after a removal takes the next order after the last one left, so c gets 2,
        // not 3.
        assertEquals("a=1 c=2", savedQueue());
    }

    @Test
    public void queueAndPlaylistsStayAcrossRestarts() throws Exception {
        AppDriver.startApp();
        queue("a", "b", "c");
        MainActivity.queueView.findViewById(R.id.recently_save).performClick();
        // Saving the queue as a playlist before the restart gives the single playlist checked
        // after it.
        confirm();
        // Writing order 9 straight to the database shows the restarted queue is sorted by saved
        // order, so a moves to the end.
        MainActivity.database.updateQueueOrder("a", 9);
        AppDriver.startApp();
        assertEquals("b=2 c=3 a=9", order(OnlineBrowserFragment.queueItems));
        assertEquals(1, OnlineBrowserFragment.playlistItems.size());
        assertEquals("3", OnlineBrowserFragment.playlistItems.get(0).getSongCount());
    }

    @Test
    public void queueRowsDragByTheirHandle() throws Exception {
        AppDriver.startApp();
        queue("a", "b", "c", "d");
        MainActivity.secondaryTabs.getTabAt(2).select();
        AppDriver.settle();
        View row = list(MainActivity.queueView).getChildAt(0);
        assertEquals("Song a", ((TextView) row.findViewById(R.id.song_title)).getText());
        assertEquals("Singer a", ((TextView) row.findViewById(R.id.song_author)).getText());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.song_duration)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_move).getVisibility());

        // down: the rows between renumber from the order that was at the lower position
        drag(1, 3);
        // Dragging row 1 (b) onto row 3 moves c and d up to 2 and 3, and b takes 4.
        assertEquals("a=1 c=2 d=3 b=4", order(OnlineBrowserFragment.queueItems));
        assertEquals("a=1 c=2 d=3 b=4", savedQueue());
        assertEquals("Song c", ((TextView) list(MainActivity.queueView).getChildAt(1).findViewById(R.id.song_title)).getText());
        // up: the same range renumbers from the order that was at the target
        drag(3, 0);
        // Dragging row 3 (b) onto row 0 gives b the order 1 that a held, and a, c and d renumber
        // to 2 to 4.
        assertEquals("b=1 a=2 c=3 d=4", savedQueue());
        // a drop on the row it left moves nothing; a touch off the handle starts no drag
        drag(2, 2);
        RecyclerView list = list(MainActivity.queueView);
        // The point 5,5 lies on the first row but off its handle, so moving to just above the last
        // row's bottom must leave the saved order unchanged.
        touch(list, MotionEvent.ACTION_DOWN, 5, 5);
        touch(list, MotionEvent.ACTION_MOVE, 5, list.getChildAt(3).getBottom() - 2);
        touch(list, MotionEvent.ACTION_UP, 5, list.getChildAt(3).getBottom() - 2);
        assertEquals("b=1 a=2 c=3 d=4", savedQueue());
    }

    @Test
    public void saveTheQueueAsAPlaylist() throws Exception {
        AppDriver.startApp();
        MainActivity.queueView.findViewById(R.id.recently_save).performClick();
        // With an empty queue the save button opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
        queue("a", "b");
        MainActivity.queueView.findViewById(R.id.recently_save).performClick();
        confirm();
        // Confirming switches the pager to the playlist tab (item 3) and shows a toast naming the
        // new playlist.
        assertEquals(3, MainActivity.secondaryViewPager.getCurrentItem());
        String name = OnlineBrowserFragment.playlistItems.get(0).getName();
        assertTrue(name.startsWith("Playlist "));
        assertEquals(name + " added to the playlists", ShadowToast.getTextOfLatestToast());
        View row = list(MainActivity.playlistView).getChildAt(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.playlist_name)).getText());
        assertEquals("2 songs", ((TextView) row.findViewById(R.id.playlist_count)).getText());
        // Reads the playlist_songs table directly, to check that the songs were saved at positions
        // 1 and 2 in queue order.
        Cursor songs = MainActivity.database.getReadableDatabase().rawQuery(
                "SELECT video_id, position FROM playlist_songs WHERE playlist = ? ORDER BY position", new String[]{name});
        StringBuilder saved = new StringBuilder();
        while (songs.moveToNext()) saved.append(songs.getString(0)).append('=').append(songs.getInt(1)).append(' ');
        songs.close();
        assertEquals("a=1 b=2 ", saved.toString());
    }

    @Test
    public void deleteAllEmptiesTheQueue() throws Exception {
        AppDriver.startApp();
        queue("a", "b", "c");
        MainActivity.secondaryTabs.getTabAt(2).select();
        MainActivity.queueView.findViewById(R.id.recently_delete).performClick();
        confirm();
        // The toast counts the songs removed, three here, and the image returns to add because the
        // current song, c, is gone.
        assertEquals("3 songs removed from the play queue", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedQueue());
        assertEquals(0, OnlineBrowserFragment.queueItems.size());
        assertEquals(0, list(MainActivity.queueView).getChildCount());
        assertEquals(R.drawable.add, image());
    }
}
