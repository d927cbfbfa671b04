/*
 * Response model whose data carries two gamepad-related page URLs, read from why_url and buy_url;
 * the classes only hold and print them alongside the base status fields.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GamePadModel extends BaseModel implements Serializable {

    private GamePadData data;

    public GamePadData getData() {
        return data;
    }

    public void setData(GamePadData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GamePadModel{" +
                "data=" + data +
                '}';
    }

    public static class GamePadData implements Serializable {

        /**
         * Both URLs are stored as received; nothing here checks their format or presence, so
         * either may be null.
         */
        @SerializedName("why_url")
        private String whyUrl;
        @SerializedName("buy_url")
        private String buyUrl;

        public String getBuyUrl() {
            return buyUrl;
        }

        public void setBuyUrl(String buyUrl) {
            this.buyUrl = buyUrl;
        }

        public String getWhyUrl() {
            return whyUrl;
        }

        public void setWhyUrl(String whyUrl) {
            this.whyUrl = whyUrl;
        }

        @Override
        public String toString() {
            return "GamePadData{" +
                    "buyUrl='" + buyUrl + '\'' +
                    ", whyUrl='" + whyUrl + '\'' +
                    '}';
        }
    }
}
