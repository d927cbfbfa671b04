/*
 * Holds a list of tag entries, each with an id, a title, a sort value and an image URL. An entry
 * is valid only when its id is one of a fixed set of eight known ids. Each entry also offers one
 * test per id, so callers can tell the kind of tag without comparing raw strings. The model always
 * reports that it has data, whatever its list holds.
 */
package com.ralrebex.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagModel extends BaseModel implements Serializable {

    private final static String TAG = TagModel.class.getSimpleName();

    private List<TagItem> list;

    public List<TagItem> getList() {
        return list;
    }

    public void setList(List<TagItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "TagModel{" +
                "list=" + list +
                '}';
    }

    public static class TagItem implements Serializable {

        /**
         * Fixed display titles for some tags; nothing in this class compares them with the title
         * field.
         */
        public static final String TITLE_HOT = "热门";
        public static final String TITLE_MINE = "我的";
        public static final String TITLE_REMOTE_CTL = "遥控器游戏";
        public static final String TITLE_EVERYONE_PLAY = "大家都在玩";

        /**
         * Ids are compared as strings with equals, so a value such as 03, or one with spaces
         * around it, matches no id.
         */
        private static final String ID_RECOMMEND = "3"; // 游戏ID
        public static final String ID_REMOTE_CTL = "7"; // 遥控器游戏
        private static final String ID_SECOND = "1";
        private static final String ID_THIRD = "2";
        public static final String ID_MEMBERSHIP = "4"; // 会员中心
        public static final String ID_MINE = "5"; // 我的
        public static final String ID_HOT = "6"; // 热门
        public static final String ID_EVERYONE_PLAY = "8"; // 大家都在玩

        /**
         * Whitelist for isValid, filled once by the static block when the class loads, with all
         * eight id constants.
         */
        private static final List<String> ALL_IDS = new ArrayList<>();

        static {
            ALL_IDS.add(ID_RECOMMEND);
            ALL_IDS.add(ID_SECOND);
            ALL_IDS.add(ID_THIRD);
            ALL_IDS.add(ID_MEMBERSHIP);
            ALL_IDS.add(ID_MINE);
            ALL_IDS.add(ID_HOT);
            ALL_IDS.add(ID_REMOTE_CTL);
            ALL_IDS.add(ID_EVERYONE_PLAY);
        }

        private String id;
        private String title;
        private String sort;
        @SerializedName("image_url")
        private String imageUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Needs a non-empty id, a non-empty title and an id listed in ALL_IDS. For example, id 9
         * is invalid with any title, and id 6 is invalid with an empty title.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title) && ALL_IDS.contains(id);
        }

        /**
         * This test and the ones below call equals on the constant, not on id, so a null id simply
         * gives false.
         */
        public boolean isGameId() {
            return ID_RECOMMEND.equals(id);
        }

        public boolean isMembershipId() {
            return ID_MEMBERSHIP.equals(id);
        }

        public boolean isSecondId() {
            return ID_SECOND.equals(id);
        }

        public boolean isThirdId() {
            return ID_THIRD.equals(id);
        }

        public boolean isMineId() {
            return ID_MINE.equals(id);
        }

        public boolean isHotId() {
            return ID_HOT.equals(id);
        }

        public boolean isRemoteId() {
            return ID_REMOTE_CTL.equals(id);
        }

        public boolean isEveryoneId() {
            return ID_EVERYONE_PLAY.equals(id);
        }

        @Override
        public String toString() {
            return "TagItem{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", sort='" + sort + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }

    }

    /**
     * Returns true even for a null or empty list.
     */
    @Override
    public boolean hasData() {
        return true;
    }
}
