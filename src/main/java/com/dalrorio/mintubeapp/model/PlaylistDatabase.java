/*
 * Creates three tables on first open. On a version change it drops and recreates them all, so
 * raising VERSION discards every saved playlist and queued song. Writers build ContentValues and
 * go through getWritableDatabase. The two loaders clear the caller's list, refill it from a cursor
 * sorted by _id or position, and close the cursor in a finally block. The queue is keyed by
 * video_id, so a video can be queued once, and its position column is what loadQueue sorts by and
 * updateQueueOrder rewrites.
 */
package com.dalrorio.mintubeapp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database: the playlists, the songs of each playlist, and the play queue with
 * each song's order. Every value goes in as a parameter.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {
    private static final String NAME = "playlists.db";
    private static final int VERSION = 1;

    public PlaylistDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // song_count is TEXT and comes back from loadPlaylists as a String, matching PlaylistItem.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, song_count TEXT, type TEXT)");
        db.execSQL("CREATE TABLE playlist_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist TEXT, video_id TEXT,"
                + " title TEXT, author TEXT, duration TEXT, url TEXT, view_count TEXT, thumbnail TEXT, position INTEGER)");
        // video_id is the primary key here, unlike the autoincrement _id of the other tables. That
        // lets addToQueue skip a duplicate and lets remove and update find a row by video id
        // alone.
        db.execSQL("CREATE TABLE queue (video_id TEXT PRIMARY KEY, title TEXT, author TEXT, duration TEXT,"
                + " view_count TEXT, thumbnail TEXT, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped with its data before onCreate rebuilds the current schema.
        db.execSQL("DROP TABLE IF EXISTS playlists");
        db.execSQL("DROP TABLE IF EXISTS playlist_songs");
        db.execSQL("DROP TABLE IF EXISTS queue");
        onCreate(db);
    }

    public void addPlaylist(String name, String songCount, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("song_count", songCount);
        values.put("type", type);
        getWritableDatabase().insert("playlists", null, values);
    }

    /** Replaces the items with the saved playlists, oldest first. */
    public void loadPlaylists(ArrayList<PlaylistItem> items) {
        items.clear();
        Cursor cursor = getReadableDatabase().query("playlists", new String[]{"name", "song_count"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) items.add(new PlaylistItem(cursor.getString(0), cursor.getString(1)));
        } finally {
            cursor.close();
        }
    }

    public void addPlaylistSong(String playlist, String videoId, String title, String author, String duration,
                                String url, String viewCount, String thumbnail, int position) {
        ContentValues values = new ContentValues();
        values.put("playlist", playlist);
        values.put("video_id", videoId);
        values.put("title", title);
        values.put("author", author);
        values.put("duration", duration);
        values.put("url", url);
        values.put("view_count", viewCount);
        values.put("thumbnail", thumbnail);
        values.put("position", position);
        getWritableDatabase().insert("playlist_songs", null, values);
    }

    /** Queues the song at its order; a song already queued keeps its row. */
    public void addToQueue(PlaylistSong song) {
        ContentValues values = new ContentValues();
        values.put("video_id", song.getVideoId());
        values.put("title", song.getTitle());
        values.put("author", song.getAuthor());
        values.put("duration", song.getDuration());
        values.put("view_count", song.getViewCount());
        values.put("thumbnail", song.getThumbnail());
        values.put("position", song.order);
        // With CONFLICT_IGNORE, a second insert of the same video_id changes nothing: the new
        // title, position and other fields are all dropped.
        getWritableDatabase().insertWithOnConflict("queue", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromQueue(String videoId) {
        getWritableDatabase().delete("queue", "video_id = ?", new String[]{videoId});
    }

    public void updateQueueOrder(String videoId, int order) {
        ContentValues values = new ContentValues();
        values.put("position", order);
        // A video id that is not queued matches no row, so nothing changes and no row is added.
        getWritableDatabase().update("queue", values, "video_id = ?", new String[]{videoId});
    }

    /** Replaces the items with the queued songs in their order. */
    public void loadQueue(ArrayList<PlaylistSong> items) {
        items.clear();
        Cursor cursor = getReadableDatabase().query("queue",
                new String[]{"video_id", "thumbnail", "title", "author", "duration", "view_count", "position"},
                null, null, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                // The columns are read by index in the order of PlaylistSong's constructor (video
                // id, thumbnail, title, author, duration, view count), so the projection and this
                // call must change together.
                PlaylistSong song = new PlaylistSong(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                // order is not a constructor argument, so it is set from the seventh column after
                // the song is built.
                song.order = cursor.getInt(6);
                items.add(song);
            }
        } finally {
            cursor.close();
        }
    }
}
