/*
 * Starts a Huawei scan-kit scanning activity and turns the result it returns into a JSON string,
 * with optional beep, vibration and toast feedback on success. Instance setters configure feedback
 * per scanner, while the static texts and bitmaps are shared by every instance and replaced
 * globally by the static setters. StartScan preloads the beep through initBeepSound and
 * getMediaPlayer, then launches CCHuaweiScannerActivity for a result. The host activity must pass
 * its onActivityResult arguments to ParseScanResult, which plays the sound, vibrates and toasts
 * only when exactly one non-empty code came back.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CCHuaweiScanner {
    /**
     * Extra key under which ParseScanResult reads the returned parcelable array; DECODE_MODE is
     * the extra key StartScan sets.
     */
    public final static String SCAN_RESULT = "scanResult";
    public final static String DECODE_MODE = "decode_mode";

    public final static int DEFINED_CODE = 222;
    /**
     * BITMAP_CODE is the value StartScan puts under DECODE_MODE.
     */
    public final static int BITMAP_CODE = 333;
    public final static int MULTIPROCESSOR_SYN_CODE = 444;
    public final static int MULTIPROCESSOR_ASYN_CODE = 555;

    public final static int REQUEST_CODE_PHOTO = 0x1113;
    private final static int REQUEST_CODE_DEFINE = 0x111;

    private final static int REQUEST_CODE_SCAN_ONE = 0X01;
    /**
     * StartScan uses this request code and ParseScanResult accepts only it, so results under any
     * other request code parse to "{}".
     */
    private final static int REQUEST_CODE_SCAN_MULTI = 0X11;

    /**
     * Created lazily by initBeepSound; null means no sound is loaded, which playSucceed treats as
     * silence.
     */
    private MediaPlayer mediaPlayer = null;
    private float BEEP_VOLUME = 1.0f;

    public static String title = "扫码";
    public static String scanTip = "将码让如取景框，即可自动扫码";
    public static String flashLightOnText = "关灯";
    public static String flashLightOffText = "开灯";
    public static String photofText = "相册";

    public static Bitmap backBitmap = null;
    public static Bitmap cropBitmap = null;
    public static Bitmap scanLineBitmap = null;
    public static Bitmap flashLightOnBitmap = null;
    public static Bitmap flashLightOffBitmap = null;
    public static Bitmap photoBitmap = null;
    public static Bitmap photoPressedBitmap = null;


    private Activity activity;
    private boolean toastResult = true;
    private boolean vibrate = true;
    /**
     * Milliseconds, handed to Vibrator.vibrate(long) on each successful parse.
     */
    private int vibrateDuartion = 200;
    private boolean playVoice = true;
    private String scanSucceededFile = "scan_succeeded.mp3";
    private boolean photoMode = true;
    private int[] scanTypes;
    private int viewType = 0;
    private RemoteView remoteView;

    public CCHuaweiScanner(Activity context_activity) {
        activity = context_activity;
    }

    public void setToastResult(boolean toastResult) {
        this.toastResult = toastResult;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateDuartion(int vibrateDuartion) {
        this.vibrateDuartion = vibrateDuartion;
    }

    public void setPlayVoice(boolean playVoice) {
        this.playVoice = playVoice;
    }

    public void setScanSucceededFile(String scanSucceededFile) {
        this.scanSucceededFile = scanSucceededFile;
    }

    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public void setScanTypes(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public static void setBackBitmap(Bitmap bitmap) {
        backBitmap = bitmap;
    }

    public static void setPhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap;
    }

    public static void setPhotoPressedBitmap(Bitmap bitmap) {
        photoPressedBitmap = bitmap;
    }

    public static void setCropBitmap(Bitmap bitmap) {
        cropBitmap = bitmap;
    }

    public static void setScanLineBitmap(Bitmap bitmap) {
        scanLineBitmap = bitmap;
    }

    public static void setFlashLightOnBitmap(Bitmap bitmap) {
        flashLightOnBitmap = bitmap;
    }

    public static void setFlashLightOffBitmap(Bitmap bitmap) {
        flashLightOffBitmap = bitmap;
    }

    public static void setTitle(String title_text) {
        title = title_text;
    }

    public static void setScanTip(String tip) {
        scanTip = tip;
    }

    public static void serFlashLightOnText(String text) {
        flashLightOnText = text;
    }

    public static void serFlashLightOffText(String text) {
        flashLightOffText = text;
    }

    public static void serPhotoText(String text) {
        photofText = text;
    }

    /**
     * Loads the beep before scanning so playSucceed can start it at once; the result later reaches
     * the host's onActivityResult with request code 0x11 (17).
     */
    public void StartScan() {
        if (playVoice && mediaPlayer == null) {
            initBeepSound();
        }
        Intent intent = new Intent(activity, CCHuaweiScannerActivity.class);
        intent.putExtra(DECODE_MODE, BITMAP_CODE);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN_MULTI);
    }

    /**
     * Returns "{}" when the scan was cancelled, data is null, the request code differs, or there
     * is no single usable code; a hit gives an object with "type" and "value" keys. JSONException
     * can only come from put.
     */
    public String ParseScanResult(int requestCode, int resultCode, Intent data) throws JSONException {
        JSONObject obj = new JSONObject();
        String result = obj.toString();
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN_MULTI) {
                Object[] scanResult = data.getParcelableArrayExtra(SCAN_RESULT);
                HmsScan hmsScan = null;
                // The length > 0 test is covered by length == 1, so exactly one result is
                // accepted; two results leave hmsScan null and the method returns "{}".
                if (scanResult != null && scanResult.length > 0 && scanResult.length == 1) {
                    Object result_object = scanResult[0];
                    // A result whose original value is null or empty is dropped, giving the same
                    // empty JSON as no result.
                    if (result_object != null && !TextUtils.isEmpty(((HmsScan) result_object).getOriginalValue())) {
                        hmsScan = (HmsScan) scanResult[0];
                    }
                }
                if (hmsScan != null) {
                    obj.put("type", hmsScan.scanType);
                    obj.put("value", hmsScan.originalValue);
                    result = obj.toString();
                    // Feedback runs only on this success path, after the JSON string is built.
                    playSucceed();
                    vibrate();
                    if (toastResult) {
                        Toast.makeText(activity, hmsScan.originalValue, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return result;
    }

    void initBeepSound() {
        // Repeats the StartScan guard so a direct call does nothing when voice is off or a player
        // already exists.
        if (playVoice && mediaPlayer == null) {
            mediaPlayer = getMediaPlayer(activity.getApplicationContext());
            // STREAM_MUSIC makes the beep follow the media volume.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is never released after playing; start on a completed player replays the
            // sound from the beginning, so one player serves every scan.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                }
            });
            AssetManager assetManager = activity.getAssets();
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                // openFd throws IOException for a missing asset or one stored compressed, which
                // lands in the catch below.
                assetFileDescriptor = assetManager.openFd(scanSucceededFile);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                assetFileDescriptor.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Synchronous prepare, so start can be called without waiting for a callback.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // The descriptor and player are released. A null player makes playSucceed a
                // no-op, and the next StartScan will try to load the sound again.
                if (assetFileDescriptor != null) {
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    void playSucceed() {
        // Silent when voice is disabled or the sound failed to load.
        if (playVoice) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    void vibrate() {
        if (vibrate) {
            // The platform requires the VIBRATE permission for this call.
            Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateDuartion);
        }
    }

    // Attaches a subtitle controller via reflection so the player works on API 19+.
    private MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Below API 19 the plain player is returned without the subtitle setup.
        if (Build.VERSION.SDK_INT < 19) {
            return mediaPlayer;
        }

        try {
            // Hidden platform classes are looked up by name; any missing class or member throws
            // and is caught below, and the plain player is still returned.
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor =
                    Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener =
                    Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            // Constructed with a null time provider and a null listener.
            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            f.setAccessible(true);
            try {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mediaPlayer;
            } finally {
                // Runs even on the early return above, restoring the field's accessibility flag.
                f.setAccessible(false);
            }

            Method setsubtitleanchormethod = mediaPlayer.getClass().getMethod("setSubtitleAnchor",
                    cSubtitleController, iSubtitleControllerAnchor);

            // Installs the controller with a null anchor.
            setsubtitleanchormethod.invoke(mediaPlayer, subtitleInstance, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaPlayer;
    }

}
