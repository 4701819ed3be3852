/*
 * Shows the play queue with the same row layout and holder as the search results, created by
 * SearchResultAdapter.createHolder and filled by SongHolder.bind.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrorio.mintubeapp.model.PlaylistSong;

import java.util.ArrayList;

/** Rows of the play queue: title, author and duration, with the item_move handle to drag by. */
public class QueueAdapter extends RecyclerView.Adapter<SearchResultAdapter.SongHolder> {
    private final Activity activity;
    private final ArrayList<PlaylistSong> songs;

    public QueueAdapter(Activity activity, ArrayList<PlaylistSong> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public SearchResultAdapter.SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchResultAdapter.SongHolder holder = SearchResultAdapter.createHolder(activity, parent);
        // Only the view count is hidden here. The item_move handle stays visible, unlike in the
        // search results, so a drag can start from it, and queue rows get no click listener.
        holder.views.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchResultAdapter.SongHolder holder, int position) {
        holder.bind(songs.get(position));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
