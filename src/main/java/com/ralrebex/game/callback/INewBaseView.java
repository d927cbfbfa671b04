/*
 * Adds to IView three outcomes of trying to play a game: offline, start with details, or not
 * enough time.
 */
package com.ralrebex.game.callback;

import android.os.Bundle;

import com.ralrebex.game.model.GameDetailInfoModel;

public interface INewBaseView extends IView {
    void gameOffline();
    void startPlayGame(GameDetailInfoModel.GameDetailInfoData item, int playType, String indexInfo, String fromPage, Bundle keyboardBundle);
    void noEnoughTimePlay();
}
