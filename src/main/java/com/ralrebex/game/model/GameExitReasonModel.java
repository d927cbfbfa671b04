/*
 * Response model for the exit-reason list: the wrapper adds one data object to the base status
 * fields, and that object holds the reason entries plus a minute count read from play_minutes.
 * Each entry pairs an integer id with its reason text, and the classes only store and print these
 * values.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameExitReasonModel extends BaseModel implements Serializable {

    private GameExitReasonData data;

    public GameExitReasonData getData() {
        return data;
    }

    public void setData(GameExitReasonData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GameExitReasonModel{" +
                "data=" + data +
                '}';
    }

    public static class GameExitReasonData implements Serializable {

        /**
         * Kept in the order the JSON gives; null when the reasons key is absent.
         */
        private List<GameExitReasonItem> reasons;
        /**
         * Mapped from play_minutes; stays 0 when the key is absent.
         */
        @SerializedName("play_minutes")
        private int playMinutes;

        public List<GameExitReasonItem> getReasons() {
            return reasons;
        }

        public void setReasons(List<GameExitReasonItem> reasons) {
            this.reasons = reasons;
        }

        public int getPlayMinutes() {
            return playMinutes;
        }

        public void setPlayMinutes(int playMinutes) {
            this.playMinutes = playMinutes;
        }

        @Override
        public String toString() {
            return "GameExitReasonData{" +
                    "reasons=" + reasons +
                    ", playMinutes=" + playMinutes +
                    '}';
        }
    }

    /**
     * One selectable reason; its id is an int, unlike the long ids used for game records.
     */
    public static class GameExitReasonItem implements Serializable {

        private int id;
        private String reason;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "GameExitReasonItem{" +
                    "id=" + id +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }
}
