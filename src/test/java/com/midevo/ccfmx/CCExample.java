/*
 * Runs the library end to end in one test, as an app's activity would. It covers AMap consent, a
 * circle on a map view and a route page, then the Huawei scanner fed one camera frame holding a QR
 * code, then a Tencent player. It prints what each step returns instead of asserting, so it fails
 * only when a step throws.
 */
package com.midevo.ccfmx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.amap.api.maps.MapsInitializer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midevo.ccfmx.gaode.amap.CCAMapCircle;
import com.midevo.ccfmx.huawei.CCHuaweiScanner;
import com.midevo.ccfmx.huawei.CCHuaweiScannerActivity;
import com.midevo.ccfmx.tencent.liveav.CCTXLivePlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library as an app's Activity uses it, with Robolectric as the Android host:
 * mvn -q test -Dtest=CCExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCExample {

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it can start other
        // activities.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // AMap: the app's privacy consent, a circle on a map, a navigation page
        MapsInitializer.updatePrivacyShow(app, true, true);
        MapsInitializer.updatePrivacyAgree(app, true);
        CCAMapView mapView = new CCAMapView(app);
        // MapView wants onCreate before its map is used.
        mapView.onCreate(null);
        CCAMapCircle circle = new CCAMapCircle();
        circle.parseOptions("{\"Center\":{\"Lat\":39.9087,\"Lng\":116.3975},\"Radius\":500,\"StrokeColor\":-16776961,"
                + "\"StrokeWidth\":4,\"FillColor\":570425599,\"Visible\":true,\"zIndex\":-1}");
        circle.setMap(mapView);
        System.out.println("circle " + circle.getId() + " contains the centre: " + circle.contains(39.9087, 116.3975));

        // Points go longitude, latitude, name, and the last argument names the page type.
        new CCAmapNavi(app).ShowRouteActivity("116.3975", "39.9087", "Tiananmen", "116.4854", "39.9289", "Sanlitun", "ROUTE");
        System.out.println("navigation page: " + shadowOf(app.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Huawei scan: the scanner screen, answered by a camera frame that holds a QR code
        CCHuaweiScanner scanner = new CCHuaweiScanner(app);
        scanner.StartScan();
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        // The scanner intent is launched by hand, since Robolectric records started activities
        // without running them.
        CCHuaweiScannerActivity screen = Robolectric.buildActivity(CCHuaweiScannerActivity.class, scan.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) ReflectionHelpers.getField(screen, "rimView")).getChildAt(0);
        // The fake holder never reports a surface by itself, so each registered callback is told
        // the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        BitMatrix code = new QRCodeWriter().encode("https://example.com/order/42", BarcodeFormat.QR_CODE, 300, 300);
        // NV21 at 640x480 is 460800 bytes: 307200 of luminance, then 153600 of chroma. Filling
        // with 255 makes the whole frame white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Dark modules go at x + 170, y + 90, which centres the 300x300 code: (640 - 300)
                // / 2 = 170 and (480 - 300) / 2 = 90.
                if (code.get(x, y)) frame[(y + 90) * 640 + x + 170] = 0;
            }
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraOperation"), "camera");
        // Idling the main looper afterwards runs the work this frame posted there, such as
        // CommonHandler's decode message.
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
        Intent result = shadowOf(screen).getResultIntent();
        // The screen's result is passed back with the original request code, as onActivityResult
        // would receive it.
        System.out.println("scan: " + scanner.ParseScanResult(scan.requestCode, shadowOf(screen).getResultCode(), result));

        // Tencent live AV: a player
        CCTXLivePlayer player = new CCTXLivePlayer(app);
        System.out.println("startPlay: " + player.startPlay("rtmp://localhost/live/demo", 0) + ", isPlaying: " + player.isPlaying());
        player.stopPlay(true);
    }
}
