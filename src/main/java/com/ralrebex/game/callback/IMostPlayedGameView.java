/*
 * Adds two success callbacks to INewBaseView, one for most-played game data and one for top data.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.MostPlayedGameModel;
import com.ralrebex.game.model.MostTopModel;

public interface IMostPlayedGameView extends INewBaseView {
    void getGameDataSuccess(MostPlayedGameModel.DataBean data);

    void getTopDataSuccess(MostTopModel.DataBean data);
}
