/*
 * Stand-in for com.privilin.hmcp.beans.TipsInfo of the cloud-game SDK (outside code that can't be had).
 * One rotating tip of the loading and prompt views (BaseHmcpViewWithLoopTips reads getV).
 */
package com.privilin.hmcp.beans;

public class TipsInfo {

    public String v;

    public TipsInfo() {
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
