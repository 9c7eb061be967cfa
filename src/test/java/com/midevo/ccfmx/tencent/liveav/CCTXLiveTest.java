/*
 * Robolectric tests that drive the CCTXLivePlayer and CCTXLivePusher wrappers inside a started
 * Activity, checking their return codes and their playing or pushing state. Each test then fires
 * an event straight into the SDK object the wrapper holds, reached by reflection. It checks that
 * the event comes back through the wrapper's callback or listener as an entry in the shared heard
 * list. JUnit builds a fresh test instance for each method, so that list starts empty in every
 * test.
 */
package com.midevo.ccfmx.tencent.liveav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CCTXLiveTest {
    private Activity activity;
    /**
     * Callbacks in arrival order, as "play <code>", "push <code>" or "net"; the exact-list
     * assertions rely on nothing else being added.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the views built in the
        // tests get a live context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Hands an event to the SDK's own implementation behind a TXLivePlayer or TXLivePusher, where
    // the SDK's engine reports it.
    private static void sdkEvent(Object sdkObject, String implField, int event, Bundle param) {
        // The field and method are looked up by name, so a renamed SDK member makes
        // ReflectionHelpers throw and the test fail instead of passing unnoticed.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(sdkObject, implField), "onNotifyEvent",
                ClassParameter.from(int.class, event), ClassParameter.from(Bundle.class, param));
        // Runs whatever the delivery left queued on the main looper, so the callback has happened
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playerPlaysPausesAndReportsEvents() {
        CCTXLivePlayer player = new CCTXLivePlayer(activity) {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                heard.add("play " + i);
            }
        };
        player.setConfig(new CCTXLivePlayConfig());
        player.setPlayerView(new CCTXCloudVideoView(activity));
        player.setMute(true);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setAudioRoute(TXLiveConstants.AUDIO_ROUTE_SPEAKER);
        // An empty URL is refused with -1 and leaves the player stopped.
        assertEquals(-1, player.startPlay("", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        assertFalse(player.isPlaying());

        assertEquals(0, player.startPlay("rtmp://localhost/live/stream", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());

        // The event starts inside the SDK player that the wrapper keeps in mPlayer and must reach
        // the overridden onPlayEvent with its code unchanged.
        sdkEvent(ReflectionHelpers.getField(player, "mPlayer"), "mTXLivePlayerImpl", TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        assertEquals(List.of("play " + TXLiveConstants.PLAY_EVT_PLAY_BEGIN), heard);

        assertEquals(0, player.stopPlay(true));
        assertFalse(player.isPlaying());
    }

    @Test
    public void pusherTurnsNearestAccessOffAndReportsEvents() {
        CCTXLivePusher pusher = new CCTXLivePusher(activity);
        pusher.setPushListener(new CCLiveAVListener.CCITXLivePushListener() {
            public void onPushEvent(int event, Bundle param) { heard.add("push " + event); }
            public void onNetStatus(Bundle status) { heard.add("net"); }
        });
        CCTXLivePushConfig config = new CCTXLivePushConfig();
        config.enableNearestIP(true);
        pusher.setConfig(config);
        // After enableNearestIP(true) and setConfig, the flag on the SDK config must still read
        // false.
        assertFalse((Boolean) ReflectionHelpers.getField(config.getConfig(), "mEnableNearestIP"));

        pusher.startCameraPreview(new CCTXCloudVideoView(activity));
        pusher.setMute(true);
        pusher.setMicVolume(0.5f);
        pusher.switchCamera();
        // No licence is given here, so LiteAV refuses to push.
        assertEquals(-5, pusher.startPusher("rtmp://localhost/live/stream"));
        assertFalse(pusher.isPushing());

        // Even though the push was refused, an SDK event still reaches the listener; the exact
        // list also proves that no net status was sent.
        sdkEvent(ReflectionHelpers.getField(pusher, "mPusher"), "mTXTxLivePusherImpl", TXLiveConstants.PUSH_EVT_CONNECT_SUCC, new Bundle());
        assertEquals(List.of("push " + TXLiveConstants.PUSH_EVT_CONNECT_SUCC), heard);

        pusher.setPushListener(null);
        // With the listener cleared, the same event must be dropped without throwing, leaving
        // heard at one entry.
        sdkEvent(ReflectionHelpers.getField(pusher, "mPusher"), "mTXTxLivePusherImpl", TXLiveConstants.PUSH_EVT_CONNECT_SUCC, new Bundle());
        assertEquals(1, heard.size());
        // Stopping after a refused start must not throw.
        pusher.stopCameraPreview(true);
        pusher.stopPusher();
    }
}
