/*
 * Holds a titled list of popular games behind a private PopularGameData, and the outer methods
 * forward to it.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

/**
 * 热门游戏
 */
public class PopularGameModel extends BaseModel implements Serializable {
    /**
     * Created with the instance, so getTitle, getList and setList work on a fresh object without
     * any data being supplied first.
     */
    private PopularGameData data = new PopularGameData();

    /**
     * This class has no title setter; on a fresh instance this returns null.
     */
    public String getTitle(){
        return data.getTitle();
    }

    public void setList(List<GameDetailInfoModel.GameDetailInfoData> list){
        data.setList(list);
    }

    public List<GameDetailInfoModel.GameDetailInfoData> getList(){
       return data.getList();
    }

    /**
     * Checks the list only: a null or empty list means no data, whatever the title holds.
     */
    @Override
    public boolean hasData() {
        List<GameDetailInfoModel.GameDetailInfoData> list = data.getList();
        return list != null && list.size() > 0;
    }

    public static class PopularGameData implements Serializable {
        private String title;
        private List<GameDetailInfoModel.GameDetailInfoData> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<GameDetailInfoModel.GameDetailInfoData> getList() {
            return list;
        }

        public void setList(List<GameDetailInfoModel.GameDetailInfoData> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "PopularGameData{" +
                    "title='" + title + '\'' +
                    ", list=" + list +
                    '}';
        }
    }
}
