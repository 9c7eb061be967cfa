/*
 * Wraps the AMap navigation SDK for a host app and turns SDK events into calls on one Listener,
 * using plain values and JSON text. There are two event paths. calculateDriveRoute parses a JSON
 * request and registers naviListener on the AMapNavi singleton. The ShowRouteActivity overloads
 * open the SDK's route page and pass this object as its INaviInfoCallback. Every forwarding method
 * checks for a listener first, so setListener should come before either path starts. The
 * inner-voice flag is copied into the page parameters only when a page opens, so setUseInnerVoice
 * must be called before ShowRouteActivity to take effect.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.SimpleNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing INaviInfoCallback lets the class pass itself to AmapNaviPage.showRouteActivity, and
 * the overrides at the end of the class serve that page path.
 */
public class CCAmapNavi implements INaviInfoCallback {
    /**
     * Host-facing callbacks. Two of them carry JSON text built from SDK objects, and
     * onArriveDestination takes no argument whatever the source.
     */
    public interface Listener {
        void onInitNaviFailure();
        void onGetNavigationText(String text);
        void onInitNaviSuccess();
        void onCalculateRouteSuccess();
        void onArriveDestination();
        void onArrivedWayPoint(int wayID);
        void onNaviInfoUpdate(String naviJsonStr);
        void onGpsOpenStatus(boolean enabled);
        void onNaviRouteNotify(String notifyJsonStr);
    }

    /**
     * Stays null until setListener is called. While it is null, every incoming event is silently
     * dropped.
     */
    private Listener listener = null;
    private Context mContext;
    /**
     * Defaults to true. Changing it does not affect a page that is already showing.
     */
    private boolean isUseInnerVoice = true;

    public void setListener(Listener l) {
        listener = l;
    }

    //AMapNavi 计算路径与导航的回调，转给 listener
    final SimpleNaviListener naviListener = new SimpleNaviListener() {
        // These overrides all forward with the same null check, and they only fire after
        // calculateDriveRoute has registered this listener.
        @Override
        public void onInitNaviSuccess() {
            if (listener != null) listener.onInitNaviSuccess();
        }

        @Override
        public void onInitNaviFailure() {
            if (listener != null) listener.onInitNaviFailure();
        }

        // The AMapCalcRouteResult is discarded, so the listener learns only that calculation
        // succeeded.
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            if (listener != null) listener.onCalculateRouteSuccess();
        }

        @Override
        public void onGetNavigationText(String text) {
            if (listener != null) listener.onGetNavigationText(text);
        }

        @Override
        public void onArrivedWayPoint(int wayID) {
            if (listener != null) listener.onArrivedWayPoint(wayID);
        }

        @Override
        public void onArriveDestination() {
            if (listener != null) listener.onArriveDestination();
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
            if (listener != null) listener.onGpsOpenStatus(enabled);
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // Returning early skips building the JSON entirely when nobody is listening.
            if (listener == null) return;
            try {
                // A fresh object is built on every update, and only these eight fields reach the
                // listener. org.json's put throws JSONException for NaN or infinite numbers; in
                // that case the update is logged and dropped.
                JSONObject obj = new JSONObject();
                obj.put("currentRoadName", naviInfo.getCurrentRoadName());
                obj.put("nextRoadName", naviInfo.getNextRoadName());
                obj.put("pathRetainDistance", naviInfo.getPathRetainDistance());
                obj.put("pathRetainTime", naviInfo.getPathRetainTime());
                obj.put("curStepRetainDistance", naviInfo.getCurStepRetainDistance());
                obj.put("curStepRetainTime", naviInfo.getCurStepRetainTime());
                obj.put("currentSpeed", naviInfo.getCurrentSpeed());
                obj.put("iconType", naviInfo.getIconType());
                listener.onNaviInfoUpdate(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {
            if (listener == null) return;
            try {
                // Follows the same pattern as onNaviInfoUpdate. Latitude and longitude become
                // separate keys, and a failure in any put drops the whole notification.
                JSONObject obj = new JSONObject();
                obj.put("notifyType", data.getNotifyType());
                obj.put("success", data.isSuccess());
                obj.put("reason", data.getReason());
                obj.put("subTitle", data.getSubTitle());
                obj.put("roadName", data.getRoadName());
                obj.put("distance", data.getDistance());
                obj.put("latitude", data.getLatitude());
                obj.put("longitude", data.getLongitude());
                listener.onNaviRouteNotify(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The context is used three ways: for AMapNavi.getInstance, to get the application context
     * given to the route page, and for the toast in onExitPage.
     */
    public CCAmapNavi(Context context) {
        mContext = context;
    }

    //计算路径
    public void calculateDriveRoute(String json) {
        try {
            // The start and waypoint lists stay null when their JSON arrays are empty, so the SDK
            // receives null rather than an empty list. The end list is always created, even when
            // endPoints is empty.
            List<NaviLatLng> sPoints = null;
            List<NaviLatLng> ePoints = new ArrayList<NaviLatLng>();
            List<NaviLatLng> wPoints = null;

            // Expected shape is
            // {"startPoints":[{"Lat":..,"Lng":..}],"endPoints":[..],"wayPoints":[..],"strategy":int}.
            // All four keys are required: getJSONArray and getInt throw when a key is missing,
            // control jumps to the catch, and no route is requested.
            JSONObject jsonObj = new JSONObject(json);
            //获取起点数组
            JSONArray sPointsJsonArray = jsonObj.getJSONArray("startPoints");
            if(sPointsJsonArray.length() > 0) {
                sPoints =new ArrayList<NaviLatLng>();
                for (int i = 0; i < sPointsJsonArray.length(); i++) {
                    JSONObject fp = sPointsJsonArray.getJSONObject(i);
                    // The keys "Lat" and "Lng" are case-sensitive, and NaviLatLng takes latitude
                    // first.
                    NaviLatLng item = new NaviLatLng(fp.getDouble("Lat"), fp.getDouble("Lng"));
                    sPoints.add(item);
                }
            }
            //获取终点数组
            JSONArray ePointsJsonArray = jsonObj.getJSONArray("endPoints");
            for (int i = 0; i < ePointsJsonArray.length(); i++) {
                JSONObject fp = ePointsJsonArray.getJSONObject(i);
                NaviLatLng item = new NaviLatLng(fp.getDouble("Lat"), fp.getDouble("Lng"));
                ePoints.add(item);
            }
            //获取途经点数据
            JSONArray wPointsJsonArray = jsonObj.getJSONArray("wayPoints");
            if(wPointsJsonArray.length() > 0) {
                wPoints =new ArrayList<NaviLatLng>();
                for (int i = 0; i < wPointsJsonArray.length(); i++) {
                    JSONObject fp = wPointsJsonArray.getJSONObject(i);
                    NaviLatLng item = new NaviLatLng(fp.getDouble("Lat"), fp.getDouble("Lng"));
                    wPoints.add(item);
                }
            }
            //策略
            int strategy = jsonObj.getInt("strategy");
            AMapNavi aMapNavi = AMapNavi.getInstance(mContext);
            // The listener must be added before calculateDriveRoute so that the route result
            // reaches naviListener.
            aMapNavi.addAMapNaviListener(naviListener);
            aMapNavi.calculateDriveRoute(sPoints, ePoints, wPoints, strategy);
        } catch (JSONException | AMapException e) {
            // JSON Parsing error
            e.printStackTrace();
        }
    }

    //是否使用内置TTS
    public void setUseInnerVoice(boolean flag) {
        this.isUseInnerVoice = flag;
    }

    //导航入口（显示默认界面）
    public void ShowRouteActivity() {
        // No points are preset here. Apart from the two flags below, the page opens with empty
        // parameters.
        AmapNaviParams naviParams = new AmapNaviParams(null);
        // Tells the SDK to destroy its drive manager instance when navigation exits. Every
        // overload sets this flag.
        naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        naviParams.setUseInnerVoice(isUseInnerVoice);
        // Passing this as the callback routes page events to the INaviInfoCallback overrides
        // below, not to naviListener.
        AmapNaviPage.getInstance().showRouteActivity(mContext.getApplicationContext(), naviParams, this);
    }

    //根据传过来的信息进行导航
    public void ShowRouteActivity(String startLng, String startLat, String startName, String endLng, String endLat, String endName, String pageType) {
        // Coordinates arrive as strings in lng/lat order, but LatLng takes latitude first.
        // Double.valueOf throws NumberFormatException on non-numeric text, and that exception
        // propagates to the caller.
        LatLng from = new LatLng(Double.valueOf(startLat), Double.valueOf(startLng));
        LatLng to = new LatLng(Double.valueOf(endLat), Double.valueOf(endLng));
        // pageType must exactly match an AmapPageType constant name, because valueOf throws
        // IllegalArgumentException otherwise.
        AmapNaviParams naviParams = new AmapNaviParams(new Poi(startName, from, "") /*起点*/,
                null /*途经点*/, new Poi(endName, to, "") /*终点*/, AmapNaviType.DRIVER /*方式（驾车、步行）*/,
                AmapPageType.valueOf(pageType) /*页面显示种类*/ );
        naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        //设置TTS播报
        naviParams.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext.getApplicationContext(), naviParams, this);
    }

    //根据传过来的信息进行导航（简易版本，只写入终点）
    public void ShowRouteActivity(String endLng, String endLat, String endName, String pageType) {
        // Only the end point is set; the start and waypoints are null.
        LatLng to = new LatLng(Double.valueOf(endLat), Double.valueOf(endLng));
        AmapNaviParams naviParams = new AmapNaviParams(null /*起点*/, null /*途经点*/, new Poi(endName, to, "") /*终点*/,
                AmapNaviType.DRIVER /*方式（驾车、步行）*/, AmapPageType.valueOf(pageType) /*页面显示种类*/ );
        naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        //设置TTS播报
        naviParams.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext.getApplicationContext(), naviParams, this);
    }

    //根据传过来的信息进行导航
    public void ShowRouteActivity(String startLng, String startLat, String startName, String middle01Lng, String middle01Lat,
                                  String middle01Name, String middle02Lng, String middle02Lat, String middle02Name,
                                  String middle03Lng, String middle03Lat, String middle03Name, String endLng, String endLat,
                                  String endName, String pageType) {

        // An empty string marks an absent coordinate. A start or end with either coordinate empty
        // stays null but is still wrapped in a Poi with its name. For example, startLng "" with
        // startLat "30.5" leaves startpoint null. A null string throws NullPointerException from
        // equals.
        LatLng startpoint = null;
        if(!startLng.equals("") && !startLat.equals("")) {
            startpoint = new LatLng(Double.valueOf(startLat), Double.valueOf(startLng));
        }
        LatLng endpoint = null;
        if(!endLng.equals("") && !endLat.equals("")) {
            endpoint = new LatLng(Double.valueOf(endLat), Double.valueOf(endLng));
        }
        // Waypoints are added in 01, 02, 03 order, and only when both of a point's coordinates are
        // non-empty, so the list holds zero to three entries. For example, if only middle02 is
        // filled, the list has that single point.
        List<Poi> middlePoint = new ArrayList<Poi>();
        if(!middle01Lng.equals("") && !middle01Lat.equals("")) {
            middlePoint.add(new Poi(middle01Name, new LatLng(Double.valueOf(middle01Lat), Double.valueOf(middle01Lng)), ""));
        }
        if(!middle02Lng.equals("") && !middle02Lat.equals("")) {
            middlePoint.add(new Poi(middle02Name, new LatLng(Double.valueOf(middle02Lat), Double.valueOf(middle02Lng)), ""));
        }
        if(!middle03Lng.equals("") && !middle03Lat.equals("")) {
            middlePoint.add(new Poi(middle03Name, new LatLng(Double.valueOf(middle03Lat), Double.valueOf(middle03Lng)), ""));
        }

        AmapNaviParams naviParams = new AmapNaviParams(new Poi(startName, startpoint, "") /*起点*/, middlePoint /*途经点*/,
                new Poi(endName, endpoint, "") /*终点*/, AmapNaviType.DRIVER /*方式（驾车、步行）*/, AmapPageType.valueOf(pageType) /*页面显示种类*/);
        naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        //设置TTS播报
        naviParams.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext.getApplicationContext(), naviParams, this);
    }

    @Override
    public void onExitPage(final int pageType) {
        // Shows a fixed toast and closes the route page, whatever pageType was passed.
        Toast.makeText(mContext, "onExitPage", Toast.LENGTH_LONG).show();
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    //以下为回调方法
    @Override
    public void onInitNaviFailure() {
        // Page events land on the same Listener methods that naviListener uses, so the host
        // handles both paths through one interface.
        if (listener != null) listener.onInitNaviFailure();
    }

    @Override
    public void onGetNavigationText(String s) {
        if (listener != null) listener.onGetNavigationText(s);
    }

    /**
     * Left empty, like several overrides below, so these page events never reach the listener.
     */
    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        // The int array argument is dropped, and the listener receives the same call it gets from
        // naviListener.
        if (listener != null) listener.onCalculateRouteSuccess();
    }

    /**
     * Failures are not forwarded, so on the page path the listener hears nothing when route
     * calculation fails.
     */
    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {
        if (listener != null) listener.onArrivedWayPoint(i);
    }

    /**
     * The boolean argument is dropped, so this matches the argument-free call from naviListener.
     */
    @Override
    public void onArriveDestination(boolean b) {
        if (listener != null) listener.onArriveDestination();
    }

    /**
     * Returning null here and in the two other view hooks gives the page no custom views.
     */
    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    /**
     * Page location updates are ignored. Live navigation info reaches the listener only through
     * naviListener's onNaviInfoUpdate, that is, only after calculateDriveRoute.
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onStrategyChanged(int i) {

    }
}
