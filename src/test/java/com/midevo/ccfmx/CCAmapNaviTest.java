/*
 * Tests CCAmapNavi under Robolectric. It checks that ShowRouteActivity starts AMap's route page
 * with the right points, page type and voice setting, that page and navigation callbacks reach the
 * app's listener, and that calculateDriveRoute registers its listener with AMapNavi. The listener
 * logs each callback as a string in heard, so a test checks order and payload by comparing
 * strings. Page state is read from AMap's singletons, AmapNaviPage's callback and its private
 * mParams, and the started intent is taken from the shadow application.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPoi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CCAmapNaviTest {
    private Application app;
    private CCAmapNavi navi;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Privacy consent is given before CCAmapNavi is built, since AMap's SDK needs it first.
        MapsInitializer.updatePrivacyShow(app, true, true);
        MapsInitializer.updatePrivacyAgree(app, true);
        navi = new CCAmapNavi(app);
        navi.setListener(new CCAmapNavi.Listener() {
            public void onInitNaviFailure() { heard.add("initFailure"); }
            public void onGetNavigationText(String text) { heard.add("text " + text); }
            public void onInitNaviSuccess() { heard.add("initSuccess"); }
            public void onCalculateRouteSuccess() { heard.add("calculated"); }
            public void onArriveDestination() { heard.add("arrived"); }
            public void onArrivedWayPoint(int wayID) { heard.add("wayPoint " + wayID); }
            public void onNaviInfoUpdate(String naviJsonStr) { heard.add("info " + naviJsonStr); }
            public void onGpsOpenStatus(boolean enabled) { heard.add("gps " + enabled); }
            public void onNaviRouteNotify(String notifyJsonStr) { heard.add("notify " + notifyJsonStr); }
        });
        // The voice tests expect this false value to reach the page's params.
        navi.setUseInnerVoice(false);
    }

    // The route page that was started, and the params that AMap keeps for it.
    private Bundle openedPage() {
        // getNextStartedActivity removes the intent it returns, so each test can read the started
        // page only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("data");
    }

    private AmapNaviParams pageParams() {
        // mParams is private to AmapNaviPage, so it is read by reflection from the singleton the
        // page was shown with.
        return ReflectionHelpers.getField(AmapNaviPage.getInstance(), "mParams");
    }

    private static void assertPoi(Object poi, String name, double lat, double lng) {
        assertEquals(name, ((NaviPoi) poi).getName());
        // A 1e-9 tolerance allows only for floating-point parsing, not for swapped or rounded
        // coordinates.
        assertEquals(lat, ((NaviPoi) poi).getCoordinate().latitude, 1e-9);
        assertEquals(lng, ((NaviPoi) poi).getCoordinate().longitude, 1e-9);
    }

    @Test
    public void defaultPageHonoursInnerVoice() {
        navi.ShowRouteActivity();
        openedPage();
        assertFalse(pageParams().getIsUseInnerVoice());
    }

    @Test
    public void pageFromStartToEndTakesLongitudeFirst() {
        // Each point is given as longitude, latitude, name: 116.1, 39.9 becomes latitude 39.9,
        // longitude 116.1.
        navi.ShowRouteActivity("116.1", "39.9", "Start", "116.2", "39.8", "End", "NAVI");
        Bundle data = openedPage();
        assertPoi(data.get("start_poi"), "Start", 39.9, 116.1);
        assertPoi(data.get("end_poi"), "End", 39.8, 116.2);
        assertEquals(AmapPageType.NAVI, pageParams().getPageType());
    }

    @Test
    public void pageToEndOnly() {
        navi.ShowRouteActivity("116.2", "39.8", "End", "ROUTE");
        Bundle data = openedPage();
        assertPoi(data.get("end_poi"), "End", 39.8, 116.2);
        assertEquals(AmapPageType.ROUTE, pageParams().getPageType());
    }

    @Test
    public void pageWithWayPointsSkipsBlankOnesAndHonoursInnerVoice() {
        // W2 has a blank longitude, so of the three way points only W1 and W3 remain, in their
        // order.
        navi.ShowRouteActivity("116.1", "39.9", "Start", "116.3", "39.7", "W1", "", "39.6", "W2",
                "116.5", "39.5", "W3", "116.2", "39.8", "End", "ROUTE");
        Bundle data = openedPage();
        List<?> ways = (List<?>) data.get("ways");
        assertEquals(2, ways.size());
        assertPoi(ways.get(0), "W1", 39.7, 116.3);
        assertPoi(ways.get(1), "W3", 39.5, 116.5);
        assertPoi(data.get("end_poi"), "End", 39.8, 116.2);
        assertFalse(pageParams().getIsUseInnerVoice());
    }

    @Test
    public void unknownPageTypeOpensNothing() {
        // A page type string outside the ones the navi accepts throws before any activity is
        // started.
        assertThrows(IllegalArgumentException.class,
                () -> navi.ShowRouteActivity("116.2", "39.8", "End", "WALK"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageEventsReachListenerAndExitClosesPage() {
        navi.ShowRouteActivity();
        // The page reports back through the callback AmapNaviPage holds after ShowRouteActivity,
        // so these calls act as the page's own events.
        INaviInfoCallback page = AmapNaviPage.getInstance().getCallback();
        page.onInitNaviFailure();
        page.onGetNavigationText("turn left");
        // Methods with payloads, such as the route ids or the arrival flag, reach the listener as
        // payload-free calls.
        page.onCalculateRouteSuccess(new int[]{1});
        page.onArrivedWayPoint(2);
        page.onArriveDestination(true);
        assertEquals(List.of("initFailure", "text turn left", "calculated", "wayPoint 2", "arrived"), heard);

        page.onExitPage(0);
        assertEquals("onExitPage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculateDriveRouteHandsRouteToAMapNavi() throws Exception {
        // Start, end and way points are arrays of objects with Lat and Lng, and strategy is given
        // as a number.
        navi.calculateDriveRoute("{\"startPoints\":[{\"Lat\":39.9,\"Lng\":116.1}],\"endPoints\":[{\"Lat\":39.8,\"Lng\":116.2}],"
                + "\"wayPoints\":[{\"Lat\":39.85,\"Lng\":116.15}],\"strategy\":10}");
        // holds searches the objects behind AMapNavi's singleton for this exact listener, and
        // finding it shows that the route request registered it.
        assertTrue(holds(AMapNavi.getInstance(app), navi.naviListener, 6, Collections.newSetFromMap(new IdentityHashMap<>())));

        // Events are fed straight into naviListener to check how each one is turned into a
        // listener call.
        navi.naviListener.onInitNaviSuccess();
        navi.naviListener.onGpsOpenStatus(true);
        NaviInfo info = new NaviInfo();
        info.setCurrentRoadName("Main Road");
        info.setCurrentSpeed(42);
        // NaviInfo reaches the listener as a JSON string, and the test reads currentRoadName and
        // currentSpeed back from it.
        navi.naviListener.onNaviInfoUpdate(info);
        AMapNaviRouteNotifyData notify = new AMapNaviRouteNotifyData();
        notify.setRoadName("Side Road");
        notify.setSuccess(true);
        navi.naviListener.onNaviRouteNotify(notify);

        assertEquals("initSuccess", heard.get(0));
        assertEquals("gps true", heard.get(1));
        // Each logged entry is its prefix followed by the JSON, so the prefix is cut off before
        // parsing.
        JSONObject infoJson = new JSONObject(heard.get(2).substring("info ".length()));
        assertEquals("Main Road", infoJson.getString("currentRoadName"));
        assertEquals(42, infoJson.getInt("currentSpeed"));
        JSONObject notifyJson = new JSONObject(heard.get(3).substring("notify ".length()));
        assertEquals("Side Road", notifyJson.getString("roadName"));
        assertTrue(notifyJson.getBoolean("success"));
    }

    @Test
    public void calculateDriveRouteIgnoresJsonWithoutStrategy() throws Exception {
        // This JSON lacks strategy and has no start points, and AMapNavi ends with no reference to
        // the listener.
        navi.calculateDriveRoute("{\"startPoints\":[],\"endPoints\":[{\"Lat\":39.8,\"Lng\":116.2}],\"wayPoints\":[]}");
        assertFalse(holds(AMapNavi.getInstance(app), navi.naviListener, 6, Collections.newSetFromMap(new IdentityHashMap<>())));
    }

    // Whether the SDK's objects below o hold target: AMapNavi keeps its listeners a few objects deep.
    private static boolean holds(Object o, Object target, int depth, Set<Object> seen) throws IllegalAccessException {
        // Matching uses == and seen is identity-based, so distinct but equal objects are each
        // searched and cycles end. The match is checked before depth, so with depth 6 the target
        // is found up to six references below the root: the sixth hop arrives with depth 0 and is
        // only compared.
        if (o == target) return true;
        // A node already seen is not searched again, even when it is reached later with more depth
        // left.
        if (o == null || depth == 0 || !seen.add(o)) return false;
        // Collection elements count one level deeper. A Map is not a Collection and lies outside
        // com.amap., so a listener kept only in a java.util.Map is not found.
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) {
                if (holds(e, target, depth - 1, seen)) return true;
            }
            return false;
        }
        // Only classes under com.amap. are entered, walking up superclasses until the first one
        // outside that package, so JDK and Android objects are never searched into.
        for (Class<?> c = o.getClass(); c.getName().startsWith("com.amap."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Primitives cannot hold the target, and statics are shared rather than part of
                // this object.
                if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (holds(f.get(o), target, depth - 1, seen)) return true;
            }
        }
        return false;
    }
}
