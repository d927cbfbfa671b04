/*
 * Stand-in for com.privilin.hmcp.beans.IntroImageInfo of the cloud-game SDK (outside code that can't be had).
 * The intro (start-up) image of a game; HmcpUIManager downloads it and shows it under the loading view.
 */
package com.privilin.hmcp.beans;

public class IntroImageInfo {

    public String url;

    public IntroImageInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
