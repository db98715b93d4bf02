/*
 * Wraps the map fragment's own view in a TouchableWrapper so that finger down and finger up on the
 * map can be reported, and uses those reports to keep an enclosing ScrollView from taking drags
 * meant for the map. onCreateView must have run before setTouchListener or showPlace is called,
 * because mTouchView is assigned only there and an earlier call dereferences null. showPlace
 * registers the touch handling at once but adds the marker only when the map is ready.
 */
package com.belritra.cctv.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper mTouchView;
    private View mOriginalContentView;

    public void setTouchListener(TouchableWrapper.OnTouchListener touchListener) {
        mTouchView.setTouchListener(touchListener);
    }

    /**
     * Marks the place on the map; while a finger is on the map the page must not scroll, so the map
     * gets the drag.
     */
    public void showPlace(final ScrollView scrollView, final String latitude, final String longitude) {
        setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                // Set on each finger down so the ScrollView stops intercepting the gesture and the
                // map receives the drag.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onRelease() {
                // Cleared on finger up so that ordinary page scrolling resumes.
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        });
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (latitude != null && longitude != null) {
                    // Both strings must be numeric or parseDouble throws inside the callback; for
                    // example "12.5" and "77.25" give LatLng(12.5, 77.25).
                    LatLng place = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    googleMap.addMarker(new MarkerOptions().position(place));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        // Returns the inner map view, not the wrapper that onCreateView handed to the framework.
        return mOriginalContentView;
    }

}
