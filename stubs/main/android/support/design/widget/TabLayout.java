/*
 * Stand-in for the design library's TabLayout, written for this project on the framework's
 * LinearLayout: one tab (a TextView) per page of a ViewPager, titled by its adapter. Shortened
 * names as the app calls them: d_2 the tab-selected listener (a selected, b unselected,
 * c reselected), g a tab (c() position, g() select), h the page-change listener that selects the
 * tab of the page shown, b(i) the tab at i.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {

    public interface d_2 {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    public static class h implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public h(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            g tab = tabLayout.b(position);
            if (tab != null) tab.g();
        }
    }

    public final class g {
        private final int position;
        final TextView view;

        g(int position, CharSequence title) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 24, 8, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    g();
                }
            });
        }

        public int c() {
            return position;
        }

        public void g() {
            select(this);
        }
    }

    private final ArrayList<g> tabs = new ArrayList<g>();
    private g selectedTab;
    private d_2 listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        selectedTab = null;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            g tab = new g(i, adapter.getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (viewPager.getCurrentItem() < tabs.size()) select(tabs.get(viewPager.getCurrentItem()));
    }

    public void setOnTabSelectedListener(d_2 listener) {
        this.listener = listener;
    }

    public g b(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(g tab) {
        if (tab == selectedTab) {
            if (listener != null) listener.c(tab);
            return;
        }
        g previous = selectedTab;
        selectedTab = tab;
        for (g each : tabs) {
            each.view.setBackgroundColor(each == tab ? Color.rgb(25, 118, 210) : Color.rgb(227, 242, 253));
            each.view.setTextColor(each == tab ? Color.WHITE : Color.rgb(13, 71, 161));
        }
        if (listener != null) {
            if (previous != null) listener.b(previous);
            listener.a(tab);
        }
    }
}
