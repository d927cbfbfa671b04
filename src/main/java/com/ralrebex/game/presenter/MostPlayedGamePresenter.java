/*
 * Loads the most-played page, which has a top section and a game list, both fetched together as
 * one MostModel through NetworkImp. start() shows the held data when both parts have data.
 * Otherwise it shows the loading view and sends one request, guarded by mLoading. checkNetData
 * copies the two parts into fields that showView reads, so showView must only follow a true
 * checkNetData.
 */
package com.ralrebex.game.presenter;

import com.ralrebex.game.callback.IMostPlayedGameView;
import com.ralrebex.game.model.MostModel;
import com.ralrebex.game.model.MostPlayedGameModel;
import com.ralrebex.game.model.MostTopModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

public class MostPlayedGamePresenter extends BasePresenter<MostModel, IMostPlayedGameView> {
    private static final String TAG = MostPlayedGamePresenter.class.getSimpleName();
    /**
     * A position stored for callers through getPosition and setPosition. Nothing in this class
     * reads it.
     */
    private int mPosition;
    private MostTopModel mostTopModel;
    private MostPlayedGameModel mostPlayedGameModel;

    public MostPlayedGamePresenter(IMostPlayedGameView view) {
        mModel = new MostModel();
        mView = view;
    }

    @Override
    public void start() {
        if (checkNetData()) {
            showView();
            return;
        }

        if (mLoading) {
            return;
        }

        mLoading = true;
        mView.showLoadingView();
        mNetworkListener = new NetworkListener<MostModel>() {
            @Override
            public void onSuccess(MostModel netModel) {
                // mLoading is cleared before the destroyed check, so a later start() can fetch
                // again even if this result was dropped.
                mLoading = false;
                if (mView.isDestroyed()) {
                    return;
                }
                if (netModel != null) {
                    // The fetched model replaces the old one before validation, so an invalid
                    // response also replaces earlier data.
                    mModel = netModel;
                    if (checkNetData()) {
                        showView();
                    } else {
                        LogUtils.d(TAG, "onSuccess: net data is invalid");
                        mView.requestFail("net data is invalid");
                    }
                } else {
                    LogUtils.d(TAG, "onSuccess: model is null");
                    mView.requestFail("model is null");
                }
            }

            @Override
            public void onFail(String error) {
                LogUtils.d(TAG, "onFail:" + error);
                mLoading = false;
                if (mView.isDestroyed()) {
                    return;
                }
                mView.requestFail(error);
            }
        };
        NetworkImp.getInstance().fetchMostGamesData(mNetworkListener);
    }

    /**
     * Returns true only when both parts are non-null and have data. As a side effect it refreshes
     * the two cached fields, even when it returns false.
     */
    private boolean checkNetData() {
        if (mModel == null) {
            return false;
        }

        mostTopModel = mModel.mostTopModel;
        mostPlayedGameModel = mModel.mostPlayedGameModel;

        if (mostTopModel == null || mostPlayedGameModel == null) {
            return false;
        }
        if (!mostTopModel.hasData() || !mostPlayedGameModel.hasData()) {
            return false;
        }
        return true;
    }

    /**
     * Uses the fields that checkNetData just set, sending the top section first and then the game
     * list.
     */
    private void showView() {
        mView.showContentView();
        mView.getTopDataSuccess(mostTopModel.data);
        mView.getGameDataSuccess(mostPlayedGameModel.data);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

}
