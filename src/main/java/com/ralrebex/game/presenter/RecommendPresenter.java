/*
 * Loads and shows the recommend page, which has four sections: top, recent, category and foot.
 * start reuses the current model when checkNetData finds all four sections present and non-empty.
 * Otherwise it sends one network request, guarded by mLoading, and shows the result or reports a
 * failure. checkNetData both validates the model and caches the four section models in fields that
 * showView then reads. checkRecentData re-merges and re-shows the recent row when the last played
 * game differs from the one recorded at load time. calculateGridViewHeight sizes a four-column
 * grid with a height cap.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.IRecommendView;
import com.ralrebex.game.model.HotCategoryModel;
import com.ralrebex.game.model.HotFootModel;
import com.ralrebex.game.model.HotRecentModel;
import com.ralrebex.game.model.HotTopModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.RecommendAndCategoryModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

public class RecommendPresenter extends BasePresenter<RecommendAndCategoryModel, IRecommendView> {
    private static final String TAG = "RecommendPresenter";
    private static final int MAX_COUNT_PER_LINE = 4;

    private HotTopModel mHotTopModel;
    private HotRecentModel mHotRecentModel;
    private HotCategoryModel mHotCategoryModel;
    private HotFootModel mHotFootModel;
    /**
     * Set when network data loads successfully; checkRecentData compares it with the current
     * last-played id to decide whether the recent row needs rebuilding.
     */
    private long mLastPlayedGameId; // 最后一次玩游戏的游戏ID

    public RecommendPresenter(IRecommendView mView) {
        this.mModel = new RecommendAndCategoryModel();
        this.mView = mView;
    }

    @Override
    public void start() {
        // checkNetData must run before the field reads below, because it is what fills
        // mHotTopModel and the other section fields.
        if (checkNetData()) {
            showView(this.mHotTopModel.data.gameList, this.mHotRecentModel.mergedList,
                    this.mHotCategoryModel.gameList, this.mHotFootModel.data.gameList);
        } else {
            // While a request is in flight, further start calls return at once, so only one
            // listener and one request exist at a time.
            if (this.mLoading) {
                return;
            }
            this.mLoading = true;
            this.mView.showLoadingView();
            this.mNetworkListener = new NetworkListener<RecommendAndCategoryModel>() {
                @Override
                public void onSuccess(RecommendAndCategoryModel model) {
                    // The flag is cleared before the destroyed check, so a later start can issue a
                    // new request even if this response was dropped.
                    RecommendPresenter.this.mLoading = false;
                    if (RecommendPresenter.this.mView.isDestroyed()) {
                        return;
                    }
                    if (model != null) {
                        RecommendPresenter.this.mModel = model;
                        if (RecommendPresenter.this.checkNetData()) {
                            // Records which game was last played at the time the page was built;
                            // checkRecentData uses it to detect a change.
                            RecommendPresenter.this.mLastPlayedGameId =
                                    MainActivityHelper.getInstance().getLastPlayedGameId();
                            RecommendPresenter.this.showView(RecommendPresenter.this.mHotTopModel.data.gameList,
                                    RecommendPresenter.this.mHotRecentModel.mergedList,
                                    RecommendPresenter.this.mHotCategoryModel.gameList,
                                    RecommendPresenter.this.mHotFootModel.data.gameList);
                        } else {
                            LogUtils.d(TAG, "onSuccess: net data is invalid");
                            RecommendPresenter.this.mView.requestFail("net data is invalid");
                        }
                    } else {
                        LogUtils.d(TAG, "onSuccess: model is null");
                        RecommendPresenter.this.mView.requestFail("model is null");
                    }
                }

                @Override
                public void onFail(String reason) {
                    LogUtils.d(TAG, "onFail:" + reason);
                    RecommendPresenter.this.mLoading = false;
                    if (RecommendPresenter.this.mView.isDestroyed()) {
                        return;
                    }
                    RecommendPresenter.this.mView.requestFail(reason);
                }
            };
            NetworkImp networkImp = NetworkImp.getInstance();
            networkImp.fetchRecommendAndCategoryData(this.mView.getContext(), this.mNetworkListener);
        }
    }

    // 说明：检测网络数据是否有效，并设置各部分数据
    private boolean checkNetData() {
        // A null model is invalid. An empty model from the constructor passes this check and is
        // then judged by each section's hasData.
        if (this.mModel == null) {
            return false;
        }
        this.mHotTopModel = this.mModel.getHotTopModel();
        this.mHotRecentModel = this.mModel.getHotRecentModel();
        this.mHotCategoryModel = this.mModel.getHotCategoryModel();
        this.mHotFootModel = this.mModel.getHotFootModel();
        return this.mHotTopModel != null && this.mHotRecentModel != null && this.mHotCategoryModel != null
                && this.mHotFootModel != null && this.mHotTopModel.hasData() && this.mHotRecentModel.hasData()
                && this.mHotCategoryModel.hasData() && this.mHotFootModel.hasData();
    }

    public void checkRecentData(Context context) {
        long gameId = MainActivityHelper.getInstance().getLastPlayedGameId();
        // The recent row is rebuilt only when the last played game changed. If the model has no
        // recent section, nothing is shown.
        if (this.mLastPlayedGameId != gameId) {
            LogUtils.d(TAG, "checkRecentData change mLastPlayedGameId = " + this.mLastPlayedGameId);
            HotRecentModel recentModel = this.mModel.getHotRecentModel();
            if (recentModel != null) {
                recentModel.merge(context);
                this.mView.showHotRecent(recentModel.mergedList);
            }
        }
    }

    public void removeOfflineGame(long gameId) {
    }

    // 显示 View
    private void showView(List<NewGameDetailedItem> hotTop, List<NewGameDetailedItem> hotRecent,
                          List<NewGameDetailedItem> hotCategory, List<NewGameDetailedItem> hotFoot) {
        this.mView.showContentView();
        this.mView.showHotTop(hotTop);
        this.mView.showHotRecent(hotRecent);
        List<NewGameDetailedItem> subList = hotCategory;
        // The category row shows at most 4 items. For example, 6 items become the sub-list view of
        // items 0 to 3, and 3 items are passed through unchanged.
        if (hotCategory != null && hotCategory.size() > 4) {
            subList = hotCategory.subList(0, 4);
        }
        this.mView.showHotCategory(subList);
        this.mView.showHotFoot(hotFoot);
        this.mView.showQuestionnaireFragment();
    }

    /**
     * 说明：计算该GridView的高度
     *
     * @param size Adapter的计数
     * @return 返回 GridView 的真实的高度
     */
    @Override
    public int calculateGridViewHeight(int size) {
        // Rounds up to whole rows of MAX_COUNT_PER_LINE. For example, size 9 gives 9/4 = 2, plus 1
        // for the remainder, so 3 rows. Size 8 gives exactly 2 rows, and size 0 gives height 0.
        int line = size / MAX_COUNT_PER_LINE;
        if (size % MAX_COUNT_PER_LINE != 0) {
            line += 1;
        }
        Resources resources = mView.getContext().getResources();
        int lineHeight = (int) resources.getDimension(R.dimen.dp_76);
        int maxHeight = (int) resources.getDimension(R.dimen.dp_299);
        LogUtils.d(TAG, "lines = " + line + ", lineHeight=  " + lineHeight + ",maxHeight = " + maxHeight);
        int height = line * lineHeight;
        LogUtils.d(TAG, "height = " + height);
        // Height is rows times the row dimension, capped at the maximum dimension, so a long list
        // stops growing at that cap.
        return height <= maxHeight ? height : maxHeight;
    }
}
