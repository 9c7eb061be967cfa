/*
 * Wraps a Tencent TXLivePusher for camera preview, stream pushing and local recording, forwarding
 * each call directly to the SDK pusher. The constructor registers this object as the pusher's
 * listener. Network status and push events are then relayed to an optional CCITXLivePushListener
 * set through setPushListener. setConfig turns nearest-IP access off on the given config before
 * handing the SDK config to the pusher.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;

/**
 * 直播推流器
 *
 * 腾讯云理解参考官方文档
 * 可直接对该类进行扩展
 */
public class CCTXLivePusher implements ITXLivePushListener {
    private TXLivePusher mPusher;
    private Context mContext;

    /**
     * Optional outside listener; stays null until setPushListener is called, and callbacks that
     * arrive while it is null are dropped.
     */
    private CCLiveAVListener.CCITXLivePushListener mPushListener = null;

    public CCTXLivePusher(Context context) {
        mContext = context;
        mPusher = new TXLivePusher(context);
        // Without this registration onNetStatus and onPushEvent would never be called, so nothing
        // could reach mPushListener.
        mPusher.setPushListener(this);
    }

    /**
     * 设置推流配置
     */
    public void setConfig(CCTXLivePushConfig livePushConfig) {
        //关闭就近接入
        livePushConfig.enableNearestIP(false);
        // Applied after the override above, so any nearest-IP setting the caller made is replaced
        // before the SDK sees the config.
        mPusher.setConfig(livePushConfig.getConfig());
    }

    /**
     * 设置本地推流监听器
     * @param pushListener
     */
    public void setPushListener(CCLiveAVListener.CCITXLivePushListener pushListener){
        // Only one listener is held at a time; passing null stops forwarding.
        mPushListener = pushListener;
    }

    /**
     * 开始本地摄像头预览
     * @param videoView
     */
     public void startCameraPreview(CCTXCloudVideoView videoView){
          mPusher.startCameraPreview(videoView.getVedioView());
     }

    /**
     * 停止摄像头预览
     * @param isNeedClearLastImg  是否需要清除最后一帧画面
     */
    public void stopCameraPreview(boolean isNeedClearLastImg){
        mPusher.stopCameraPreview(isNeedClearLastImg);
    }

    /**
     * 启动推流
     * @param rtmpPlayUrl
     */
    public int startPusher(String rtmpPlayUrl){
        // Returns the SDK's result code unchanged.
        return mPusher.startPusher(rtmpPlayUrl);
    }

    /**
     * 停止推流
     */
    public void stopPusher(){
        mPusher.stopPusher();
    }

     /**
      * 暂停推流
      */
     public void pausePusher(){
         mPusher.pausePusher();
     }

     /**
      * 恢复推流
      */
     public void resumePusher()
     {
         mPusher.resumePusher();
     }

    /**
     *  当前是否在推流
     */
    public boolean isPushing(){
        return mPusher.isPushing();
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera(){
        mPusher.switchCamera();
    }

    /**
     * 设置是否静音
     * @param isMute true，静音；false 非静音
     */
    public void setMute(boolean isMute){
        mPusher.setMute(isMute);
    }

    /**
     * 设置麦克风音量
     * @param volume
     */
    public boolean setMicVolume(float volume){
        return mPusher.setMicVolume(volume);
    }

    /**
     * 开始进行录制
     *
     */
    public int startRecord(String path){
        return mPusher.startRecord(path);
    }

    /**
     * 结束录制
     */
    public void stopRecord(){
        mPusher.stopRecord();
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // Forwarded only when a listener is set; otherwise the status bundle is discarded.
        if(mPushListener != null)mPushListener.onNetStatus(bundle);
    }

    @Override
    public void onPushEvent(int i, Bundle bundle) {
        // The event code and bundle are passed through unchanged.
        if(mPushListener != null)mPushListener.onPushEvent(i,bundle);
    }
}
