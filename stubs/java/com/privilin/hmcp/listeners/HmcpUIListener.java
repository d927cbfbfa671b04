/*
 * Stand-in for com.privilin.hmcp.listeners.HmcpUIListener of the cloud-game SDK (outside code that
 * can't be had). Written from its implementer HmcpUIManager: the session reports its status JSON
 * ({"status": int, "data": String}, see StatusCallbackUtil), the cloud service state (3 = playing),
 * scene changes and the end of a queue.
 */
package com.privilin.hmcp.listeners;

public interface HmcpUIListener {

    void HmcpPlayerStatus(String statusJson);

    void onExitQueue();

    void CloudServiceState(int state);

    void onSceneChanged(String sceneData);
}
