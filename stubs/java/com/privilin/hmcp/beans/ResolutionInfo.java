/*
 * Stand-in for com.privilin.hmcp.beans.ResolutionInfo of the cloud-game SDK (outside code that can't be had).
 * A resolution the session offers. Read by SettingsView, HmcpUIManager, PlayGameFragment, SettingPanel.
 */
package com.privilin.hmcp.beans;

public class ResolutionInfo {

    public String id;

    public String name;

    /**
     * The peak bit rate of this resolution as text, e.g. "4000"; scenes report it as cur_rate.
     */
    public String peakBitRate;

    public ResolutionInfo() {
    }

    @Override
    public String toString() {
        return "ResolutionInfo{id='" + id + "', name='" + name + "', peakBitRate='" + peakBitRate + "'}";
    }
}
