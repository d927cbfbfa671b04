/*
 * Maps the game group detail response, meaning the group name and its game list, through Gson and
 * the base response model.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 品类详情：game/group/{id}的返回，{"code":0,"data":{"name":...,"game_list":[...]}}
 */
public class CategoryDetailModel extends BaseModel {

    /**
     * Stays null when the response has no data object, and hasData() reports that case.
     */
    private CategoryDetailData data;

    public CategoryDetailData getData() {
        return data;
    }

    public void setData(CategoryDetailData data) {
        this.data = data;
    }

    /**
     * 调用方拿到数据后直接使用getData()，没有data的返回按失败处理
     */
    @Override
    public boolean hasData() {
        // Only checks that data is present. The game list inside it may still be null or empty.
        return data != null;
    }

    @Override
    public String toString() {
        return "CategoryDetailModel{" +
                "data=" + data +
                '}';
    }

    public static class CategoryDetailData implements Serializable {

        /**
         * SerializedName maps the JSON keys "name" and "game_list" onto these differently named
         * fields.
         */
        @SerializedName("name")
        private String groupName;
        @SerializedName("game_list")
        private List<GameItem> gameList;

        public String getGroupName() {
            return groupName;
        }

        public List<GameItem> getGameList() {
            return gameList;
        }

        /**
         * Lets callers replace the parsed list after loading.
         */
        public void setGameList(List<GameItem> gameList) {
            this.gameList = gameList;
        }

        @Override
        public String toString() {
            return "CategoryDetailData{" +
                    "groupName='" + groupName + '\'' +
                    ", gameList=" + gameList +
                    '}';
        }
    }
}
