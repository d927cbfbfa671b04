/*
 * Declares what the recommendation screen can show and where it can navigate. It shows four
 * hot-game lists, category and recommendation lists, and top and recently used games. It can jump
 * to a category, a game detail, the questionnaire or another page named by class.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.RecommendModel;

import java.util.List;

/**
 * Recommended Interface.
 *
 */

public interface IRecommendView extends INewBaseView{

    void showHotCategory(List<NewGameDetailedItem> data);
    void showHotRecent(List<NewGameDetailedItem> data);
    void showHotFoot(List<NewGameDetailedItem>data);
    void showHotTop(List<NewGameDetailedItem>data);

    void enterCategoryDetailPage(boolean isEnterFromRecommend, long clickCategoryIdIfFromRecommend);

    void enterGameDetailPage(long clickGameIdIfFromRecommend, List<Integer> newGameIdsIfFromRecommend);

    void showTopGameAndLatestUsedGame(PopularGameModel topPopularGameModel, PopularGameModel latestUsedGameModel);

    /**
     * Receives the updated PopularGameModel together with the id of the game being removed.
     */
    void removeLocalOfflineGame(PopularGameModel newPopularGameModel, int id);

    void showCategoryList(List<GameItem> mLists);


    /**
     * Passes the list plus the position of the item currently selected.
     */
    void showRecommendGameList(List<RecommendModel.RecommendItem> recommendItems, int mCurrentItemPosition);

    void showGameList(List<GameDetailInfoModel.GameDetailInfoData> gameList);

    void showNoRecommendGame();

    void showQuestionnaireFragment();

    void jumpToOtherPage(String className);
}
