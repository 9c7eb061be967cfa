/*
 * Wraps one TXLivePushConfig made at construction. enableNearestIP writes into it, and getConfig
 * returns that same object with the setting applied.
 */
package com.midevo.ccfmx.tencent.liveav;

import com.tencent.rtmp.TXLivePushConfig;

/**
 * 推流配置
 */
public class CCTXLivePushConfig {
    private TXLivePushConfig mConfig;

    public CCTXLivePushConfig() {
        mConfig = new TXLivePushConfig();
    }

    /**
     * 是否就近接入
     */
    public void enableNearestIP(boolean enable) {
        mConfig.enableNearestIP(enable);
    }

    public TXLivePushConfig getConfig() {
        return mConfig;
    }
}
