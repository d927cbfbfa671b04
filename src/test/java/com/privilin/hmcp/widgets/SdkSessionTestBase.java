/*
 * Gives each test a fresh Robolectric activity holding a TelevisionVideoView, with the SDK
 * initialised, a RecordingPlayerListener attached and a TVUIManager built over the view. It also
 * offers helpers to start a session and to run the paused main looper.
 */
package com.privilin.hmcp.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import com.example.saas_ui.TVUIManager;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CryptoUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * A TelevisionVideoView with the SDK UI layer (TVUIManager) on an activity, the SDK initialised.
 */
abstract class SdkSessionTestBase {
    Activity activity;
    TelevisionVideoView videoView;
    TVUIManager uiManager;
    RecordingPlayerListener listener;

    @Before
    public void setUpVideoView() {
        activity = Robolectric.setupActivity(Activity.class);
        Bundle init = new Bundle();
        init.putString(HmcpManager.ACCESS_KEY_ID, "test-access-key-id");
        init.putString(HmcpManager.CHANNEL_ID, "test-channel");
        HmcpManager.getInstance().init(init, activity, null);
        videoView = new TelevisionVideoView(activity);
        activity.setContentView(videoView);
        listener = new RecordingPlayerListener();
        videoView.setHmcpPlayerListener(listener);
        uiManager = new TVUIManager(videoView);
    }

    Bundle playBundle() {
        Bundle bundle = new Bundle();
        // The cToken is built from the same access key id and channel that setUpVideoView passes
        // to init.
        bundle.putString("cToken", CryptoUtils.generateCToken("com.example.game", "user-1", "token-1",
                "test-access-key-id", "test-channel", "test-access-key"));
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putInt("playTime", 0);
        bundle.putString("appName", "com.example.game");
        bundle.putString("appChannel", "test");
        bundle.putBoolean("archived", true);
        return bundle;
    }

    /**
     * Plays a bundle until the stand-in session has shown its first frame.
     */
    void playToFirstFrame() {
        videoView.play(playBundle());
        // idle runs what play queued on the main looper, then idleFor moves the clock past
        // FIRST_FRAME_DELAY_MS so the delayed tasks up to the first frame run.
        idle();
        idleFor(HmcpVideoView.FIRST_FRAME_DELAY_MS);
    }

    static void idle() {
        // Runs only the tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The overlay (direct child of the video view) that holds the view with this id.
     */
    View overlayOf(int id) {
        View view = videoView.findViewById(id);
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        // Walks up until the parent is the video view: for button → FrameLayout → videoView it
        // returns the FrameLayout, and leaving the View chain without meeting videoView gives
        // null.
        while (parent != videoView && parent instanceof View) {
            view = (View) parent;
            parent = view.getParent();
        }
        return parent == videoView ? view : null;
    }
}
