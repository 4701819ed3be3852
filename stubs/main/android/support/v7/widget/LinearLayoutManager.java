/*
 * Stand-in for the support library's LinearLayoutManager, written for this project: the vertical
 * list that the RecyclerView stand-in lays out. findLastVisibleItemPosition() is -1 when no row is
 * laid out.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    public int getItemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getCount();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null || recyclerView.getChildCount() == 0 ? -1 : recyclerView.getLastVisiblePosition();
    }
}
