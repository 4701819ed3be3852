/*
 * Stand-in for the support library's RecyclerView, written for this project on the framework's
 * ListView, which does the layout, recycling and scrolling. Shortened names as the app calls
 * them: a the adapter (a(start, count) range changed, b(from, to) moved, c() data set changed,
 * c(i) removed), t the scroll listener, n the item decoration, s the item-touch listener,
 * a(t)/a(n)/a(s) add one of those, j(i) scroll to a position. A row view's tag holds its
 * ViewHolder. The list shows the item count of the adapter's last change notice, so rows that a
 * worker thread adds appear with the next notice.
 */
package android.support.v7.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RecyclerView extends ListView {

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class a<VH extends ViewHolder> extends BaseAdapter {
        private int shownCount = -1;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void a(int positionStart, int itemCount) {
            changed();
        }

        public final void b(int fromPosition, int toPosition) {
            changed();
        }

        public final void c() {
            changed();
        }

        public final void c(int position) {
            changed();
        }

        private void changed() {
            shownCount = getItemCount();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (shownCount < 0) shownCount = getItemCount();
            return shownCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class t {
        /** Told with the distance scrolled; the default does nothing with it. */
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class n {
        public abstract void onDrawOver(Canvas canvas, RecyclerView parent);
    }

    public interface s {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);
    }

    private LinearLayoutManager layoutManager;
    private final ArrayList<t> scrollListeners = new ArrayList<t>();
    private final ArrayList<n> decorations = new ArrayList<n>();
    private final ArrayList<s> touchListeners = new ArrayList<s>();
    private s activeTouchListener;
    private int lastOffset;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                dispatchScrolled();
            }
        });
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        manager.recyclerView = this;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** An animator for rows coming and going; null, as the app passes, turns animation off. */
    public void setItemAnimator(LayoutTransition animator) {
        setLayoutTransition(animator);
    }

    public void a(t listener) {
        scrollListeners.add(listener);
    }

    public void a(n decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void a(s listener) {
        touchListeners.add(listener);
    }

    public void j(int position) {
        setSelection(position);
    }

    /** Tells the scroll listeners after a scroll or a layout, but never for a list with no rows. */
    private void dispatchScrolled() {
        if (getChildCount() == 0 || getAdapter() == null || getAdapter().getCount() == 0) return;
        View first = getChildAt(0);
        int offset = getFirstVisiblePosition() * first.getHeight() - first.getTop();
        int dy = offset - lastOffset;
        lastOffset = offset;
        for (t listener : new ArrayList<t>(scrollListeners)) listener.a(this, 0, dy);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (n decoration : decorations) decoration.onDrawOver(canvas, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) activeTouchListener = null;
        for (s listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeTouchListener = listener;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeTouchListener == null) return super.onTouchEvent(event);
        activeTouchListener.onTouchEvent(this, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeTouchListener = null;
        return true;
    }
}
