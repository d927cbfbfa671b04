/*
 * Stand-in for com.privilin.hmcp.business.WebSocketManager of the cloud-game SDK (outside code that
 * can't be had). The real one carries the player's input to the cloud instance over a WebSocket;
 * the instance is a game server that is not rebuilt here, so this one records every text message
 * it is sent (keys, gamepad, mouse, touches as TelevisionVideoView encodes them) in order.
 * Thread-safe: TelevisionVideoView sends from a worker thread too.
 */
package com.privilin.hmcp.business;

import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WebSocketManager {

    private static final String TAG = "WebSocketManager";

    public enum WebSocketType {
        /** The connection to the cloud instance that runs the game. */
        TYPE_INSTANCE
    }

    private final List<String> mSentMessages = new ArrayList<>();

    public void sendTextMessage(WebSocketType type, String message) {
        if (message == null) {
            LogUtils.e(TAG, "sendTextMessage: null message to " + type);
            return;
        }
        LogUtils.d(TAG, "sendTextMessage " + type + ": " + message);
        synchronized (mSentMessages) {
            mSentMessages.add(message);
        }
    }

    /**
     * The messages sent so far, oldest first.
     */
    public List<String> getSentMessages() {
        synchronized (mSentMessages) {
            return new ArrayList<>(mSentMessages);
        }
    }
}
