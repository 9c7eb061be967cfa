/*
 * Converts between coordinates and addresses through the map services geocoder, taking a JSON
 * request string and returning a JSON result string. Both lookups call the geocoder's blocking
 * methods and return the answer directly, so the listener registered in the constructor is not
 * used for results. A bad request key or a failed search reaches the caller as JSONException or
 * AMapException.
 */
package com.midevo.ccfmx.gaode.amap;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAMapGeocode implements GeocodeSearch.OnGeocodeSearchListener {

    private Context context;
    private GeocodeSearch geocoderSearch;

    public CCAMapGeocode(Context context) throws AMapException {
        this.context = context;
        geocoderSearch = new GeocodeSearch(this.context);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Reads latLonType, lat, lng and radius, and upper-cases the type, so "gps" is sent as "GPS".
     * The result holds the formatted address under formatAddress and the address object's toString
     * under resultString.
     */
    public String getFromLocation(String locationJSON) throws JSONException, AMapException {

        JSONObject obj = new JSONObject(locationJSON);
        String latLonType = obj.getString("latLonType").toUpperCase();
        double latitude = obj.getDouble("lat");
        double longitude = obj.getDouble("lng");
        float radius = (float) obj.getDouble("radius");

        LatLonPoint latlon = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(latlon, radius, latLonType);
        RegeocodeAddress address = geocoderSearch.getFromLocation(query);

        JSONObject result = new JSONObject();
        result.put("formatAddress", address.getFormatAddress());
        result.put("resultString", address.toString());
        return result.toString();
    }

    /**
     * Reads locationName and city, and returns the whole matched address list as text under
     * resultString.
     */
    public String getFromLocationName(String locationJSON) throws JSONException, AMapException {

        JSONObject obj = new JSONObject(locationJSON);
        String locationName = obj.getString("locationName");
        String city = obj.getString("city");

        GeocodeQuery query = new GeocodeQuery(locationName, city);
        List<GeocodeAddress> addressList = geocoderSearch.getFromLocationName(query);

        JSONObject result = new JSONObject();
        result.put("resultString", addressList.toString());
        return result.toString();
    }

    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
