/*
 * Builds the browsing screen of four pager tabs (charts, search, play queue, playlists) and fills
 * its lists from bundled raw resources, a chart page fetch, the music API at
 * MainActivity.musicServer and the YouTube Data API. Worker threads read and parse into static
 * lists such as topSongs, singers or singerSongs, then post a code to messageHandler. The
 * handler's thread copies those rows into the lists bound to the adapters and notifies them. The
 * static lists, adapters and MainActivity's static views are shared by the workers, the handler
 * and later fragment instances, so onCreateView clears and rebinds them, running setupLists before
 * setupMenus because the loads that setupMenus starts refresh the adapters setupLists creates.
 * Spinner selections chain the loads: a menu or location choice fills the next spinner, whose
 * listener then loads the songs.
 */
package com.dalrorio.mintubeapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomViews.CacheHelper;
import com.dalrorio.mintubeapp.CustomViews.DragReorderHelper;
import com.dalrorio.mintubeapp.CustomViews.PlaylistAdapter;
import com.dalrorio.mintubeapp.CustomViews.QueueAdapter;
import com.dalrorio.mintubeapp.CustomViews.SearchResultAdapter;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MainPagerAdapter;
import com.dalrorio.mintubeapp.model.PlaylistItem;
import com.dalrorio.mintubeapp.model.PlaylistSong;
import com.dalrorio.mintubeapp.tasks.CheckInternetTask;
import com.github.houbb.opencc4j.util.ZhConverterUtil;

import golden.ktv.tube.video.song.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the item-click listener for a list of searchMenuItems rows: onItemClick at the end
 * of the class starts a search for the clicked row's title.
 */
public class OnlineBrowserFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The spinner fields hold the last findViewById result; most methods look their spinner up
     * again in MainActivity.musicTopView before reading it, so the fields are not relied on to
     * survive between calls.
     */
    private Spinner yearMenuSpinner;
    private Spinner yearSpinner;
    private Spinner websiteSpinner;
    private Spinner countrySpinner;
    private Spinner singerLocationSpinner;
    private Spinner singerPinyinSpinner;
    private Spinner singerNameSpinner;
    private Spinner newAlbumSpinner;
    /**
     * Index of the album last opened from the singer-album and new-album dialogs. Each dialog
     * scrolls its list to this row when shown; loadSingerAlbums and loadNewAlbums set it back to 0
     * after reloading, and the region spinner listener resets selectedNewAlbum as well.
     */
    private int selectedSingerAlbum = 0;
    private int selectedNewAlbum = 0;

    /**
     * Token from the last search response that carried one. loadMoreResults passes it to
     * searchNextPage to ask for the following page of up to 50 ids.
     */
    private String nextPageToken;

    /**
     * New albums per region, indexed by the new-album spinner position: 0 chineseAlbums, 1
     * europeanAlbums, 2 japaneseAlbums, 3 koreanAlbums. loadNewAlbums fills a list with rows keyed
     * name, id, artist and publish; once a list is non-empty it is reused instead of fetched
     * again, until setupNewAlbumSpinner clears all four.
     */
    public static ArrayList<HashMap<String, Object>> chineseAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> europeanAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> japaneseAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> koreanAlbums = new ArrayList<HashMap<String, Object>>();

    /**
     * The adapters are static, so they outlive a fragment instance; onCreateView replaces them,
     * and null checks guard the calls that can arrive before onCreateView has run.
     */
    public static SearchResultAdapter searchAdapter;
    public static QueueAdapter queueAdapter;
    public static PlaylistAdapter playlistAdapter;
    /**
     * Set from getContext at the start of onCreateView; dialogs, toasts and the recycler adapters
     * use it, and the adapter constructors cast it to Activity.
     */
    public static Context appContext;
    public static RecyclerView recyclerView;
    /**
     * Static so the scroll listener can test isShowing and handler code 88 can dismiss it.
     * startSearch and loadMoreResults each replace it with a new dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * loadTopChart fetches a chart over the network only when this equals "1"; with any other
     * value it reads the bundled raw resource alone.
     */
    public static String useOnlineSource = "0";

    /**
     * yearSongs is filled by readYearChart on its worker; refreshYearSongs copies it into
     * yearList, the list behind yearAdapter, on the handler's thread, so the adapter's list
     * changes only there.
     */
    public static ArrayList<HashMap<String, Object>> yearList = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> yearSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Year submenus keyed "key" + (menu position + 1), e.g. "key2" for the second entry of the
     * year menu spinner; each row holds the shown "item" text and the "page" name of the raw
     * resource. parseYearMenu fills it.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> yearMenuMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    /**
     * One row per year menu name, keyed "item", in the order parseYearMenu found them;
     * setupYearMenuSpinner turns them into spinner labels, so row i matches spinner position i and
     * yearMenuMap key "key" + (i + 1).
     */
    private ArrayList<HashMap<String, Object>> yearMenuItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Parsed charts keyed "key" + chartMenu, holding copies of topSongs rows. It is static and
     * setupMenus does not clear it, so a chart read once is reused by selectTopChart in later
     * fragment instances without a new read.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> cachedCharts = new HashMap<String, ArrayList<HashMap<String, Object>>>();

    /**
     * newAlbumSongs is filled by loadNewAlbumSongs on a worker; refreshNewAlbumSongs copies and
     * sorts it into newSongsView, the list behind newAlbumAdapter, on the handler's thread.
     */
    public static ArrayList<HashMap<String, Object>> newAlbumSongs = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> newSongsView = new ArrayList<HashMap<String, Object>>();
    /**
     * topSongs is what loadTopChart and selectTopChart fill; refreshTopSongs copies it into
     * topSongsView, the list behind topAdapter, so the adapter's list changes only on the
     * handler's thread.
     */
    public static ArrayList<HashMap<String, Object>> topSongsView = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> topSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Albums of the selected singer, rows keyed name, id and publish, kept unique by id;
     * loadSingerAlbums fills it and the singer-album dialog lists it.
     */
    public static ArrayList<HashMap<String, Object>> singerAlbums = new ArrayList<HashMap<String, Object>>();
    /**
     * Singers for the current location and pinyin choice, rows keyed key, artist and no. The key
     * goes into the music API paths, and the artist text is passed through Html.fromHtml wherever
     * it is shown.
     */
    public static ArrayList<HashMap<String, Object>> singers = new ArrayList<HashMap<String, Object>>();
    /**
     * singerSongs receives the top songs or one album's songs of the selected singer;
     * refreshSingerSongs copies and sorts it into singerSongsView behind singerAdapter.
     */
    public static ArrayList<HashMap<String, Object>> singerSongs = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> singerSongsView = new ArrayList<HashMap<String, Object>>();

    /**
     * Chooses which variant page of chart menu 0 loadTopChart fetches. onCreateView sets it to a
     * value from 0 to 5.
     */
    public static int chartIndex = 0;
    /**
     * Singer lists keyed "key" + (location * 30 + pinyin), filled by readSingers and read by
     * loadSingers; setupMenus empties it each time the screen is built.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> singerCache = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    /** The worker of the last readSingers call, which the next call waits for. */
    private static Thread singerReader;
    /**
     * The chart page last chosen by showChart: 0 week, 1 year-end, 2 singer top songs, 3 singer
     * albums, 4 new albums. The singer name listener reads it to choose between top songs and
     * albums.
     */
    public static int chartType = 0;
    /**
     * Last singer page shown, 2 or 3. showChart updates it only for those two types, so it
     * remembers the singer mode across visits to the other chart pages.
     */
    public static int previousChartType = 0;
    /**
     * Adapters for the four chart ListViews, each created by its setup*List method over the
     * matching view list and notified by the refresh* methods.
     */
    public static SimpleAdapter singerAdapter;
    public static SimpleAdapter topAdapter;
    public static SimpleAdapter yearAdapter;
    public static SimpleAdapter newAlbumAdapter;
    /**
     * Rows keyed "title"; onItemClick searches for the title of the clicked row.
     */
    public static ArrayList<HashMap<String, Object>> searchMenuItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Search hits shown by searchAdapter. search clears it when a query starts, and rows are added
     * to it only by handler code 88.
     */
    public static ArrayList<PlaylistSong> searchResults = new ArrayList<PlaylistSong>();
    /**
     * Play queue shown by queueAdapter. Each song's order field mirrors the queue order stored in
     * MainActivity.database, which the drag listener rewrites after a move.
     */
    public static ArrayList<PlaylistSong> queueItems = new ArrayList<PlaylistSong>();
    /**
     * Playlists shown by playlistAdapter, reloaded from MainActivity.database by
     * saveQueueAsPlaylist.
     */
    public static ArrayList<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
    /**
     * Raw chart text that loadTopChart reads and parseTopChart parses; an empty value makes
     * loadTopChart read the bundled resource instead.
     */
    private String fetchedContent;
    /**
     * Set true by handler code 89 after a search page returned exactly 50 items; the scroll
     * listener needs it before asking for another page, and each request start sets it false.
     */
    public static boolean hasMore = false;
    /**
     * Keyword of the current search, kept so loadMoreResults asks for later pages of the same
     * query.
     */
    private String searchKeyword;
    /**
     * Picks the ZhConverterUtil direction for names read from the music API and the singer
     * resources: true converts to simplified, false to traditional.
     */
    public static boolean convertToSimplified = true;
    /**
     * Swaps the first two groups of three singer locations. It changes both the labels
     * setupSingerSpinners puts at positions 0 to 5 and the resource numbers readSingers picks for
     * them, so the two tables must stay in step.
     */
    public static boolean isMainlandOrder = true;
    /**
     * The option dialog currently shown by the chart lists or the queue buttons; the list click
     * handlers dismiss a showing one before creating the next, so only one is open.
     */
    private AlertDialog optionDialog;

    /**
     * Fragment subclasses need a public no-argument constructor so the framework can recreate
     * them.
     */
    public OnlineBrowserFragment() {
    }

    /**
     * Passes each list's full range, 0 to its size, to the matching adapter. The adapters stay
     * null until onCreateView has built the pages, hence the guards.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (searchAdapter != null)
            searchAdapter.notifyItemRangeChanged(0, searchResults.size());
        if (queueAdapter != null)
            queueAdapter.notifyItemRangeChanged(0, queueItems.size());
        if (playlistAdapter != null)
            playlistAdapter.notifyItemRangeChanged(0, playlistItems.size());
    }

    /**
     * Turns off MainActivity.swipeRefresh each time this fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.swipeRefresh.setEnabled(false);
    }

    /**
     * Copies the queue into a new playlist named by AppSettings.createPlaylistName, storing the
     * song count as its second value, then redraws the playlist tab and shows a toast. It only
     * touches static state and MainActivity.database, so it works without a fragment instance.
     */
    public static void saveQueueAsPlaylist() {
        String listName = com.dalrorio.mintubeapp.AppSettings.createPlaylistName();
        MainActivity.database.addPlaylist(listName, "" + queueItems.size(), "playlist");
        // The playlist list is reloaded right after the playlist row is added and before its songs
        // are written, so the new playlist already appears in playlistItems.
        MainActivity.database.loadPlaylists(playlistItems);

        // Songs are stored with 1-based positions in queue order, e.g. a queue of three gives
        // orders 1, 2 and 3.
        for (int i = 0; i < queueItems.size(); i++) {
            PlaylistSong currentSong = queueItems.get(i);
            MainActivity.database.addPlaylistSong(listName, currentSong.getVideoId(), currentSong.getTitle(), currentSong.getAuthor(),
                    currentSong.getDuration(), currentSong.getVideoId(),
                    currentSong.getViewCount(), currentSong.getThumbnail(), i + 1);
        }
        if (playlistAdapter != null)
            playlistAdapter.notifyItemRangeChanged(0, playlistItems.size());
        Toast.makeText(appContext, listName + " " + MainActivity.getInstance().getString(R.string.e_addto_playlist), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets up the whole screen and returns MainActivity.browserView. It builds the four pager
     * pages from views that MainActivity owns, wires their adapters and click listeners, and
     * starts the chart, year, singer and new-album loads through setupMenus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // appContext is set first because CacheHelper, the adapters and the dialogs created below
        // all use it.
        appContext = getContext();
        CacheHelper.init(appContext);
        Random random = new Random();
        // nextInt(300) gives 0 to 299, so the remainder is 0 to 5; for example 299 % 6 = 5 and 12
        // % 6 = 0.
        chartIndex = random.nextInt(300) % 6;
        int pinyin = random.nextInt(300) % 3;

        // The inflated layout holds the pager and tabs found below and is returned as this
        // fragment's view.
        MainActivity.browserView = LayoutInflater.from(appContext).inflate(R.layout.online_browser, null);

        // setupLists creates the four chart adapters that setupMenus needs: the handler codes and
        // spinner callbacks it triggers call refreshTopSongs, refreshSingerSongs and the like,
        // which notify those adapters.
        setupLists();
        setupMenus();

        // The order of these views fixes the tab positions used by the titles array, onTabSelected
        // and the getTabAt calls in this class: 0 charts, 1 search, 2 queue, 3 playlists.
        MainActivity.secondaryViews = new ArrayList<View>();
        MainActivity.secondaryViews.clear();
        MainActivity.secondaryViews.add(MainActivity.musicTopView);
        MainActivity.secondaryViews.add(MainActivity.searchView);
        MainActivity.secondaryViews.add(MainActivity.queueView);
        MainActivity.secondaryViews.add(MainActivity.playlistView);

        String titles[] = {getResources().getString(R.string.e_top100), getResources().getString(R.string.e_search),
                getResources().getString(R.string.e_queue), getResources().getString(R.string.e_playlist)};
        MainActivity.secondaryViewPager = MainActivity.browserView.findViewById(R.id.pager);
        // With four pages the limit is 3, so every page stays created while another is shown and
        // its lists keep their scroll state.
        MainActivity.secondaryViewPager.setOffscreenPageLimit(MainActivity.secondaryViews.size() - 1);
        MainActivity.secondaryViewPager.setAdapter(new MainPagerAdapter(MainActivity.secondaryViews, titles));
        MainActivity.secondaryTabs = MainActivity.browserView.findViewById(R.id.sliding_tabs);
        MainActivity.secondaryTabs.setupWithViewPager(MainActivity.secondaryViewPager);
        // The page change listener moves the tab indicator when the user swipes; the tab listener
        // below moves the pager when a tab is tapped.
        MainActivity.secondaryViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(MainActivity.secondaryTabs));
        MainActivity.secondaryTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.secondaryViewPager.setCurrentItem(tab.getPosition());
                // Opening the search, queue or playlist tab redraws its rows, since their lists
                // may have changed while the page was off screen; the charts page at position 0
                // needs nothing here.
                switch (tab.getPosition()) {
                    case 1:
                        if (searchAdapter == null) break;
                        searchAdapter.notifyItemRangeChanged(0, searchResults.size());
                        break;
                    case 2:
                        if (queueAdapter == null) break;
                        queueAdapter.notifyItemRangeChanged(0, queueItems.size());
                        break;
                    case 3:
                        if (playlistAdapter == null) break;
                        playlistAdapter.notifyItemRangeChanged(0, playlistItems.size());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        //search view
        searchAdapter = new SearchResultAdapter((Activity) appContext, searchResults);
        // recyclerView is one static field reused for the search, queue and playlist lists. After
        // onCreateView finishes it refers to the playlist list.
        recyclerView = MainActivity.searchView.findViewById(R.id.recyclerview);
        // With no item animator, the notifyItemRangeChanged calls used throughout this class
        // redraw rows in place without change animations.
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 100 rows and the last visible row at position 99, 100 <= 99 + 1
                // holds, so another page is fetched when hasMore is set. The 300 cap stops paging
                // after six pages of 50.
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // load the next page when the end of the list is reached
                if (!progressDialog.isShowing() && totalItemCount <= (lastVisibleItem + 1)
                        && hasMore && totalItemCount < 300) {
                    Log.e("mira", "progressDialog.isShowing=" + progressDialog.isShowing() + ",totalItemCount=" + totalItemCount + ",lastVisibleItem=" + lastVisibleItem + ",bMore=" + hasMore);
                    // loadMoreResults shows a new progress dialog first, so further scroll events
                    // fail the isShowing test until handler code 88 dismisses it.
                    loadMoreResults();
                }
            }
        });

        //queue view
        queueAdapter = new QueueAdapter((Activity) appContext, queueItems);
        recyclerView = MainActivity.queueView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(queueAdapter);
        // The helper starts drags only from the view with id item_move in each row and reports
        // every completed move to the listener below.
        final DragReorderHelper dragReorderHelper = new DragReorderHelper();
        dragReorderHelper.setDragHandleId(R.id.item_move);
        dragReorderHelper.setOnItemMoveListener(new DragReorderHelper.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                // Moves the dragged song and renumbers the rows between the two positions,
                // starting from the smaller position's old order. Example: orders 10, 11, 12, 13
                // and a move from 3 to 1 give toOrder 11; after the move, rows 1 to 3 get 11, 12
                // and 13, each written to MainActivity.database. An index outside the list throws,
                // and the catch skips the rest of the move.
                try {
                    int fromOrder = queueItems.get(fromPosition).order;
                    int toOrder = queueItems.get(toPosition).order;
                    PlaylistSong movePlaylistSong = queueItems.get(fromPosition);
                    queueItems.remove(fromPosition);
                    queueItems.add(toPosition, movePlaylistSong);
                    if (fromPosition > toPosition) {
                        for (int i = toPosition; i <= fromPosition; i++) {
                            movePlaylistSong = queueItems.get(i);
                            movePlaylistSong.order = toOrder;
                            MainActivity.database.updateQueueOrder(movePlaylistSong.getVideoId(), toOrder);
                            toOrder += 1;
                        }
                    } else {
                        for (int i = fromPosition; i <= toPosition; i++) {
                            movePlaylistSong = queueItems.get(i);
                            movePlaylistSong.order = fromOrder;
                            MainActivity.database.updateQueueOrder(movePlaylistSong.getVideoId(), fromOrder);
                            fromOrder += 1;
                        }
                    }
                } catch (Exception e) {
                }
                // The adapter is told about the move and then about a full change, so the moved
                // rows and the renumbered ones are all redrawn.
                queueAdapter.notifyItemMoved(fromPosition, toPosition);
                queueAdapter.notifyDataSetChanged();
            }
        });
        // The same helper is added as decoration, touch listener and scroll listener, which it
        // uses to draw, track and scroll during a drag.
        recyclerView.addItemDecoration(dragReorderHelper);
        recyclerView.addOnItemTouchListener(dragReorderHelper);
        recyclerView.addOnScrollListener(dragReorderHelper.getScrollListener());
        //playlist view
        playlistAdapter = new PlaylistAdapter((Activity) appContext, playlistItems);
        recyclerView = MainActivity.playlistView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(playlistAdapter);

        // The chart, album, search and queue buttons share clickListener, which switches on the
        // view id.
        MainActivity.musicTopView.findViewById(R.id.week_change).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.year_change).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.singer_change).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.album_change).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.new_change).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.SingerAlbumsButton).setOnClickListener(clickListener);
        MainActivity.musicTopView.findViewById(R.id.NewAlbumsButton).setOnClickListener(clickListener);
        MainActivity.searchView.findViewById(R.id.searchButton).setOnClickListener(clickListener);
        MainActivity.queueView.findViewById(R.id.recently_save).setOnClickListener(clickListener);
        MainActivity.queueView.findViewById(R.id.recently_delete).setOnClickListener(clickListener);

        return MainActivity.browserView;
    }

    /**
     * Handles the chart switch buttons, the two album pickers, the queue save and clear buttons
     * and the search button.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog dialog;

            switch (v.getId()) {
                case R.id.week_change:
                    // Buttons map to chart types: week 0, year 1, singer top songs 2, singer
                    // albums 3, new albums 4.
                    showChart(0);
                    break;
                case R.id.year_change:
                    showChart(1);
                    break;
                case R.id.singer_change:
                    showChart(2);
                    break;
                case R.id.album_change:
                    showChart(3);
                    break;
                case R.id.new_change:
                    showChart(4);
                    break;

                case R.id.SingerAlbumsButton:
                    // Lists the selected singer's albums as "publish  name" items; with no albums
                    // loaded the tap does nothing.
                    if (singerAlbums.size() == 0) return;
                    String albumItems[] = new String[singerAlbums.size()];
                    for (int i = 0; i < singerAlbums.size(); i++) {
                        albumItems[i] = singerAlbums.get(i).get("publish") + "  " + singerAlbums.get(i).get("name");
                    }
                    dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.e_string_selectalbum))
                            .setItems(albumItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Picking an album empties the song list at once through code
                                    // 1203, names the album in the title and loads its songs on a
                                    // worker, which posts 1203 again when done.
                                    singerSongs.clear();
                                    messageHandler.sendEmptyMessage(1203);
                                    TextView singerMsg = MainActivity.musicTopView.findViewById(R.id.year_title);
                                    if (singerAlbums.size() > which)
                                        singerMsg.setText(getString(R.string.e_string_alums) + "-" + singerAlbums.get(which).get("name"));
                                    new Thread() {
                                        public void run() {
                                            // loadSingerAlbums may clear and refill singerAlbums
                                            // between the tap and this thread running, hence the
                                            // size checks here and above before indexing.
                                            if (singerAlbums.size() > which) {
                                                loadSingerAlbumSongs((String) singerAlbums.get(which).get("id"));
                                                // Stored after the load, so the next time the dialog
                                                // opens it scrolls to this album.
                                                selectedSingerAlbum = which;
                                                messageHandler.sendEmptyMessage(1203);
                                            }
                                        }
                                    }.start();
                                }
                            })
                            .create();
                    final ListView lvSinger = dialog.getListView();
                    // A post with delay 0 runs after dialog.show below has created the list, so
                    // setSelection can scroll to the last chosen album.
                    lvSinger.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvSinger.setSelection(selectedSingerAlbum);
                        }
                    }, 0);
                    dialog.show();
                    break;
                case R.id.NewAlbumsButton:
                    // The new-album spinner position picks the region list; each item reads
                    // "publish  name  [artist]". An empty region list makes the tap do nothing.
                    newAlbumSpinner = MainActivity.musicTopView.findViewById(R.id.NewSpinnerLocation);
                    final int position = newAlbumSpinner.getSelectedItemPosition();
                    if (position < 0) return;

                    String[] items = null;
                    switch (position) {
                        case 0:
                            if (chineseAlbums.size() == 0) return;
                            items = new String[chineseAlbums.size()];
                            for (int i = 0; i < chineseAlbums.size(); i++)
                                items[i] = chineseAlbums.get(i).get("publish") + "  " + chineseAlbums.get(i).get("name") + "  " + "[" + chineseAlbums.get(i).get("artist") + "]";
                            break;
                        case 1:
                            if (europeanAlbums.size() == 0) return;
                            items = new String[europeanAlbums.size()];
                            for (int i = 0; i < europeanAlbums.size(); i++)
                                items[i] = europeanAlbums.get(i).get("publish") + "  " + europeanAlbums.get(i).get("name") + "  " + "[" + europeanAlbums.get(i).get("artist") + "]";
                            break;
                        case 2:
                            if (japaneseAlbums.size() == 0) return;
                            items = new String[japaneseAlbums.size()];
                            for (int i = 0; i < japaneseAlbums.size(); i++)
                                items[i] = japaneseAlbums.get(i).get("publish") + "  " + japaneseAlbums.get(i).get("name") + "  " + "[" + japaneseAlbums.get(i).get("artist") + "]";
                            break;
                        case 3:
                            if (koreanAlbums.size() == 0) return;
                            items = new String[koreanAlbums.size()];
                            for (int i = 0; i < koreanAlbums.size(); i++)
                                items[i] = koreanAlbums.get(i).get("publish") + "  " + koreanAlbums.get(i).get("name") + "  " + "[" + koreanAlbums.get(i).get("artist") + "]";
                            break;
                        default:
                            break;
                    }
                    dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.e_string_selectalbum))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Same pattern as the singer albums: clear now with 1205, set
                                    // the title, load on a worker. The worker's 1205 has arg1 0,
                                    // so the title set here stays.
                                    newAlbumSongs.clear();
                                    messageHandler.sendEmptyMessage(1205);
                                    TextView newMsg = MainActivity.musicTopView.findViewById(R.id.year_title);

                                    switch (position) {
                                        case 0:
                                            if (chineseAlbums.size() > which)
                                                newMsg.setText(getString(R.string.e_string_newalbum) + "-" + chineseAlbums.get(which).get("name"));
                                            break;
                                        case 1:
                                            if (europeanAlbums.size() > which)
                                                newMsg.setText(getString(R.string.e_string_newalbum) + "-" + europeanAlbums.get(which).get("name"));
                                            break;
                                        case 2:
                                            if (japaneseAlbums.size() > which)
                                                newMsg.setText(getString(R.string.e_string_newalbum) + "-" + japaneseAlbums.get(which).get("name"));
                                            break;
                                        case 3:
                                            if (koreanAlbums.size() > which)
                                                newMsg.setText(getString(R.string.e_string_newalbum) + "-" + koreanAlbums.get(which).get("name"));
                                            break;
                                    }

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            switch (position) {
                                                case 0:
                                                    if (chineseAlbums.size() > which)
                                                        loadNewAlbumSongs((String) chineseAlbums.get(which).get("id"), which);
                                                    break;
                                                case 1:
                                                    if (europeanAlbums.size() > which)
                                                        loadNewAlbumSongs((String) europeanAlbums.get(which).get("id"), which);
                                                    break;
                                                case 2:
                                                    if (japaneseAlbums.size() > which)
                                                        loadNewAlbumSongs((String) japaneseAlbums.get(which).get("id"), which);
                                                    break;
                                                case 3:
                                                    if (koreanAlbums.size() > which)
                                                        loadNewAlbumSongs((String) koreanAlbums.get(which).get("id"), which);
                                                    break;
                                            }

                                            // 1205 is posted even when the chosen index no longer
                                            // exists in the region list, so the cleared list is
                                            // shown.
                                            messageHandler.sendEmptyMessage(1205);
                                            selectedNewAlbum = which;
                                        }
                                    }.start();
                                }
                            })
                            .create();
                    final ListView lvNew = dialog.getListView();
                    lvNew.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvNew.setSelection(selectedNewAlbum);
                        }
                    }, 0);
                    dialog.show();
                    break;
                case R.id.recently_save:
                    // With an empty queue nothing happens; otherwise a confirm dialog saves the
                    // queue as a playlist, scrolls the playlist list to the top and selects tab 3.
                    if (queueItems.size() > 0) {
                        optionDialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_save_song))
                                .setIcon(R.drawable.disk)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveQueueAsPlaylist();
                                        ((RecyclerView) MainActivity.playlistView.findViewById(R.id.recyclerview)).scrollToPosition(0);
                                        MainActivity.secondaryTabs.getTabAt(3).select();
                                    }
                                })
                                .setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        optionDialog.show();
                    }

                    break;

                case R.id.recently_delete:
                    // Confirming removes every queued song from MainActivity.database, resets the
                    // add/delete image and empties queueItems.
                    if (queueItems.size() > 0) {
                        optionDialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_delete_all_song))
                                .setIcon(R.drawable.delete)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        PlaylistSong currentSong;
                                        for (int i = 0; i < queueItems.size(); i++) {
                                            currentSong = queueItems.get(i);
                                            MainActivity.database.removeFromQueue(currentSong.getVideoId());
                                            queueAdapter.notifyItemRemoved(0);
                                        }
                                        MainActivity.addDeleteImage.setImageResource(R.drawable.add);
                                        // The toast reads queueItems.size() before the clear on
                                        // the next line, so it reports how many songs were
                                        // removed.
                                        Toast.makeText(appContext, queueItems.size() + " " + MainActivity.getInstance().getString(R.string.e_songs) + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();
                                        queueItems.clear();
                                        if (queueAdapter != null) {
                                            queueAdapter.notifyItemRangeChanged(0, queueItems.size());
                                        }
                                    }
                                })
                                .setNegativeButton(AppController.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create();
                        optionDialog.show();
                    }

                    break;

                // An empty search box is ignored; otherwise the text becomes searchKeyword, which
                // loadMoreResults reuses for the later pages.
                case R.id.searchButton:
                    EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
                    String keyword = keyWordEditText.getText().toString();
                    if (keyword.length() == 0) return;
                    searchKeyword = keyword;
                    startSearch(searchKeyword);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets chartType, the title and which of the Top100, Year100, Singer50 and New layouts is
     * visible. Types 2 and 3 share the Singer50 layout and differ in the album button; moving
     * between them reloads the singer's songs. Types 0 and 1 fall through to hide the singer and
     * new layouts at the end; the others return early.
     */
    public void showChart(int type) {
        TextView singerMsg = MainActivity.musicTopView.findViewById(R.id.year_title);
        chartType = type;
        if (chartType == 0) {
            singerMsg.setText(getString(R.string.e_string_weekend));
            MainActivity.musicTopView.findViewById(R.id.Top100Layout).setVisibility(View.VISIBLE);
            MainActivity.musicTopView.findViewById(R.id.Year100Layout).setVisibility(View.GONE);
        } else if (chartType == 1) {
            singerMsg.setText(getString(R.string.e_string_yearend));
            MainActivity.musicTopView.findViewById(R.id.Top100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Year100Layout).setVisibility(View.VISIBLE);
        } else if (chartType == 2) {
            singerMsg.setText(getString(R.string.e_string_listsinger) + " " + getString(R.string.e_string_hot_menu) + " 50");
            MainActivity.musicTopView.findViewById(R.id.Top100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Year100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Singer50Layout).setVisibility(View.VISIBLE);
            MainActivity.musicTopView.findViewById(R.id.NewLayout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.SingerAlbumsButton).setVisibility(View.GONE);
            // Coming from the albums page, the list is cleared and the top songs are loaded;
            // otherwise the singer list on screen is kept. Example: 3, then 0, then 2 reloads the
            // top songs, because previousChartType is still 3.
            if (previousChartType == 3) {
                singerSongs.clear();
                messageHandler.sendEmptyMessage(1203);
                loadSingerTopSongs();
            }
            previousChartType = 2;
            return;
        } else if (chartType == 3) {
            singerMsg.setText(getString(R.string.e_string_alums));
            MainActivity.musicTopView.findViewById(R.id.Top100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Year100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Singer50Layout).setVisibility(View.VISIBLE);
            MainActivity.musicTopView.findViewById(R.id.NewLayout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.SingerAlbumsButton).setVisibility(View.VISIBLE);
            // Mirror of the case above: coming from the top songs, the albums of the selected
            // singer are loaded, which also loads the first album's songs.
            if (previousChartType == 2) {
                singerSongs.clear();
                messageHandler.sendEmptyMessage(1203);
                loadSingerAlbums();
            }
            previousChartType = 3;
            return;
        } else if (chartType == 4) {
            singerMsg.setText(getString(R.string.e_string_newalbum));
            MainActivity.musicTopView.findViewById(R.id.Top100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Year100Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.Singer50Layout).setVisibility(View.GONE);
            MainActivity.musicTopView.findViewById(R.id.NewLayout).setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        // Only types 0 and 1 reach these two lines.
        MainActivity.musicTopView.findViewById(R.id.Singer50Layout).setVisibility(View.GONE);
        MainActivity.musicTopView.findViewById(R.id.NewLayout).setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable progress dialog, then asks for the page after nextPageToken for the
     * current keyword.
     */
    private void loadMoreResults() {
        progressDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.e_reading));
        progressDialog.setMessage(getString(R.string.e_string_wait));
        progressDialog.setCancelable(false);

        // The quit button only closes the dialog; the request keeps running and its rows are still
        // appended when code 88 arrives.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.e_menu_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();

        searchNextPage(searchKeyword, nextPageToken);
    }

    /**
     * Same dialog as loadMoreResults, then a fresh search whose rows replace the current results.
     */
    private void startSearch(String keyword) {
        progressDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.e_reading));
        progressDialog.setMessage(getString(R.string.e_string_wait));
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                appContext.getString(R.string.e_menu_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        progressDialog.show();

        search(keyword);
    }

    /**
     * Runs two requests to the YouTube Data API on a worker thread. The search request returns up
     * to 50 video ids, ordered by view count and limited to videoCategoryId 10. The videos request
     * then fetches title, channel, duration and view count for all of those ids at once. The
     * handler appends the results to searchResults, so earlier pages stay.
     */
    public void searchNextPage(final String keyword, final String pageToken) {
        // The connectivity check blocks this thread until CheckInternetTask finishes. When offline
        // it only shows a toast: the request is still made and fails inside the worker's catch. A
        // failure of the check itself is ignored.
        try {
            Boolean isOnline = new CheckInternetTask().execute().get();
            if (!isOnline) {
                Toast.makeText(appContext, MainActivity.getInstance().getString(R.string.e_internetfail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        // hasMore is cleared before the worker starts, so the scroll listener cannot ask for
        // another page while this one loads.
        hasMore = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                hasMore = false;
                int itemCount = 0;
                ArrayList<PlaylistSong> found = new ArrayList<PlaylistSong>();
                try {
                    String videoKeywords = "";
                    // Builds the query one character at a time from its bytes in the default
                    // charset, UTF-8 on Android. A one-byte character is URL-encoded with a space
                    // turned into "+", e.g. "a b&" gives "a+b%26"; a longer character has each
                    // byte written as %XX, e.g. "é" gives "%C3%A9", since Formatter prints a
                    // negative byte as its unsigned value.
                    for (int i = 0; i < keyword.length(); i++) {
                        String code = keyword.substring(i, i + 1);
                        byte[] bytes = code.getBytes();
                        if (bytes.length == 1) {
                            if (code.equals(" ")) {
                                videoKeywords += "+";
                            } else {
                                videoKeywords += URLEncoder.encode(code, "UTF-8");
                            }

                        } else {
                            for (int ii = 0; ii < bytes.length; ii++) {
                                videoKeywords += String.format("%%%X", bytes[ii]);
                            }
                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    URL url = null;
                    // An empty token asks for the first page; otherwise the token goes in
                    // pageToken. Both ask for at most 50 video ids in category 10, sorted by view
                    // count, returning only the listed fields.
                    if (pageToken.length() == 0)
                        url = new URL(MainActivity.youtubeServer + "/youtube/v3/search?part=id&type=video&maxResults=50&key="
                                + MainActivity.developerKey + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q=" + videoKeywords);
                    else
                        url = new URL(MainActivity.youtubeServer + "/youtube/v3/search?part=id&type=video&maxResults=50&key="
                                + MainActivity.developerKey + "&videoCategoryId=10&pageToken=" + pageToken + "&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q=" + videoKeywords);
                    // The body is read line by line and joined without line breaks, which JSON
                    // parsing does not need.
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        builder.append(line);
                    }
                    uc.disconnect();

                    JSONObject json = new JSONObject(builder.toString());
                    // The last page has no nextPageToken: its items are still added, and
                    // nextPageToken keeps its old value.
                    nextPageToken = json.optString("nextPageToken", nextPageToken);
                    JSONArray items = json.getJSONArray("items");
                    String videoIds = "";
                    // The ids are joined with commas, e.g. "a1,b2,c3", so a single videos request
                    // covers the whole page.
                    for (int i = 0; i < items.length(); i++) {
                        if (i != 0) videoIds += ",";
                        JSONObject item = items.getJSONObject(i);
                        JSONObject id = new JSONObject(item.getString("id"));
                        videoIds += id.getString("videoId");
                    }
                    builder = new StringBuilder();
                    url = new URL(MainActivity.youtubeServer + "/youtube/v3/videos?key="
                            + MainActivity.developerKey + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id=" + videoIds);
                    uc = (HttpURLConnection) url.openConnection();
                    is = new BufferedInputStream(uc.getInputStream());
                    rd = new BufferedReader(new InputStreamReader(is));
                    while ((line = rd.readLine()) != null) {
                        builder.append(line);
                    }
                    uc.disconnect();
                    json = new JSONObject(builder.toString());
                    items = json.getJSONArray("items");
                    // Each video becomes a PlaylistSong with its title, channel title, duration
                    // string as returned and view count. A missing field throws and the catch ends
                    // the loop, so rows parsed before it are still posted.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String videoId = item.getString("id");
                        JSONObject snippet = new JSONObject(item.getString("snippet"));
                        String title = snippet.getString("title");
                        String author = snippet.getString("channelTitle");
                        JSONObject contentDetails = new JSONObject(item.getString("contentDetails"));
                        String duration = contentDetails.getString("duration");
                        JSONObject statistics = new JSONObject(item.getString("statistics"));
                        String viewCount = statistics.getString("viewCount");
                        PlaylistSong newSong = new PlaylistSong(videoId, "", title, author, duration, viewCount);
                        Log.e("mira", "Vid=" + videoId + " title=" + title + " author=" + author + " duration=" + duration + " viewCount=" + viewCount);
                        found.add(newSong);
                    }
                    // itemCount stays 0 when anything above throws, so 89 is not sent after a
                    // failure.
                    itemCount = items.length();
                } catch (Exception e) {
                }
                // The rows go to the handler with arg1 0, which appends them to searchResults. 88
                // is posted before 89, so the new rows are in place before hasMore turns true.
                messageHandler.obtainMessage(88, 0, 0, found).sendToTarget();
                // Only a full page of 50 asks for paging; a shorter page leaves hasMore false and
                // ends it.
                if (itemCount == 50) {
                    messageHandler.sendEmptyMessage(89);
                }
            }
        };
        t.start();
    }

    /**
     * Starts a new search: empties the shown results, then runs the same two requests as
     * searchNextPage on a worker, without a page token.
     */
    public void search(final String keyword) {
        // Clearing here blanks the list while the request runs.
        searchResults.clear();
        if (searchAdapter != null)
            searchAdapter.notifyItemRangeChanged(0, searchResults.size());

        try {
            Boolean isOnline = new CheckInternetTask().execute().get();
            if (!isOnline) {
                Toast.makeText(appContext, MainActivity.getInstance().getString(R.string.e_internetfail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        hasMore = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                hasMore = false;
                int itemCount = 0;
                ArrayList<PlaylistSong> found = new ArrayList<PlaylistSong>();
                try {
                    String kw = "";
                    for (int i = 0; i < keyword.length(); i++) {
                        String code = keyword.substring(i, i + 1);
                        byte[] bytes = code.getBytes();
                        if (bytes.length == 1) {
                            if (code.equals(" ")) {
                                kw += "+";
                            } else {
                                kw += URLEncoder.encode(code, "UTF-8");
                            }

                        } else {
                            for (int ii = 0; ii < bytes.length; ii++) {
                                kw += String.format("%%%X", bytes[ii]);
                            }
                        }
                    }
                    // Rows are collected in found. The handler clears the list before adding them
                    // (arg1 1), so only this search's first page ends up in it.

                    StringBuilder builder = new StringBuilder();
                    URL url = new URL(MainActivity.youtubeServer + "/youtube/v3/search?part=id&type=video&maxResults=50&key="
                            + MainActivity.developerKey + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q=" + kw);
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    BufferedInputStream is = new BufferedInputStream(uc.getInputStream());
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        builder.append(line);
                    }
                    uc.disconnect();

                    JSONObject json = new JSONObject(builder.toString());
                    // The first page's token replaces one left from an earlier search; a response
                    // without a token keeps the old value.
                    nextPageToken = json.optString("nextPageToken", nextPageToken);
                    JSONArray items = json.getJSONArray("items");
                    String videoIds = "";
                    for (int i = 0; i < items.length(); i++) {
                        if (i != 0) videoIds += ",";
                        JSONObject item = items.getJSONObject(i);
                        JSONObject id = new JSONObject(item.getString("id"));
                        videoIds += id.getString("videoId");
                    }
                    builder = new StringBuilder();
                    url = new URL(MainActivity.youtubeServer + "/youtube/v3/videos?key="
                            + MainActivity.developerKey + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id=" + videoIds);
                    uc = (HttpURLConnection) url.openConnection();
                    is = new BufferedInputStream(uc.getInputStream());
                    rd = new BufferedReader(new InputStreamReader(is));
                    while ((line = rd.readLine()) != null) {
                        builder.append(line);
                    }
                    uc.disconnect();
                    json = new JSONObject(builder.toString());
                    items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String videoId = item.getString("id");
                        JSONObject snippet = new JSONObject(item.getString("snippet"));
                        String title = snippet.getString("title");
                        String author = snippet.getString("channelTitle");
                        JSONObject contentDetails = new JSONObject(item.getString("contentDetails"));
                        String duration = contentDetails.getString("duration");
                        JSONObject statistics = new JSONObject(item.getString("statistics"));
                        String viewCount = statistics.getString("viewCount");
                        PlaylistSong newSong = new PlaylistSong(videoId, "", title, author, duration, viewCount);
                        Log.e("mira", "Vid=" + videoId + " title=" + title + " author=" + author + " duration=" + duration + " viewCount=" + viewCount);
                        found.add(newSong);
                    }
                    itemCount = items.length();
                } catch (Exception e) {
                }
                // arg1 1 makes the handler replace the list with these rows instead of appending
                // them.
                messageHandler.obtainMessage(88, 1, 0, found).sendToTarget();
                if (itemCount == 50) {
                    messageHandler.sendEmptyMessage(89);
                }
            }
        };
        t.start();
    }

    /**
     * Returns the page at addr as text with a few HTML entities decoded, or an empty string after
     * any failure or a non-200 reply. A 3xx reply is followed through its Location header by
     * calling itself.
     */
    public static String fetchPage(String addr) {
        String content = "";
        try {
            URL url = new URL(addr);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, 5 seconds; reads use the default.
            http.setConnectTimeout(5000);
            http.setDoInput(true);
            http.setRequestMethod("GET");
            http.getRequestProperty("location");

            // getResponseCode sends the request and reads the status; dividing by 100 gives the
            // class, e.g. 302 / 100 = 3 and 200 / 100 = 2.
            int status = http.getResponseCode();
            // follow redirects manually
            if ((status / 100) == 3) {
                // The Location value starts a new fetch by recursion. Without that header nextAddr
                // is null, the nested call's new URL throws, and its catch returns an empty
                // string.
                String nextAddr = http.getHeaderField("Location");
                http.connect();
                http.getInputStream().close();
                http.disconnect();
                return fetchPage(nextAddr);
            }
            // The connection is already open after getResponseCode, so connect here has no further
            // effect.
            http.connect();
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = http.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[10240];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    len = 0;
                }
                byte[] data = bos.toByteArray();
                // The bytes are decoded with the default charset, UTF-8 on Android.
                content = new String(data);
                inputStream.close();
            } else {
                content = "";
            }
            http.disconnect();
        } catch (Exception e) {
            content = "";
        }
        // &amp; is decoded after &quot; and the numeric forms. A double-escaped "&amp;quot;"
        // therefore becomes "&quot;", not a quote mark. None of these patterns contain regex
        // metacharacters, so replaceAll matches them literally.
        content = content.replaceAll("&#34;", "\"");
        content = content.replaceAll("&#034;", "\"");
        content = content.replaceAll("&#39;", "'");
        content = content.replaceAll("&#039;", "'");
        content = content.replaceAll("&quot;", "\"");
        content = content.replaceAll("&amp;", "&");
        content = content.replaceAll("&nbsp;", " ");
        content = content.replaceAll("&lt;", "<");
        content = content.replaceAll("&gt;", ">");
        return content;
    }

    /**
     * Reads one chart on a worker into topSongs, caches it under "key" + chartMenu and posts 31.
     */
    private void loadTopChart(final String url, final int chartMenu) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Both are reset first, so a failed read ends in an empty chart rather than the
                // previous one.
                fetchedContent = "";
                topSongs.clear();
                if (useOnlineSource.equals("1")) {
                    if (chartMenu == 0) {
                        switch (chartIndex) {
                            case 0:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key" + chartMenu + ".html");
                                break;
                            case 1:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_1.html");
                                break;
                            case 2:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_2.html");
                                break;
                            case 3:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_3.html");
                                break;
                            case 4:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_4.html");
                                break;
                            case 5:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_5.html");
                                break;
                            case 6:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_6.html");
                                break;
                            case 7:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_7.html");
                                break;
                            case 8:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_8.html");
                                break;
                            case 9:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_9.html");
                                break;
                            case 10:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_10.html");
                                break;
                            case 11:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_11.html");
                                break;
                            case 12:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_12.html");
                                break;
                            case 13:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_13.html");
                                break;
                            default:
                                fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key0_14.html");
                                break;
                        }
                    } else if (chartMenu >= 50 && chartMenu < 175)
                        fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key" + chartMenu + ".html");
                    else {
                        fetchedContent = fetchPage("http://charts.example/MyWeb/Top101/key" + chartMenu + ".html");
                    }
                    // parseTopChart returns at once on empty text, so a failed fetch leaves
                    // topSongs empty for the test below.
                    parseTopChart();
                }

                // fall back to the bundled chart
                if (fetchedContent.length() == 0 || topSongs.size() == 0) {
                    try {
                        // The bundled resource has the same "key" + chartMenu name. getIdentifier
                        // returns 0 for an unknown name, openRawResource then throws, and the
                        // catch leaves topSongs empty.
                        String fetchAddress = "key" + chartMenu;
                        InputStream inputStream = OnlineBrowserFragment.this.getResources().openRawResource(getResources()
                                .getIdentifier(fetchAddress, "raw", AppController.getInstance().getPackageName()));
                        InputStreamReader isReader = new InputStreamReader(inputStream, "utf-8");
                        BufferedReader buffReader = new BufferedReader(isReader);
                        String line = "";
                        while ((line = buffReader.readLine()) != null) {
                            // Lines are appended to fetchedContent without separators;
                            // parseTopChart finds items by their tags, so line breaks are not
                            // needed.
                            fetchedContent += line;
                        }
                        buffReader.close();
                        isReader.close();
                        inputStream.close();
                        parseTopChart();
                    } catch (Exception e) {
                    }
                }

                // The cache gets new row maps in a new list, so later clears of topSongs do not
                // empty the cached chart. An empty result is not cached, so the next selection
                // tries again.
                if (topSongs.size() > 0) {
                    ArrayList<HashMap<String, Object>> newItems = new ArrayList<HashMap<String, Object>>();
                    newItems.clear();
                    if (topSongs.size() > 0) {
                        for (int i = 0; i < topSongs.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            HashMap<String, Object> currentMap = topSongs.get(i);
                            map.put("song", currentMap.get("song"));
                            map.put("artist", currentMap.get("artist"));
                            map.put("doc", currentMap.get("doc"));
                            map.put("info", currentMap.get("info"));
                            map.put("url", currentMap.get("url"));
                            map.put("format", currentMap.get("format"));
                            map.put("icon", currentMap.get("icon"));
                            map.put("size", currentMap.get("size"));
                            map.put("sizeStr", currentMap.get("sizeStr"));
                            map.put("downloadURL", currentMap.get("downloadURL"));
                            map.put("song2", currentMap.get("song2"));
                            map.put("no", currentMap.get("no"));
                            newItems.add(map);
                        }
                        cachedCharts.put("key" + chartMenu, newItems);
                    }
                }
                // 31 is posted whether or not rows were found, so the list is redrawn, empty after
                // a failure.
                messageHandler.sendEmptyMessage(31);
            }
        };
        t.start();
    }

    /**
     * Created with the looper of the thread that builds the fragment. Worker threads post here,
     * and list and view work runs on that thread. Codes: 31 week chart ready, 61 year chart ready,
     * 88 search page done (obj its rows; with arg1 1 they replace the list), 89 more pages
     * available, 1200 year menu parsed, 1201 singers loaded, 1202 load singer top songs, 1203
     * singer songs changed, 1204 singer albums loaded, 1205 new-album songs changed (with arg1 1
     * the title also names the first album).
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Copies topSongs into topSongsView and then binds a new topAdapter over it to the
            // ListView.
            if (msg.what == 31) {//week chart
                ListView topView = MainActivity.musicTopView.findViewById(R.id.topView);
                refreshTopSongs();
                setupTopList(topView);
            } else if (msg.what == 61) {//year end chart
                ListView yearView = MainActivity.musicTopView.findViewById(R.id.yearView);
                refreshYearSongs();
                setupYearList(yearView);
            } else if (msg.what == 88) {
                // The worker's rows join the list bound to searchAdapter here, on this thread.
                if (msg.arg1 == 1)
                    searchResults.clear();
                // msg.obj is the worker's own list, so the worker never writes searchResults
                // itself.
                searchResults.addAll((ArrayList<PlaylistSong>) msg.obj);
                if (searchAdapter != null)
                    searchAdapter.notifyItemRangeChanged(0, searchResults.size());
                if (queueAdapter != null)
                    queueAdapter.notifyItemRangeChanged(0, queueItems.size());
                // Dismissing here ends the isShowing block in the scroll listener, which lets the
                // next page load.
                if (progressDialog != null)
                    progressDialog.dismiss();
            } else if (msg.what == 89) {
                // 89 arrives after the 88 of the same page, so the list already holds the rows
                // when paging is allowed again.
                hasMore = true;
            } else if (msg.what == 1200) {
                // 1200 comes from loadYearMenu after parseYearMenu, 1201 from readSingers or a
                // singer cache hit, and 1202 asks for the singer's top songs from this thread.
                setupYearMenuSpinner();
            } else if (msg.what == 1201) {
                setupSingerNameSpinner();
            } else if (msg.what == 1202) {
                loadSingerTopSongs();
            } else if (msg.what == 1203) {
                refreshSingerSongs();
                // The album button shows the current album count, e.g. "(12)" with twelve albums
                // loaded.
                Button singerAlbumsButton = MainActivity.musicTopView.findViewById(R.id.SingerAlbumsButton);
                singerAlbumsButton.setText(getString(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");
            } else if (msg.what == 1204) {
                // 1204 follows loadSingerAlbums: the title names the first album, whose songs the
                // worker already loaded, or shows just the label when no album was found.
                TextView singerMsg = MainActivity.musicTopView.findViewById(R.id.year_title);
                if (singerAlbums.size() == 0)
                    singerMsg.setText(getString(R.string.e_string_alums));
                else {
                    singerMsg.setText(getString(R.string.e_string_alums) + "-" + singerAlbums.get(0).get("name"));
                }
                refreshSingerSongs();
                Button singerAlbumsButton = MainActivity.musicTopView.findViewById(R.id.SingerAlbumsButton);
                singerAlbumsButton.setText(getString(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");
            } else if (msg.what == 1205) {
                // Redraws the new-album list and labels the album button with the count of the
                // region picked in the spinner; a position outside 0 to 3 gets the bare label.
                TextView newMsg = MainActivity.musicTopView.findViewById(R.id.year_title);
                refreshNewAlbumSongs();
                newAlbumSpinner = MainActivity.musicTopView.findViewById(R.id.NewSpinnerLocation);
                int position = newAlbumSpinner.getSelectedItemPosition();
                Button newAlbumsButton = MainActivity.musicTopView.findViewById(R.id.NewAlbumsButton);
                String albumsLabel = getString(R.string.e_string_alums);
                String title = getString(R.string.e_string_newalbum);
                switch (position) {
                    case 0:
                        newAlbumsButton.setText(albumsLabel + " (" + chineseAlbums.size() + ")");
                        break;
                    case 1:
                        newAlbumsButton.setText(albumsLabel + " (" + europeanAlbums.size() + ")");
                        break;
                    case 2:
                        newAlbumsButton.setText(albumsLabel + " (" + japaneseAlbums.size() + ")");
                        break;
                    case 3:
                        newAlbumsButton.setText(albumsLabel + " (" + koreanAlbums.size() + ")");
                        break;
                    default:
                        newAlbumsButton.setText(albumsLabel);
                        break;
                }
                // Only loads of a region's first album send arg1 1; the title then names that
                // album, e.g. "<new-album label>-Album A" when the list starts with Album A.
                if (msg.arg1 == 1) {
                    switch (position) {
                        case 0:
                            if (chineseAlbums.size() > 0)
                                title += "-" + chineseAlbums.get(0).get("name");
                            break;
                        case 1:
                            if (europeanAlbums.size() > 0)
                                title += "-" + europeanAlbums.get(0).get("name");
                            break;
                        case 2:
                            if (japaneseAlbums.size() > 0)
                                title += "-" + japaneseAlbums.get(0).get("name");
                            break;
                        case 3:
                            if (koreanAlbums.size() > 0)
                                title += "-" + koreanAlbums.get(0).get("name");
                            break;
                        default:
                            break;
                    }
                    newMsg.setText(title);
                }
            }
        }
    };

    /**
     * Binds topSongsView to the chart ListView; "no", "song" and "artist" fill the three text
     * views of each cheats_list row.
     */
    private void setupTopList(ListView topView) {
        topAdapter = new SimpleAdapter(getActivity(), topSongsView,
                R.layout.cheats_list,
                new String[]{"no", "song", "artist"},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist});
        topView.setAdapter(topAdapter);
        topView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    final long id) {
                // SimpleAdapter returns the position as the item id, so id indexes topSongsView
                // directly.
                HashMap<String, Object> map = topSongsView.get((int) id);
                // The dialog offers the song title, the artist, or both joined by a space as the
                // search text.
                final CharSequence[] items = {
                        (String) map.get("song"), (String) map.get("artist"), (map.get("song") + " " + map.get("artist"))
                };
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                optionDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String playSong = null;
                                // The row is read again when an option is chosen, so it reflects
                                // the list as it is at that moment.
                                HashMap<String, Object> map = topSongsView.get((int) id);
                                EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
                                switch (item) {
                                    case 0:
                                        playSong = (String) map.get("song");
                                        break;
                                    case 1:
                                        playSong = (String) map.get("artist");
                                        break;
                                    case 2:
                                        playSong = map.get("song") + " " + map.get("artist");
                                        break;
                                }
                                // The choice fills the search box, starts a new search and
                                // switches to the search tab at position 1.
                                keyWordEditText.setText(playSong);
                                searchKeyword = playSong;
                                startSearch(searchKeyword);
                                MainActivity.secondaryTabs.getTabAt(1).select();
                            }
                        })
                        .create();
                optionDialog.show();
            }
        });
    }

    /**
     * Same as setupTopList, over yearList for the year-end chart view.
     */
    private void setupYearList(ListView yearView) {
        yearAdapter = new SimpleAdapter(getActivity(), yearList,
                R.layout.cheats_list,
                new String[]{"no", "song", "artist"},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist});
        yearView.setAdapter(yearAdapter);

        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    final long id) {
                HashMap<String, Object> map = yearList.get((int) id);
                final CharSequence[] items = {
                        (String) map.get("song"), (String) map.get("artist"), (map.get("song") + " " + map.get("artist"))
                };
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                optionDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String playSong = null;
                                HashMap<String, Object> map = yearList.get((int) id);
                                EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
                                switch (item) {
                                    case 0:
                                        playSong = (String) map.get("song");
                                        break;
                                    case 1:
                                        playSong = (String) map.get("artist");
                                        break;
                                    case 2:
                                        playSong = map.get("song") + " " + map.get("artist");
                                        break;
                                }
                                keyWordEditText.setText(playSong);
                                searchKeyword = playSong;
                                startSearch(searchKeyword);
                                MainActivity.secondaryTabs.getTabAt(1).select();
                            }
                        })
                        .create();
                optionDialog.show();
            }
        });
    }

    /**
     * Same as setupTopList, over newSongsView; setupLists passes the new-album ListView as
     * yearView.
     */
    private void setupNewAlbumList(ListView yearView) {
        newAlbumAdapter = new SimpleAdapter(getActivity(), newSongsView,
                R.layout.cheats_list,
                new String[]{"no", "song", "artist"},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist});
        yearView.setAdapter(newAlbumAdapter);

        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    final long id) {
                HashMap<String, Object> map = newSongsView.get((int) id);
                final CharSequence[] items = {
                        (String) map.get("song"), (String) map.get("artist"), (map.get("song") + " " + map.get("artist"))
                };
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                optionDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String playSong = null;
                                HashMap<String, Object> map = newSongsView.get((int) id);
                                EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
                                switch (item) {
                                    case 0:
                                        playSong = (String) map.get("song");
                                        break;
                                    case 1:
                                        playSong = (String) map.get("artist");
                                        break;
                                    case 2:
                                        playSong = map.get("song") + " " + map.get("artist");
                                        break;
                                }
                                keyWordEditText.setText(playSong);
                                searchKeyword = playSong;
                                startSearch(searchKeyword);
                                MainActivity.secondaryTabs.getTabAt(1).select();
                            }
                        })
                        .create();
                optionDialog.show();
            }
        });
    }

    /**
     * Same as setupTopList, over singerSongsView for the Singer50 view; setupLists passes that
     * view as yearView.
     */
    private void setupSingerSongList(ListView yearView) {
        singerAdapter = new SimpleAdapter(getActivity(), singerSongsView,
                R.layout.cheats_list,
                new String[]{"no", "song", "artist"},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist});
        yearView.setAdapter(singerAdapter);

        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    final long id) {
                HashMap<String, Object> map = singerSongsView.get((int) id);
                final CharSequence[] items = {(String) map.get("song"), (String) map.get("artist"), (map.get("song") + " " + map.get("artist"))};
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                optionDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String playSong = null;
                                HashMap<String, Object> map = singerSongsView.get((int) id);
                                EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
                                switch (item) {
                                    case 0:
                                        playSong = (String) map.get("song");
                                        break;
                                    case 1:
                                        playSong = (String) map.get("artist");
                                        break;
                                    case 2:
                                        playSong = map.get("song") + " " + map.get("artist");
                                        break;
                                }
                                keyWordEditText.setText(playSong);
                                searchKeyword = playSong;
                                startSearch(searchKeyword);
                                MainActivity.secondaryTabs.getTabAt(1).select();
                            }
                        })
                        .create();
                optionDialog.show();
            }
        });
    }

    /**
     * Turns the website and country spinners into a chart number, shows the country spinner only
     * for websites 2 to 6, and uses the cached chart when there is one. location holds the website
     * position and site the country position. Example: website 5 and country 10 give 5 * 25 + 10 =
     * 135; website 8 ignores the country and gives 200.
     */
    private synchronized void selectTopChart() {
        websiteSpinner = MainActivity.musicTopView.findViewById(R.id.SpinnerWebSite);
        countrySpinner = MainActivity.musicTopView.findViewById(R.id.SpinnerCoutry);
        int country = 0;
        int location = websiteSpinner.getSelectedItemPosition();
        int site = countrySpinner.getSelectedItemPosition();
        if (location >= 2 && location <= 6) {
            country = site;
        }
        int chartMenu = location * 25 + country;
        ArrayList<HashMap<String, Object>> cachedItems = cachedCharts.get("key" + chartMenu);
        // On a miss the chart is read on a worker through loadTopChart; on a hit its rows are
        // copied into topSongs and 31 is posted, so both paths redraw through the handler.
        if (cachedItems == null) {
            if (websiteSpinner.getSelectedItemPosition() < 2)
                countrySpinner.setVisibility(Spinner.INVISIBLE);
            else if (websiteSpinner.getSelectedItemPosition() <= 6) {
                countrySpinner.setVisibility(Spinner.VISIBLE);
            } else {
                countrySpinner.setVisibility(Spinner.INVISIBLE);
            }
            loadTopChart("", chartMenu);
        } else {
            if (websiteSpinner.getSelectedItemPosition() < 2)
                countrySpinner.setVisibility(Spinner.INVISIBLE);
            else if (websiteSpinner.getSelectedItemPosition() <= 6) {
                countrySpinner.setVisibility(Spinner.VISIBLE);
            } else {
                countrySpinner.setVisibility(Spinner.INVISIBLE);
            }

            // Copies are made so that clearing topSongs later leaves the cached rows intact.
            topSongs.clear();
            for (int i = 0; i < cachedItems.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                HashMap<String, Object> currentMap = cachedItems.get(i);
                map.put("song", currentMap.get("song"));
                map.put("artist", currentMap.get("artist"));
                map.put("doc", currentMap.get("doc"));
                map.put("info", currentMap.get("info"));
                map.put("url", currentMap.get("url"));
                map.put("format", currentMap.get("format"));
                map.put("icon", currentMap.get("icon"));
                map.put("size", currentMap.get("size"));
                map.put("sizeStr", currentMap.get("sizeStr"));
                map.put("downloadURL", currentMap.get("downloadURL"));
                map.put("song2", currentMap.get("song2"));
                map.put("no", currentMap.get("no"));
                topSongs.add(map);
            }
            messageHandler.sendEmptyMessage(31);
        }
    }

    /**
     * Combines the two year spinners as 100 * menu + year + 1, e.g. menu 2 and year 4 give 205.
     */
    private synchronized void loadYearChart() {
        yearMenuSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerYear);
        int menu = yearMenuSpinner.getSelectedItemPosition();
        int year = yearSpinner.getSelectedItemPosition();
        int chartMenu = 100 * menu + year + 1;
        readYearChart(chartMenu);
    }

    /**
     * Reads the year-end chart picked by the two year spinners from a bundled resource on a
     * worker, then posts 61.
     */
    private void readYearChart(final int chartMenu) {
        yearMenuSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerYear);
        Thread t = new Thread() {
            @Override
            public void run() {
                int menuPosition = yearMenuSpinner.getSelectedItemPosition();
                int yearPosition = yearSpinner.getSelectedItemPosition();
                // The menu position becomes the yearMenuMap key, e.g. position 0 gives "key1"; the
                // year position then picks the row whose "page" names the resource.
                String key = "key" + (menuPosition + 1);
                ArrayList<HashMap<String, Object>> subMenuItems = yearMenuMap.get(key);
                try {
                    yearSongs.clear();
                    // An unknown key gives null and the get throws; the catch leaves yearSongs
                    // empty and 61 still redraws the list.
                    HashMap<String, Object> currentMap = subMenuItems.get(yearPosition);
                    // A page value such as "y2001.html" names the raw resource "y2001".
                    String chartPage = ((String) currentMap.get("page")).replace(".html", "");
                    InputStream inputStream = OnlineBrowserFragment.this.getResources().openRawResource(getResources().getIdentifier(chartPage, "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader isReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader buffReader = new BufferedReader(isReader);
                    int no = 1;
                    String line = "";
                    // Each line holds one "<item>song,artist</item>"; the first line without
                    // <item> ends the list. Example: "<item>Song A (Live),Artist B & Artist
                    // C</item>" gives song "Song A" and artist "Artist B": the song is cut at "("
                    // and the artist at "&" and at a lowercase "feat".
                    while ((line = buffReader.readLine()) != null) {
                        HashMap<String, Object> newSongs = new HashMap<String, Object>();
                        String beginTag = "<item>";
                        String endTag = "</item>";
                        String value = "";
                        int from = line.indexOf(beginTag);
                        if (from == -1) break;
                        from += beginTag.length();
                        value = line.substring(from);
                        int to = value.indexOf(endTag);
                        value = value.substring(0, to);
                        int valueFrom = 0;
                        int valueTo = value.indexOf(",");
                        String song = value.substring(valueFrom, valueTo);
                        int i = song.indexOf("(");
                        if (i != -1) song = song.substring(0, i);
                        song = song.trim();
                        newSongs.put("song", song);
                        valueFrom = valueTo + 1;
                        String artist = value.substring(valueFrom);
                        i = artist.indexOf("&");
                        if (i != -1) artist = artist.substring(0, i);
                        artist = artist.trim();
                        i = artist.indexOf("feat");
                        if (i != -1) artist = artist.substring(0, i);
                        artist = artist.trim();
                        newSongs.put("artist", artist);
                        // Rows are numbered from 1 in file order.
                        newSongs.put("no", "" + no);
                        no++;
                        yearSongs.add(newSongs);
                    }
                    buffReader.close();
                    isReader.close();
                    inputStream.close();
                } catch (Exception e) {
                }
                messageHandler.sendEmptyMessage(61);//year end chart
            }
        };
        t.start();
    }

    /**
     * Loads the songs of one new album into newAlbumSongs, taking the artist from row index of the
     * region list picked in the spinner. It runs on the caller's thread and shares this fragment's
     * monitor with the other synchronized loaders, so calls to them from different threads run one
     * at a time.
     */
    private synchronized void loadNewAlbumSongs(String albumId, int index) {
        newAlbumSpinner = MainActivity.musicTopView.findViewById(R.id.NewSpinnerLocation);
        int position = newAlbumSpinner.getSelectedItemPosition();
        if (position < 0) return;
        newAlbumSongs.clear();
        String str = "";
        try {
            String addr = MainActivity.musicServer + "/api/album/" + albumId;
            URL url = new URL(addr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect waits up to 3 seconds and each read up to 12; the other music API requests
            // in this class use the same values.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(12000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "android");
            conn.setRequestProperty("Cookie", "deviceId=115986754665064; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[10240];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    len = 0;
                }
                byte[] data = bos.toByteArray();
                str = new String(data);
                inputStream.close();
            }
            conn.disconnect();
        } catch (Exception ee) {
            str = "";
        }
        try {
            // The reply is read as JSON: the album object's songs array. A failed or non-200 reply
            // leaves str empty, the parse throws and the list stays empty.
            JSONObject jsonCatalog = new JSONObject(str);
            JSONObject album = new JSONObject(jsonCatalog.getString("album"));
            JSONArray array = new JSONArray(album.getString("songs"));
            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                // Names are HTML-decoded and converted by ZhConverterUtil; a conversion failure
                // keeps the decoded name.
                String name = Html.fromHtml(array.getJSONObject(i).getString("name")).toString();
                try {
                    if (convertToSimplified)
                        name = ZhConverterUtil.toSimple(name);
                    else
                        name = ZhConverterUtil.toTraditional(name);
                } catch (Exception e) {
                }
                // Text from the first "(" on is cut off, e.g. "Song A (Remix)" becomes "Song A".
                int index2 = name.indexOf("(");
                if (index2 != -1) name = name.substring(0, index2);
                name = name.trim();

                String artist = "";
                // The artist comes from the album row, not the song, so every song of the album
                // shows the album's artist.
                switch (position) {
                    case 0:
                        artist = (String) chineseAlbums.get(index).get("artist");
                        break;
                    case 1:
                        artist = (String) europeanAlbums.get(index).get("artist");
                        break;
                    case 2:
                        artist = (String) japaneseAlbums.get(index).get("artist");
                        break;
                    case 3:
                        artist = (String) koreanAlbums.get(index).get("artist");
                        break;
                    default:
                        break;
                }
                try {
                    if (convertToSimplified)
                        artist = ZhConverterUtil.toSimple(artist);
                    else
                        artist = ZhConverterUtil.toTraditional(artist);
                } catch (Exception e) {
                }
                artist = artist.trim();

                // A row is added only while count matches the list size; each row is numbered size
                // + 1, e.g. the third song gets "no" 3.
                if (count == newAlbumSongs.size()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("song", name);
                    map.put("no", "" + (newAlbumSongs.size() + 1));
                    map.put("artist", artist);
                    newAlbumSongs.add(map);
                }
                count++;
            }
        } catch (Exception ee) {
        }
        if (newAlbumSongs.size() == 0) {
            messageHandler.sendEmptyMessage(703);
        }
    }

    /**
     * Same as loadNewAlbumSongs for the selected singer's album; the artist comes from the singers
     * row at the name spinner's position.
     */
    private synchronized void loadSingerAlbumSongs(String albumId) {
        // The list is emptied before the position check, so it is empty even when no singer is
        // selected.
        singerSongs.clear();
        singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
        int position = singerNameSpinner.getSelectedItemPosition();
        if (position < 0) return;
        String str = "";
        try {
            String addr = MainActivity.musicServer + "/api/album/" + albumId;
            URL url = new URL(addr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(12000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "android");
            conn.setRequestProperty("Cookie", "deviceId=115986754665064; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[10240];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    len = 0;
                }
                byte[] data = bos.toByteArray();
                str = new String(data);
                inputStream.close();
            }
            conn.disconnect();
        } catch (Exception ee) {
            str = "";
        }
        try {
            JSONObject jsonCatalog = new JSONObject(str);
            JSONObject album = new JSONObject(jsonCatalog.getString("album"));
            JSONArray array = new JSONArray(album.getString("songs"));
            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                String name = Html.fromHtml(array.getJSONObject(i).getString("name")).toString();
                try {
                    if (convertToSimplified)
                        name = ZhConverterUtil.toSimple(name);
                    else
                        name = ZhConverterUtil.toTraditional(name);
                } catch (Exception e) {
                }
                int index = name.indexOf("(");
                if (index != -1) name = name.substring(0, index);
                name = name.trim();

                // The same artist text is decoded and converted for each song, so all rows of the
                // album carry it.
                String artist = Html.fromHtml((String) singers.get(position).get("artist")).toString();
                try {
                    if (convertToSimplified)
                        artist = ZhConverterUtil.toSimple(artist);
                    else
                        artist = ZhConverterUtil.toTraditional(artist);
                } catch (Exception e) {
                }
                artist = artist.trim();

                if (count == singerSongs.size()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("song", name);
                    map.put("no", "" + (singerSongs.size() + 1));
                    map.put("artist", artist);
                    singerSongs.add(map);
                }
                count++;
            }
        } catch (Exception ee) {
        }
        if (singerSongs.size() == 0) {
            messageHandler.sendEmptyMessage(703);
        }
    }

    /**
     * Fills the year menu spinner from yearMenuItems; choosing a menu rebuilds the year spinner
     * through setupYearSpinner.
     */
    private void setupYearMenuSpinner() {
        String menuNames[] = new String[yearMenuItems.size()];
        for (int i = 0; i < yearMenuItems.size(); i++) {
            try {
                menuNames[i] = (String) yearMenuItems.get(i).get("item");
            } catch (Exception e) {
            }
        }
        yearMenuSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerCheat);
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, menuNames);
        menuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearMenuSpinner.setAdapter(menuAdapter);
        yearMenuSpinner.setVisibility(Spinner.VISIBLE);

        // Add item selection listener
        AdapterView.OnItemSelectedListener menuListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    setupYearSpinner();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        yearMenuSpinner.setOnItemSelectedListener(menuListener);
        yearMenuSpinner.setVisibility(Spinner.VISIBLE);
    }

    /**
     * Fills the singer name spinner from singers with HTML-decoded names. Choosing a name clears
     * the song view and loads either the top songs or the albums, depending on chartType.
     */
    private void setupSingerNameSpinner() {
        String singerNames[] = null;
        try {
            singerNames = new String[singers.size()];
            for (int i = 0; i < singers.size(); i++) {
                singerNames[i] = Html.fromHtml((String) singers.get(i).get("artist")).toString();
            }
        } catch (Exception e) {
            return;
        }
        singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, singerNames);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerNameSpinner.setAdapter(nameAdapter);

        // Add item selection listener
        AdapterView.OnItemSelectedListener nameListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    singerSongsView.clear();
                    singerAdapter.notifyDataSetChanged();
                    // chartType 2 loads the top songs; any other type loads the albums, which also
                    // loads the first album's songs.
                    if (chartType == 2) {
                        loadSingerTopSongs();
                    } else {
                        loadSingerAlbums();
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        singerNameSpinner.setOnItemSelectedListener(nameListener);
    }

    /**
     * Copies newAlbumSongs into newSongsView, sorts it by number and redraws newAlbumAdapter.
     */
    private void refreshNewAlbumSongs() {
        newSongsView.clear();
        for (int i = 0; i < newAlbumSongs.size(); i++) {
            HashMap<String, Object> map = newAlbumSongs.get(i);
            HashMap<String, Object> newSongs = new HashMap<String, Object>();
            newSongs.put("artist", map.get("artist"));
            newSongs.put("song", map.get("song"));
            newSongs.put("no", map.get("no"));
            newSongsView.add(newSongs);
        }

        // Number strings are zero-padded to three digits before comparing, so "9" becomes "009"
        // and sorts before "12" ("012"), which plain string order would not do.
        Collections.sort(newSongsView, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                // pad the numbers to three digits so they sort numerically
                String leftNo = (String) lhs.get("no");
                String rightNo = (String) rhs.get("no");
                if (leftNo.length() == 1) leftNo = "00" + leftNo;
                if (rightNo.length() == 1) rightNo = "00" + rightNo;
                if (leftNo.length() == 2) leftNo = "0" + leftNo;
                if (rightNo.length() == 2) rightNo = "0" + rightNo;
                return (leftNo.compareTo(rightNo));
            }
        });
        newAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Same copy and sort for singerSongs into singerSongsView behind singerAdapter.
     */
    private void refreshSingerSongs() {
        singerSongsView.clear();
        for (int i = 0; i < singerSongs.size(); i++) {
            HashMap<String, Object> map = singerSongs.get(i);
            HashMap<String, Object> newSongs = new HashMap<String, Object>();
            newSongs.put("artist", map.get("artist"));
            newSongs.put("song", map.get("song"));
            newSongs.put("no", map.get("no"));
            singerSongsView.add(newSongs);
        }

        Collections.sort(singerSongsView, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                // pad the numbers to three digits so they sort numerically
                String leftNo = (String) lhs.get("no");
                String rightNo = (String) rhs.get("no");
                if (leftNo.length() == 1) leftNo = "00" + leftNo;
                if (rightNo.length() == 1) rightNo = "00" + rightNo;
                if (leftNo.length() == 2) leftNo = "0" + leftNo;
                if (rightNo.length() == 2) rightNo = "0" + rightNo;
                return (leftNo.compareTo(rightNo));
            }
        });
        singerAdapter.notifyDataSetChanged();
    }

    /**
     * Copies topSongs into topSongsView without sorting, keeping the chart order, then redraws
     * topAdapter.
     */
    private void refreshTopSongs() {
        topSongsView.clear();
        for (int i = 0; i < topSongs.size(); i++) {
            HashMap<String, Object> map = topSongs.get(i);
            HashMap<String, Object> newSongs = new HashMap<String, Object>();
            newSongs.put("song", map.get("song"));
            newSongs.put("artist", map.get("artist"));
            newSongs.put("doc", map.get("doc"));
            newSongs.put("info", map.get("info"));
            newSongs.put("url", map.get("url"));
            newSongs.put("format", map.get("format"));
            newSongs.put("icon", map.get("icon"));
            newSongs.put("size", map.get("size"));
            newSongs.put("sizeStr", map.get("sizeStr"));
            newSongs.put("downloadURL", map.get("downloadURL"));
            newSongs.put("song2", map.get("song2"));
            newSongs.put("no", map.get("no"));
            topSongsView.add(newSongs);
        }
        topAdapter.notifyDataSetChanged();
    }

    /**
     * Copies yearSongs into yearList without sorting and redraws yearAdapter; keys absent from a
     * row are copied as null.
     */
    private void refreshYearSongs() {
        yearList.clear();
        for (int i = 0; i < yearSongs.size(); i++) {
            HashMap<String, Object> map = yearSongs.get(i);
            HashMap<String, Object> newSongs = new HashMap<String, Object>();
            newSongs.put("song", map.get("song"));
            newSongs.put("artist", map.get("artist"));
            newSongs.put("doc", map.get("doc"));
            newSongs.put("info", map.get("info"));
            newSongs.put("url", map.get("url"));
            newSongs.put("format", map.get("format"));
            newSongs.put("icon", map.get("icon"));
            newSongs.put("size", map.get("size"));
            newSongs.put("sizeStr", map.get("sizeStr"));
            newSongs.put("downloadURL", map.get("downloadURL"));
            newSongs.put("song2", map.get("song2"));
            newSongs.put("no", map.get("no"));
            newSongs.put("page", map.get("page"));
            newSongs.put("songno", map.get("songno"));
            newSongs.put("songkey", map.get("songkey"));
            yearList.add(newSongs);
        }
        yearAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the year spinner from the submenu of the chosen menu, e.g. menu position 1 reads
     * "key2". Choosing a year clears the list and reads that chart.
     */
    private void setupYearSpinner() {
        yearMenuSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerCheat);
        int menuPosition = yearMenuSpinner.getSelectedItemPosition();
        ArrayList<HashMap<String, Object>> subMenuItems = yearMenuMap.get("key" + (menuPosition + 1));
        String yearNames[] = new String[subMenuItems.size()];
        for (int i = 0; i < subMenuItems.size(); i++) {
            yearNames[i] = (String) subMenuItems.get(i).get("item");
        }
        yearSpinner = MainActivity.musicTopView.findViewById(R.id.YearSpinnerYear);
        ArrayAdapter<String> yearNameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, yearNames);
        yearNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearNameAdapter);
        yearSpinner.setVisibility(Spinner.VISIBLE);
        class YearSongListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // The list is emptied and redrawn before the read starts, so the old chart is
                    // not shown while the new one loads.
                    yearSongs.clear();
                    refreshYearSongs();
                    loadYearChart();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
        ;
        YearSongListener yearListener = new YearSongListener();
        yearSpinner.setOnItemSelectedListener(yearListener);
        yearSpinner.setVisibility(Spinner.VISIBLE);
    }

    /**
     * Reads the whole yearmenu resource on a worker, parses it into yearMenuItems and yearMenuMap,
     * then posts 1200 so the spinner is built on the handler's thread. A read failure posts
     * nothing.
     */
    private synchronized void loadYearMenu() {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = OnlineBrowserFragment.this.getResources().openRawResource(R.raw.yearmenu);
                    InputStreamReader isReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader buffReader = new BufferedReader(isReader);
                    String line = "";
                    String str = "";
                    while ((line = buffReader.readLine()) != null) {
                        str += line;
                    }
                    // Lines are joined without separators; an empty resource skips parsing, and
                    // 1200 then builds an empty spinner.
                    if (str.length() > 0) parseYearMenu(str);
                    buffReader.close();
                    isReader.close();
                    inputStream.close();
                    messageHandler.sendEmptyMessage(1200);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Example:
     * "<menu>A</menu><menu>B</menu><item1>2001,y1.html</item1><item2>2002,y2.html</item2>" gives
     * menus A and B, "key1" with item 2001 and page "y1.html", and "key2" with 2002 and "y2.html".
     * The text is consumed as it is read, so item groups must follow the last <menu> and appear in
     * menu order.
     */
    private void parseYearMenu(String str) {
        yearMenuItems.clear();
        yearMenuMap.clear();
        while (true) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String beginTag = "<menu>";
            String endTag = "</menu>";
            int pos = str.indexOf(beginTag);
            if (pos == -1) break;
            pos += beginTag.length();
            str = str.substring(pos);
            pos = str.indexOf(endTag);
            // The menu name is the text up to </menu>; str still starts with that text, and the
            // next search skips past it.
            String year = str.substring(0, pos);
            map.put("item", year);
            yearMenuItems.add(map);
        }

        for (int i = 0; i < yearMenuItems.size(); i++) {
            ArrayList<HashMap<String, Object>> subItems = new ArrayList<HashMap<String, Object>>();
            subItems.clear();
            while (true) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                String beginTag = "<item" + (i + 1) + ">";
                String endTag = "</item" + (i + 1) + ">";
                int pos = str.indexOf(beginTag);
                if (pos == -1) break;
                pos += beginTag.length();
                str = str.substring(pos);
                pos = str.indexOf(endTag);

                String value = str.substring(0, pos);
                pos = value.indexOf(",");
                // An entry without a comma ends its group; str then stays just after that entry's
                // start tag for the next group's search.
                if (pos == -1) break;
                String item = value.substring(0, pos);
                String page = value.substring(pos + 1);
                map.put("item", item);
                map.put("page", page);
                subItems.add(map);
            }

            yearMenuMap.put("key" + (i + 1), subItems);
        }
    }

    /**
     * Loads the new albums of the region picked in the spinner and then the songs of its first
     * album on a worker, ending with code 1205 and arg1 1. A region list that is already filled is
     * reused without a request.
     */
    private synchronized void loadNewAlbums() {
        newAlbumSpinner = MainActivity.musicTopView.findViewById(R.id.NewSpinnerLocation);
        final int region = newAlbumSpinner.getSelectedItemPosition();
        if (region < 0) return;

        new Thread() {
            @Override
            public void run() {
                // Reuse path: only the first album's songs are loaded again, then the handler
                // redraws with the title naming that album.
                switch (region) {
                    case 0:
                        if (chineseAlbums.size() > 0) {
                            String id = (String) chineseAlbums.get(0).get("id");
                            loadNewAlbumSongs(id, 0);
                            Message msg = new Message();
                            msg.what = 1205;
                            msg.arg1 = 1;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        break;
                    case 1:
                        if (europeanAlbums.size() > 0) {
                            String id = (String) europeanAlbums.get(0).get("id");
                            loadNewAlbumSongs(id, 0);
                            Message msg = new Message();
                            msg.what = 1205;
                            msg.arg1 = 1;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        break;
                    case 2:
                        if (japaneseAlbums.size() > 0) {
                            String id = (String) japaneseAlbums.get(0).get("id");
                            loadNewAlbumSongs(id, 0);
                            Message msg = new Message();
                            msg.what = 1205;
                            msg.arg1 = 1;
                            messageHandler.sendMessage(msg);
                            return;
                        }

                        break;
                    case 3:
                        if (koreanAlbums.size() > 0) {
                            String id = (String) koreanAlbums.get(0).get("id");
                            loadNewAlbumSongs(id, 0);
                            Message msg = new Message();
                            msg.what = 1205;
                            msg.arg1 = 1;
                            messageHandler.sendMessage(msg);
                            return;
                        }

                        break;
                    default:
                        break;
                }

                String addr = "";
                // Positions 1 to 3 ask for areas EA, JP and KR; 0 and any other value ask for ZH.
                // Offset 0 and limit 500 ask for one large page.
                switch (region) {
                    case 1:
                        addr = MainActivity.musicServer + "/api/album/new?area=EA&offset=0&limit=500&total=true"; //欧美
                        break;
                    case 2:
                        addr = MainActivity.musicServer + "/api/album/new?area=JP&offset=0&limit=500&total=true"; //日本
                        break;
                    case 3:
                        addr = MainActivity.musicServer + "/api/album/new?area=KR&offset=0&limit=500&total=true"; //韩国
                        break;
                    default:
                        addr = MainActivity.musicServer + "/api/album/new?area=ZH&offset=0&limit=500&total=true"; //大陆
                        break;
                }
                String str = "";
                try {
                    URL url = new URL(addr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(12000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "android");
                    conn.setRequestProperty("Cookie", "deviceId=115986754665064; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] buffer = new byte[10240];
                        while ((len = inputStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            len = 0;
                        }
                        byte[] data = bos.toByteArray();
                        str = new String(data);
                        inputStream.close();
                    }
                    conn.disconnect();
                } catch (Exception ee) {
                    str = "";
                }
                Log.e("mira", "str=" + str);
                try {
                    // Parsing starts after the first occurrence of "hotAlbums"; without it the
                    // whole reply is scanned.
                    String beginTag = "hotAlbums";
                    int nPos = str.indexOf(beginTag);
                    if (nPos != -1)
                        str = str.substring(nPos + beginTag.length());

                    String name = "";
                    String id = "";
                    int count = 0;
                    while (true) {
                        // The album id is the text after this comment-thread prefix up to the next
                        // "\",". Like the publish time below, it is searched from the start of str
                        // without moving str, so it belongs to the same album as the names read
                        // next.
                        String albumTag = "commentThreadId\":\"R_AL_3_";
                        int nFrom = str.indexOf(albumTag);
                        if (nFrom == -1) break;
                        String rest = str.substring(nFrom + albumTag.length());
                        String albumId = rest.substring(0, rest.indexOf("\","));

                        String timeTag = "\"publishTime\":";
                        nFrom = str.indexOf(timeTag);
                        if (nFrom == -1) break;
                        rest = str.substring(nFrom + timeTag.length());
                        // publishTime is in milliseconds since 1970 and is shown as yyyy.MM.dd in
                        // the device's time zone, e.g. 0 gives 1970.01.01 in UTC. A value that is
                        // not a number throws, the outer catch ends the loop, and albums already
                        // read are kept.
                        long publishTime = Long.parseLong(rest.substring(0, rest.indexOf(",")));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        String publish = simpleDateFormat.format(new Date(publishTime));

                        // The first "name" after the album's tags is taken as the artist, up to
                        // the next "\",\"", and str is moved past it.
                        String nameTag = "\"name\":\"";
                        nFrom = str.indexOf(nameTag);
                        if (nFrom == -1) break;
                        str = str.substring(nFrom + nameTag.length());
                        String artist = str.substring(0, str.indexOf("\",\""));
                        try {
                            if (convertToSimplified)
                                artist = ZhConverterUtil.toSimple(artist);
                            else
                                artist = ZhConverterUtil.toTraditional(artist);
                        } catch (Exception e) {
                        }
                        artist = artist.trim();

                        // skip the songs until the entry with the album's own id
                        do {
                            // Each pass reads a name and the id after it; the loop ends at the id
                            // equal to albumId, so name then holds the album's own name.
                            nFrom = str.indexOf(nameTag);
                            if (nFrom == -1) break;
                            str = str.substring(nFrom + nameTag.length());
                            name = Html.fromHtml(str.substring(0, str.indexOf("\",\""))).toString();
                            try {
                                if (convertToSimplified)
                                    name = ZhConverterUtil.toSimple(name);
                                else
                                    name = ZhConverterUtil.toTraditional(name);
                            } catch (Exception e) {
                            }
                            int index = name.indexOf("(");
                            if (index != -1) name = name.substring(0, index);
                            name = name.trim();

                            String idTag = "\"id\":";
                            nFrom = str.indexOf(idTag);
                            if (nFrom == -1) break;
                            str = str.substring(nFrom + idTag.length());
                            int nTo = str.indexOf(",");
                            int nTo2 = str.indexOf("}");
                            // The id ends at the first comma or closing brace, whichever comes
                            // first: "123}" gives "123", "123,\"x\":1" gives "123".
                            if (nTo2 != -1 && nTo >= nTo2) nTo = nTo2;
                            id = str.substring(0, nTo);
                        } while (!id.equals(albumId));

                        Log.e("mira", "id=" + id + " publish=" + publish + " name=" + name + " artist=" + artist);

                        // A row is added only while count matches the list size; count grows with
                        // each album found, so rows stay in reply order.
                        switch (region) {
                            case 1:
                                if (count == europeanAlbums.size()) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", name);
                                    map.put("id", id);
                                    map.put("artist", artist);
                                    map.put("publish", publish);
                                    europeanAlbums.add(map);
                                }
                                break;
                            case 2:
                                if (count == japaneseAlbums.size()) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", name);
                                    map.put("id", id);
                                    map.put("artist", artist);
                                    map.put("publish", publish);
                                    japaneseAlbums.add(map);
                                }
                                break;
                            case 3:
                                if (count == koreanAlbums.size()) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", name);
                                    map.put("id", id);
                                    map.put("artist", artist);
                                    map.put("publish", publish);
                                    koreanAlbums.add(map);
                                }
                                break;
                            default:
                                if (count == chineseAlbums.size()) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", name);
                                    map.put("id", id);
                                    map.put("artist", artist);
                                    map.put("publish", publish);
                                    chineseAlbums.add(map);
                                }
                                break;
                        }
                        count++;
                    }

                    // After the list is built, the first album's songs are loaded on this worker
                    // so the page opens with a song list.
                    switch (region) {
                        case 0:
                            if (chineseAlbums.size() > 0) {
                                id = (String) chineseAlbums.get(0).get("id");
                                loadNewAlbumSongs(id, 0);
                            }
                            break;
                        case 1:
                            if (europeanAlbums.size() > 0) {
                                id = (String) europeanAlbums.get(0).get("id");
                                loadNewAlbumSongs(id, 0);
                            }
                            break;
                        case 2:
                            if (japaneseAlbums.size() > 0) {
                                id = (String) japaneseAlbums.get(0).get("id");
                                loadNewAlbumSongs(id, 0);
                            }
                            break;
                        case 3:
                            if (koreanAlbums.size() > 0) {
                                id = (String) koreanAlbums.get(0).get("id");
                                loadNewAlbumSongs(id, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ee) {
                }
                // 1205 is posted after failures too, so the button count and list are redrawn,
                // e.g. "(0)" when no album was parsed.
                Message msg = new Message();
                msg.what = 1205;
                msg.arg1 = 1;
                messageHandler.sendMessage(msg);
                selectedNewAlbum = 0;
            }
        }.start();
    }

    /**
     * Loads the selected singer's albums and then the first album's songs on a worker, ending with
     * code 1204. Both lists are emptied on the calling thread first, and nothing loads when no
     * singer is selected.
     */
    private synchronized void loadSingerAlbums() {
        singerSongs.clear();
        singerAlbums.clear();
        singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
        final int singerPosition = singerNameSpinner.getSelectedItemPosition();
        if (singerPosition < 0) return;
        new Thread() {
            @Override
            public void run() {
                String str = "";
                String singerKey = "";
                String id = "";
                String publish = "";
                String name = "";
                try {
                    singerKey = (String) singers.get(singerPosition).get("key");
                    // The singer row's key goes in the request path, and up to 200 albums are
                    // asked for.
                    String addr = MainActivity.musicServer + "/api/artist/albums/" + singers.get(singerPosition).get("key") + "?offset=0&limit=200";
                    URL url = new URL(addr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(12000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "android");
                    conn.setRequestProperty("Cookie", "deviceId=115986754665064; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] buffer = new byte[10240];
                        while ((len = inputStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            len = 0;
                        }
                        byte[] data = bos.toByteArray();
                        str = new String(data);
                        inputStream.close();
                    }
                    conn.disconnect();
                } catch (Exception ee) {
                    str = "";
                }
                try {
                    String beginTag = "hotAlbums";
                    int nPos = str.indexOf(beginTag);
                    if (nPos != -1)
                        str = str.substring(nPos + beginTag.length());

                    int nFrom = 0;
                    int nTo = 0;
                    int count = 0;
                    while (true) {
                        // Each pass compares where the next ",\"name\":" and the next
                        // ",\"publishTime\":" occur; the two branches read an album's fields in
                        // those two orders. Example: name at 40 and time at 90 take the else
                        // branch, which reads the name, the id, then the time. If either tag is
                        // missing the loop ends.
                        String albumTag = ",\"name\":";
                        nFrom = str.indexOf(albumTag);
                        String timeTag = ",\"publishTime\":";
                        nTo = str.indexOf(timeTag);

                        if (nFrom == -1 || nTo == -1) break;
                        if (nFrom >= nTo) {
                            // publish time comes before the album name
                            timeTag = "\"publishTime\":";
                            nFrom = str.indexOf(timeTag);
                            if (nFrom == -1) break;
                            str = str.substring(nFrom + timeTag.length());
                            nTo = str.indexOf(",");
                            long publishTime = Long.parseLong(str.substring(0, nTo));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            publish = simpleDateFormat.format(new Date(publishTime));

                            // Reads name and id pairs and repeats while the id equals the singer's
                            // key, so the singer's own entry is not taken as an album.
                            do {
                                albumTag = ",\"name\":\"";
                                nFrom = str.indexOf(albumTag);
                                if (nFrom == -1) break;
                                str = str.substring(nFrom + albumTag.length());
                                nTo = str.indexOf("\",\"");
                                name = str.substring(0, nTo);
                                name = Html.fromHtml(name).toString();
                                try {
                                    if (convertToSimplified)
                                        name = ZhConverterUtil.toSimple(name);
                                    else
                                        name = ZhConverterUtil.toTraditional(name);
                                } catch (Exception e) {
                                }
                                int index = name.indexOf("(");
                                if (index != -1) name = name.substring(0, index);
                                name = name.trim();

                                String idTag = "\"id\":";
                                nFrom = str.indexOf(idTag);
                                if (nFrom == -1) break;
                                str = str.substring(nFrom + idTag.length());
                                nTo = str.indexOf(",");
                                int nTo2 = str.indexOf("}");
                                if (nTo2 != -1 && nTo >= nTo2) nTo = nTo2;
                                id = str.substring(0, nTo);
                            } while (id.equals(singerKey));
                        } else {
                            albumTag = ",\"name\":\"";
                            nFrom = str.indexOf(albumTag);
                            if (nFrom == -1) break;
                            String value = str.substring(nFrom + albumTag.length());
                            nTo = value.indexOf("\",\"");
                            name = value.substring(0, nTo);
                            name = Html.fromHtml(name).toString();
                            try {
                                if (convertToSimplified)
                                    name = ZhConverterUtil.toSimple(name);
                                else
                                    name = ZhConverterUtil.toTraditional(name);
                            } catch (Exception e) {
                            }
                            int index = name.indexOf("(");
                            if (index != -1) name = name.substring(0, index);
                            name = name.trim();

                            String idTag = "\"id\":";
                            nFrom = value.indexOf(idTag);
                            if (nFrom == -1) break;
                            str = value.substring(nFrom + idTag.length());
                            nTo = str.indexOf(",");
                            int nTo2 = str.indexOf("}");
                            if (nTo2 != -1 && nTo >= nTo2) nTo = nTo2;
                            id = str.substring(0, nTo);
                            // An entry whose id is the singer's key is skipped; str already points
                            // past that id, so the next pass searches after it.
                            if (id.equals(singerKey)) continue;

                            timeTag = "\"publishTime\":";
                            nFrom = str.indexOf(timeTag);
                            if (nFrom == -1) break;
                            str = str.substring(nFrom + timeTag.length());
                            nTo = str.indexOf(",");
                            long publishTime = Long.parseLong(str.substring(0, nTo));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            publish = simpleDateFormat.format(new Date(publishTime));
                        }

                        Log.e("mira", "id=" + id + " publish=" + publish + " name=" + name);
                        // An album whose id is already in the list is skipped, so the same id
                        // listed twice yields one row and does not advance count.
                        boolean found = false;
                        for (int i = 0; i < singerAlbums.size(); i++) {
                            if (singerAlbums.get(i).get("id").equals(id)) {
                                found = true;
                                break;
                            }
                        }
                        if (found == true) continue;
                        if (count == singerAlbums.size()) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name", name);
                            map.put("id", id);
                            map.put("publish", publish);
                            singerAlbums.add(map);
                        }
                        count++;
                    }

                    // The first album's songs load on this worker before 1204 is posted, so the
                    // handler shows the album title and its songs together.
                    if (singerAlbums.size() > 0) {
                        loadSingerAlbumSongs((String) singerAlbums.get(0).get("id"));
                    }
                } catch (Exception ee) {
                }
                // Runs after failures too, so the dialog starts at row 0 and 1204 resets the title
                // and button count.
                selectedSingerAlbum = 0;
                messageHandler.sendEmptyMessage(1204);
            }
        }.start();
    }

    /**
     * Loads up to 50 top songs of the selected singer on a worker and posts 1203.
     */
    private synchronized void loadSingerTopSongs() {
        singerSongs.clear();
        singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
        final int singerPosition = singerNameSpinner.getSelectedItemPosition();
        if (singerPosition < 0) return;
        new Thread() {
            @Override
            public void run() {
                String str = "";
                try {
                    String addr = MainActivity.musicServer + "/api/artist/" + singers.get(singerPosition).get("key") + "?top=50";
                    URL url = new URL(addr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(12000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "android");
                    conn.setRequestProperty("Cookie", "deviceId=115986754665064; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] buffer = new byte[10240];
                        while ((len = inputStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            len = 0;
                        }
                        byte[] data = bos.toByteArray();
                        str = new String(data);
                        inputStream.close();
                    }
                    conn.disconnect();
                } catch (Exception ee) {
                    str = "";
                }

                try {
                    JSONObject jsonCatalog = new JSONObject(str);
                    // The reply's hotSongs array holds the songs; an empty or bad reply throws
                    // here and the list stays empty.
                    str = jsonCatalog.getString("hotSongs");
                    JSONArray array = new JSONArray(str);
                    int count = 0;
                    for (int i = 0; i < array.length(); i++) {
                        String name = array.getJSONObject(i).getString("name");
                        name = Html.fromHtml(name).toString();
                        // This try covers the whole row, so a conversion failure drops that song
                        // rather than keeping its unconverted name, and the next song still gets
                        // the following number.
                        try {
                            if (convertToSimplified)
                                name = ZhConverterUtil.toSimple(name);
                            else
                                name = ZhConverterUtil.toTraditional(name);
                            int index = name.indexOf("(");
                            if (index != -1) name = name.substring(0, index);
                            name = name.trim();

                            String artist = (String) singers.get(singerPosition).get("artist");
                            artist = Html.fromHtml(artist).toString();
                            artist = (convertToSimplified ? ZhConverterUtil.toSimple(artist) : ZhConverterUtil.toTraditional(artist)).trim();

                            if (count == singerSongs.size()) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("song", name);
                                map.put("no", "" + (singerSongs.size() + 1));
                                map.put("artist", artist);
                                singerSongs.add(map);
                            }
                            count++;
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ee) {
                }
                // Posted in every case, so the list is redrawn, empty after a failure.
                messageHandler.sendEmptyMessage(1203);
            }
        }.start();
    }

    /**
     * Shows the singers for the location and pinyin spinners, from singerCache when present,
     * otherwise through readSingers. Example: location 2 and pinyin 5 give 2 * 30 + 5 = 65, key
     * "key65".
     */
    private synchronized void loadSingers() {
        singerLocationSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerPinyin);
        int location = singerLocationSpinner.getSelectedItemPosition();
        int pinyin = singerPinyinSpinner.getSelectedItemPosition();
        if (location < 0 || pinyin < 0) return;
        int chartMenu = location * 30 + pinyin;
        ArrayList<HashMap<String, Object>> cachedItems = singerCache.get("key" + chartMenu);
        if (cachedItems == null) {
            readSingers(chartMenu);
        } else {
            // The cached rows are copied into singers and 1201 rebuilds the name spinner, as the
            // readSingers worker does after a read.
            singers.clear();
            for (int i = 0; i < cachedItems.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                HashMap<String, Object> currentMap = cachedItems.get(i);
                map.put("key", currentMap.get("key"));
                map.put("artist", currentMap.get("artist"));
                map.put("no", currentMap.get("no"));

                singers.add(map);
            }
            messageHandler.sendEmptyMessage(1201);
        }
    }

    /**
     * Runs on a worker thread. It reads singers from the raw resource "v" + resourceNo, drops
     * duplicate keys, caches the result and posts 1201. It first waits for the previous worker,
     * so two workers never fill singers at once (the location and pinyin spinners both call it).
     */
    private synchronized void readSingers(final int chartMenu) {
        singerLocationSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerPinyin);
        final int location = singerLocationSpinner.getSelectedItemPosition();
        final int pinyin = singerPinyinSpinner.getSelectedItemPosition();
        try {
            // loadSingers is called from the spinner listeners, so the UI thread waits here until
            // the previous worker has finished.
            if (singerReader != null) singerReader.join();
        } catch (InterruptedException e) {
        }
        // singers is cleared only after the previous worker is done, so that worker's rows cannot
        // land after the clear.
        singers.clear();
        if (location == -1 || pinyin == -1) return;

        Thread t = new Thread() {
            @Override
            public void run() {
                int resourceNo = 0;
                int number = 0;
                // Each group of three locations maps to a base number, and the position inside the
                // group and the pinyin position complete it. Example: location 4 and pinyin 2 give
                // number 2001 + 4 % 3 = 2002 and resourceNo 2002 * 100 + 2 + 64 = 200266, resource
                // "v200266". A location outside 0 to 14 leaves resourceNo 0.
                if (isMainlandOrder) {
                    switch (location) {
                        case 0:
                        case 1:
                        case 2:
                            number = 1001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            number = 2001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            number = 6001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 9:
                        case 10:
                        case 11:
                            number = 7001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            number = 4001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                    }
                } else {
                    switch (location) {
                        case 3:
                        case 4:
                        case 5:
                            number = 1001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 0:
                        case 1:
                        case 2:
                            number = 2001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            number = 6001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 9:
                        case 10:
                        case 11:
                            number = 7001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            number = 4001 + location % 3;
                            resourceNo = number * 100 + pinyin + 64;
                            break;
                    }
                }
                try {
                    String fetchAddress = "v" + resourceNo;
                    InputStream inputStream = OnlineBrowserFragment.this.getResources().openRawResource(getResources().getIdentifier(fetchAddress, "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader isReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader buffReader = new BufferedReader(isReader);
                    String line = "";
                    int no = 1;
                    // Each line holds "<item>artist,key</item>"; the first line without <item>
                    // ends the list. Example: "<item>Singer A,123</item>" gives artist "Singer A"
                    // and key "123".
                    while ((line = buffReader.readLine()) != null) {
                        HashMap<String, Object> newSingers = new HashMap<String, Object>();
                        String beginTag = "<item>";
                        String endTag = "</item>";
                        String value = "";
                        int from = line.indexOf(beginTag);
                        if (from == -1) break;
                        from += beginTag.length();
                        value = line.substring(from);
                        int to = value.indexOf(endTag);
                        value = value.substring(0, to);
                        int valueFrom = 0;
                        int valueTo = value.indexOf(",");
                        String artist = value.substring(valueFrom, valueTo);
                        try {
                            if (convertToSimplified)
                                artist = ZhConverterUtil.toSimple(artist);
                            else
                                artist = ZhConverterUtil.toTraditional(artist);
                        } catch (Exception e) {
                        }
                        newSingers.put("artist", artist);
                        valueFrom = valueTo + 1;
                        String key = value.substring(valueFrom);
                        newSingers.put("key", key);
                        newSingers.put("no", "" + no);

                        // A key already in singers is skipped and does not use up a number, so
                        // numbers run 1, 2, 3 without gaps.
                        boolean found = false;
                        for (int i = 0; i < singers.size(); i++) {
                            if (singers.get(i).get("key").equals(key)) {
                                found = true;
                                break;
                            }
                        }
                        if (found == true) continue;
                        singers.add(newSingers);
                        no++;
                    }
                    buffReader.close();
                    isReader.close();
                    inputStream.close();

                    // The cache gets its own copies, so later clears of singers leave it intact. A
                    // failed read caches nothing and posts no 1201.
                    if (singers.size() > 0) {
                        ArrayList<HashMap<String, Object>> newItems = new ArrayList<HashMap<String, Object>>();
                        newItems.clear();
                        if (singers.size() > 0) {
                            for (int i = 0; i < singers.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                HashMap<String, Object> currentMap = singers.get(i);
                                map.put("key", currentMap.get("key"));
                                map.put("artist", currentMap.get("artist"));
                                map.put("no", currentMap.get("no"));
                                newItems.add(map);
                            }
                            singerCache.put("key" + chartMenu, newItems);
                        }
                    }
                    messageHandler.sendEmptyMessage(1201);
                } catch (Exception e) {
                }
            }
        };
        // singerReader is set before start so the next call can join this worker even if it has
        // not begun running.
        singerReader = t;
        t.start();
    }

    /**
     * Empties the four region album lists, so the next region choice fetches anew, and fills the
     * region spinner with four labels in the order the album lists are indexed.
     */
    private void setupNewAlbumSpinner() {
        chineseAlbums.clear();
        europeanAlbums.clear();
        japaneseAlbums.clear();
        koreanAlbums.clear();
        String regionNames[] = null;

        regionNames = new String[4];
        regionNames[0] = getString(R.string.e_string_chinesealbum);
        regionNames[1] = getString(R.string.e_string_euroalbum);
        regionNames[2] = getString(R.string.e_string_japenalbum);
        regionNames[3] = getString(R.string.e_string_koreanalbum);

        newAlbumSpinner = MainActivity.musicTopView.findViewById(R.id.NewSpinnerLocation);
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, regionNames);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newAlbumSpinner.setAdapter(regionAdapter);

        // Add item selection listener
        AdapterView.OnItemSelectedListener regionListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // A region change resets the album choice, blanks the list at once with 1205
                    // and starts loadNewAlbums.
                    selectedNewAlbum = 0;
                    newAlbumSongs.clear();
                    messageHandler.sendEmptyMessage(1205);
                    loadNewAlbums();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        newAlbumSpinner.setOnItemSelectedListener(regionListener);
    }

    /**
     * Empties the singer album list, redraws with 1203, and fills the location (15 entries) and
     * pinyin (28 entries) spinners. A location change resets the pinyin and name spinners to 0
     * before loadSingers; a pinyin change resets only the name spinner.
     */
    private void setupSingerSpinners() {
        singerAlbums.clear();
        messageHandler.sendEmptyMessage(1203);

        String locationNames[] = null;
        locationNames = new String[15];

        // The labels must match the mapping in readSingers: without mainland order, kind1 to kind3
        // sit at positions 3 to 5 and kind4 to kind6 at 0 to 2.
        if (isMainlandOrder) {
            locationNames[0] = getString(R.string.e_string_kind1);
            locationNames[1] = getString(R.string.e_string_kind2);
            locationNames[2] = getString(R.string.e_string_kind3);

            locationNames[3] = getString(R.string.e_string_kind4);
            locationNames[4] = getString(R.string.e_string_kind5);
            locationNames[5] = getString(R.string.e_string_kind6);

            locationNames[6] = getString(R.string.e_string_kind7);
            locationNames[7] = getString(R.string.e_string_kind8);
            locationNames[8] = getString(R.string.e_string_kind9);

            locationNames[9] = getString(R.string.e_string_kind10);
            locationNames[10] = getString(R.string.e_string_kind11);
            locationNames[11] = getString(R.string.e_string_kind12);

            locationNames[12] = getString(R.string.e_string_kind13);
            locationNames[13] = getString(R.string.e_string_kind14);
            locationNames[14] = getString(R.string.e_string_kind15);
        } else {
            locationNames[3] = getString(R.string.e_string_kind1);
            locationNames[4] = getString(R.string.e_string_kind2);
            locationNames[5] = getString(R.string.e_string_kind3);

            locationNames[0] = getString(R.string.e_string_kind4);
            locationNames[1] = getString(R.string.e_string_kind5);
            locationNames[2] = getString(R.string.e_string_kind6);

            locationNames[6] = getString(R.string.e_string_kind7);
            locationNames[7] = getString(R.string.e_string_kind8);
            locationNames[8] = getString(R.string.e_string_kind9);

            locationNames[9] = getString(R.string.e_string_kind10);
            locationNames[10] = getString(R.string.e_string_kind11);
            locationNames[11] = getString(R.string.e_string_kind12);

            locationNames[12] = getString(R.string.e_string_kind13);
            locationNames[13] = getString(R.string.e_string_kind14);
            locationNames[14] = getString(R.string.e_string_kind15);
        }
        singerLocationSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerLocation);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, locationNames);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerLocationSpinner.setAdapter(locationAdapter);

        // Position 0 is the hot list and 27 the rest; readSingers adds 64 to the position, so
        // these two contribute 64 and 91 to the resource number.
        String pinyinNames[] = new String[28];
        pinyinNames[0] = getString(R.string.e_string_hot_menu);
        pinyinNames[1] = getString(R.string.e_string_pinyin21);
        pinyinNames[2] = getString(R.string.e_string_pinyin1);
        pinyinNames[3] = getString(R.string.e_string_pinyin16);
        pinyinNames[4] = getString(R.string.e_string_pinyin5);
        pinyinNames[5] = getString(R.string.e_string_pinyin22);
        pinyinNames[6] = getString(R.string.e_string_pinyin4);
        pinyinNames[7] = getString(R.string.e_string_pinyin9);
        pinyinNames[8] = getString(R.string.e_string_pinyin11);
        pinyinNames[9] = "I";
        pinyinNames[10] = getString(R.string.e_string_pinyin12);
        pinyinNames[11] = getString(R.string.e_string_pinyin10);
        pinyinNames[12] = getString(R.string.e_string_pinyin8);
        pinyinNames[13] = getString(R.string.e_string_pinyin3);
        pinyinNames[14] = getString(R.string.e_string_pinyin7);
        pinyinNames[15] = getString(R.string.e_string_pinyin23);
        pinyinNames[16] = getString(R.string.e_string_pinyin2);
        pinyinNames[17] = getString(R.string.e_string_pinyin13);
        pinyinNames[18] = getString(R.string.e_string_pinyin18);
        pinyinNames[19] = getString(R.string.e_string_pinyin17);
        pinyinNames[20] = getString(R.string.e_string_pinyin6);
        pinyinNames[21] = "U";
        pinyinNames[22] = "V";
        pinyinNames[23] = getString(R.string.e_string_pinyin20);
        pinyinNames[24] = getString(R.string.e_string_pinyin14);
        pinyinNames[25] = getString(R.string.e_string_pinyin19);
        pinyinNames[26] = getString(R.string.e_string_pinyin15);
        pinyinNames[27] = getString(R.string.e_string_singer_other);
        singerPinyinSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerPinyin);
        ArrayAdapter<String> pinyinAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, pinyinNames);
        pinyinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerPinyinSpinner.setAdapter(pinyinAdapter);

        // Add item selection listener
        AdapterView.OnItemSelectedListener locationListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // The pinyin and name selections are set to 0 before loadSingers, so the new
                    // location is read with the first pinyin entry.
                    singerPinyinSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerPinyin);
                    if (singerPinyinSpinner.getCount() > 0)
                        singerPinyinSpinner.setSelection(0);
                    singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
                    if (singerNameSpinner.getCount() > 0)
                        singerNameSpinner.setSelection(0);
                    loadSingers();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        singerLocationSpinner.setOnItemSelectedListener(locationListener);

        // Add item selection listener
        AdapterView.OnItemSelectedListener pinyinListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    singerNameSpinner = MainActivity.musicTopView.findViewById(R.id.SingerSpinnerName);
                    if (singerNameSpinner.getCount() > 0)
                        singerNameSpinner.setSelection(0);
                    loadSingers();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        singerPinyinSpinner.setOnItemSelectedListener(pinyinListener);
    }

    /**
     * Empties the year menu and singer caches, fills the chart spinners, then shows the current
     * chart and starts the year menu, singer and new-album setups. cachedCharts is kept across
     * calls.
     */
    private void setupMenus() {
        // Inner row maps and lists are cleared before each map itself.
        Iterator<String> iter = yearMenuMap.keySet().iterator();
        while (iter.hasNext()) {
            Object mapKey = iter.next();
            ArrayList<HashMap<String, Object>> mapValue = yearMenuMap.get(mapKey);
            for (int i = 0; i < mapValue.size(); i++) {
                mapValue.get(i).clear();
            }
            mapValue.clear();
        }
        yearMenuMap.clear();

        iter = singerCache.keySet().iterator();
        while (iter.hasNext()) {
            Object mapKey = iter.next();
            ArrayList<HashMap<String, Object>> mapValue = singerCache.get(mapKey);
            for (int i = 0; i < mapValue.size(); i++) {
                mapValue.get(i).clear();
            }
            mapValue.clear();
        }
        singerCache.clear();

        EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
        keyWordEditText.setHint(getString(R.string.e_search_hint));

        // 28 websites: 0 and 1 are fixed charts, 2 to 6 take a country, 7 to 27 are single charts.
        // selectTopChart multiplies the position by 25.
        String websiteNames[] = new String[28];
        websiteNames[0] = "United Kingdom Top 100";
        websiteNames[1] = "American Top 100";
        websiteNames[2] = "Countries Top 100 Charts";
        websiteNames[3] = "Countries Top 100 Easy Listening";
        websiteNames[4] = "Countries Top 100 Pop";
        websiteNames[5] = "Countries Top 100 R&B";
        websiteNames[6] = "Countries Top 100 Rock";

        websiteNames[7] = getString(R.string.e_string_top_menu1);
        websiteNames[8] = getString(R.string.e_string_top_menu2);
        websiteNames[9] = getString(R.string.e_string_top_menu3);
        websiteNames[10] = getString(R.string.e_string_top_menu4);
        websiteNames[11] = getString(R.string.e_string_top_menu5);
        websiteNames[12] = getString(R.string.e_string_top_menu6);
        websiteNames[13] = getString(R.string.e_string_top_menu7);
        websiteNames[14] = getString(R.string.e_string_top_menu8);
        websiteNames[15] = getString(R.string.e_string_top_menu9);
        websiteNames[16] = getString(R.string.e_string_top_menu10);
        websiteNames[17] = getString(R.string.e_string_top_menu11);
        websiteNames[18] = getString(R.string.e_string_top_menu12);
        websiteNames[19] = getString(R.string.e_string_top_menu13);
        websiteNames[20] = getString(R.string.e_string_top_menu14);
        websiteNames[21] = getString(R.string.e_string_top_menu15);
        websiteNames[22] = getString(R.string.e_string_top_menu16);
        websiteNames[23] = getString(R.string.e_string_top_menu17);
        websiteNames[24] = getString(R.string.e_string_top_menu18);
        websiteNames[25] = getString(R.string.e_string_top_menu19);
        websiteNames[26] = "Korean Top 100";
        websiteNames[27] = "Japan Top 50";

        // 25 countries fill 0 to 24, the range added to website * 25, so chart numbers of
        // different websites never overlap: website 2 covers 50 to 74 and website 3 covers 75 to
        // 99.
        String countryNames[] = new String[25];
        countryNames[0] = "USA";
        countryNames[1] = "United Kingdom";
        countryNames[2] = "Australia";
        countryNames[3] = "Austria";
        countryNames[4] = "Belgium";
        countryNames[5] = "Brazil";
        countryNames[6] = "Canada";
        countryNames[7] = "Denmark";
        countryNames[8] = "Finland";
        countryNames[9] = "France";
        countryNames[10] = "Germany";
        countryNames[11] = "Greece";
        countryNames[12] = "India";
        countryNames[13] = "Ireland";
        countryNames[14] = "Italy";
        countryNames[15] = "Netherlands";
        countryNames[16] = "New Zealand";
        countryNames[17] = "Norway";
        countryNames[18] = "Poland";
        countryNames[19] = "Spain";
        countryNames[20] = "Sweden";
        countryNames[21] = "Switzerland";
        countryNames[22] = "Russia";
        countryNames[23] = "South Africa";
        countryNames[24] = "Turkey";

        websiteSpinner = MainActivity.musicTopView.findViewById(R.id.SpinnerWebSite);
        ArrayAdapter<String> websiteAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, websiteNames);
        websiteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        websiteSpinner.setAdapter(websiteAdapter);

        // Add item selection listener
        AdapterView.OnItemSelectedListener websiteListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // A website change blanks the list first, then shows the chart from cache or reads
                // it.
                try {
                    topSongs.clear();
                    refreshTopSongs();
                    selectTopChart();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        websiteSpinner.setOnItemSelectedListener(websiteListener);
        websiteSpinner.setVisibility(Spinner.VISIBLE);

        countrySpinner = MainActivity.musicTopView.findViewById(R.id.SpinnerCoutry);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setVisibility(Spinner.INVISIBLE);
        // Add item selection listener
        class CountryListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // For websites 0 and 1 a country change does nothing; from 2 up the chart is
                // picked again, and for websites 7 and above the country does not enter the
                // number.
                if (websiteSpinner.getSelectedItemPosition() >= 2) {
                    try {
                        topSongs.clear();
                        refreshTopSongs();
                        selectTopChart();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
        ;
        CountryListener countryListener = new CountryListener();
        countrySpinner.setOnItemSelectedListener(countryListener);
        // The country spinner is made visible here, and selectTopChart hides it again for websites
        // outside 2 to 6.
        countrySpinner.setVisibility(Spinner.VISIBLE);
        // The chart page is shown first, then the year menu, singer and new-album setups start;
        // the spinner listeners set above load the first selections when the spinners report them.
        showChart(chartType);
        loadYearMenu();
        setupSingerSpinners();
        setupNewAlbumSpinner();
    }

    /**
     * Empties the four chart lists and binds a new adapter to each ListView, so the refresh
     * methods and handler codes have adapters to notify.
     */
    private void setupLists() {
        ListView topView = MainActivity.musicTopView.findViewById(R.id.topView);
        topSongsView.clear();
        topSongs.clear();
        setupTopList(topView);

        ListView yearView = MainActivity.musicTopView.findViewById(R.id.yearView);
        yearList.clear();
        yearSongs.clear();
        setupYearList(yearView);

        ListView singerView = MainActivity.musicTopView.findViewById(R.id.Singer50View);
        singerSongsView.clear();
        singerSongs.clear();
        setupSingerSongList(singerView);

        ListView newView = MainActivity.musicTopView.findViewById(R.id.NewView);
        newSongsView.clear();
        newAlbumSongs.clear();
        setupNewAlbumList(newView);
    }

    /**
     * Reads repeated "<item>song,artist</item>" entries from fetchedContent; line breaks are not
     * needed. Example: "<item>Song A,Artist B</item>" gives song "Song A", artist "Artist B",
     * number "1". The first missing <item>, or an entry with no comma, ends the list. Empty
     * content leaves topSongs as it was.
     */
    private void parseTopChart() {
        if (fetchedContent.length() == 0) return;
        topSongs.clear();
        String str = fetchedContent;
        int no = 1;
        while (true) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String beginTag = "<item>";
            String endTag = "</item>";
            int from = str.indexOf(beginTag);
            if (from == -1) break;
            from += beginTag.length();
            str = str.substring(from);
            // The song is the text before the first comma after <item>, the artist the text from
            // there to </item>.
            int pos = str.indexOf(",");
            if (pos == -1) break;
            String title = str.substring(0, pos);
            map.put("song", title);
            Log.e("mira", "song" + no + "=" + title);
            pos = str.indexOf(",");
            str = str.substring(pos + 1);
            int end = str.indexOf(endTag);
            String artist = str.substring(0, end);
            map.put("artist", artist);
            Log.e("mira", "artist" + no + "=" + artist);
            // Numbers count from 1 in the order the items appear.
            map.put("no", "" + no);
            no++;

            topSongs.add(map);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Searches for the title of the clicked searchMenuItems row, shows it in the search box
        // and switches to tab 1.
        HashMap<String, Object> map = searchMenuItems.get(position);
        progressDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        searchKeyword = (String) map.get("title");
        startSearch(searchKeyword);
        EditText keyWordEditText = MainActivity.searchView.findViewById(R.id.editSearch);
        keyWordEditText.setText((String) map.get("title"));
        MainActivity.secondaryTabs.getTabAt(1).select();
    }

}
