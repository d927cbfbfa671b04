package com.privilin.hmcp.widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * What the player has sent to the cloud instance so far (the session's WebSocketManager), for
 * tests outside this package.
 */
public final class GameInput {
    private GameInput() {
    }

    public static List<String> sentBy(HmcpVideoView view) {
        return view.mWebSocketManager == null ? new ArrayList<String>() : view.mWebSocketManager.getSentMessages();
    }
}
