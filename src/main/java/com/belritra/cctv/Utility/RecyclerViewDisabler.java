/*
 * Item touch listener that, while attached to a RecyclerView, consumes every touch, so the list
 * can be neither scrolled nor tapped; removing the listener restores input.
 */
package com.belritra.cctv.Utility;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Claims every event before the children see it; the events then go to onTouchEvent, which
        // drops them.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
