/*
 * Pairs the recent-games and suggested-games models; hasData requires both to be present and each
 * to have data of its own.
 */
package com.ralrebex.game.model;

import java.io.Serializable;

public class MyGamesModel extends BaseModel implements Serializable {
    private static final String TAG = MyGamesModel.class.getSimpleName();
    public RecentGameModel recentGameModel;
    public SuggestGameModel suggestGameModel;

    @Override
    public boolean hasData() {
        return recentGameModel != null && recentGameModel.hasData()
                && suggestGameModel != null && suggestGameModel.hasData();
    }
}
