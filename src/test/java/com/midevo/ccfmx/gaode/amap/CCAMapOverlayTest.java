/*
 * Tests the AMap overlay wrappers and services against a real MapView under Robolectric. Circle,
 * polygon, polyline and text are parsed from JSON, added to the view's map and given ids with a
 * type prefix, and circle and polygon answer point-in-shape queries. Geocoding and the HUD view
 * are checked only up to where they hand off to AMap's SDK. The JSON keys differ in case from
 * overlay to overlay, so each test uses the exact keys its wrapper reads.
 */
package com.midevo.ccfmx.gaode.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.Circle;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.midevo.ccfmx.CCAMapView;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCAMapOverlayTest {
    /**
     * The corners of a box from latitude 39.8 to 40.0 and longitude 116.3 to 116.5, in order round
     * its edge; 39.9, 116.4 is its centre.
     */
    private static final String SQUARE = "[{\"Lat\":39.8,\"Lng\":116.3},{\"Lat\":39.8,\"Lng\":116.5},"
            + "{\"Lat\":40.0,\"Lng\":116.5},{\"Lat\":40.0,\"Lng\":116.3}]";
    private Activity activity;
    private CCAMapView mapView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapsInitializer.updatePrivacyShow(activity, true, true);
        MapsInitializer.updatePrivacyAgree(activity, true);
        // Services consent is needed too, because the geocoder goes through AMap's services SDK.
        ServiceSettings.updatePrivacyShow(activity, true, true);
        ServiceSettings.updatePrivacyAgree(activity, true);
        mapView = new CCAMapView(activity);
        // onCreate runs before any overlay is set on the view.
        mapView.onCreate(null);
    }

    @Test
    public void circleContainsAndHides() {
        CCAMapCircle circle = new CCAMapCircle();
        circle.parseOptions("{\"Center\":{\"Lat\":39.9,\"Lng\":116.4},\"Radius\":1000,\"StrokeColor\":-16777216,"
                + "\"StrokeWidth\":2,\"FillColor\":0,\"Visible\":true,\"zIndex\":-1}");
        circle.setMap(mapView);
        assertTrue(circle.getId().startsWith("CIRCLE"));
        assertTrue(circle.contains(39.9, 116.4));
        // 0.05 degrees of latitude is about 5.5 km, far outside a radius of 1000 metres.
        assertFalse(circle.contains(39.95, 116.4));

        circle.setVisible(false);
        // The SDK's Circle is private in the wrapper, so its visibility is read by reflection.
        assertFalse(((Circle) ReflectionHelpers.getField(circle, "circle")).isVisible());
        circle.remove();
    }

    @Test
    public void circleKeepsOptionsParsedBeforeMissingKey() {
        CCAMapCircle circle = new CCAMapCircle();
        // With only Center and Radius given, the circle still builds from the options read before
        // the first missing key.
        circle.parseOptions("{\"Center\":{\"Lat\":39.9,\"Lng\":116.4},\"Radius\":1000}");
        circle.setMap(mapView);
        assertTrue(circle.contains(39.9, 116.4));
    }

    @Test
    public void polygonContainsOnTheSameMap() {
        CCAMapPolygon polygon = new CCAMapPolygon();
        polygon.parseOptions("{\"Points\":" + SQUARE + ",\"StrokeColor\":-16777216,\"StrokeWidth\":2,"
                + "\"FillColor\":0,\"ZIndex\":1,\"Visible\":true}");
        polygon.setMap(mapView);
        AMap map = mapView.aMap;
        assertTrue(polygon.getId().startsWith("POLYGON"));
        assertTrue(polygon.contains(39.9, 116.4));
        // 40.1 lies north of the box's 40.0 edge.
        assertFalse(polygon.contains(40.1, 116.4));

        CCAMapPolygon second = new CCAMapPolygon();
        second.parseOptions("{\"Points\":" + SQUARE + "}");
        second.setMap(mapView);
        // The second overlay reuses the AMap already fetched for the view rather than fetching a
        // new one.
        assertSame(map, mapView.aMap);
        polygon.remove();
    }

    @Test
    public void polylineIsAdded() {
        CCAMapPolyline polyline = new CCAMapPolyline();
        // Polyline keys are all lower case, unlike the capitalised Center or Points.
        polyline.parseOptions("{\"points\":" + SQUARE + ",\"color\":-65536,\"isDottedLine\":true,\"width\":5,"
                + "\"geodesic\":false,\"zIndex\":-1}");
        polyline.setMap(mapView);
        assertTrue(polyline.getId().startsWith("POLYLINE"));
        polyline.remove();
    }

    @Test
    public void textIsAdded() {
        CCAMapText text = new CCAMapText();
        text.parseOptions("{\"position\":{\"Lat\":39.9,\"Lng\":116.4},\"backgroundColor\":0,\"fontColor\":-16777216,"
                + "\"fontSize\":20,\"rotate\":0,\"text\":\"here\",\"zIndex\":1}");
        text.setMap(mapView);
        assertTrue(text.getId().startsWith("TEXT"));
        text.remove();
    }

    // AMap's web service can't be reached here: a parsed query ends in the SDK's AMapException.
    @Test
    public void reverseGeocodingReachesAMap() throws Exception {
        CCAMapGeocode geocode = new CCAMapGeocode(activity);
        assertThrows(AMapException.class, () -> geocode.getFromLocation(
                "{\"latLonType\":\"gps\",\"lat\":39.9,\"lng\":116.4,\"radius\":200}"));
        // Without latLonType the query fails while its JSON is parsed, not in AMap's request.
        assertThrows(JSONException.class, () -> geocode.getFromLocation("{\"lat\":39.9,\"lng\":116.4,\"radius\":200}"));
    }

    @Test
    public void geocodingByNameReachesAMap() throws Exception {
        CCAMapGeocode geocode = new CCAMapGeocode(activity);
        assertThrows(AMapException.class, () -> geocode.getFromLocationName("{\"locationName\":\"Tiananmen\",\"city\":\"Beijing\"}"));
        // A name lookup needs city as well as locationName.
        assertThrows(JSONException.class, () -> geocode.getFromLocationName("{\"locationName\":\"Tiananmen\"}"));
    }

    @Test
    public void hudCancelReachesListener() {
        CCAMapHudView hud = new CCAMapHudView(activity);
        int[] cancels = {0};
        // The lambda counts cancels, so the test can tell one call from several.
        hud.setListener(() -> cancels[0]++);
        hud.onResume();
        hud.onPause();
        // The SDK's HUD view is the wrapper's first child, and its listener field is private, so
        // it is read by reflection and fired directly.
        AMapHudViewListener sdkListener = ReflectionHelpers.getField(hud.getChildAt(0), "aMapHudVewListener");
        sdkListener.onHudViewCancel();
        assertEquals(1, cancels[0]);
        hud.onDestroy();
    }
}
