/*
 * Stand-in for com.privilin.hmcp.beans.ButtonMappings of the cloud-game SDK (outside code that can't be had).
 * One key map of the meta info key_map_content_tv (parsed with fastjson).
 */
package com.privilin.hmcp.beans;

public class ButtonMappings {

    public String mappingName;

    public String imageURL;

    /**
     * The Android key code of the Fn key of this map.
     */
    public int buttonFn;

    public PointCoord buttonA;
    public PointCoord buttonB;
    public PointCoord buttonX;
    public PointCoord buttonY;
    public PointCoord buttonL1;
    public PointCoord buttonL2;
    public PointCoord buttonR1;
    public PointCoord buttonR2;
    public PointCoord buttonUp;
    public PointCoord buttonDown;
    public PointCoord buttonLeft;
    public PointCoord buttonRight;
    public PointCoord buttonCenter;
    public PointCoord buttonDirection;
    public PointCoord buttonNum0;
    public PointCoord buttonNum1;
    public PointCoord buttonNum2;
    public PointCoord buttonNum3;
    public PointCoord buttonNum4;
    public PointCoord buttonNum5;
    public PointCoord buttonNum6;
    public PointCoord buttonNum7;
    public PointCoord buttonNum8;
    public PointCoord buttonNum9;
    public PointCoord trackBallL;
    public PointCoord trackBallR;

    public ButtonMappings() {
    }

    @Override
    public String toString() {
        return "ButtonMappings{mappingName='" + mappingName + "', imageURL='" + imageURL + "', buttonFn=" + buttonFn
                + ", buttonA=" + buttonA + ", buttonB=" + buttonB + ", buttonX=" + buttonX + ", buttonY=" + buttonY
                + ", buttonDirection=" + buttonDirection + ", trackBallL=" + trackBallL + ", trackBallR=" + trackBallR + "}";
    }
}
