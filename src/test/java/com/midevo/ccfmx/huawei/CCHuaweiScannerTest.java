/*
 * Tests the Huawei scanner from both ends. It covers StartScan's intent, the screen's texts and
 * images, decoding a code from a camera frame or a picked photo, the flash button, leaving with
 * back, and ParseScanResult's checks. Codes are real QR images drawn with ZXing, so the decoder
 * runs on real pixels. Screens are built from StartScan's own intent, and their private views and
 * camera are reached by reflection. Results are read from the screen's shadow and fed to
 * ParseScanResult as the host activity would receive them.
 */
package com.midevo.ccfmx.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCHuaweiScannerTest {
    /**
     * The request code StartScan is expected to use, and the one ParseScanResult accepts.
     */
    private static final int REQUEST_CODE_SCAN_MULTI = 0x11;
    private Activity host;
    private CCHuaweiScanner scanner;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from a resumed host activity and a fresh scanner bound to it.
        scanner = new CCHuaweiScanner(host);
    }

    // Opens the scanner screen from StartScan's intent, as the app's activity does, and lets its
    // preview surface come up.
    private CCHuaweiScannerActivity openScanner() {
        scanner.StartScan();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        CCHuaweiScannerActivity activity = Robolectric.buildActivity(CCHuaweiScannerActivity.class, started.intent).setup().get();
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) ReflectionHelpers.getField(activity, "rimView")).getChildAt(0);
        SurfaceHolder holder = surfaceView.getHolder();
        // The fake holder does not report a surface on its own, so each callback is told the
        // surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static BitMatrix qrCode(String text) throws Exception {
        // At 300 by 300 pixels, the code fits both the camera frame and the photo with margin to
        // spare.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    // A 640x480 NV21 preview frame, white, with the code drawn into its luminance.
    private static byte[] frame(BitMatrix code) {
        // 640 * 480 * 3 / 2 = 460800 bytes, the first 307200 being luminance, and filling with 255
        // makes the frame white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        // A null code leaves a blank white frame, which holds nothing to decode.
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The offset centres the code: (640 - 300) / 2 = 170 across and (480 - 300) / 2 =
                // 90 down, so module 0,0 lands at byte 90 * 640 + 170 = 57770.
                if (code.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
            }
        }
        return nv21;
    }

    @Test
    public void startScanOpensScannerInBitmapMode() {
        scanner.StartScan();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CCHuaweiScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(CCHuaweiScanner.BITMAP_CODE, started.intent.getIntExtra(CCHuaweiScanner.DECODE_MODE, -1));
        assertEquals(REQUEST_CODE_SCAN_MULTI, started.requestCode);
    }

    @Test
    public void screenShowsTheScannersTextsAndBitmaps() {
        Bitmap back = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The texts and the back bitmap are set statically on CCHuaweiScanner before the screen
        // opens, so the screen picks them up.
        CCHuaweiScanner.setTitle("Scan a code");
        CCHuaweiScanner.setScanTip("Hold the code in the frame");
        CCHuaweiScanner.serPhotoText("Album");
        CCHuaweiScanner.setBackBitmap(back);
        CCHuaweiScannerActivity activity = openScanner();
        assertEquals("Scan a code", ((TextView) ReflectionHelpers.getField(activity, "titleTxt")).getText().toString());
        assertEquals("Hold the code in the frame", ((TextView) ReflectionHelpers.getField(activity, "mscanTips")).getText().toString());
        assertEquals("Album", ((TextView) ReflectionHelpers.getField(activity, "txtPhoto")).getText().toString());
        ImageView backBtn = ReflectionHelpers.getField(activity, "backBtn");
        // assertSame proves the screen shows the very bitmap given, not a copy.
        assertSame(back, ((BitmapDrawable) backBtn.getDrawable()).getBitmap());
    }

    @Test
    public void cameraFrameWithCodeIsReturnedAndParsed() throws Exception {
        CCHuaweiScannerActivity activity = openScanner();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraOperation"), "camera");
        // A blank frame decodes to nothing, so the screen stays open and the handler asks for the
        // next frame.
        shadowOf(camera).invokePreviewCallback(frame(null));
        // The decode runs in a message on the main looper, so the looper must idle before the
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(qrCode("https://example.com/pay?id=7")));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // ParseScanResult turns the returned array into JSON with type and value, and it also
        // shows the value as a toast and vibrates for 200 ms.
        JSONObject result = new JSONObject(scanner.ParseScanResult(REQUEST_CODE_SCAN_MULTI,
                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
        assertEquals(1, result.getInt("type"));
        assertEquals("https://example.com/pay?id=7", result.getString("value"));
        assertEquals("https://example.com/pay?id=7", ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = (Vibrator) host.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void flashButtonTogglesLightAndLabel() {
        // The on text is what shows while the light is on, so here the lit state reads Light off.
        CCHuaweiScanner.serFlashLightOnText("Light off");
        CCHuaweiScanner.serFlashLightOffText("Light on");
        CCHuaweiScannerActivity activity = openScanner();
        Button btnFlash = ReflectionHelpers.getField(activity, "btnFlash");
        TextView txtFlash = ReflectionHelpers.getField(activity, "txtFlash");
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraOperation"), "camera");

        // The first click turns the torch on and selects the button, and the second click turns it
        // back off, matching CameraOperation's flashLightState toggle.
        btnFlash.performClick();
        assertTrue(btnFlash.isSelected());
        assertEquals("Light off", txtFlash.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        btnFlash.performClick();
        assertFalse(btnFlash.isSelected());
        assertEquals("Light on", txtFlash.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    // Stands in for the device's MediaStore, which reads the picked image; Robolectric's answers a
    // blank bitmap.
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowPickedImage {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream registered for the uri is decoded, so the picked photo's real pixels
            // reach the scanner, and try-with-resources closes the stream afterwards.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ShadowPickedImage.class)
    public void photoWithCodeIsReturned() throws Exception {
        CCHuaweiScannerActivity activity = openScanner();
        ((Button) ReflectionHelpers.getField(activity, "btnPhoto")).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The photo button starts a pick for result with this request code.
        assertEquals(4371, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        BitMatrix code = qrCode("photo code");
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A white page with the code at 50, 50, centred since (400 - 300) / 2 = 50, so a quiet
        // margin surrounds it.
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) photo.setPixel(x + 50, y + 50, Color.BLACK);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder sees exactly the pixels drawn.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Registering the bytes under the uri lets the content resolver open them for
        // ShadowPickedImage.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        // Delivering the pick result with the uri as its data makes the screen decode the photo
        // and finish.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(activity.isFinishing());
        // The result carries the decoded HmsScan array under SCAN_RESULT.
        Object[] scans = shadowOf(activity).getResultIntent().getParcelableArrayExtra(CCHuaweiScanner.SCAN_RESULT);
        assertEquals("photo code", ((HmsScan) scans[0]).getOriginalValue());
    }

    @Test
    public void backLeavesWithoutResult() {
        CCHuaweiScannerActivity activity = openScanner();
        ((ImageView) ReflectionHelpers.getField(activity, "backBtn")).performClick();
        assertTrue(activity.isFinishing());
        // The back button gives RESULT_CANCELED with no intent, leaving ParseScanResult nothing to
        // read.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // A second screen is opened to check the system back key separately.
        CCHuaweiScannerActivity device = openScanner();
        device.onBackPressed();
        assertTrue(device.isFinishing());
        assertNull(shadowOf(device).getResultIntent());
    }

    @Test
    public void parseScanResultRejectsAllButOneAcceptedCode() throws Exception {
        Intent one = new Intent().putExtra(CCHuaweiScanner.SCAN_RESULT, new HmsScan[]{new HmsScan(1, "a")});
        Intent two = new Intent().putExtra(CCHuaweiScanner.SCAN_RESULT, new HmsScan[]{new HmsScan(1, "a"), new HmsScan(1, "b")});
        Intent blank = new Intent().putExtra(CCHuaweiScanner.SCAN_RESULT, new HmsScan[]{new HmsScan(1, "")});
        // Each call breaks one rule: a canceled result, the photo request code, a null intent, two
        // codes, or a blank value. All of them give an empty JSON object.
        assertEquals("{}", scanner.ParseScanResult(REQUEST_CODE_SCAN_MULTI, Activity.RESULT_CANCELED, one));
        assertEquals("{}", scanner.ParseScanResult(CCHuaweiScanner.REQUEST_CODE_PHOTO, Activity.RESULT_OK, one));
        assertEquals("{}", scanner.ParseScanResult(REQUEST_CODE_SCAN_MULTI, Activity.RESULT_OK, null));
        // Exactly one code is accepted, and CommonHandler puts every code it decoded in the
        // intent, so a frame with two codes would also parse to {}.
        assertEquals("{}", scanner.ParseScanResult(REQUEST_CODE_SCAN_MULTI, Activity.RESULT_OK, two));
        assertEquals("{}", scanner.ParseScanResult(REQUEST_CODE_SCAN_MULTI, Activity.RESULT_OK, blank));
        // Rejected results show no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
