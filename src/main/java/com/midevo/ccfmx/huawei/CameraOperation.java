/*
 * Wraps one android.hardware.Camera for the scanner. open binds it to a surface, startPreview and
 * stopPreview run the preview, callbackFrame asks for single frames, and toggleFlashLight switches
 * torch mode. Calls must go open, then startPreview, then callbackFrame, and close stops the
 * preview before releasing the camera. All methods synchronize on this object, and isPreview keeps
 * start and stop from running twice.
 */
package com.midevo.ccfmx.huawei;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera behind the scanner screen: its preview, its frames and its flash light.
 */
public class CameraOperation {
    private Camera camera = null;
    private boolean isPreview = false;
    // 1 while the flash light is on, 0 while it is off
    public int flashLightState = 0;

    public synchronized void open(SurfaceHolder holder) throws IOException {
        // Camera.open with no id opens the first back-facing camera, and the preview is not
        // started here.
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
    }

    public synchronized void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !isPreview) {
            camera.startPreview();
            isPreview = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && isPreview) {
            // Clearing the callback first means no pending frame request outlives the preview.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isPreview = false;
        }
    }

    //取下一帧预览画面
    public synchronized void callbackFrame(Camera.PreviewCallback callback) {
        if (camera != null && isPreview) {
            // A one-shot callback fires for a single frame, so each further frame needs another
            // call.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    //开关闪光灯
    public synchronized void toggleFlashLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (flashLightState == 1) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashLightState = 0;
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashLightState = 1;
        }
        camera.setParameters(parameters);
    }
}
