/*
 * Stand-in for com.privilin.hmcp.enums.NetWorkState of the cloud-game SDK (outside code that can't
 * be had). The network the session runs on, reported through HmcpPlayerListener.onNetworkChanged.
 */
package com.privilin.hmcp.enums;

public enum NetWorkState {
    NO_NETWORK,
    WIFI,
    MOBILE,
    WIRED
}
