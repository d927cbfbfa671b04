/*
 * Stand-in for com.privilin.hmcp.business.SendSceneState of the cloud-game SDK (outside code that
 * can't be had). Reports scene changes of the session to the player listener as
 * {"sceneId": ..., "timestamp": <ms>}.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.ralrebex.game.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSceneState {

    private static final String TAG = "SendSceneState";

    public static final String SCENE_COMPLETE_PLAY_TITLES = "completePlayTitles";

    /**
     * The intro titles have been played to the end.
     */
    public static void completePlayingTitles(Context context, HmcpPlayerListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject scene = new JSONObject();
        try {
            scene.put("sceneId", SCENE_COMPLETE_PLAY_TITLES);
            scene.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.e(TAG, "completePlayingTitles: " + e.toString());
        }
        listener.onSceneChanged(scene.toString());
    }
}
