/*
 * Hosts AMap overlays on a MapView. CheckAMap fetches the view's AMap into the public aMap field
 * once, and overlays read it from there.
 */
package com.midevo.ccfmx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * AMap's MapView for the overlay classes. The app drives its lifecycle (onCreate, onResume, ...).
 */
public class CCAMapView extends MapView {

    public AMap aMap = null;

    public CCAMapView(Context context) {
        super(context);
    }

    // Fetches the AMap once, before the first overlay is added.
    public void CheckAMap() {
        if (aMap == null) {
            aMap = getMap();
        }
    }
}
