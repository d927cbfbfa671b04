/*
 * Downloads one picture into the view's ImageView and resizes it to a fixed width while keeping
 * its aspect ratio. Once the bitmap arrives, the view learns whether the picture can take focus,
 * which requires it to be taller than a threshold, and whether the title may pass focus down to
 * it. The constructor reads both dimensions and builds the download listener, setImageUrl must be
 * called before start, and clear cancels the download. mPosition is only stored for the view to
 * read back.
 */
package com.ralrebex.game.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.ICustomPictureView;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

public class CustomPicturePresenter extends BasePresenter<BaseModel, ICustomPictureView> {

    private static final String TAG = "CustomPicturePresenter";
    /**
     * A scaled height above this many pixels makes the picture focusable.
     */
    private int mCanFocusHeight;
    /**
     * Target display width in pixels that every picture is scaled to.
     */
    private int mShouldWidth;
    private String mImageUrl;
    private int mPosition;

    private NetworkListener<Bitmap> mDownloadListener;

    public CustomPicturePresenter(ICustomPictureView view) {
        mModel = new BaseModel();
        mView = view;
        Resources resources = mView.getContext().getResources();
        mCanFocusHeight = (int) resources.getDimension(R.dimen.dp_284);
        mShouldWidth = (int) resources.getDimension(R.dimen.dp_560);

        LogUtils.d(TAG, "mShouldWidth = " + mShouldWidth + ", mCanFocusHeight = " + mCanFocusHeight);
        mDownloadListener = new NetworkListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap model) {
                LogUtils.d(TAG, "on success");
                boolean canFocus = false;
                if (model != null) {
                    ImageView imageView = mView.getPictureView();
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    int realWidth = model.getWidth();
                    int realHeight = model.getHeight();
                    // Multiplying before dividing keeps integer precision: an 800×1000 (h×w)
                    // bitmap with a width of 560 gives 800 × 560 / 1000 = 448.
                    int height = realHeight * mShouldWidth / realWidth;
                    LogUtils.d(TAG, "height = " + height + ", layout height = " + lp.height);
                    // The layout params are reset only when the height actually changed, which
                    // avoids a needless re-layout.
                    if (lp.height != height) {
                        lp.height = height;
                        imageView.setLayoutParams(lp);
                    }

                    // The height must be strictly greater than the threshold; a height equal to it
                    // is not focusable.
                    canFocus = height > mCanFocusHeight;
                    if (canFocus) {
                        mView.setPictureCanFocus();
                    }

                    mView.setTitleCanPressDown(canFocus);
                } else {
                    // A null bitmap counts as not focusable, so the title cannot move focus down.
                    mView.setTitleCanPressDown(canFocus);
                }
            }

            @Override
            public void onFail(String message) {
                // On failure the error is only logged, and the title's press-down state is not
                // updated.
                LogUtils.d(TAG, "on fail, reason = " + message);
            }
        };
    }

    @Override
    public void start() {
        loadImage();
    }

    @Override
    public void clear() {
        super.clear();

        cancelListener(mDownloadListener);
        // Dropping the listener means a later start would download with a null listener.
        mDownloadListener = null;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    private void loadImage() {
        mView.showContentView();
        ImageUtils.downloadImage(mImageUrl, mView.getPictureView(), mDownloadListener);
    }

}
