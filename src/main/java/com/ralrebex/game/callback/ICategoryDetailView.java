/*
 * Declares the callbacks a category detail screen implements, so another class can push category
 * lists and names to it, report offline games and open game details.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.GameItem;

import java.util.List;

public interface ICategoryDetailView extends IView {

    void showGameOffline(long gameId, String gameName, int position);

    void showNoGamePage();

    void returnBack();

    void showCategoryList(List<GameItem> gameItems, int defCategoryId);

    void showCategoryName(String categoryName);

    void enterGameDetailPage(int fragmentTag, GameItem gameItem);

    void removeRecommendPageOfflineGame(long gameId);
}
