package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TelevisionVideoViewInputTest extends SdkSessionTestBase {

    private void press(int keyCode) {
        videoView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        videoView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void keysReachTheInstanceAsTelevisionVideoViewEncodesThem() {
        playToFirstFrame();
        // as PlayGameFragment does: the video view has the focus, so keys are dispatched to it
        videoView.setFocusable(true);
        videoView.requestFocus();
        // the session's key map puts the UI layer in map mode at the first frame
        assertEquals(TelevisionVideoView.GAMEPAD_MODE_MAP, videoView.getButtonMappingMode());

        press(KeyEvent.KEYCODE_BUTTON_A);

        videoView.setButtonMappingMode(TelevisionVideoView.GAMEPAD_MODE_NONE);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_BUTTON_Y);
        press(KeyEvent.KEYCODE_DEL);
        press(KeyEvent.KEYCODE_VOLUME_UP);

        assertEquals(Arrays.asList(
                "startGamePad:",
                String.format("mouse:%d:%.4f,%.4f", 1, 0.85f, 0.80f),
                String.format("mouse:%d:%.4f,%.4f", 2, 0.85f, 0.80f),
                "keyDown:38",
                "keyUp:38",
                // unmapped keys go by name (KEYCODE_BUTTON_Y on a device)
                "gamePad:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_Y) + ":1",
                "gamePad:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_Y) + ":0",
                // backspace, not forward delete (46)
                "keyDown:8",
                "keyUp:8",
                // a short press of a volume key goes down and up again
                "gamePad:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_UP) + ":1",
                "gamePad:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_UP) + ":0"),
                videoView.mWebSocketManager.getSentMessages());
    }
}
