/*
 * Binds the list of saved playlists to rows inflated from playlist_item, one row per item at its
 * position. The adapter reads the very list it was given, so a caller that changes that list must
 * also notify the adapter.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrorio.mintubeapp.model.PlaylistItem;

import golden.ktv.tube.video.song.R;

import java.util.ArrayList;

/** Rows of the saved playlists: name and song count. */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {
    private final Activity activity;
    private final ArrayList<PlaylistItem> playlists;

    public PlaylistAdapter(Activity activity, ArrayList<PlaylistItem> playlists) {
        this.activity = activity;
        this.playlists = playlists;
    }

    /**
     * Finds the two text views once per inflated row, so rebinding a recycled row only sets text.
     */
    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        PlaylistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.playlist_name);
            count = itemView.findViewById(R.id.playlist_count);
        }
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(activity.getLayoutInflater().inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        PlaylistItem playlist = playlists.get(position);
        holder.name.setText(playlist.getName());
        // The count is stored as text and shown first, then a space, then the e_songs string.
        holder.count.setText(playlist.getSongCount() + " " + activity.getString(R.string.e_songs));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
