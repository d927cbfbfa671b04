/*
 * Loads the "my games" page, which has a recent-games list and a suggested-games list, fetched
 * together as one MyGamesModel. start() shows the held data when both parts are valid, or else it
 * fetches once, guarded by mLoading. After a successful fetch, the presenter records the
 * last-played game id from MainActivityHelper. checkRecentData compares that id with the current
 * one and re-merges and refreshes only the recent list when the two differ. Both display paths cap
 * the recent list at 8 items.
 */
package com.ralrebex.game.presenter;

import android.content.Context;

import com.ralrebex.game.callback.IMyGamesView;
import com.ralrebex.game.model.MyGamesModel;
import com.ralrebex.game.model.RecentGameModel;
import com.ralrebex.game.model.SuggestGameModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

public class MyGamesPresenter extends BasePresenter<MyGamesModel, IMyGamesView> {
    private static final String TAG = "MyGamesPresenter";
    /**
     * The last-played id captured after a successful fetch, which checkRecentData compares
     * against. It stays 0 until that first fetch succeeds.
     */
    private long mLastPlayedGameId;
    /**
     * A position stored for callers through getPosition and setPosition. Nothing in this class
     * reads it.
     */
    private int mPosition;
    private RecentGameModel mRecentGameModel;
    private SuggestGameModel mSuggestGameModel;

    public MyGamesPresenter(IMyGamesView view) {
        mModel = new MyGamesModel();
        mView = view;
    }

    @Override
    public void start() {
        // This cached path does not update mLastPlayedGameId.
        if (checkNetData()) {
            showView();
            return;
        }

        if (mLoading) {
            return;
        }

        mLoading = true;
        mView.showLoadingView();
        mNetworkListener = new NetworkListener<MyGamesModel>() {
            @Override
            public void onSuccess(MyGamesModel netModel) {
                mLoading = false;
                if (mView.isDestroyed()) {
                    return;
                }
                if (netModel != null) {
                    mModel = netModel;
                    if (checkNetData()) {
                        // The id is captured only after the data has passed validation, so it
                        // matches the list about to be shown.
                        mLastPlayedGameId = MainActivityHelper.getInstance().getLastPlayedGameId();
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
        NetworkImp.getInstance().fetchMyGamesData(mView.getContext(), mNetworkListener);
    }

    /**
     * Returns true only when both parts are non-null and have data. It also refreshes the two
     * cached fields, which showView reads.
     */
    private boolean checkNetData() {
        if (mModel == null) {
            return false;
        }

        mRecentGameModel = mModel.recentGameModel;
        mSuggestGameModel = mModel.suggestGameModel;

        if (mRecentGameModel == null || mSuggestGameModel == null) {
            return false;
        }
        if (!mRecentGameModel.hasData() || !mSuggestGameModel.hasData()) {
            return false;
        }
        return true;
    }

    /**
     * The cap replaces mergedList on the model with a subList view of its first 8 items. For
     * example, 11 items become 8, and lists of 8 or fewer are left unchanged.
     */
    private void showView() {
        mView.showContentView();
        // 大于8个，只显示8个
        if (mRecentGameModel.mergedList.size() > 8) {
            mRecentGameModel.mergedList = mRecentGameModel.mergedList.subList(0, 8);
        }
        mView.getRecentGamesSuccess(mRecentGameModel.mergedList);
        mView.getSuggestGamesSuccess(mSuggestGameModel.data);
    }

    /**
     * Only the recent list is rebuilt and pushed, and the suggested list stays as it is. The
     * stored id is not updated here, so each call repeats the merge for as long as the two ids
     * differ.
     */
    public void checkRecentData(Context context) {
        // 判断最后玩的游戏是否发生变化，若有，通知界面刷新
        if (mLastPlayedGameId != MainActivityHelper.getInstance().getLastPlayedGameId()) {
            LogUtils.d(TAG, "checkRecentData change mLastPlayedGameId = " + mLastPlayedGameId);
            // recentGameModel is null until a model with that part exists, and in that case
            // nothing is refreshed.
            if (mModel.recentGameModel != null) {
                // 重新合并一遍数据
                mModel.recentGameModel.merge(context);
                // 大于8个，只显示8个
                if (mModel.recentGameModel.mergedList.size() > 8) {
                    mModel.recentGameModel.mergedList = mModel.recentGameModel.mergedList.subList(0, 8);
                }
                mView.getRecentGamesSuccess(mModel.recentGameModel.mergedList);
            }
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
