/*
 * Login message pushed over a socket and read from JSON: it carries the server check code, the
 * user's token and id, a payment flag, the QR code id and display status, the message type, and
 * the QR content URL.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Socket 推送的登录信息
 */

public class LoginSocketData implements Serializable {

    @SerializedName("code")
    public int code = -1;//Server校验状态码
    @SerializedName("token")
    public String token;//登陆用户的身份凭证
    @SerializedName("pay")
    public boolean pay = false;//用户是否付费了
    @SerializedName("id")
    public String id;//用户id
    @SerializedName("status")
    public boolean status;//展示qrcode是否成功
    @SerializedName("qr_id")
    public String qrId;//二维码id
    @SerializedName("message_type")
    public int messageType;//Server推给客户端的消息类型
    @SerializedName("content")
    public String content;//展示二维码的url

}
