/*
 * Payment status message; code starts at -1 and status at true, and both keep those values when
 * their keys are missing.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayStatusSocketData implements Serializable {

    @SerializedName("code")
    public int code = -1;

    @SerializedName("status")
    public boolean status = true;

    @SerializedName("content")
    public String content;

}
