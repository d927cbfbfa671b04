/*
 * Stand-in for com.privilin.hmcp.beans.ButtonMapContent of the cloud-game SDK (outside code that can't be had).
 * The meta info key_map_content_tv (parsed with fastjson by TVUIManager and TelevisionVideoView).
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class ButtonMapContent {

    public boolean defaultMouseMode;

    public boolean showTips;

    public boolean showTipsWindow;

    public boolean showMaps;

    public List<ButtonMappings> buttonMappingsList;

    public ButtonMapContent() {
    }
}
