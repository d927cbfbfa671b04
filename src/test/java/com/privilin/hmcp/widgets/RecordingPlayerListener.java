/*
 * Counts and records the callbacks a session sends to its HmcpPlayerListener, so tests can assert
 * how often onSuccess ran and which statuses, scenes, errors and network states arrived.
 */
package com.privilin.hmcp.widgets;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the session reports to the app, in order.
 */
class RecordingPlayerListener implements HmcpPlayerListener {
    int successes;
    final List<String> statuses = new ArrayList<>();
    final List<String> scenes = new ArrayList<>();
    /**
     * onError and onPlayerError both add to this list, as "type:message" or "code:message", so one
     * list shows every error in arrival order.
     */
    final List<String> playerErrors = new ArrayList<>();
    final List<NetWorkState> networks = new ArrayList<>();
    int exits;

    @Override
    public void onSuccess() {
        successes++;
    }

    @Override
    public void HmcpPlayerStatusCallback(String statusJson) {
        statuses.add(statusJson);
    }

    @Override
    public void onExitQueue() {
        exits++;
    }

    @Override
    public void onSceneChanged(String sceneData) {
        scenes.add(sceneData);
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
        playerErrors.add(errorType + ":" + errorMsg);
    }

    /**
     * Messages and play status updates are accepted and ignored.
     */
    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        playerErrors.add(errorCode + ":" + errorMsg);
    }

    @Override
    public void onNetworkChanged(NetWorkState state) {
        networks.add(state);
    }

    @Override
    public void onPlayStatus(int status, long value, String data) {
    }
}
