/*
 * Holds a title and two game lists, remote_recommend and our_recommend, in public fields.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

public class TopModel extends BaseModel implements Serializable {


    public DataBean data;

    @Override
    public String toString() {
        return "TopModel{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {
        public String title;
        public List<NewGameDetailedItem> remote_recommend;
        public List<NewGameDetailedItem> our_recommend;

        /**
         * The printed text covers the title and remote_recommend only.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", remote_recommend=" + remote_recommend +
                    '}';
        }
    }
}
