package com.dalrorio.mintubeapp.CustomViews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders a list's rows by drag. A drag starts on a touch on a row's handle (the view with the
 * drag handle id); the row then follows the finger, framed, and on release the listener is told
 * the position it left and the position it was dropped on, if they differ. The scroll listener
 * keeps a dragged row under the finger while the list moves.
 */
public class DragReorderHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    private int dragHandleId;
    private OnItemMoveListener onItemMoveListener;
    private View draggedRow;
    private int fromPosition;
    private float startY;
    private float fingerY;
    private final Paint framePaint = new Paint();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (draggedRow == null) return;
            startY -= dy;
            draggedRow.setTranslationY(fingerY - startY);
        }
    };

    public DragReorderHelper() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.rgb(25, 118, 210));
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        onItemMoveListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** The index among the list's children of the row at y, or -1 when no row is there. */
    private static int childAt(RecyclerView recyclerView, float y) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) return i;
        }
        return -1;
    }

    private boolean onHandle(View row, float x, float y) {
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        float left = 0, top = 0;
        for (View v = handle; v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        left += row.getLeft();
        top += row.getTop();
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return draggedRow != null;
        int index = childAt(recyclerView, event.getY());
        if (index == -1 || !onHandle(recyclerView.getChildAt(index), event.getX(), event.getY())) return false;
        draggedRow = recyclerView.getChildAt(index);
        fromPosition = recyclerView.getFirstVisiblePosition() + index;
        startY = fingerY = event.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (draggedRow == null) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                fingerY = event.getY();
                draggedRow.setTranslationY(fingerY - startY);
                recyclerView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int toPosition = dropPosition(recyclerView, event.getY());
                endDrag(recyclerView);
                if (toPosition != fromPosition && onItemMoveListener != null)
                    onItemMoveListener.onItemMove(fromPosition, toPosition);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(recyclerView);
                break;
            default:
                break;
        }
    }

    /** The row under the finger; above the first row it is the first, below the last the last. */
    private static int dropPosition(RecyclerView recyclerView, float y) {
        int index = childAt(recyclerView, y);
        if (index == -1) index = y < recyclerView.getChildAt(0).getTop() ? 0 : recyclerView.getChildCount() - 1;
        return recyclerView.getFirstVisiblePosition() + index;
    }

    private void endDrag(RecyclerView recyclerView) {
        draggedRow.setTranslationY(0);
        draggedRow = null;
        recyclerView.invalidate();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {
        if (draggedRow == null) return;
        float shift = draggedRow.getTranslationY();
        canvas.drawRect(draggedRow.getLeft(), draggedRow.getTop() + shift,
                draggedRow.getRight(), draggedRow.getBottom() + shift, framePaint);
    }
}
