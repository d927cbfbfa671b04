/*
 * Extends INewBaseView with results for suggested, local and recent games. Suggested and local
 * loads have success and fail callbacks, while recent games only report success with a list.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.SuggestGameModel;

import java.util.List;

public interface IMyGamesView extends INewBaseView {
    void getSuggestGamesSuccess(SuggestGameModel.DataBean dataBean);

    void getSuggestGamesFail();

    void getLocalGamesSuccess(PopularGameModel goods);

    void getLocalGamesFail();

    void getRecentGamesSuccess(List<NewGameDetailedItem > data);
}
