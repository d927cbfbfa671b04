/*
 * Holds the top-recommended games list, read from data.our_recommend, and reports whether any were
 * received.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

/**
 * Top推荐
 */
public class MostTopModel extends BaseModel implements Serializable {

    public DataBean data;

    @Override
    public String toString() {
        return "TopModel{" +
                "data=" + data +
                '}';
    }

    @Override
    public boolean hasData() {
        // True only for a non-null, non-empty our_recommend list; a null data or a null list
        // counts as no data.
        return data != null && data.our_recommend != null && data.our_recommend.size() > 0;
    }

    public static class DataBean implements Serializable {

        public String title;
        public List<NewGameDetailedItem> our_recommend;

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", remote_recommend=" + our_recommend +
                    '}';
        }
    }

}
