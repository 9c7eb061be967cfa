/*
 * Converts dp and sp to whole pixels using the context's display metrics.
 */
package com.midevo.ccfmx;

import android.content.Context;

public class CCAndroidHelper {

    // dp to pixels, by the display's density
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, and 27.5 plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    // sp to pixels, by the display's scaled density
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
