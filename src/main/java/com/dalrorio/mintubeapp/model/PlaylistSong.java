package com.dalrorio.mintubeapp.model;

/**
 * A song of the search results, the play queue or a playlist. order is its place in the queue;
 * the queue is kept sorted by it.
 */
public class PlaylistSong {
    private final String videoId;
    private final String thumbnail;
    private final String title;
    private final String author;
    private final String duration;
    private final String viewCount;
    public int order;

    public PlaylistSong(String videoId, String thumbnail, String title, String author, String duration, String viewCount) {
        this.videoId = videoId;
        this.thumbnail = thumbnail;
        this.title = title;
        this.author = author;
        this.duration = duration;
        this.viewCount = viewCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDuration() {
        return duration;
    }

    public String getViewCount() {
        return viewCount;
    }
}
