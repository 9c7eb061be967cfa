/*
 * Runs a decode loop on the main looper. The constructor starts the preview and asks for one
 * frame, and onPreviewFrame posts the NV21 bytes with their width and height. handleMessage turns
 * them into a grey bitmap and decodes it. A hit puts the whole result array in the intent, sets
 * RESULT_OK and finishes the activity; a miss asks for the next frame, so only one frame is in
 * flight at a time. quit clears running and drops queued frames, so nothing is decoded after it.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Decodes the camera's preview frames one at a time, and returns the first code found as the
 * activity's result.
 */
public class CommonHandler extends Handler implements Camera.PreviewCallback {
    private static final int DECODE = 1;
    private Activity activity;
    private CameraOperation cameraOperation;
    private boolean running = true;

    public CommonHandler(Activity activity, CameraOperation cameraOperation, int mode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraOperation = cameraOperation;
        cameraOperation.startPreview();
        cameraOperation.callbackFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Frames posted before quit can still arrive here, and running turns them into a no-op.
        if (!running || msg.what != DECODE) {
            return;
        }
        Bitmap bitmap = luminanceBitmap((byte[]) msg.obj, msg.arg1, msg.arg2);
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(activity, bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).setPhotoMode(false).create());
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            Intent intent = new Intent();
            intent.putExtra(CCHuaweiScanner.SCAN_RESULT, hmsScans);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            cameraOperation.callbackFrame(this);
        }
    }

    public void quit() {
        running = false;
        removeMessages(DECODE);
        cameraOperation.stopPreview();
    }

    // A preview frame is NV21: its first width * height bytes are the luminance, which is all a
    // code needs.
    private static Bitmap luminanceBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking undoes Java's signed bytes: byte -1 becomes 255 rather than -1, so a white
            // pixel stays white.
            int y = nv21[i] & 0xff;
            // The luminance goes into red, green and blue with full alpha, so y = 128 gives
            // 0xff808080.
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
