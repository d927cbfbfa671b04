/*
 * Stand-in for com.privilin.hmcp.listeners.HmcpPlayerListener of the cloud-game SDK (outside code
 * that can't be had). The nine methods PlayGameFragment and GameDetailInfoFragment override.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {

    void onSuccess();

    void HmcpPlayerStatusCallback(String statusJson);

    void onExitQueue();

    /**
     * A JSON text {"sceneId": ..., "extraInfo": "<JSON text>"}; extraInfo holds cur_rate for the
     * play and cred scenes.
     */
    void onSceneChanged(String sceneData);

    void onError(ErrorType errorType, String errorMsg);

    void onMessage(Message message);

    void onPlayerError(String errorCode, String errorMsg);

    void onNetworkChanged(NetWorkState state);

    void onPlayStatus(int status, long value, String data);
}
