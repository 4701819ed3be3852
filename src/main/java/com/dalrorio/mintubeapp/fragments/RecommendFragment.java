/*
 * Shows a list of recommended apps and picks one of them for MainActivity to feature. The page
 * text comes from the preferences cache, else from the page server, else from the bundled moreapp
 * raw resource. A background thread in loadContent loads it into pageContent and posts a message,
 * and the handler then runs parseItems, which rebuilds the shared items list that the adapter
 * displays. All of this state is static, so it outlives each fragment instance and its view.
 * getInstance starts a preload before any view exists, and onCreateView inflates the view once and
 * reuses it afterwards.
 */
package com.dalrorio.mintubeapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrorio.mintubeapp.CustomViews.FButton;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;

import golden.ktv.tube.video.song.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RecommendFragment extends Fragment {
    /**
     * Kept public and without arguments, as the framework needs such a constructor to recreate the
     * fragment.
     */
    public RecommendFragment() {
    }
    public static RecommendFragment instance;
    /**
     * Creates the single instance lazily and, only on that first call, starts a background preload
     * with usingHandler false, so its result is parsed through message 1301 while the list view
     * may not exist yet.
     */
    public static RecommendFragment getInstance() {
        if(instance==null) {
            instance=new RecommendFragment();
            loadContent(false);
        }
        return instance;
    }

    /**
     * The view, list, adapter, items and page text are static, so a later onCreateView reuses them
     * and the static handler can reach them without a fragment reference.
     */
    public static View recommendView;
    public static String pageContent="";
    public static ListView recommendList;
    public static com.dalrorio.mintubeapp.CustomViews.ItemAdapter adapter;
    public static ArrayList<HashMap<String, Object>> items=new ArrayList<HashMap<String, Object>>();
    /**
     * Positions in items of the entries not marked as installed, filled in items order by
     * parseItems; only the first notInstalledCount slots are current.
     */
    static final int notInstalledIndexes[]=new int[256];
    static int notInstalledCount;
    public static String picName;
    private FButton shareButton,rateButton;
    private void setupListView(ListView listView) {
        // The adapter wraps the shared items list itself, so its rows change once parseItems
        // rebuilds that list and notifyDataSetChanged is called.
        adapter = new com.dalrorio.mintubeapp.CustomViews.ItemAdapter(this.getActivity(), items, 3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id as the index into items and opens that entry's address with
                // ACTION_VIEW, so a market link goes to its store page.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse((String) items.get((int) id).get("address"))));
            }
        });
    }

    // Each <item> holds: c_name,e_name,address,pic,pic1
    public static void parseItems(String content) {
        // Both are reset on every call, so repeated 1300 or 1301 messages rebuild the list instead
        // of appending to it.
        items.clear();
        notInstalledCount=0;

        int idx;
        String item;

        String item_c_name;
        String item_e_name;
        String item_address;
        String item_pic;
        String item_pic1;
        String item_package;
        int cnt,j;

        // cnt-1 equals items.size() whenever an index is recorded, because the map is added only
        // at the end of the pass, so it is the position the map will get.
        cnt=1;
        for(;;) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            idx=content.indexOf("<item>");
            if(idx==-1) break;
            content=content.substring(idx+6);

            idx=content.indexOf("</item>");
            if(idx==-1) break;
            item=content.substring(0,idx);

            idx=item.indexOf(",");
            if(idx==-1) break;
            item_c_name=item.substring(0,idx);
            item=item.substring(idx+1);
            map.put("c_name", item_c_name);

            idx=item.indexOf(",");
            if(idx==-1) break;
            item_e_name=item.substring(0,idx);
            item=item.substring(idx+1);
            map.put("e_name", item_e_name);

            idx=item.indexOf(",");
            if(idx==-1) break;
            item_address=item.substring(0,idx);
            item=item.substring(idx+1);
            map.put("address", item_address);

            idx=item.indexOf(",");
            if(idx==-1) break;
            if((j=item_address.indexOf("market://details?id="))!=-1) {
                item_package=item_address.substring(j+"market://details?id=".length());
                if (MainActivity.isPackageInstalled(item_package)) {
                    map.put("install","1");
                } else {
                    map.put("install","0");
                    notInstalledIndexes[notInstalledCount++]=cnt-1;
                }
            } else {
                map.put("install","0");
                notInstalledIndexes[notInstalledCount++]=cnt-1;
            }

            item_pic=item.substring(0,idx);
            item=item.substring(idx+1);

            item_pic1=item;

            map.put("pic", item_pic);
            map.put("pic1", item_pic1);

            cnt++;
            items.add(map);
        }
        // The recommendation is picked once, while recommendTitle is still empty. Items not
        // marked as installed are preferred, and any item is picked only when all are installed.
        if(items.size()>0&&MainActivity.recommendTitle.length()==0) {
            // Example: with notInstalledCount 2 and indexes {0, 3}, nextInt(2) returning 1 gives k
            // = 3.
            Random random = new Random();
            int k;
            if (notInstalledCount>0)
                k=notInstalledIndexes[random.nextInt(notInstalledCount)];
            else
                k = random.nextInt(items.size());

            picName=(String)items.get(k).get("pic1");
            // The title is c_name and e_name joined by one space, for example A B.
            MainActivity.recommendTitle=(String)items.get(k).get("c_name")+" "+(String)items.get(k).get("e_name");
            MainActivity.otherAppLink=(String)items.get(k).get("address");
            if(MainActivity.recommendBitmap==null&&picName.length()>0) {
                try {
                    // The picture name is mapped to a raw resource by removing .png, so b.png
                    // loads raw resource b. A name with no matching resource makes getIdentifier
                    // return 0 and openRawResource throw, which the catch turns into a null
                    // bitmap.
                    String resourceName=picName.replace(".png","");
                    InputStream pictureStream;
                    pictureStream = AppController.getInstance().getResources().openRawResource(
                            AppController.getInstance().getResources().getIdentifier(resourceName, "raw",
                                    AppController.getInstance().getPackageName()));
                    MainActivity.recommendBitmap= BitmapFactory.decodeStream(pictureStream);
                    pictureStream.close();
                } catch(Exception e) {
                    MainActivity.recommendBitmap=null;
                }
            }
        }
    }

    /**
     * Parsing and notifyDataSetChanged run on the handler's thread rather than the loader thread,
     * because the adapter and the progress bar are UI objects. 1301 is the preload's, which may
     * come before or after the view exists.
     */
    public static Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1300 dereferences adapter and recommendView without checks, so it is sent only
                // from onCreateView and from loads it starts, after both exist; it also hides the
                // loading indicator.
                case 1300:
                    parseItems(pageContent);
                    adapter.notifyDataSetChanged();
                    recommendView.findViewById(R.id.progressLoading).setVisibility(View.INVISIBLE);
                    break;
                case 1301:
                    // Same parse for the preload, but the adapter may still be null and the
                    // loading indicator is left alone.
                    parseItems(pageContent);
                    if(adapter!=null) adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * With usingHandler false (the preload, which may still run when the view is created) the
     * handler parses with 1301, which tells the adapter only if one exists.
     */
    public static void loadContent(final boolean usingHandler) {
        // Network and resource reads run on this thread; the result reaches the list only through
        // the handler message sent at the end.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String url,folder;
                try {
                    // With an empty recommendPage neither the cache nor the server is used, and
                    // pageContent keeps whatever it already holds.
                    if(MainActivity.recommendPage.length()>0) {
                        final SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
                        // Page content is cached in the default preferences under the recommendPage
                        // key. Only a non-empty response is stored, so a failed fetch is retried
                        // next time.
                        String cachedContent = pre.getString(MainActivity.recommendPage, "");
                        if (cachedContent.length() > 0) {
                            pageContent = cachedContent;
                        } else {
                            // topMusicIndex 0 to 4 selects TopMusic1 to TopMusic5 and any other
                            // value selects TopMusic6; for example, index 2 with page p gives
                            // pageServer/MyWeb/TopMusic3/p.html.
                            if (MainActivity.topMusicIndex == 0)
                                folder = "TopMusic1";
                            else if (MainActivity.topMusicIndex == 1)
                                folder = "TopMusic2";
                            else if (MainActivity.topMusicIndex == 2)
                                folder = "TopMusic3";
                            else if (MainActivity.topMusicIndex == 3)
                                folder = "TopMusic4";
                            else if (MainActivity.topMusicIndex == 4)
                                folder = "TopMusic5";
                            else
                                folder = "TopMusic6";


                            url = MainActivity.pageServer + "/MyWeb/" + folder + "/" + MainActivity.recommendPage + ".html";
                            pageContent = OnlineBrowserFragment.fetchPage(url);
                            // A response that begins with 404 is treated as no content, so it is
                            // neither cached nor parsed.
                            if (pageContent.indexOf("404") == 0) pageContent = "";
                            if (pageContent.length() > 0) {
                                final SharedPreferences.Editor editor = pre.edit();
                                editor.putString(MainActivity.recommendPage, pageContent);
                                editor.commit();
                            }
                        }
                    }
                    // Fallback when the cache and the server gave nothing. Lines are joined with
                    // no separator, which the parser accepts because it only looks for tags and
                    // commas.
                    if(pageContent.length()==0) {
                        try {
                            String s;
                            InputStream is = AppController.getInstance().getResources().openRawResource(
                                    AppController.getInstance().getResources().getIdentifier("moreapp", "raw",
                                            AppController.getInstance().getPackageName()));
                            InputStreamReader isr = new InputStreamReader(is, "utf-8");
                            BufferedReader br = new BufferedReader(isr);
                            while ((s = br.readLine()) != null) {
                                pageContent += s;
                            }
                            br.close();
                            isr.close();
                            is.close();
                        } catch (Exception e) {
                        }
                    }

                    // No message is sent when all sources gave nothing, so the list and the
                    // loading indicator stay as they are.
                    if (pageContent.length() > 0) {
                        if(usingHandler)
                            handler.sendEmptyMessage(1300);
                        else
                            handler.sendEmptyMessage(1301);
                    }
                } catch(Exception e) {
                }
            }
        };
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity app = getActivity();
        // Sets the action bar title each time the fragment resumes and has the options menu
        // rebuilt for this screen.
        if (app != null && app.getActionBar() != null) {
            app.getActionBar().setTitle(getString(R.string.e_otherapp));
            getActivity().invalidateOptionsMenu();
        }
    }
    // Create the main user interface of the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built only on the first call; later calls reuse the
        // static view.
        if(recommendView==null) {
            //Inflate recommendView from XML
            recommendView = inflater.inflate(R.layout.audio_recommend, container, false);

            //Setup share button and rate button
            shareButton=recommendView.findViewById(R.id.shareButton);
            rateButton=recommendView.findViewById(R.id.rateButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text names the app caption and ends with MainActivity.shareUrl on
                    // its own line.
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,"The Best App "+getResources().getString(R.string.e_actionbar_caption)+" for Android\n"+MainActivity.shareUrl);
                    MainActivity.getInstance().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.e_string_Share)));
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(MainActivity.rateLink)));
                }
            });
            shareButton.setText(getResources().getString(R.string.e_string_Share));
            rateButton.setText(getResources().getString(R.string.e_string_fivestar));

            //Setup ListView
            recommendList=recommendView.findViewById(R.id.listview_recommend);
            // The list starts empty and fills once message 1300 parses the loaded page.
            items.clear();
            setupListView(recommendList);

            //Load content from cache, server or bundled resource
            loadContent(true);
        } else {
            // A reused view is refreshed from content already held, or reloaded when none has
            // arrived yet.
            if(pageContent==null||pageContent.length()==0) {
                loadContent(true);
            } else {
                handler.sendEmptyMessage(1300);
            }
        }

        // A view can have only one parent, so the cached view is detached from the container it
        // was last added to; adding it while still attached would throw IllegalStateException.
        if (recommendView.getParent()!=null)
            ((ViewGroup)recommendView.getParent()).removeView(recommendView);
        return recommendView;
    }
}
