/*
 * Holds the server's recent-games list and merges it with the locally stored recent list into
 * mergedList, local entries first. merge reads the local list through MainActivityHelper, converts
 * each local entry to NewGameDetailedItem, and records the first merged entry's id as the last
 * played game.
 */
package com.ralrebex.game.model;

import android.content.Context;

import com.ralrebex.game.presenter.MainActivityHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentGameModel extends BaseModel implements Serializable {

    public DataBean data;
    public List<NewGameDetailedItem> mergedList;

    @Override
    public String toString() {
        return "RecentGameModel{" +
                "data=" + data +
                '}';
    }

    @Override
    public boolean hasData() {
        return data != null && data.home_hot_list != null && data.home_hot_list.size() > 0;
    }


    /**
     * Rebuilds mergedList in place each call, keeping the same list object. Example: server ids
     * [1,2,3] and local ids [2,4] give [2,4,1,3], and last played id 2.
     */
    public void merge(Context context) {
        if(mergedList == null){
            mergedList = new ArrayList<>();
        }
        mergedList.clear();
        List<GameDetailInfoModel.GameDetailInfoData> recentLocalList = MainActivityHelper.getRecentLocalList(context);
            if(hasData()) {
                mergedList.addAll(data.home_hot_list);
                if (recentLocalList != null && recentLocalList.size() > 0) {
                    // Drop remote entries that are also in the local recent list, then put the local ones first
                    Iterator<NewGameDetailedItem> iterator = mergedList.iterator();
                    // Removal goes through the iterator so the list can change during the walk;
                    // the inner loop stops at the first matching id. The loop variable data
                    // shadows the field.
                    while (iterator.hasNext()) {
                        NewGameDetailedItem item = iterator.next();
                        for (GameDetailInfoModel.GameDetailInfoData data : recentLocalList) {
                            if (data.getId() == item.id) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    // Walking backward and inserting at index 0 keeps the local order: for [2,4],
                    // 4 goes in first, then 2.
                    for (int i = recentLocalList.size() - 1; i >= 0; i--) {
                        mergedList.add(0, MainActivityHelper.getInstance().convertGameDetailData(recentLocalList.get(i)));
                    }
                }
            } else {
                // Without server data, local entries are appended in their stored order.
                if (recentLocalList != null && recentLocalList.size() > 0) {
                    for (GameDetailInfoModel.GameDetailInfoData data : recentLocalList) {
                        mergedList.add(MainActivityHelper.getInstance().convertGameDetailData(data));
                    }
                }
            }
            // If both lists are empty, mergedList stays empty and the last played id is left
            // unchanged.
            if(mergedList != null && mergedList.size() > 0){
                MainActivityHelper.getInstance().setLastPlayedGameId(mergedList.get(0).id);
            }

    }


    public static class DataBean {

        public String title;
        public List<NewGameDetailedItem> home_hot_list;

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", home_hot_list=" + home_hot_list +
                    '}';
        }
    }

}
