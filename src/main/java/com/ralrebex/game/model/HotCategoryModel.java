/*
 * Category response whose games come from the JSON key list; hasData is true only for a non-null
 * list with at least one game.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HotCategoryModel extends BaseModel implements Serializable {
    @SerializedName("list")
    public List<NewGameDetailedItem> gameList;

    @Override
    public boolean hasData() {
        return gameList != null && gameList.size() > 0;
    }

}
