/*
 * FrameLayout that tells an optional listener when a touch goes down and when it comes up. It then
 * always passes the event on to the normal dispatch, so child views such as the map still receive
 * every event and decide the return value.
 */
package com.belritra.cctv.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context ctx) {
        super(ctx);
    }

    public void setTouchListener(OnTouchListener value) {
        onTouchListener = value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP trigger callbacks; every other action passes straight
        // through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchListener != null) {
                    onTouchListener.onTouch();
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (onTouchListener != null) {
                    onTouchListener.onRelease();
                }
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

}
