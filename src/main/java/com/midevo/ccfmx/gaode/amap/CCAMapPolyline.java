/*
 * Builds a map polyline in two steps: parseOptions fills a PolylineOptions from JSON, then setMap
 * adds a polyline made from it to the view's map and keeps the result. getId reads that polyline,
 * so setMap must run first; remove tolerates a polyline never added.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.midevo.ccfmx.CCAMapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCAMapPolyline {

    private Polyline polyline = null;
    private PolylineOptions options = null;

    public CCAMapPolyline() {
        options = new PolylineOptions();
    }

    public void parseOptions(String options) {
        try {
            JSONObject obj = new JSONObject(options);
            // Points are collected first and added in one addAll call, so a bad entry stops
            // parsing before any vertex reaches the options.
            List<LatLng> points = new ArrayList<>();
            JSONArray pointsJSON = obj.getJSONArray("points");
            for (int i = 0; i < pointsJSON.length(); i++) {
                JSONObject pJSON = (JSONObject) pointsJSON.get(i);
                LatLng p = new LatLng(pJSON.getDouble("Lat"), pJSON.getDouble("Lng"));
                points.add(p);
            }
            this.options.addAll(points);
            int color = obj.getInt("color");
            boolean isDottedLine = obj.getBoolean("isDottedLine");
            // getLong drops the fraction, so a width of 3.7 gives 3.0.
            float width = obj.getLong("width");
            boolean geodesic = obj.getBoolean("geodesic");
            this.options.color(color).setDottedLine(isDottedLine).width(width).geodesic(geodesic);
            float zIndex = (float) obj.getDouble("zIndex");
            // A value of -1 leaves the zIndex unchanged.
            if (zIndex != -1) this.options.zIndex(zIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMap(CCAMapView mapView) {
        mapView.CheckAMap();
        polyline = mapView.aMap.addPolyline(options);
    }

    public void remove() {
        if (polyline != null) {
            polyline.remove();
        }
    }

    public String getId() {
        return polyline.getId();
    }

}
