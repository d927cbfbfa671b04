/*
 * Stand-in for com.privilin.hmcp.Constants of the cloud-game SDK (outside code that can't be had).
 * Written from its callers: HmcpUIManager (PLAY_PREPARE) and CountlyUtil (ANDROID_TYPE).
 */
package com.privilin.hmcp;

public class Constants {

    /**
     * True once the intro titles have finished and the session may be shown. HmcpUIManager sets
     * it on the first meta info pass or at the end of the intro video.
     */
    public static boolean PLAY_PREPARE = false;

    /**
     * Platform key sent with every analytics event ("key").
     */
    public static final int ANDROID_TYPE = 1;
}
