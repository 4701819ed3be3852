/*
 * Stand-in for the support library's PagerAdapter, written for this project: the pages that a
 * ViewPager shows, with the support library's real member names.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract CharSequence getPageTitle(int position);
}
