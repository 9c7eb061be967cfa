/*
 * Groups the callback interfaces through which location, address lookup, map screenshot, map click
 * and marker click results are passed back to a caller as plain values. The enclosing class has no
 * fields or methods of its own.
 */
package com.midevo.ccfmx.gaode.amap;

import android.graphics.Bitmap;

public class Listener {

    public interface LocationChangedCallbackListener {
        /**
         * Each location fix arrives flattened into primitive and string arguments: an error code
         * and text, coordinates, motion values and address parts.
         */
        public void OnLocationChangedCallback(int errorCode, String errorInfo, String locationType,
                                              int altitudeValid,
                                              double altitude, double latitude, double longitude, float speed,
                                              String address,
                                              float accuracy, float bearing, int satellites, String provider, String time,
                                              String country, String province, String city, String district, String street, String streetNumber,
                                              String cityCode, boolean isMock, String poiName,
                                              int floor, String description);
    }

    public interface GetAddressCallbackListener {
        public void OnGetAddressCallbackCallback(int errorCode, String resultString);
    }

    public interface MapScreenShotCallbackListener {
        public void OnMapScreenShotCallback(Bitmap image);
    }

    public interface MapClickCallbackListener {
        public void OnMapClickCallback(double latitude, double longitude);
    }

    public interface MarkerClickCallbackListener {
        /**
         * Gives the clicked marker's id together with its position, title and snippet.
         */
        public void OnMarkerClickCallback(String id, double latitude, double longitude, String title, String snippet);
    }

}
