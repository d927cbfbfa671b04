/*
 * Stand-in for com.privilin.hmcp.beans.MessagePayload of the cloud-game SDK (outside code that can't be had).
 * The payload of a type 4 message: code 100 ends the game, 101 asks for a new login (PlayGameFragment.onMessage).
 */
package com.privilin.hmcp.beans;

public class MessagePayload {

    public int code;

    public MessagePayload() {
    }
}
