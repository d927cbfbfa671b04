/*
 * Loads the remote-control game page, which has two parts: a top section and a game list. start
 * shows the current model directly when checkNetData finds both parts present and non-empty.
 * Otherwise it sends a single guarded network request, stores the result as the model and shows
 * it, or passes a failure reason to the view. checkNetData caches the two parts in fields that
 * showView reads, so it must succeed before showView runs.
 */
package com.ralrebex.game.presenter;

import com.ralrebex.game.callback.IRemoteGameControlView;
import com.ralrebex.game.model.RemoteControlGameModel;
import com.ralrebex.game.model.RemoteModel;
import com.ralrebex.game.model.RemoteTopModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

public class RemoteControlGamePresenter extends BasePresenter<RemoteModel, IRemoteGameControlView> {
    private static final String TAG = RemoteControlGamePresenter.class.getSimpleName();
    private RemoteTopModel remoteTopModel;
    private RemoteControlGameModel remoteControlGameModel;


    public RemoteControlGamePresenter(IRemoteGameControlView mView) {
        this.mModel = new RemoteModel();
        this.mView = mView;
    }

    /**
     * Holds a position set by callers through setPosition; nothing in this class reads it apart
     * from getPosition.
     */
    private int mPosition;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    @Override
    public void start() {
        if (checkNetData()) {
            this.showView();
        } else {
            // Prevents a second request while one is in flight; mLoading is cleared in both
            // callbacks.
            if (this.mLoading) {
                return;
            }
            this.mLoading = true;
            this.mView.showLoadingView();
            this.mNetworkListener = new NetworkListener<RemoteModel>() {
                @Override
                public void onSuccess(RemoteModel model) {
                    // Cleared before the destroyed check so the presenter can retry later even
                    // when the response is ignored.
                    RemoteControlGamePresenter.this.mLoading = false;
                    if (RemoteControlGamePresenter.this.mView.isDestroyed()) {
                        return;
                    }
                    if (model != null) {
                        // The new model replaces the old one before validation, so a response that
                        // fails the check still becomes the current model.
                        RemoteControlGamePresenter.this.mModel = model;
                        if (RemoteControlGamePresenter.this.checkNetData()) {
                            RemoteControlGamePresenter.this.showView();
                        } else {
                            LogUtils.d(TAG, "onSuccess: net data is invalid");
                            RemoteControlGamePresenter.this.mView.requestFail("net data is invalid");
                        }
                    } else {
                        LogUtils.d(TAG, "onSuccess: model is null");
                        RemoteControlGamePresenter.this.mView.requestFail("model is null");
                    }
                }

                @Override
                public void onFail(String reason) {
                    LogUtils.d(TAG, "onFail:" + reason);
                    RemoteControlGamePresenter.this.mLoading = false;
                    if (RemoteControlGamePresenter.this.mView.isDestroyed()) {
                        return;
                    }
                    RemoteControlGamePresenter.this.mView.requestFail(reason);
                }
            };
            NetworkImp networkImp = NetworkImp.getInstance();
            networkImp.fetchRemoteGamesData(this.mNetworkListener);
        }

    }

    /**
     * Copies both parts out of the model and returns true only if each is non-null and has data. A
     * null model returns false and leaves the fields unchanged.
     */
    private boolean checkNetData() {
        if (this.mModel == null) {
            return false;
        } else {
            this.remoteTopModel = this.mModel.remoteTopModel;
            this.remoteControlGameModel = this.mModel.remoteControlGameModel;
            return this.remoteTopModel != null
                    && this.remoteControlGameModel != null
                    && this.remoteTopModel.hasData()
                    && this.remoteControlGameModel.hasData();
        }
    }


    /**
     * Reads the fields filled by checkNetData; the content view is shown before data is handed
     * over.
     */
    private void showView() {
        this.mView.showContentView();
        this.mView.getTopDataSuccess(this.remoteTopModel.data);
        this.mView.getRemoteContolGameDataSuccess(this.remoteControlGameModel.list);

    }


}
