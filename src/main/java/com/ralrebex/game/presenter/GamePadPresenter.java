/*
 * Fetches the data for a gamepad purchase page once and loads its two images into the view.
 * start() reuses data already in the model if present; otherwise it shows a loading view and sends
 * a single request, guarded by mLoading. On success it stores the returned model, turns off focus
 * on the content and shows the images; on failure it turns focus on and reports the message.
 */
package com.ralrebex.game.presenter;

import com.ralrebex.game.callback.IGamePadView;
import com.ralrebex.game.model.GamePadModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;

public class GamePadPresenter extends BasePresenter<GamePadModel, IGamePadView> {

    private static final String TAG = "TutorialPresenter";

    public GamePadPresenter(IGamePadView view) {
        mModel = new GamePadModel();
        mView = view;
    }

    @Override
    public void start() {
        GamePadModel.GamePadData data = mModel.getData();
        if (data != null) {
            showBuyImage(data.getBuyUrl(), data.getWhyUrl());
            return;
        }
        // 正在加载，不要重复请求
        if (mLoading) {
            return;
        }

        mLoading = true;
        // 显示加载view
        mView.showLoadingView();

        // 设置请求监听
        mNetworkListener = new NetworkListener<GamePadModel>() {
            @Override
            public void onSuccess(GamePadModel model) {
                // A response arriving after the view is destroyed is ignored, and mLoading is left
                // set.
                if (mView.isDestroyed()) {
                    return;
                }
                mLoading = false;
                mModel = model;
                mView.setContentCanFocusable(false);
                // 显示view
                GamePadModel.GamePadData data = mModel.getData();
                showBuyImage(data.getBuyUrl(), data.getWhyUrl());
            }

            @Override
            public void onFail(String msg) {
                if (mView.isDestroyed()) {
                    return;
                }

                mLoading = false;
                mView.setContentCanFocusable(true);
                // 显示加载失败view
                mView.requestFail(msg);
            }
        };

        // 网络请求
        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getGamePadUrl(), mNetworkListener);
    }

    /**
     * The content view is shown before both downloads begin: the buy image goes to the buy view
     * and the reason image to the reason view.
     */
    private void showBuyImage(String buyUrl, String whyUrl) {
        // 显示内容
        mView.showContentView();
        ImageUtils.downloadImage(buyUrl,mView.getBuyView());
        ImageUtils.downloadImage(whyUrl,mView.getBuyReasonView());
    }
}
