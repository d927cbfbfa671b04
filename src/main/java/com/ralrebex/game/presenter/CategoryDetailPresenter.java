/*
 * Loads and shows either one category's game list or the recent-games list, as chosen by setData
 * before start. start reuses a model it already has; otherwise it marks loading and either fetches
 * the category from the network or reads the recent-game record and then asks the server which of
 * those games are online. That online-status list lets enterNextPage catch offline games in recent
 * mode: such a game is dropped from the record and the recommend page, and hideGameOffline removes
 * it from the list and redraws with a nearby selection. clear cancels all three pending listeners.
 */
package com.ralrebex.game.presenter;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.ICategoryDetailView;
import com.ralrebex.game.model.CategoryDetailModel;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.model.GameStatusModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.FileUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategoryDetailPresenter extends BasePresenter<CategoryDetailModel, ICategoryDetailView> {

    private static final String TAG = "CategoryDetailPresenter";
    private String mGroupId;
    /**
     * When true, data comes from the local record, the title becomes recent_name, and entering a
     * game checks whether it is online.
     */
    private boolean mIsRecent;
    private NetworkListener<CategoryDetailModel> mRecentGameRecordListener;
    /**
     * Set by hideGameOffline when the old position still exists after a removal; the view reads it
     * with shouldSelectView and resets it with clearShouldSelectView.
     */
    private boolean mShouldSelectView;

    public CategoryDetailPresenter(ICategoryDetailView view) {
        mModel = new CategoryDetailModel();
        mView = view;
    }

    @Override
    public void start() {
        CategoryDetailModel.CategoryDetailData data = mModel.getData();
        // Cached data is shown again without a new request, with the first item selected.
        if (data != null) {
            showView(data.getGroupName(), data.getGameList(), 0);
            return;
        }

        // A second start while a load is pending does nothing, which avoids duplicate requests.
        if (mLoading) {
            return;
        }

        mLoading = true;
        mView.showLoadingView();

        if (mIsRecent) {
            readRecentGameRecord();
        } else {
            loadDataFromRemote();
        }
    }

    private void loadDataFromRemote() {

        mNetworkListener = new NetworkListener<CategoryDetailModel>() {

            @Override
            public void onSuccess(CategoryDetailModel model) {
                // Once the view is destroyed, the result is ignored and neither the model nor the
                // view is touched.
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                // The fetched model replaces the current one, so getGameItem and hideGameOffline
                // index into this list.
                mModel = model;
                CategoryDetailModel.CategoryDetailData data = model.getData();
                showView(data.getGroupName(), data.getGameList(), 0);
            }

            @Override
            public void onFail(String message) {
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                mView.requestFail(message);
            }
        };

        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getCategoryDetailUrl(mGroupId), mNetworkListener);
    }

    private void readRecentGameRecord() {
        LogUtils.d(TAG, "readRecentGameRecord1");
        mRecentGameRecordListener = new NetworkListener<CategoryDetailModel>() {

            @Override
            public void onSuccess(CategoryDetailModel model) {
                if (mView.isDestroyed()) {
                    return;
                }

                // The model is stored before the status request, because the status callbacks read
                // the game list back from mModel.
                mModel = model;
                CategoryDetailModel.CategoryDetailData data = model.getData();
                List<GameItem> gameList = data.getGameList();
                // An empty list ends loading here; otherwise mLoading stays true until the status
                // request answers.
                if (gameList == null || gameList.size() <= 0) {
                    mLoading = false;
                    showView(data.getGroupName(), data.getGameList(), 0);
                } else {
                    requestGameStatus(gameList);
                }
            }

            @Override
            public void onFail(String message) {
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                mView.requestFail(message);
            }
        };

        FileUtils.readRecentGameRecord1(mView.getContext(), mRecentGameRecordListener);
    }

    private NetworkListener<GameStatusModel> mGameStatusListener;
    /**
     * Null means status is unknown (never fetched or the request failed), which isOffline treats
     * as online.
     */
    private ArrayList<GameStatusModel.GameStatusData> mGameStatusDataList;

    private void requestGameStatus(List<GameItem> gameList) {
        LogUtils.d(TAG, "requestGameStatus");
        // Ids are sent in the same order as the game list.
        long[] gameId = new long[gameList.size()];
        for (int i = 0; i < gameId.length; i++) {
            GameItem item = gameList.get(i);
            gameId[i] = item.getId();
        }

        NetworkImp networkImp = NetworkImp.getInstance();
        mGameStatusListener = new NetworkListener<GameStatusModel>() {
            @Override
            public void onSuccess(GameStatusModel model) {
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                mGameStatusDataList = new ArrayList<>(model.getList());
                CategoryDetailModel.CategoryDetailData data = mModel.getData();
                showView(data.getGroupName(), data.getGameList(), 0);
            }

            @Override
            public void onFail(String message) {
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                // On failure the list is still shown, and clearing the status list makes every
                // game count as online.
                mGameStatusDataList = null;
                CategoryDetailModel.CategoryDetailData data = mModel.getData();
                showView(data.getGroupName(), data.getGameList(), 0);
            }
        };
        networkImp.fetchData(networkImp.getGameStatusUrl(), networkImp.getRequestGameStatusParams(gameId), mGameStatusListener);
    }

    private void showView(String groupName, List<GameItem> gameList, int selectPosition) {
        mView.showContentView();

        if (mIsRecent) {
            mView.showCategoryName(mView.getContext().getString(R.string.recent_name));
        } else {
            mView.showCategoryName(groupName);
        }

        if (gameList == null || gameList.size() <= 0) {
            mView.showNoGamePage();
        } else {
            // Sorts the model's own list in place, so the positions the view reports match the
            // indices getGameItem reads afterwards.
            Collections.sort(gameList);
            mView.showCategoryList(gameList, selectPosition);
        }
    }

    public void setData(boolean isRecent, String groupId) {
        mIsRecent = isRecent;
        mGroupId = groupId;
    }

    public void enterNextPage(int position) {
        GameItem game = getGameItem(position);
        // Category pages open the detail page straight away, without an online check.
        if (!mIsRecent) {
            mView.enterGameDetailPage(position, game);
            return;
        }

        /**
         * 调转到详情页的时候，发现游戏已下线，则在调转逻辑里加一些逻辑
         */
        long gameId = game.getId();
        // An offline game is removed from the stored record and from the recommend page, and the
        // view is told its id, name and position.
        if (isOffline(gameId)) {
            removeGameRecord(gameId);
            mView.showGameOffline(gameId, game.getName(), position);
        } else {
            mView.enterGameDetailPage(position, game);
        }
    }

    private GameItem getGameItem(int position) {
        List<GameItem> gameList = mModel.getData().getGameList();
        // A position past the end of the list, or a missing list, yields null.
        if (gameList == null || gameList.size() <= position) {
            return null;
        }

        return gameList.get(position);
    }

    /**
     * 查看是否在线
     *
     * @param gameId
     * @return 返回true，表示游戏不在线，false表示在线
     */
    private boolean isOffline(long gameId) {
        // Rules: no status list means online; an empty status list means offline; a game not in
        // the list is offline. For example, a list holding only id 7 with onLine true makes 7
        // online and 8 offline.
        if (mGameStatusDataList == null) {
            return false;
        }

        int size = mGameStatusDataList.size();
        if (size <= 0) {
            return true;
        }

        for (GameStatusModel.GameStatusData data : mGameStatusDataList) {
            if (data.getId() == gameId) {
                boolean online = data.onLine();
                LogUtils.d(TAG, "gameId = " + gameId + ", online = " + online);
                return !online;
            }
        }

        return true;
    }

    public void hideGameOffline(long gameId, int position) {
        LogUtils.d(TAG, "hideGameOffline, gameId = " + gameId + ", position = " + position);
        List<GameItem> gameList = mModel.getData().getGameList();
        // Every item with this id is removed, including duplicates.
        Iterator<GameItem> iterator = gameList.iterator();
        while (iterator.hasNext()) {
            GameItem item = iterator.next();
            if (item.getId() == gameId) {
                iterator.remove();
                LogUtils.d(TAG, "remove item");
            }
        }

        // Example: with 5 items and index 4 removed, size is 4, so the position moves to 3 and the
        // flag is left as is; removing index 1 keeps position 1 and sets the flag.
        int size = gameList.size();
        if (size <= position) {
            position = size - 1;
        } else {
            mShouldSelectView = true;
        }

        // In recent mode showView shows recent_name, so the empty group name is never displayed.
        showView("", gameList, position);
    }

    private void removeGameRecord(long gameId) {
        FileUtils.removeRecentGameRecord(mView.getContext(), gameId);
        mView.removeRecommendPageOfflineGame(gameId);
    }

    public boolean shouldSelectView() {
        return mShouldSelectView;
    }

    public void clearShouldSelectView() {
        mShouldSelectView = false;
    }

    @Override
    public void clear() {
        super.clear();

        // The base class cancels mNetworkListener only while loading; these two are passed to
        // cancelListener unconditionally, and it skips null or already-cancelled ones.
        cancelListener(mGameStatusListener);
        cancelListener(mRecentGameRecordListener);
    }
}
