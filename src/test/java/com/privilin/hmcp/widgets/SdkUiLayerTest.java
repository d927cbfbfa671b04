/*
 * Each test starts from the base class's session. Key input goes to the activity's decor view
 * through dispatchKeyEvent, shown popups are taken from Robolectric's application shadow, and the
 * listener's success count confirms that a game started. The views TVUIManager adds over the video
 * view are then inspected.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.example.saas_ui.TVUIManager;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * The SDK UI layer (TVUIManager over HmcpUIManager): retry buttons of its prompts, key maps from the
 * game server, the settings popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkUiLayerTest extends SdkSessionTestBase {
    /**
     * A button mapping template with %s for its name; the tests put one or two copies into
     * buttonMappingsList.
     */
    private static final String MAPPING = "{\"mappingName\":\"%s\",\"imageURL\":\"\",\"buttonFn\":109,"
            + "\"buttonA\":{\"x\":0.85,\"y\":0.80},\"buttonDirection\":{\"x\":0.15,\"y\":0.75,\"rx\":0.08,\"ry\":0.14}}";

    /**
     * Set by the sound overrides of the view built in playWithKeyMap: true after turnDownSound,
     * false after turnOnSound.
     */
    private boolean mSoundDown;

    private void key(int keyCode) {
        View target = activity.getWindow().getDecorView();
        // A full press: down then up, sent to the decor view so whichever view has focus gets
        // both, then the looper runs what they queued.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static View shownRetry(View view) {
        // Depth-first search for the first shown view with id btnRetry; isShown also needs every
        // ancestor to be visible, so a hidden prompt doesn't count.
        if (view.getId() == R.id.btnRetry && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownRetry(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void promptRetryButtonsPlayTheGameAgain() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network info is saved before it is cleared, so it can be restored before retry is
        // pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        videoView.play(playBundle());
        idle();

        // no network: the prompt's retry button, focused, reconnects once the network is back
        View retry = shownRetry(videoView);
        assertNotNull("retry button", retry);
        assertTrue(retry.isFocused());
        shadowOf(cm).setActiveNetworkInfo(network);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The clock moves past the first-frame delay so the retried session reaches onSuccess.
        idleFor(HmcpVideoView.FIRST_FRAME_DELAY_MS);
        assertEquals(1, listener.successes);
        assertEquals(null, shownRetry(videoView));

        // no input for too long: the game is released, its retry button plays it again
        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(11,
                "{\"errorCode\":\"100099011\",\"errorMessage\":\"您长时间没有操作，游戏已断开\"}"));
        idle();
        assertNotNull(shownRetry(videoView));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        idleFor(HmcpVideoView.FIRST_FRAME_DELAY_MS);
        // successes counts across the whole test, so the second start makes it 2.
        assertEquals(2, listener.successes);
        assertEquals(null, shownRetry(videoView));
    }

    /** A session whose game server sends this key map; the view notes the game's sound. */
    private void playWithKeyMap(final String keyMap) {
        // Replaces the view and UI manager from setUpVideoView with a subclass that can alter the
        // meta info and record sound changes.
        videoView = new TelevisionVideoView(activity) {
            @Override
            public void onReceiveMetaInfos(int metaType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos,
                                           List<ResolutionInfo> supported, List<IntroImageInfo> introImageInfos) {
                // The key map is added before super runs, so the view handles it as part of the
                // meta info it received.
                metaInfos.put("key_map_content_tv", keyMap);
                super.onReceiveMetaInfos(metaType, metaInfos, tipsInfos, supported, introImageInfos);
            }

            @Override
            public void turnDownSound() {
                super.turnDownSound();
                mSoundDown = true;
            }

            @Override
            public void turnOnSound() {
                super.turnOnSound();
                mSoundDown = false;
            }
        };
        activity.setContentView(videoView);
        videoView.setHmcpPlayerListener(listener);
        uiManager = new TVUIManager(videoView);
        playToFirstFrame();
        idle();
    }

    @Test
    public void keyMapsSetMapModeWithTheSoundOnOnceNoMouseHelpShows() {
        String twoMappings = "[" + String.format(MAPPING, "键位一") + "," + String.format(MAPPING, "键位二") + "]";
        // key-map overlay but no tips view
        playWithKeyMap("{\"defaultMouseMode\":false,\"showTips\":false,\"showTipsWindow\":false,"
                + "\"showMaps\":true,\"buttonMappingsList\":" + twoMappings + "}");
        // With showMaps on and showTips off, no help popup appears, the mode is map and the sound
        // is never turned down.
        assertEquals(TelevisionVideoView.GAMEPAD_MODE_MAP, videoView.getButtonMappingMode());
        assertFalse("sound on", mSoundDown);

        // mouse help popup at start, before any tips view exists: it shows with the sound down, any key closes it
        playWithKeyMap("{\"defaultMouseMode\":false,\"showTips\":true,\"showTipsWindow\":true,"
                + "\"showMaps\":false,\"buttonMappingsList\":[" + String.format(MAPPING, "键位一") + "]}");
        // The application shadow gives the most recently shown popup, which here is the mouse
        // help.
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help != null && help.isShowing());
        assertTrue("sound down", mSoundDown);
        // Only a key down is sent, straight to the popup's content; that alone must close it and
        // turn the sound back on.
        help.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertFalse(help.isShowing());
        assertEquals(TelevisionVideoView.GAMEPAD_MODE_MAP, videoView.getButtonMappingMode());
        assertFalse("sound on", mSoundDown);
    }

    @Test
    public void keyMapSwitchOfTheSettingsPopupTurnsOn() {
        playToFirstFrame();
        // The view is made focusable and given focus so the key sent through the decor view
        // reaches it.
        videoView.setFocusable(true);
        videoView.requestFocus();

        key(KeyEvent.KEYCODE_BUTTON_MODE);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        Switch keyMap = popup.getContentView().findViewById(R.id.swKeyMap);
        // performClick toggles the switch, and the popup must still be open afterwards.
        keyMap.performClick();
        idle();

        assertTrue(keyMap.isChecked());
        assertTrue(popup.isShowing());
    }
}
