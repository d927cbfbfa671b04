/*
 * Holds a title and a list of recommended games for the top section, in public fields.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

/** 上部介绍部分数据 **/
public class RemoteTopModel extends BaseModel implements Serializable {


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

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", remote_recommend=" + remote_recommend +
                    '}';
        }
    }

    /**
     * Needs only a non-empty game list; the title is not checked, so a missing title still passes.
     */
    @Override
    public boolean hasData() {
        return data != null && data.remote_recommend != null && data.remote_recommend.size() > 0;
    }
}
