/*
 * Fills song rows for a list of search results and formats their text: ISO 8601 durations become
 * clock time, and numeric view counts get US thousands separators. The holder and createHolder are
 * shared with the queue adapter, so a change to song_item or to bind reaches both lists. Each
 * bound row gets a click listener that makes its song MainActivity's current song.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.model.PlaylistSong;

import golden.ktv.tube.video.song.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of the search results: title, author, duration and view count. A tap makes the song the
 * current song.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SongHolder> {
    /**
     * Hours, minutes and seconds are each optional, so the bare "PT" also matches.
     */
    private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private final Activity activity;
    private final ArrayList<PlaylistSong> songs;

    public SearchResultAdapter(Activity activity, ArrayList<PlaylistSong> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    /** The row views of a song, shared with the queue's rows. */
    public static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView author;
        final TextView duration;
        final TextView views;
        final View moveHandle;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            author = itemView.findViewById(R.id.song_author);
            duration = itemView.findViewById(R.id.song_duration);
            views = itemView.findViewById(R.id.song_views);
            moveHandle = itemView.findViewById(R.id.item_move);
        }

        /**
         * Sets only the fields both lists show; the view count and the click listener are left to
         * onBindViewHolder.
         */
        void bind(PlaylistSong song) {
            title.setText(song.getTitle());
            author.setText(song.getAuthor());
            duration.setText(formatDuration(song.getDuration()));
        }
    }

    static SongHolder createHolder(Activity activity, ViewGroup parent) {
        return new SongHolder(activity.getLayoutInflater().inflate(R.layout.song_item, parent, false));
    }

    /** "PT1H2M5S" reads "1:02:05", "PT3M20S" reads "3:20"; any other text is shown as it is. */
    public static String formatDuration(String isoDuration) {
        if (isoDuration == null) return null;
        Matcher m = ISO_DURATION.matcher(isoDuration);
        // "PT" matches with every group empty and would print "0:00", so it is returned unchanged,
        // like any text that doesn't match.
        if (!m.matches() || isoDuration.equals("PT")) return isoDuration;
        int hours = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int minutes = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int seconds = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        // Fields are not normalised: "PT90M" reads "90:00", and "PT45S" reads "0:45" because
        // absent minutes count as zero.
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SongHolder holder = createHolder(activity, parent);
        // Search rows can't be reordered, so the drag handle is hidden.
        holder.moveHandle.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        final PlaylistSong song = songs.get(position);
        holder.bind(song);
        String count = song.getViewCount();
        try {
            // For example, "1234567" becomes "1,234,567". A null count also throws
            // NumberFormatException and stays null.
            count = NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(count));
        } catch (NumberFormatException e) {
            // a count that is not a number is shown as it came
        }
        holder.views.setText(activity.getString(R.string.e_word_views, count));
        // Set on every bind, this replaces the listener a recycled row held for an earlier song.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().setCurrentSong(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
