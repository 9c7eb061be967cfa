/*
 * Builds a map circle in two steps: parseOptions fills a CircleOptions from JSON, then setMap adds
 * a circle made from it to the view's map and keeps the result. getId, contains and setVisible use
 * that circle, so setMap must run first; remove alone tolerates a circle never added.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.midevo.ccfmx.CCAMapView;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAMapCircle {

    private Circle circle = null;
    private CircleOptions options = null;

    public CCAMapCircle() {
        options = new CircleOptions();
    }

    public void parseOptions(String options) {
        // A missing or mistyped key ends parsing there: earlier settings stay applied and later
        // ones keep their defaults.
        try {
            JSONObject obj = new JSONObject(options);
            JSONObject centerJSON = obj.getJSONObject("Center");
            LatLng center = new LatLng(centerJSON.getDouble("Lat"), centerJSON.getDouble("Lng"));
            this.options.center(center);
            this.options.radius(obj.getDouble("Radius"));
            this.options.strokeColor(obj.getInt("StrokeColor"));
            // getLong truncates, so a width of 2.5 becomes 2.
            this.options.strokeWidth(obj.getLong("StrokeWidth"));
            this.options.fillColor(obj.getInt("FillColor"));
            this.options.visible(obj.getBoolean("Visible"));
            float zIndex = (float) obj.getDouble("zIndex");
            // A value of -1 leaves the zIndex as it is.
            if (zIndex != -1) {
                this.options.zIndex(zIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMap(CCAMapView mapView) {
        mapView.CheckAMap();
        circle = mapView.aMap.addCircle(options);
    }

    public void remove() {
        if (circle != null) {
            circle.remove();
        }
    }

    public String getId() {
        return circle.getId();
    }

    public boolean contains(double latitude, double longitude) {
        LatLng p = new LatLng(latitude, longitude);
        return circle.contains(p);
    }

    public void setVisible(boolean visible) {
        circle.setVisible(visible);
    }
}
