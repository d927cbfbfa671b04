/*
 * Recently played response that combines the server's home_hot_list with the games stored locally
 * on the device. merge rebuilds mergedList: the local games come first in their stored order,
 * followed by server games whose ids are not among them, and without server data it holds only the
 * local games. The first entry's id is then recorded as the last played game on the shared
 * MainActivityHelper instance, so merge must run after the response has been loaded.
 */
package com.ralrebex.game.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralrebex.game.presenter.MainActivityHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 最近玩过游戏
 */
public class HotRecentModel extends BaseModel implements Serializable {

    @SerializedName("data")
    public Data data;
    /**
     * Filled only by merge and reused across calls, so a reference taken earlier sees each
     * rebuild.
     */
    public List<NewGameDetailedItem> mergedList;

    public static class Data implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("home_hot_list")
        public List<NewGameDetailedItem> gameList;
    }

    @Override
    public boolean hasData() {
        return data != null && data.gameList != null && data.gameList.size() > 0;
    }

    public void merge(Context context) {
        if (mergedList == null) {
            mergedList = new ArrayList<>();
        }
        // Cleared first so that repeated merges do not stack old entries.
        mergedList.clear();
        List<GameDetailInfoModel.GameDetailInfoData> recentLocalList = MainActivityHelper.getRecentLocalList(context);
        if (hasData()) {
            mergedList.addAll(data.gameList);
            if (recentLocalList != null && recentLocalList.size() > 0) {
                // 去掉与本地最近游戏重复的项，再把本地最近游戏按原顺序放到最前
                Iterator<NewGameDetailedItem> detailedItemIterator = mergedList.iterator();
                while (detailedItemIterator.hasNext()) {
                    NewGameDetailedItem next = detailedItemIterator.next();
                    for (GameDetailInfoModel.GameDetailInfoData localInfo : recentLocalList) {
                        // Stops at the first matching local id, so each server item is removed at
                        // most once.
                        if (localInfo.getId() == next.id) {
                            detailedItemIterator.remove();
                            break;
                        }
                    }
                }
                // Walking backwards and inserting at index 0 keeps the local order: local [A, B]
                // inserts B, then A, giving A, B, then the remaining server items.
                for (int pos = recentLocalList.size() - 1; pos >= 0; pos --) {
                    mergedList.add(0, MainActivityHelper.getInstance().convertGameDetailData(
                            recentLocalList.get(pos)));
                }
            }
        } else {
            // With no server list, mergedList becomes the converted local games in stored order,
            // or stays empty.
            if (recentLocalList != null && recentLocalList.size() > 0) {
                for (GameDetailInfoModel.GameDetailInfoData data : recentLocalList) {
                    mergedList.add(MainActivityHelper.getInstance().convertGameDetailData(data));
                }
            }
        }
        // Skipped when both sources are empty, which leaves the recorded last played id unchanged.
        if (mergedList != null && mergedList.size() > 0) {
            MainActivityHelper.getInstance().setLastPlayedGameId(mergedList.get(0).id);
        }
    }
}
