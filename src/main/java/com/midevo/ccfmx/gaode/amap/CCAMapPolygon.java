/*
 * Builds a map polygon in two steps: parseOptions fills a PolygonOptions from JSON, then setMap
 * adds a polygon made from it to the view's map and keeps the result. getId and contains use that
 * polygon, so setMap must run first; remove tolerates a polygon never added.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.midevo.ccfmx.CCAMapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCAMapPolygon {

    private Polygon polygon = null;
    private PolygonOptions options = null;

    public CCAMapPolygon() {
        options = new PolygonOptions();
    }

    public void parseOptions(String options) {
        try {
            JSONObject obj = new JSONObject(options);
            // Each Points entry needs Lat and Lng. Vertices are appended to the kept options, so
            // parsing twice adds the second list after the first.
            JSONArray pointsJSON = obj.getJSONArray("Points");
            for (int i = 0; i < pointsJSON.length(); i++){
                JSONObject pJSON = (JSONObject) pointsJSON.get(i);
                LatLng p = new LatLng(pJSON.getDouble("Lat"), pJSON.getDouble("Lng"));
                this.options.add(p);
            }

            this.options.strokeColor(obj.getInt("StrokeColor"));
            this.options.strokeWidth(obj.getLong("StrokeWidth"));
            this.options.fillColor(obj.getInt("FillColor"));
            // The key is ZIndex here, and -1 leaves the zIndex unchanged. An error on any key
            // stops parsing at that key.
            float zIndex = (float) obj.getDouble("ZIndex");
            if (zIndex != -1) this.options.zIndex(zIndex);
            this.options.visible(obj.getBoolean("Visible"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMap(CCAMapView mapView) {
        mapView.CheckAMap();
        polygon = mapView.aMap.addPolygon(options);
    }

    public void remove() {
        if (polygon != null) {
            polygon.remove();
        }
    }

    public String getId() {
        return polygon.getId();
    }

    public boolean contains(double latitude, double longitude) {
        LatLng p = new LatLng(latitude, longitude);
        return polygon.contains(p);
    }

}
