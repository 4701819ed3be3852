package com.dalrorio.mintubeapp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.fragments.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.fragments.RecommendFragment;
import com.dalrorio.mintubeapp.model.PlaylistDatabase;
import com.dalrorio.mintubeapp.model.PlaylistSong;

import golden.ktv.tube.video.song.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start: opens the database and loads the play queue and the playlists, builds the four page
 * views of the browser, starts the recommendations' preload and shows the browser. It also holds
 * the current song, the bar that adds it to the queue or removes it, and the "other apps" menu.
 */
public class MainActivity extends Activity {
    /** Scheme and host of the YouTube Data API. */
    public static String youtubeServer = "https://www.googleapis.com";
    /** Scheme and host of the music API. */
    public static String musicServer = "http://music.163.com";
    /** Scheme and host of the app's page server. */
    public static String pageServer = "https://apps-server.example";
    /** The YouTube Data API key. */
    public static String developerKey = "";
    /** The page name of the recommendations on the page server, and their preferences key. */
    public static String recommendPage = "golden_ktv";
    /** Picks the page server folder TopMusic1 (0) to TopMusic6 (5 and above). */
    public static int topMusicIndex = 0;
    public static String shareUrl = "https://play.google.com/store/apps/details?id=golden.ktv.tube.video.song";
    public static String rateLink = "market://details?id=golden.ktv.tube.video.song";

    public static String recommendTitle = "";
    public static String otherAppLink;
    public static Bitmap recommendBitmap;

    public static View musicTopView;
    public static View searchView;
    public static View queueView;
    public static View browserView;
    public static View playlistView;
    public static ArrayList<View> secondaryViews;
    public static ViewPager secondaryViewPager;
    public static TabLayout secondaryTabs;
    public static View swipeRefresh;
    public static ImageView addDeleteImage;
    public static PlaylistDatabase database;
    public static PlaylistSong currentSong;

    private static MainActivity instance;
    private TextView currentSongTitle;

    public static MainActivity getInstance() {
        return instance;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            AppController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        database = new PlaylistDatabase(this);
        database.loadQueue(OnlineBrowserFragment.queueItems);
        database.loadPlaylists(OnlineBrowserFragment.playlistItems);

        LayoutInflater inflater = getLayoutInflater();
        musicTopView = inflater.inflate(R.layout.music_top, null);
        searchView = inflater.inflate(R.layout.search_page, null);
        queueView = inflater.inflate(R.layout.queue_page, null);
        playlistView = inflater.inflate(R.layout.playlist_page, null);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        currentSongTitle = findViewById(R.id.current_song);
        addDeleteImage = findViewById(R.id.add_delete);
        addDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentSong();
            }
        });
        if (currentSong != null) setCurrentSong(currentSong);

        OnlineBrowserFragment browser = new OnlineBrowserFragment();
        loadSearchMenu(browser);
        RecommendFragment.getInstance();
        getFragmentManager().beginTransaction().replace(R.id.swipe_refresh, browser).commit();
    }

    /** Reads res/raw/searchmenu, a title a line, into the search page's menu list. */
    private void loadSearchMenu(OnlineBrowserFragment browser) {
        OnlineBrowserFragment.searchMenuItems.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.searchmenu), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) continue;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", line.trim());
                OnlineBrowserFragment.searchMenuItems.add(map);
            }
            reader.close();
        } catch (Exception e) {
            OnlineBrowserFragment.searchMenuItems.clear();
        }
        ListView menuList = searchView.findViewById(R.id.search_menu);
        menuList.setAdapter(new SimpleAdapter(this, OnlineBrowserFragment.searchMenuItems,
                android.R.layout.simple_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1}));
        menuList.setOnItemClickListener(browser);
    }

    /** Shows the song beside addDeleteImage, which shows whether the song is in the queue. */
    public void setCurrentSong(PlaylistSong song) {
        currentSong = song;
        currentSongTitle.setText(song.getTitle());
        addDeleteImage.setImageResource(queuePosition(song.getVideoId()) == -1 ? R.drawable.add : R.drawable.delete);
    }

    private static int queuePosition(String videoId) {
        for (int i = 0; i < OnlineBrowserFragment.queueItems.size(); i++) {
            if (OnlineBrowserFragment.queueItems.get(i).getVideoId().equals(videoId)) return i;
        }
        return -1;
    }

    /** Adds the current song at the end of the queue, or removes it when it is queued. */
    private void toggleCurrentSong() {
        if (currentSong == null) return;
        ArrayList<PlaylistSong> queue = OnlineBrowserFragment.queueItems;
        int position = queuePosition(currentSong.getVideoId());
        if (position == -1) {
            PlaylistSong queued = new PlaylistSong(currentSong.getVideoId(), currentSong.getThumbnail(),
                    currentSong.getTitle(), currentSong.getAuthor(), currentSong.getDuration(), currentSong.getViewCount());
            queued.order = queue.isEmpty() ? 1 : queue.get(queue.size() - 1).order + 1;
            database.addToQueue(queued);
            queue.add(queued);
        } else {
            database.removeFromQueue(currentSong.getVideoId());
            queue.remove(position);
        }
        if (OnlineBrowserFragment.queueAdapter != null)
            OnlineBrowserFragment.queueAdapter.notifyItemRangeChanged(0, queue.size());
        setCurrentSong(currentSong);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_other_apps) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.swipe_refresh, RecommendFragment.getInstance())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
