/*
 * Downloads one picture from a URL set beforehand and resizes its view to a fixed width, keeping
 * the bitmap's aspect ratio, and makes the picture focusable when it is taller than a threshold.
 * The constructor reads both pixel sizes from dimension resources, so the view must already
 * provide a context. clear() also cancels the download listener and drops it.
 */
package com.ralrebex.game.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.IGamePadSettingView;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

public class GamePadSettingPresenter extends BasePresenter<BaseModel, IGamePadSettingView> {

    private static final String TAG = "GamePadSettingPresenter";

    /**
     * 图片地址
     */
    private String mImageUrl;

    /**
     * 位置
     */
    private int mPosition;
    /**
     * 宽度
     */
    private int mShouldWidth;
    /**
     * 可以聚焦时的高度
     */
    private int mCanFocusHeight;

    public GamePadSettingPresenter(IGamePadSettingView view) {
        mModel = new BaseModel();
        mView = view;

        Resources resources = mView.getContext().getResources();
        // 可以聚焦时的高度
        mCanFocusHeight = (int) resources.getDimension(R.dimen.dp_248);
        // 应该设置的宽度
        mShouldWidth = (int) resources.getDimension(R.dimen.dp_560);
        LogUtils.d(TAG, "mShouldWidth = " + mShouldWidth + ", mCanFocusHeight = " + mCanFocusHeight);
    }

    @Override
    public void start() {
        loadImage();
    }

    @Override
    public void clear() {
        super.clear();

        // The download listener is handed to the inherited cancelListener as well as the base
        // cleanup, and the field is nulled; start() creates a new one.
        cancelListener(mDownloadListener);
        mDownloadListener = null;
    }

    /**
     * Must be called before start(), because loadImage reads mImageUrl.
     */
    public void setImageUrl(String url) {
        this.mImageUrl = url;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * 下载监听
     */
    private NetworkListener<Bitmap> mDownloadListener;

    /**
     * 加载图片
     */
    private void loadImage() {
        // The picture has no loading state, so the content is shown immediately.
        mView.showContentView();
        mDownloadListener = new NetworkListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                LogUtils.d(TAG, "on success");
                if (bitmap != null) {
                    ImageView pictureView = mView.getPictureView();
                    ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                    // 以宽拉伸
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The height scales with the fixed width; for example, a 1000×500 bitmap with
                    // a width of 560 gives 560*500/1000 = 280. Multiplying before dividing keeps
                    // integer precision.
                    int calculateHeight = mShouldWidth * height / width;
                    LogUtils.d(TAG, "height = " + calculateHeight + ", layout height = " + layoutParams.height);
                    // The layout params are reapplied only when the height actually changes.
                    if (layoutParams.height != calculateHeight) {
                        layoutParams.height = calculateHeight;
                        pictureView.setLayoutParams(layoutParams);
                    }

                    // 高度超过可以聚焦的高度，设置为可聚焦
                    if (calculateHeight > mCanFocusHeight) {
                        mView.setPictureCanFocus();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure is only logged, and the view keeps its current height.
                LogUtils.d(TAG, "on fail, reason = " + msg);
            }
        };
        ImageUtils.downloadImage(mImageUrl, mView.getPictureView(), mDownloadListener);
    }
}
