/*
 * Wraps one TXLivePlayConfig made at construction, and getConfig always returns that same object.
 */
package com.midevo.ccfmx.tencent.liveav;

import com.tencent.rtmp.TXLivePlayConfig;

/**
 * 播放配置
 */
public class CCTXLivePlayConfig {
    private TXLivePlayConfig mConfig;

    public CCTXLivePlayConfig() {
        mConfig = new TXLivePlayConfig();
    }

    public TXLivePlayConfig getConfig() {
        return mConfig;
    }
}
