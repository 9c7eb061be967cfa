/*
 * Wraps a Tencent TXLivePlayer created from the given context and forwards each control call
 * straight to it. Configuration and the render view are unwrapped from the CCTX wrapper types
 * through getConfig and getVedioView. The wrapper registers itself as the player's listener, but
 * both callbacks are empty here; a subclass can override them to react to playback.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;

/**
 * 直播播放器
 *
 * 腾讯云理解参考官方文档
 * 可直接对该类进行扩展
 */
public class CCTXLivePlayer implements ITXLivePlayListener {
    /**
     * The one SDK player, created in the constructor and never replaced, so every method acts on
     * the same instance.
     */
    private TXLivePlayer mPlayer;
    private Context mContext;

    public CCTXLivePlayer(Context context) {
        mContext = context;
        mPlayer = new TXLivePlayer(context);
        // Registering this object routes the player's event and network-status callbacks to
        // onPlayEvent and onNetStatus below.
        mPlayer.setPlayListener(this);
    }

    /**
     * 设置播放配置
     */
    public void setConfig(CCTXLivePlayConfig config) {
        mPlayer.setConfig(config.getConfig());
    }

    /**
     * 设置播放视图
     */
    public void setPlayerView(CCTXCloudVideoView videoView){
        mPlayer.setPlayerView(videoView.getVedioView());
    }

    /**
     * 开始播放
     */
    public int startPlay(String url, int type) {
        // Returns the SDK's result code unchanged; type is passed through as the SDK's play-type
        // value.
        return mPlayer.startPlay(url, type);
    }

    /**
     * 停止
     * @param isNeedClearLastImg
     */
    public int stopPlay(boolean isNeedClearLastImg) {
        return mPlayer.stopPlay(isNeedClearLastImg);
    }

    /**
     * 暂停
     */
    public void pause(){
        mPlayer.pause();
    }

    /**
     * 重新开始
     */
    public void resume(){
        mPlayer.resume();
    }


    /**
     * 设置音频路由
     */
    public void setAudioRoute(int audioRoute){
        mPlayer.setAudioRoute(audioRoute);
    }

    /**
     * 设置是否静音
     */
    public void setMute(boolean mute){
        mPlayer.setMute(mute);
    }

    /**
     * 设置填充模式
     */
    public void setRenderMode (int mode){
        mPlayer.setRenderMode(mode);
    }

    /**
     * 设置选择图像的旋转角度
     */
    public void setRenderRotation(int rotation){
        mPlayer.setRenderRotation(rotation);
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying(){
       return mPlayer.isPlaying();
    }


    /**
     * Receives each player event code with its bundle; does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void onPlayEvent(int i, Bundle bundle) {

    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

}
