/*
 * Footer-section response: data holds a title and the games under home_foot_list, and hasData is
 * true only when data and that list both exist and the list holds at least one game.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 底部模块
 */
public class HotFootModel extends BaseModel implements Serializable {
    @Override
    public boolean hasData() {
        return data != null && data.gameList != null && data.gameList.size() > 0;
    }

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("home_foot_list")
        public List<NewGameDetailedItem> gameList;
    }

}
