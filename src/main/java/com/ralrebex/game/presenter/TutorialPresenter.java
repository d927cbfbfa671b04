/*
 * Shows a tutorial image. start reuses tutorial data already in the model, or fetches it once and
 * then loads its image. The shared download listener receives the bitmap and sets the ImageView
 * height to keep the bitmap's aspect ratio at a fixed width. When the result is taller than a
 * threshold, the listener asks the view to make the picture focusable. clear cancels that listener
 * along with the base listener.
 */
package com.ralrebex.game.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.ITutorialView;
import com.ralrebex.game.model.TutorialModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

public class TutorialPresenter extends BasePresenter<TutorialModel, ITutorialView> {
    private static final String TAG = "TutorialPresenter";
    private int mCanFocusHeight;
    private int mShouldWidth;
    private NetworkListener<Bitmap> mDownloadListener;

    /**
     * Both dimensions are read once here, so the download listener can size the image without
     * looking up resources again.
     */
    public TutorialPresenter(ITutorialView mView) {
        this.mModel = new TutorialModel();
        this.mView = mView;
        Resources resources = mView.getContext().getResources();
        mCanFocusHeight = (int) resources.getDimension(R.dimen.dp_238);
        mShouldWidth = (int) resources.getDimension(R.dimen.dp_560);
        LogUtils.d(TAG, "mShouldWidth = " + mShouldWidth + ", mCanFocusHeight = " + mCanFocusHeight);
        mDownloadListener = new NetworkListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                LogUtils.d(TAG, "on success");
                if (bitmap != null) {
                    ImageView tutorialView = TutorialPresenter.this.mView.getTutorialView();
                    ViewGroup.LayoutParams layoutParams = tutorialView.getLayoutParams();
                    int bWidth = bitmap.getWidth();
                    int bHeight = bitmap.getHeight();
                    // Keeps the aspect ratio at the fixed width, multiplying before dividing to
                    // limit integer truncation. For example, a width of 560 and a 1120x2000 bitmap
                    // give 560*2000/1120 = 1000.
                    int height = mShouldWidth * bHeight / bWidth;
                    LogUtils.d(TAG, "height = " + height + ", layout height = " + layoutParams.height);
                    // Layout params are reassigned only when the height actually changes, which
                    // avoids a needless relayout.
                    if (layoutParams.height != height) {
                        layoutParams.height = height;
                        tutorialView.setLayoutParams(layoutParams);
                    }
                    // Only images taller than mCanFocusHeight make the picture focusable; shorter
                    // ones leave it as it is.
                    if (height > mCanFocusHeight) {
                        TutorialPresenter.this.mView.setPictureCanFocus();
                    }
                }
            }

            @Override
            public void onFail(String reason) {
                LogUtils.d(TAG, "on fail, reason = " + reason);
            }
        };
    }

    @Override
    public void start() {
        // Data already held in the model skips the network and goes straight to the image.
        TutorialModel.TutorialData data = mModel.getData();
        if (data != null) {
            loadTutorialImage(data.getImg());
        } else {
            if (mLoading) {
                return;
            }
            mLoading = true;
            mView.showLoadingView();
            mNetworkListener = new NetworkListener<TutorialModel>() {
                @Override
                public void onSuccess(TutorialModel model) {
                    // Here the destroyed check comes before mLoading is cleared, so a response
                    // that arrives after the view is gone leaves the flag set.
                    if (mView.isDestroyed()) {
                        return;
                    }
                    mLoading = false;
                    mModel = model;
                    // Expects the response and its data to be non-null, because getImg is called
                    // on them directly.
                    loadTutorialImage(model.getData().getImg());
                }

                @Override
                public void onFail(String reason) {
                    if (mView.isDestroyed()) {
                        return;
                    }
                    mLoading = false;
                    mView.requestFail(reason);
                }
            };
            NetworkImp networkImp = NetworkImp.getInstance();
            networkImp.fetchData(networkImp.getTutorialUrl(), mNetworkListener);
        }
    }

    @Override
    public void clear() {
        super.clear();
        // The download listener is passed to cancelListener and then dropped, in addition to
        // whatever super.clear releases.
        cancelListener(mDownloadListener);
        mDownloadListener = null;
    }

    private void loadTutorialImage(String imgUrl) {
        mView.showContentView();
        ImageUtils.downloadImage(imgUrl, mView.getTutorialView(), mDownloadListener);
    }
}
