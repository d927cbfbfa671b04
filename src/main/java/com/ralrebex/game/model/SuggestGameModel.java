/*
 * Holds a title and a list of suggested games, and reports data only when that list exists and is
 * not empty; the title plays no part in the check.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

public class SuggestGameModel extends BaseModel implements Serializable {

    public DataBean data;

    public static class DataBean {
        public String title;
        public List<NewGameDetailedItem> mine_like;

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", mine_like=" + mine_like +
                    '}';
        }
    }

    @Override
    public boolean hasData() {
        return data != null && data.mine_like != null && data.mine_like.size() > 0;
    }
}
