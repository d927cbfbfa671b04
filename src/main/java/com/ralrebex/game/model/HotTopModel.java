/*
 * Top-section response: data holds a title and the games under home_top_list, and hasData is true
 * only when data and its list both exist and the list is non-empty.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HotTopModel extends BaseModel implements Serializable {

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("home_top_list")
        public List<NewGameDetailedItem> gameList;
    }

    @Override
    public boolean hasData() {
        return data != null && data.gameList != null && data.gameList.size() > 0;
    }

}
