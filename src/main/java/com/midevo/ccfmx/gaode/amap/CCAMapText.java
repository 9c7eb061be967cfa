/*
 * Builds a text label on the map in two steps: parseOptions fills a TextOptions from JSON, then
 * setMap adds a label made from it to the view's map and keeps the result. getId reads that label,
 * so setMap must run first; remove tolerates a label never added.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.midevo.ccfmx.CCAMapView;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAMapText {

    private Text text = null;
    private TextOptions options = null;

    public CCAMapText() {
        options = new TextOptions();
    }

    public void parseOptions(String options) {
        try {
            // A missing or mistyped key stops parsing there and leaves later settings at their
            // defaults.
            JSONObject obj = new JSONObject(options);

            JSONObject positionJSON = obj.getJSONObject("position");
            LatLng position = new LatLng(positionJSON.getDouble("Lat"), positionJSON.getDouble("Lng"));
            this.options.position(position);

            int backgroundColor = obj.getInt("backgroundColor");
            this.options.backgroundColor(backgroundColor);

            int fontColor = obj.getInt("fontColor");
            this.options.fontColor(fontColor);

            int fontSize = obj.getInt("fontSize");
            // fontSize, rotate and zIndex are applied only when above zero, so a value of 0 or -1
            // keeps each default.
            if (fontSize > 0) this.options.fontSize(fontSize);

            int rotate = obj.getInt("rotate");
            if (rotate > 0) this.options.rotate(rotate);

            String content = obj.getString("text");
            this.options.text(content);

            float zIndex = (float) obj.getDouble("zIndex");
            if (zIndex > 0) this.options.zIndex(zIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMap(CCAMapView mapView) {
        mapView.CheckAMap();
        text = mapView.aMap.addText(options);
    }

    public void remove() {
        if (text != null) {
            text.remove();
        }
    }

    public String getId() {
        return text.getId();
    }

}
