/*
 * Hosts a navigation head-up display view that fills this layout, and relays its cancel event to
 * an optional Listener. The owner must pass its own onResume, onPause and onDestroy calls through,
 * because the inner view receives them only from here.
 */
package com.midevo.ccfmx.gaode.amap;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;

public class CCAMapHudView extends RelativeLayout implements AMapHudViewListener {

    private Listener listener = null;
    private AMapHudView hudView;

    public CCAMapHudView(Context context) {
        super(context);
        hudView = new AMapHudView(context);
        hudView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(hudView);
        hudView.setHudViewListener(this);
    }

    public void onResume() {
        hudView.onResume();
    }

    public void onPause() {
        hudView.onPause();
    }

    public void onDestroy() {
        hudView.onDestroy();
    }

    /**
     * Called by the head-up view; if no listener has been set, the cancel is ignored.
     */
    public void onHudViewCancel() {
        if (listener != null) {
            listener.onHudViewCancel();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onHudViewCancel();
    }
}
