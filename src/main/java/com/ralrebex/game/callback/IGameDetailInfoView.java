/*
 * Declares what a game detail screen offers its caller. It has text setters for name, play type,
 * game type, introduction and trial time, image views to load pictures into, and navigation such
 * as starting a game, opening a big picture or returning back.
 */
package com.ralrebex.game.callback;

import android.os.Bundle;
import android.widget.ImageView;

import com.ralrebex.game.model.GameDetailInfoModel;

import java.util.List;

/**
 * Game Detailed Information Interface.
 *
 */

public interface IGameDetailInfoView extends IView {

    ImageView getGameBackgroundView();

    void showTrialTime(String min);

    void showGameName(String gameName);

    void showPlayType(String playType);

    void showGameType(String gameType);

    void showGameIntroduce(String gameIntroduce);

    void showStartGame(boolean isFocusable, boolean isTip);

    ImageView getGameIconView();

    void returnBack();

    void showHoursVipOutOfTimeView();

    void startGame(GameDetailInfoModel.GameDetailInfoData gameItem, int playType, String indexInfo, String fromPage, Bundle keyboardBundle, List<String> keyMaps);

    void hideTrialTime();

    /**
     * Takes a count, while only three fixed getters below return image slots, so a caller has at
     * most three introduction images to fill.
     */
    void showIntroduceImageLayout(int size);

    ImageView getIntroduceImageView1();

    ImageView getIntroduceImageView2();

    ImageView getIntroduceImageView3();

    void hideIntroduceImageLayout();

    void showGamePadConfig();

    void showGameOffline();

    void jumpToOtherPage();

    /**
     * The caller passes the image URLs, the starting index and an ICloseBigPicture whose onClose
     * receives a page number.
     */
    void showBigPicture(List<String> imageUrl, int mCurrentPosition, ICloseBigPicture iCloseBigPicture);

    void setJumpPageStr(String jumpPageStr);
}
