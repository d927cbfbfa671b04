/*
 * Holds groups of games, each with an id, a name, a background image, a sequence number and its
 * own game list, all stored in public fields.
 */
package com.ralrebex.game.model;

import android.text.TextUtils;

import java.util.List;

/**
 *   遥控器游戏分组数据
 */
public class RemoteControlGameModel extends BaseModel{

    public List<ListBean> list;

    public static class ListBean {

        public int id;
        public String name;
        public String bg_img;
        public int seq;
        public List<NewGameDetailedItem> game_list;

        /**
         * A group counts as usable only when it has a non-empty name and at least one game.
         */
        public boolean hasData() {
            return !TextUtils.isEmpty(name) && game_list != null && game_list.size() > 0;
        }

        @Override
        public String toString() {
            return "ListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", bg_img='" + bg_img + '\'' +
                    ", seq=" + seq +
                    ", game_list=" + game_list +
                    '}';
        }
    }

    /**
     * Checks only that at least one group exists and does not call each group's own hasData, so a
     * list made only of empty groups still reports data.
     */
    @Override
    public boolean hasData() {
        return list != null && list.size() > 0;
    }
}
