/*
 * Stand-in for com.privilin.hmcp.beans.UserInfo of the cloud-game SDK (outside code that can't be had).
 * The player's account, set on the video view before play (PlayGameFragment.initUserInfo).
 */
package com.privilin.hmcp.beans;

public class UserInfo {

    public String userId;

    public String userToken;

    public UserInfo() {
    }
}
