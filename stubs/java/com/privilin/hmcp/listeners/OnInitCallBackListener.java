/*
 * Stand-in for com.privilin.hmcp.listeners.OnInitCallBackListener of the cloud-game SDK (outside
 * code that can't be had). Written from its caller MainActivityHelper.initHMSdk.
 */
package com.privilin.hmcp.listeners;

public interface OnInitCallBackListener {

    void success();

    void fail(String reasonCode);
}
