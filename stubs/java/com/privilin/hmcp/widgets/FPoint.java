/*
 * Stand-in for com.privilin.hmcp.widgets.FPoint of the cloud-game SDK (outside code that can't be
 * had). A touch point as fractions of the stream's width and height (0..1), as TelevisionVideoView
 * and TcMouseManager send them.
 */
package com.privilin.hmcp.widgets;

public class FPoint {

    public float x;

    public float y;

    public FPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "FPoint{" + x + ", " + y + "}";
    }
}
