/*
 * A bare View subclass with only the context constructor; it adds no drawing or state.
 */
package com.midevo.ccfmx.huawei;

import android.content.Context;
import android.view.View;

/**
 * The layer over the camera preview where scan results are drawn.
 */
public class ScanResultView extends View {

    public ScanResultView(Context context) {
        super(context);
    }
}
