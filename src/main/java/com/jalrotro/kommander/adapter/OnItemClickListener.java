/*
 * Item touch listener that turns gestures on a RecyclerView into item callbacks. A tap on a
 * visible child registered with VHolder.addOnClickListener calls onItemChildClick, any other tap
 * onSimpleItemClick; a long press calls onItemLongClick and then onSimpleItemLongClick. Touches
 * are never intercepted, so the rows still receive them.
 */
package com.jalrotro.kommander.adapter;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Every touch event the list sees is fed to a GestureDetector that is made on first use, and each
 * recognised gesture is mapped back to a row and its adapter position. The RecyclerView is taken
 * from each intercept call and kept in mRecyclerView, which the gesture callbacks and the adapter
 * and hit helpers all read, so those callbacks only work after a touch has passed through
 * onInterceptTouchEvent. Subclasses are given the adapter only when it is a BaseQuickAdapter, and
 * null otherwise.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Stored on every event so the gesture callbacks, which run inside the detector's
        // onTouchEvent below, see the list this event came from.
        mRecyclerView = rv;
        if (mGestureDetector == null) {
            // Made on the first event, because the context it needs comes from the RecyclerView.
            mGestureDetector = new GestureDetector(rv.getContext(), new ItemGestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        // Because this returns false, the empty onTouchEvent below is never called for this
        // listener, so all gesture work happens here.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private BaseQuickAdapter adapter() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Null when the list has no adapter or one of another type, so every callback must accept
        // a null adapter.
        return adapter instanceof BaseQuickAdapter ? (BaseQuickAdapter) adapter : null;
    }

    /**
     * Whether the point, in RecyclerView coordinates, falls on the shown child view.
     */
    private boolean hit(View child, float x, float y) {
        if (child == null || !child.isShown()) return false;
        // The child's own bounds are moved into RecyclerView coordinates, the same space as the
        // event's getX and getY here; the point is truncated, so x 9.7 is tested as 9.
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        mRecyclerView.offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) x, (int) y);
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on empty space between rows finds no child and reports nothing.
            View itemView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (itemView == null) return false;
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(itemView);
            int position = holder.getAdapterPosition();
            // A row that is being removed, or an adapter changed without a new layout yet, has no
            // position, so such taps are dropped.
            if (position == RecyclerView.NO_POSITION) return false;

            if (holder instanceof VHolder) {
                // Ids are tried in the order they were added, so where two registered children
                // overlap the first one added wins, and each tap fires exactly one callback.
                for (int id : ((VHolder) holder).getChildClickViewIds()) {
                    View child = itemView.findViewById(id);
                    if (hit(child, e.getX(), e.getY())) {
                        onItemChildClick(adapter(), child, position);
                        return true;
                    }
                }
            }
            // Reached when the holder is not a VHolder or no registered child lies under the
            // point.
            onSimpleItemClick(adapter(), itemView, position);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View itemView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (itemView == null) return;
            int position = mRecyclerView.getChildViewHolder(itemView).getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Both hooks receive the same row, with onItemLongClick called first.
            onItemLongClick(adapter(), itemView, position);
            onSimpleItemLongClick(adapter(), itemView, position);
        }
    }
}
