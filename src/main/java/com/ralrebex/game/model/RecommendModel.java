/*
 * Holds a list of recommendation entries parsed with Gson, and derives from the first entry how
 * long each one is shown. Each entry carries a target string that is either game_id= or group_id=
 * followed by an id. The entry decodes that target into a jump id and says whether the jump goes
 * to a game detail page. Entries sort by seq and count as equal when their targets match, ignoring
 * case.
 */
package com.ralrebex.game.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecommendModel extends BaseModel implements Serializable {

    private List<RecommendItem> list;

    public void setList(List<RecommendItem> list) {
        this.list = list;
    }

    public List<RecommendItem> getList() {
        return list;
    }

    /**
     * Reads only the first entry's interval_time, in seconds, and converts it to milliseconds. A
     * null or empty list, or a value of zero or less, gives 5000 instead; for example 8 gives 8000
     * and 0 gives 5000.
     */
    public int getInterval() {
        int interval = 0;
        if (list != null && list.size() > 0) {
            interval = list.get(0).intervalTime * 1000;  // sec to ms
        }
        return interval <= 0 ? 5000 /* ms */ : interval;
    }

    @Override
    public String toString() {
        return "RecommendModel{" +
                "list=" + list +
                '}';
    }

    public static class RecommendItem implements Serializable, Comparable<RecommendItem> {

        private static final String GAME_ID_PREFIX = "game_id=";

        private static final String LABEL_ID_PREFIX = "group_id=";

        @SerializedName("play_type_id")
        private List<Integer> playTypeId;

        @SerializedName("interval_time")
        private int intervalTime;

        @SerializedName("bg_img")
        private String bgImg;

        private int seq;
        /** 标签名称 **/
        private String name;
        /** 游戏名称，游戏ID或者标签ID **/
        private String target;

        public List<Integer> getPlayTypeId() {
            return playTypeId;
        }

        public void setPlayTypeId(List<Integer> playTypeId) {
            this.playTypeId = playTypeId;
        }

        public String getBgImg() {
            return bgImg;
        }

        public void setBgImg(String bgImg) {
            this.bgImg = bgImg;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public int getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(int intervalTime) {
            this.intervalTime = intervalTime;
        }

        /**
         * Orders entries by ascending seq, so sorting puts seq 1 before seq 3; the result is the
         * plain difference of the two seq values.
         */
        @Override
        public int compareTo(@NonNull RecommendItem item) {
            return this.seq - item.seq;
        }

        /**
         * getClass is used rather than instanceof, so only objects of exactly this class can be
         * equal. Two entries match when both targets are null or the targets are equal ignoring
         * case; no other field is compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RecommendItem that = (RecommendItem) o;
            return getTarget() == null ? that.getTarget() == null
                    : getTarget().equalsIgnoreCase(that.getTarget());
        }

        /**
         * Each character is folded through upper and then lower case before hashing, so any two
         * targets that equalsIgnoreCase accepts, such as game_id=5 and GAME_ID=5, get the same
         * hash, as equals requires. A null target hashes to 0.
         */
        @Override
        public int hashCode() {
            if (target == null) {
                return 0;
            }
            int h = 0;
            for (int i = 0; i < target.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(target.charAt(i)));
            }
            return h;
        }

        @Override
        public String toString() {
            return "RecommendItem{" +
                    "bgImg='" + bgImg + '\'' +
                    ", seq=" + seq +
                    ", name='" + name + '\'' +
                    ", target=" + target +
                    '}';
        }

        /**
         * The prefix test is case sensitive, unlike equals.
         */
        public boolean jumpGameDetail() {
            return !TextUtils.isEmpty(target) && target.startsWith(GAME_ID_PREFIX);
        }

        /**
         * Strips whichever prefix target starts with, trying game_id= first: game_id=42 gives 42
         * and group_id=9 gives 9. A null or empty target, or one with neither prefix, gives an
         * empty string.
         */
        public String getJumpId() {
            if (TextUtils.isEmpty(target)) {
                return "";
            }
            if (target.startsWith(GAME_ID_PREFIX)) {
                // 去掉 'game_id='
                return target.substring(GAME_ID_PREFIX.length());
            } else if (target.startsWith(LABEL_ID_PREFIX)) {
                // 去掉 'group_id='
                return target.substring(LABEL_ID_PREFIX.length());
            }
            return "";
        }

    }

}
