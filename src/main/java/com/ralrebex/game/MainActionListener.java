/*
 * Callbacks through which fragments ask their host to open or close the picture viewer and the
 * game screen, and to read the exit tip and exit-reason settings. MainActivity implements it and
 * passes itself to its fragments with setMainActionListener.
 */
package com.ralrebex.game;

import android.os.Bundle;

import com.ralrebex.game.callback.ICloseBigPicture;
import com.ralrebex.game.fragment.BaseFragment;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameExitReasonModel;

import java.util.List;

public interface MainActionListener {
    void showBigPicture(List<String> itmeList, int position, ICloseBigPicture iCloseBigPicture);

    void exitShowBigPicture(int position);

    void hideShowBigPicture();

    /**
     * MainActivity reads gdd.getId(), so gdd must be non-null there, and it turns a null itemList
     * into an empty list.
     */
    void startPlayGame(GameDetailInfoModel.GameDetailInfoData gdd, int gameSource, String openPageName,
                       String sourceTag, Bundle bundle,
                       List<String> itemList, BaseFragment fragment);

    void exitGame(long playTime);

    String getBackExitTip();

    void showGameOffline(int type, long gameId, String gameName, int position);

    List<GameExitReasonModel.GameExitReasonItem> getGameExitReasonList();

    int getShowExitReasonTime();

    void setShowGameMenu(boolean flag);
}
