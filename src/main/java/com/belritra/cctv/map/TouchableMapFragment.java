package com.belritra.cctv.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Wraps the map's own view in a TouchableWrapper so touch start and end can be observed without
 * taking events away from the map.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper mTouchView;
    private View mOriginalContentView;

    /**
     * Valid only after onCreateView has run, because mTouchView is null until then.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener touchListener) {
        mTouchView.setTouchListener(touchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    /**
     * Returns the inner map view, not the wrapper that was actually attached to the fragment.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }

}
