/*
 * Stand-in for com.privilin.hmcp.beans.PointCoord of the cloud-game SDK (outside code that can't be had).
 * A mapped touch point of a key map (TelevisionVideoView, ButtonMappingView). x and y are fractions of the screen, rx/ry the drag radius, sp the right stick speed; oX/oY and keyCode are working values of TelevisionVideoView.
 */
package com.privilin.hmcp.beans;

public class PointCoord {

    public float x;

    public float y;

    public float rx;

    public float ry;

    public float sp;

    public float oX;

    public float oY;

    public int keyCode;

    public PointCoord() {
    }

    @Override
    public String toString() {
        return "{x=" + x + ", y=" + y + ", rx=" + rx + ", ry=" + ry + ", sp=" + sp + "}";
    }
}
