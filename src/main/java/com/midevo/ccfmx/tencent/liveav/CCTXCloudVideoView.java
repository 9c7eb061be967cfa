/*
 * Creates one TXCloudVideoView per wrapper, and getVedioView always returns that same instance, so
 * every caller shares one view.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 视频渲染视图
 */
public class CCTXCloudVideoView {
    private TXCloudVideoView mVideoView;

    public CCTXCloudVideoView(Context context) {
        mVideoView = new TXCloudVideoView(context);
    }

    public TXCloudVideoView getVedioView() {
        return mVideoView;
    }
}
