/*
 * Stand-in for com.privilin.hmcp.beans.RecommendInfo of the cloud-game SDK (outside code that can't be had).
 * A recommended game shown in PromptView's download block.
 */
package com.privilin.hmcp.beans;

import android.graphics.Bitmap;

public class RecommendInfo {

    public String downloadButtonTitle;

    public String downloadUrl;

    public String gameTitle;

    public String gameSize;

    public String downloadTips;

    public Bitmap mImageIcon;

    public RecommendInfo() {
    }
}
