/*
 * Stand-in for com.privilin.hmcp.enums.ScreenOrientation of the cloud-game SDK (outside code that
 * can't be had). Put into the play bundle as a Serializable ("orientation").
 */
package com.privilin.hmcp.enums;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
