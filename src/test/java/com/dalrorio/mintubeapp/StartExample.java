package com.dalrorio.mintubeapp;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import golden.ktv.tube.video.song.R;

/**
 * Not a test: the README's start command runs this example. It starts the stand-in server, points
 * the app's server settings at it, starts MainActivity under Robolectric as the launcher would,
 * and prints what the screen shows: the action bar title, the tabs and the rows of the chart list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + AppDriver.useStandInServer());
        MainActivity activity = AppDriver.startApp().get();
        ListView chart = MainActivity.musicTopView.findViewById(R.id.topView);
        AppDriver.waitFor("the week chart", () -> chart.getChildCount() > 0);
        System.out.println("action bar: " + activity.getActionBar().getTitle());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < MainActivity.secondaryViewPager.getAdapter().getCount(); i++)
            tabs.append(i == 0 ? "" : " | ").append(MainActivity.secondaryViewPager.getAdapter().getPageTitle(i));
        System.out.println("tabs: " + tabs);
        System.out.println(((TextView) MainActivity.musicTopView.findViewById(R.id.year_title)).getText() + ":");
        for (int i = 0; i < chart.getAdapter().getCount(); i++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) chart.getAdapter().getItem(i);
            System.out.println("  " + row.get("no") + ". " + row.get("song") + " - " + row.get("artist"));
        }
    }
}
