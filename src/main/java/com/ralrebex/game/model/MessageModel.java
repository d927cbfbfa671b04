/*
 * Maps a tips response that carries a single message string, through the base response model.
 */
package com.ralrebex.game.model;

import java.io.Serializable;

/**
 * 提示文案：config/tips/focus的返回，{"code":0,"data":{"msg":"..."}}
 */
public class MessageModel extends BaseModel {

    private MessageData data;

    /**
     * Null when the response has no data object.
     */
    public MessageData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "data=" + data +
                '}';
    }

    public static class MessageData implements Serializable {

        /**
         * Filled from the JSON "msg" key by field name.
         */
        private String msg;

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return "MessageData{" +
                    "msg='" + msg + '\'' +
                    '}';
        }
    }
}
