/*
 * Stand-in for com.privilin.hmcp.beans.Message of the cloud-game SDK (outside code that can't be had).
 * A message pushed by the game server to the app (HmcpPlayerListener.onMessage); type 4 carries a MessagePayload JSON.
 */
package com.privilin.hmcp.beans;

public class Message {

    public int type;

    public String payload;

    public Message() {
    }

    @Override
    public String toString() {
        return "Message{type=" + type + ", payload='" + payload + "'}";
    }
}
