/*
 * Holds only a nested callback interface for push events and network status, each reported as a
 * Bundle.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.os.Bundle;

/**
 * 直播回调
 */
public class CCLiveAVListener {

    /**
     * 推流事件和网络状态
     */
    public interface CCITXLivePushListener {
        void onPushEvent(int event, Bundle param);
        void onNetStatus(Bundle status);
    }
}
