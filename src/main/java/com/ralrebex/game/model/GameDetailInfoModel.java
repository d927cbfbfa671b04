/*
 * Holds the detail response for one game: the wrapper adds a single data object to the base status
 * fields, and the nested data class maps snake_case JSON keys such as h_bg_img or trial_minutes
 * onto fields through @SerializedName. Besides plain accessors, the data class derives values: it
 * flattens the description images into URL lists, reads orientation 0 as portrait and status 1 as
 * online, and returns an empty string for a missing channel. Two data objects are equal when their
 * ids match, so hash-based sets and maps keep one entry per game id.
 */
package com.ralrebex.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameDetailInfoModel extends BaseModel implements Serializable {
    /**
     * Payload of the response; stays null when the JSON has no data key.
     */
    private GameDetailInfoData data;

    public GameDetailInfoData getData() {
        return data;
    }

    public void setData(GameDetailInfoData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GameDetailInfoModel{" +
                "data=" + data +
                '}';
    }

    /**
     * Game record whose equality and hash depend on id alone, so two records with the same id but
     * different names or images compare equal.
     */
    public static class GameDetailInfoData implements Serializable {
        private long id;
        @SerializedName("h_bg_img")
        private String background;
        private String icon;
        @SerializedName("game_type")
        private List<String> gameType;
        private String name;
        @SerializedName("play_type")
        private List<String> playType;
        @SerializedName("play_type_id")
        private List<Integer> playTypeId;
        @SerializedName("game_desc")
        private String gameDesc;
        @SerializedName("game_img_desc")
        private List<GameDescImage> gameImgDesc;
        @SerializedName("app_channel")
        private String appChannel;
        @SerializedName("cover_bg_img")
        private String coverBgImg;
        /**
         * Read only through isPortrait: 0 means portrait, and any other value counts as not
         * portrait.
         */
        private int orientation;
        @SerializedName("package_name")
        private String packageName;
        /**
         * Whole minutes as delivered; no unit conversion happens in this class.
         */
        @SerializedName("trial_minutes")
        private int trialMinutes;
        @SerializedName("guide_img")
        private List<String> operationGuides;
        @SerializedName("button_text")
        private String buttonText;
        @SerializedName("redirect_page")
        private String redirectPage;
        /**
         * Read through onLine: only 1 counts as online, so the default 0 and any other value read
         * as offline.
         */
        private int status;
        @SerializedName("trial_over_desc")
        private String trialOverDesc;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<String> getGameType() {
            return gameType;
        }

        public void setGameType(List<String> gameType) {
            this.gameType = gameType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getPlayType() {
            return playType;
        }

        public void setPlayType(List<String> playType) {
            this.playType = playType;
        }

        public List<Integer> getPlayTypeId() {
            return playTypeId;
        }

        public void setPlayTypeId(List<Integer> playTypeId) {
            this.playTypeId = playTypeId;
        }

        public String getGameDesc() {
            return gameDesc;
        }

        public void setGameDesc(String gameDesc) {
            this.gameDesc = gameDesc;
        }

        public List<GameDescImage> getGameImgDesc() {
            return gameImgDesc;
        }

        public void setGameImgDesc(List<GameDescImage> gameImgDesc) {
            this.gameImgDesc = gameImgDesc;
        }

        /**
         * Never returns null: TextUtils.isEmpty is true for both null and "", so either comes back
         * as "" and callers can compare or concatenate without a null check.
         */
        public String getAppChannel() {
            if (TextUtils.isEmpty(appChannel)) {
                return "";
            }
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public String getCoverBgImg() {
            return coverBgImg;
        }

        public void setCoverBgImg(String coverBgImg) {
            this.coverBgImg = coverBgImg;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public int getTrialMinutes() {
            return trialMinutes;
        }

        public void setTrialMinutes(int trialMinutes) {
            this.trialMinutes = trialMinutes;
        }

        public List<String> getOperationGuides() {
            return operationGuides;
        }

        public void setOperationGuides(List<String> operationGuides) {
            this.operationGuides = operationGuides;
        }

        public String getTrialOverDesc() {
            return trialOverDesc;
        }

        public void setTrialOverDesc(String trialOverDesc) {
            this.trialOverDesc = trialOverDesc;
        }

        /**
         * Builds a new list of the small image URLs in the same order as gameImgDesc, e.g. three
         * entries give a three-element list; with a null or empty gameImgDesc it returns null, not
         * an empty list, and an entry's null img is copied as null.
         */
        public List<String> getImageDesc() {
            if (gameImgDesc != null && gameImgDesc.size() > 0) {
                List<String> images = new ArrayList<>();
                for (GameDescImage descImage : gameImgDesc) {
                    images.add(descImage.getImg());
                }
                return images;
            }
            return null;
        }

        /**
         * Same walk as getImageDesc but collects imgLarge, so the two lists line up index by index
         * with gameImgDesc.
         */
        public List<String> getLargeImageDesc() {
            if (gameImgDesc != null && gameImgDesc.size() > 0) {
                List<String> images = new ArrayList<>();
                for (GameDescImage descImage : gameImgDesc) {
                    images.add(descImage.getImgLarge());
                }
                return images;
            }
            return null;
        }

        /**
         * The default orientation of 0 also counts as portrait, so a record without the key is
         * treated as portrait.
         */
        public boolean isPortrait() {
            return orientation == 0;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public String getRedirectPage() {
            return redirectPage;
        }

        public void setRedirectPage(String redirectPage) {
            this.redirectPage = redirectPage;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean onLine() {
            return status == 1;
        }

        /**
         * Requires the exact same runtime class and then compares ids only; names and other fields
         * are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GameDetailInfoData that = (GameDetailInfoData) o;

            return id == that.id;
        }

        /**
         * Hashes the boxed id, which matches equals because both use only id.
         */
        @Override
        public int hashCode() {
            return Long.valueOf(id).hashCode();
        }

        @Override
        public String toString() {
            return "GameDetailInfoData{" +
                    "id=" + id +
                    ", background='" + background + '\'' +
                    ", icon='" + icon + '\'' +
                    ", gameType=" + gameType +
                    ", name='" + name + '\'' +
                    ", playType=" + playType +
                    ", gameDesc='" + gameDesc + '\'' +
                    ", gameImgDesc=" + gameImgDesc +
                    ", orientation=" + orientation +
                    ", packageName='" + packageName + '\'' +
                    ", trialMinutes=" + trialMinutes +
                    ", operationGuides=" + operationGuides +
                    ", appChannel='" + appChannel + '\'' +
                    ", coverBgImg='" + coverBgImg + '\'' +
                    ", buttonText='" + buttonText + '\'' +
                    ", redirectPage='" + redirectPage + '\'' +
                    ", status='" + status + '\'' +
                    ", trialOverDesc='" + trialOverDesc + '\'' +
                    '}';
        }
    }

    /**
     * One description image: img is the regular URL and imgLarge, from the key img_large, the
     * large one; getImageDesc and getLargeImageDesc read these.
     */
    public static class GameDescImage implements Serializable {
        private String img;
        @SerializedName("img_large")
        private String imgLarge;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getImgLarge() {
            return imgLarge;
        }

        public void setImgLarge(String imgLarge) {
            this.imgLarge = imgLarge;
        }

        @Override
        public String toString() {
            return "GameDescImage{" +
                    "img='" + img + '\'' +
                    ", imgLarge='" + imgLarge + '\'' +
                    '}';
        }
    }
}
