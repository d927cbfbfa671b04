/*
 * Stand-in for com.privilin.hmcp.enums.ErrorType of the cloud-game SDK (outside code that can't be
 * had). The kinds of error the stand-in session reports through HmcpPlayerListener.onError.
 */
package com.privilin.hmcp.enums;

public enum ErrorType {
    /** The play bundle lacks a value the session needs. */
    PARAM_ERROR
}
