/*
 * Full-screen barcode scanner screen built entirely in code: a grey rim holding a camera
 * SurfaceView, a black title bar with a back arrow, a framed scan area with a sweeping line, and a
 * bottom bar with flash and gallery buttons. Texts and bitmaps are read from static members of
 * CCHuaweiScanner, and the decode mode arrives as an Intent extra. The isShow flag links the
 * surface callbacks to onResume and onPause, so the camera opens only once a surface exists and is
 * closed on every pause. Gallery picks are decoded with ScanUtil and returned to the caller
 * through setResult before the activity finishes.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevo.ccfmx.CCAndroidHelper;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

public class CCHuaweiScannerActivity extends Activity {
    private static final String TAG = "CCHuaweiScannerActivity";
    /**
     * Fallback for the DECODE_MODE extra, so mode is -1 when the launching Intent does not carry
     * it.
     */
    private int defaultValue = -1;
    /**
     * True while the preview surface exists; set by SurfaceCallBack and read by onResume and
     * onPause to decide whether to open the camera now or wait for surfaceCreated.
     */
    private boolean isShow;
    /**
     * Created lazily in initCamera and quit and cleared in onPause, so each resume gets a fresh
     * instance.
     */
    private CommonHandler handler;
    /**
     * Decode mode taken from the launching Intent; it decides whether back navigation sets an
     * explicit cancel result and whether gallery images are decoded.
     */
    private int mode;
    public ScanResultView scanResultView;

    private ImageView mscanArs;
    private TextView mscanTips;

    private TextView titleTxt;
    private ImageView backBtn;

    private FrameLayout mRootView;
    private FrameLayout rimView;
    private Button btnFlash;
    private Button btnPhoto;

    private TextView txtFlash;
    private TextView txtPhoto;

    private CameraOperation cameraOperation;
    private SurfaceCallBack surfaceCallBack;
    private SurfaceHolder surfaceHolder;

    int mScreenWidth;
    int mScreenHeight;

    final int SCAN_FRAME_SIZE = 240;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, which Android enforces by throwing
        // if the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mode = getIntent().getIntExtra(CCHuaweiScanner.DECODE_MODE, defaultValue);

        mRootView = new FrameLayout(this);
        FrameLayout.LayoutParams mrfl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(mRootView,mrfl);

        // Grey backdrop that hosts the camera SurfaceView; it is added first, so the title bar and
        // scan overlay added later are drawn above the preview.
        rimView = new FrameLayout(this);
        FrameLayout.LayoutParams rimfl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rimView.setBackgroundColor(  Color.parseColor("#C0C0C0"));
        mRootView.addView(rimView,rimfl);

        RelativeLayout titleBar = new RelativeLayout(this);
        FrameLayout.LayoutParams rl1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CCAndroidHelper.dip2px(this,56));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.BLACK);
        mRootView.addView(titleBar,rl1);

        backBtn = new ImageView(this);
        backBtn.setId(View.generateViewId());
        RelativeLayout.LayoutParams rP2 = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,48), CCAndroidHelper.dip2px(this,48));
        int btnPadding = CCAndroidHelper.dip2px(this,12);
        backBtn.setPadding(btnPadding,btnPadding,btnPadding,btnPadding);
        rP2.addRule(RelativeLayout.ALIGN_PARENT_START);
        rP2.setMarginStart(CCAndroidHelper.dip2px(this,12));
        rP2.topMargin = CCAndroidHelper.dip2px(this,4);
        backBtn.setImageBitmap(CCHuaweiScanner.backBitmap);
        titleBar.addView(backBtn,rP2);

        // Sets an explicit RESULT_CANCELED only in the two multiprocessor modes; in every other
        // mode the activity finishes without calling setResult.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode == CCHuaweiScanner.MULTIPROCESSOR_ASYN_CODE || mode == CCHuaweiScanner.MULTIPROCESSOR_SYN_CODE) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        titleTxt = new TextView(this);
        RelativeLayout.LayoutParams rlP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlP3.setMarginStart(CCAndroidHelper.sp2px(this,10));
        rlP3.addRule(RelativeLayout.END_OF, backBtn.getId());
        titleTxt.setGravity(Gravity.CENTER_VERTICAL);
        titleTxt.setText(CCHuaweiScanner.title);
        titleTxt.setAllCaps(false);
        titleTxt.setTextColor(Color.parseColor("#FFFFFF"));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        titleBar.addView(titleTxt,rlP3);

        // Full-screen overlay added after the title bar, so it is drawn on top of it; it holds the
        // result view, the finder frame, the tip text and the bottom button bar.
        RelativeLayout layout = new RelativeLayout(this);
        FrameLayout.LayoutParams rlP1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRootView.addView(layout,rlP1);

        scanResultView = new ScanResultView(this);
        RelativeLayout.LayoutParams rlP0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(scanResultView,rlP0);

        ImageView cameraFinder = new ImageView(this);
        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlP.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(cameraFinder,rlP);


        // This view's id is generated so the tip text below can be laid out ABOVE it in the same
        // RelativeLayout.
        ImageView mscanArs = new ImageView(this);
        mscanArs.setId(View.generateViewId());
        mscanArs.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,300), CCAndroidHelper.dip2px(this,300));
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mscanArs.setImageBitmap(CCHuaweiScanner.cropBitmap);
        layout.addView(mscanArs, rlParams);

        // 280dp box centred inside the 300dp frame; the scan line's animation is measured against
        // this box, not against the whole screen.
        RelativeLayout scanLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,280),CCAndroidHelper.dip2px(this,280));
        rlParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(scanLayout,rlParams1);

        ImageView scanLine = new ImageView(this);
        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CCAndroidHelper.dip2px(this,3));
        scanLine.setScaleType(ImageView.ScaleType.FIT_XY);
        scanLine.setImageBitmap(CCHuaweiScanner.scanLineBitmap);
        scanLayout.addView(scanLine, rlParams2);
        // Moves the line vertically from the top of its parent to 96% of its height: in the 280dp
        // box that is about 268.8dp, so the 3dp line stays inside the box instead of sliding past
        // its bottom edge.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.96f);
        animation.setDuration(1500);
        // Repeat count -1 with REVERSE makes the line sweep down and back up forever, 1.5 seconds
        // in each direction.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(animation);

        mscanTips = new TextView(this);
        RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,220),CCAndroidHelper.dip2px(this,20));
        rlParams3.setMargins(0,0,0,CCAndroidHelper.sp2px(this,10));
        rlParams3.addRule(RelativeLayout.ABOVE,mscanArs.getId());
        rlParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mscanTips.setGravity(Gravity.CENTER);
        mscanTips.setText(CCHuaweiScanner.scanTip);
        mscanTips.setAllCaps(false);
        mscanTips.setTextColor(Color.parseColor("#FFFFFF"));
        mscanTips.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        layout.addView(mscanTips,rlParams3);

        RelativeLayout bottomLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.setBackgroundColor(Color.BLACK);
        bottomLayout.setPadding(0,CCAndroidHelper.dip2px(this,1),0, CCAndroidHelper.dip2px(this,5));
        rlParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottomLayout,rlParams4);


        RelativeLayout flashLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams5.leftMargin= CCAndroidHelper.dip2px(this,80);
        bottomLayout.addView(flashLayout,rlParams5);

        btnFlash = new Button(this);
        btnFlash.setId(View.generateViewId());
        RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,65), CCAndroidHelper.dip2px(this,67));
        fbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // State lists are matched in order: pressed shows the on image first, then an unselected
        // button shows off and a selected one shows on, so the selected flag set in the click
        // handler drives the resting look.
        StateListDrawable stateListDrawable = new StateListDrawable();
        BitmapDrawable off = new BitmapDrawable(CCHuaweiScanner.flashLightOffBitmap);
        BitmapDrawable on = new BitmapDrawable(CCHuaweiScanner.flashLightOnBitmap);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, on);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, off);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, on);
        btnFlash.setBackground(stateListDrawable);
        flashLayout.addView(btnFlash,fbParams);

        txtFlash = new TextView(this);
        RelativeLayout.LayoutParams rlParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams6.addRule(RelativeLayout.BELOW,btnFlash.getId());
        rlParams6.topMargin = CCAndroidHelper.dip2px(this,20);
        txtFlash.setText(CCHuaweiScanner.flashLightOffText);
        txtFlash.setTextColor(Color.WHITE);
        txtFlash.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        flashLayout.addView(txtFlash,rlParams6);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first and then reads flashLightState back, so the button's selected
                // state and its label follow the camera's actual state (1 meaning on) rather than
                // a local guess.
                cameraOperation.toggleFlashLight();
                btnFlash.setSelected(cameraOperation.flashLightState == 1);
                txtFlash.setText(cameraOperation.flashLightState == 1 ? CCHuaweiScanner.flashLightOnText : CCHuaweiScanner.flashLightOffText);
            }
        });


        RelativeLayout photoLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams7.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams7.rightMargin = CCAndroidHelper.dip2px(this,80);
        bottomLayout.addView(photoLayout,rlParams7);

        btnPhoto = new Button(this);
        btnPhoto.setId(View.generateViewId());
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this,65), CCAndroidHelper.dip2px(this,67));
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Unlike the flash button, this one only swaps images while pressed and has no selected
        // state.
        StateListDrawable stateListDrawable1 = new StateListDrawable();
        BitmapDrawable off1 = new BitmapDrawable(CCHuaweiScanner.photoBitmap);
        BitmapDrawable on1 = new BitmapDrawable(CCHuaweiScanner.photoPressedBitmap);
        stateListDrawable1.addState(new int[]{android.R.attr.state_pressed}, on1);
        stateListDrawable1.addState(new int[]{-android.R.attr.state_pressed}, off1);
        btnPhoto.setBackground(stateListDrawable1);
        photoLayout.addView(btnPhoto,pbParams);

        txtPhoto = new TextView(this);
        RelativeLayout.LayoutParams rlParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams8.addRule(RelativeLayout.BELOW,btnPhoto.getId());
        rlParams8.topMargin = CCAndroidHelper.dip2px(this,20);
        txtPhoto.setText(CCHuaweiScanner.photofText);
        txtPhoto.setTextColor(Color.WHITE);
        txtPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        photoLayout.addView(txtPhoto,rlParams8);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under REQUEST_CODE_PHOTO, where it is
                // decoded only in BITMAP_CODE mode.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                //设置数据和类型
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                //打开本地图片文件
                startActivityForResult(intent, CCHuaweiScanner.REQUEST_CODE_PHOTO);
            }
        });

        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();
        // The view is added to rimView before adjustSurface runs, so getLayoutParams returns the
        // rlp5 object that adjustSurface then edits in place.
        SurfaceView surfaceView = new SurfaceView(this);
        FrameLayout.LayoutParams rlp5 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rimView.addView(surfaceView,rlp5);
        adjustSurface(surfaceView);
        // The holder is kept so onResume and onPause can attach and detach SurfaceCallBack and so
        // the camera can be opened on it.
        surfaceHolder = surfaceView.getHolder();
        // Starts false so the first onResume registers the surface callback instead of opening a
        // camera with no surface.
        isShow = false;
    }

    private void showPointView(Point point) {
        PopupWindow popupWindow = new PopupWindow( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

// 显示的内容
        ImageView pointView = new ImageView(this);
        runOnUiThread(new Runnable() {
            public void run() {
                popupWindow.setContentView(pointView);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadius(CCAndroidHelper.dip2px(CCHuaweiScannerActivity.this,2.5f));
                gradientDrawable.setSize(CCAndroidHelper.dip2px(CCHuaweiScannerActivity.this,5), CCAndroidHelper.dip2px(CCHuaweiScannerActivity.this,5));
                gradientDrawable.setColor(Color.parseColor("#ffff0000"));
                pointView.setBackground(gradientDrawable);

            }
        });
    }
    /**
     * Scales the preview as if it were designed for 1080x1920 and crops the overflow evenly. It
     * takes the larger of the width and height ratios, stretches the other side to match, and
     * shifts the view by a negative margin of half the overflow. It edits the existing
     * LayoutParams before the first layout pass instead of calling setLayoutParams. If the window
     * service is missing, the view keeps its MATCH_PARENT size.
     */
    private void adjustSurface(SurfaceView surfaceView) {//兼容其他分辨率
        FrameLayout.LayoutParams rparams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        float designWidth = 1080;
        float designHeight = 1920;
        // Example with a 1080x2340 screen: x = 1.0 and y = 1.21875, so the else branch gives width
        // 1316 and a left margin of -(1316 - 1080) / 2 = -118.
        if (this.getSystemService(Context.WINDOW_SERVICE) != null) {//获取屏幕分辨率
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float screenWidth = point.x;
            float screenHeight = point.y;
            float x = screenWidth / designWidth;
            float y = screenHeight / designHeight;
            float topHeight;
            // Example with a 1200x1920 screen: x ≈ 1.111 and y = 1.0, so the height becomes 2133
            // and the top margin (2133 - 1920) / 2 = 106.5 is applied as -106. When the ratios are
            // equal the else branch runs, the overflow is 0 and no margin is set.
            if (x > y) {
                float zoomHeight = designHeight * x;
                rparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                rparams.height = (int) zoomHeight;
                topHeight = -((int) zoomHeight - screenHeight) / 2;
                // The margin is applied only when negative; topHeight is reused for the left
                // margin in the else branch.
                if (topHeight < 0) {
                    rparams.topMargin = (int) topHeight;
                }
            } else {
                float zoomWidth = designWidth * y;
                rparams.width = (int) zoomWidth;
                rparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                topHeight = -((int) zoomWidth - screenWidth) / 2;
                if (topHeight < 0) {
                    rparams.leftMargin = (int) topHeight;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back arrow's handler, so the hardware back key and the title-bar arrow end
        // with the same result.
        if(mode == CCHuaweiScanner.MULTIPROCESSOR_ASYN_CODE || mode == CCHuaweiScanner.MULTIPROCESSOR_SYN_CODE) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface outlived the pause, surfaceCreated will not fire again, so the camera is
        // reopened here; otherwise opening is deferred until the callback reports a surface.
        if (isShow) {
            initCamera();
        } else {
            // 设置一个回调函数，当surface发生变化时会回调。
            surfaceHolder.addCallback(surfaceCallBack);
        }
    }

    /**
     * 处理消息和释放资源
     */
    @Override
    protected void onPause() {
        // Quitting and nulling the handler first lets initCamera build a new one on the next
        // resume, which a stale non-null handler would prevent.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        cameraOperation.close();
        // The callback stays registered while the surface exists so surfaceDestroyed can still
        // reset isShow; onResume does not add it again in that case because isShow is then true.
        if (!isShow) {
            surfaceHolder.removeCallback(surfaceCallBack);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //处理相册选择的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the scanner running with no change.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return;
        }
        if (requestCode == CCHuaweiScanner.REQUEST_CODE_PHOTO) {
            try {
                //处理返回的data,获取选择的图像的Bitmap
                switch (mode)
                {
                    case CCHuaweiScanner.BITMAP_CODE:
                    {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        decodeBitmap(bitmap,0);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * 打开摄像头
     */
    private void initCamera() {
        try {
            // If open throws an IOException, the warning is logged and no handler is created,
            // leaving the screen without a live decoder until a later resume retries.
            cameraOperation.open( surfaceHolder);
            if (handler == null) {
                handler = new CommonHandler( this, cameraOperation, mode);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        }
    }

    //辅助decode方法
    private void decodeBitmap(Bitmap bitmap, int scanTypes) {
        // Decodes in photo mode with scan types 0. The caller gets the whole result array, not
        // just the first entry, and the activity finishes only when the first result exists and
        // has a non-empty original value; otherwise nothing happens and scanning continues.
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap( this, bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scanTypes).setPhotoMode(true).create());
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            Intent intent  =new Intent();
            intent.putExtra(CCHuaweiScanner.SCAN_RESULT, hmsScans);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Keeps isShow in step with the surface lifecycle so onResume and onPause know whether a
     * surface is available.
     */
    class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The guard opens the camera at most once per surface lifetime, even when onResume has
            // already opened it.
            if (!isShow) {
                isShow = true;
                initCamera();
            }

        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag makes the next onResume register the callback again and wait for a
            // new surface.
            isShow = false;
        }
    }
}
