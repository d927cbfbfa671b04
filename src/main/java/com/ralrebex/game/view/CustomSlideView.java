/*
 * Shows a three-picture carousel of recommended games: a large centre image for the selected item,
 * with smaller covered images of the previous and next items, and the list treated as circular.
 * Builder's build creates the view, and setConfig copies the sizes and then creates the child
 * views; setData then supplies the items and starts a timed auto-advance. Left/Right keys and the
 * timer both move mSelectIndex and schedule loadImages after a short delay, so rapid moves
 * collapse into one image load. Gaining focus zooms the centre image and pauses auto-advance,
 * losing focus reverses both, and detaching from the window cancels all pending work.
 */
package com.ralrebex.game.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrebex.game.R;
import com.ralrebex.game.model.RecommendModel;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

/**
 * 游戏推荐3图轮播自定义View
 */
public class CustomSlideView extends FrameLayout
{
    /**
     * Used when setData gets a non-positive interval; other intervals are clamped between the min
     * and max below, all in milliseconds.
     */
    public static final int SHOW_NEXT_PICTURE_DEFAULT_INTERVAL = 5 * 1000;
    private static final int SHOW_NEXT_PICTURE_MIN_INTERVAL = 2 * 1000;
    private static final int SHOW_NEXT_PICTURE_MAX_INTERVAL = 15 * 1000;
    private static final int DELAY_LOAD_IMAGE = 200; // 目的是加载图片时候使用延时防止快速切换浪费性能

    private static final int MSG_WHAT_SHOW_NEXT_PICTURE = 100;
    private static final String TAG = "CustomSlideView";

    private ImageView mLeftImage;
    private ImageView mMiddleImage;
    private ImageView mRightImage;

    private View mLeftCover;
    private View mRightCover;

    private Animator mZoomInAnimator;
    private Animator mZoomOutAnimator;

    private int mSmallPictureWidth;
    private int mSmallPictureHeight;

    private int mBigPictureWidth;
    private int mBigPictureHeight;

    /**
     * Horizontal gap between the left and right small pictures; the right one starts at the small
     * width plus this value from the left edge.
     */
    private int mSmallPictureDistance;

    private List<RecommendModel.RecommendItem> mGameItemList;

    /**
     * Color of the overlay views drawn over both small pictures; Builder can override it.
     */
    private int mSmallPictureCoverColor = Color.parseColor("#99000000");

    /**
     * Index into mGameItemList of the centre picture, wrapped by checkOutOfIndex on each change.
     */
    private int mSelectIndex = 0;

    /**
     * Receives the keys this view does not handle itself, that is, any key other than Left, Right,
     * Center and Enter.
     */
    private View.OnKeyListener mOnKeyListener;

    private OnClickListener mOnClickListener;

    /**
     * Item indices for the left, centre and right pictures, refilled by every loadImages call.
     */
    private int[] showPositions = new int[3];

    private int mShowNextPictureInterval = SHOW_NEXT_PICTURE_DEFAULT_INTERVAL;

    /**
     * Collects sizes before the view exists; any size not set stays 0.
     */
    public static class Builder
    {
        private Context mContext;
        private int mBigPictureWidth;
        private int mBigPictureHeight;

        private int mSmallPictureWidth;
        private int mSmallPictureHeight;

        private int mSmallPictureDistance;

        private int mSmallPictureCoverColor = Color.parseColor("#99000000");

        private int mSelectIndex = 0;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder setBigPictureSize(int width, int height)
        {
            mBigPictureWidth = width;
            mBigPictureHeight = height;
            return this;
        }

        public Builder setSmallPictureSize(int width, int height)
        {
            mSmallPictureWidth = width;
            mSmallPictureHeight = height;
            return this;
        }

        public Builder setSmallPictureDistance(int distance)
        {
            mSmallPictureDistance = distance;
            return this;
        }

        public Builder setSmallPictureCoverColor(int color)
        {
            mSmallPictureCoverColor = color;
            return this;
        }

        public Builder setSelectIndex(int selectIndex)
        {
            mSelectIndex = selectIndex;
            return this;
        }

        /**
         * Child views exist only after setConfig, so a view made this way is ready to use, while
         * the bare constructor alone leaves it empty.
         */
        public CustomSlideView build()
        {
            CustomSlideView customSlideView = new CustomSlideView(mContext);
            customSlideView.setConfig(this);
            return customSlideView;
        }
    }

    private void setConfig(Builder builder)
    {
        mBigPictureWidth = builder.mBigPictureWidth;
        mBigPictureHeight = builder.mBigPictureHeight;
        mSmallPictureWidth = builder.mSmallPictureWidth;
        mSmallPictureHeight = builder.mSmallPictureHeight;
        mSmallPictureDistance = builder.mSmallPictureDistance;
        mSmallPictureCoverColor = builder.mSmallPictureCoverColor;
        mSelectIndex = builder.mSelectIndex;

        LogUtils.d(TAG, "mBigPictureWidth = " + mBigPictureWidth + ", mBigPictureHeight = " + mBigPictureHeight + ","
                + "mSmallPictureWidth = " + mSmallPictureWidth + ","
                + "mSmallPictureHeight = " + mSmallPictureHeight + ", mSmallPictureDistance = " + mSmallPictureDistance
        );

        // Children are created here rather than in the constructor because their sizes come from
        // the builder.
        initView();
    }

    /**
     * Width the parent should give: the larger of the span of both small pictures and the big
     * picture's width. Example: small 300, gap 100 and big 600 give max(700, 600) = 700.
     */
    public int getShouldWidth()
    {
        return Math.max(mSmallPictureWidth * 2 + mSmallPictureDistance, mBigPictureWidth);
    }

    /**
     * Returns the big picture's height; the small pictures are centred vertically inside it.
     */
    public int getShouldHeight()
    {
        return mBigPictureHeight;
    }

    /**
     * Loads both zoom animators once; each focus change reuses one of them with the centre image
     * as its target.
     */
    public CustomSlideView(Context context)
    {
        super(context);
        mZoomInAnimator = AnimatorInflater.loadAnimator(context, R.animator.recommend_item_zoom_in);
        mZoomOutAnimator = AnimatorInflater.loadAnimator(context, R.animator.recommend_item_zoom_out);
    }

    /**
     * Children are added in drawing order: the small pictures and their covers first, then the big
     * centre picture last, so it draws above the small ones where they overlap.
     */
    private void initView()
    {
        LayoutParams leftParams = new LayoutParams(mSmallPictureWidth, mSmallPictureHeight);
        leftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mLeftImage = new ImageView(getContext());
        mLeftImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mLeftImage, leftParams);

        LayoutParams leftCoverParams = new LayoutParams(mSmallPictureWidth, mSmallPictureHeight);
        leftCoverParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mLeftCover = new View(getContext());
        mLeftCover.setBackgroundColor(mSmallPictureCoverColor);
        addView(mLeftCover, leftCoverParams);

        LayoutParams rightParams = new LayoutParams(mSmallPictureWidth, mSmallPictureHeight);
        rightParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Offsets the right picture, and its cover below, by the left picture's width plus the
        // gap.
        rightParams.leftMargin = mSmallPictureWidth + mSmallPictureDistance;
        mRightImage = new ImageView(getContext());
        mRightImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mRightImage, rightParams);

        LayoutParams rightCoverParams = new LayoutParams(mSmallPictureWidth, mSmallPictureHeight);
        rightCoverParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        rightCoverParams.leftMargin = mSmallPictureWidth + mSmallPictureDistance;
        mRightCover = new View(getContext());
        mRightCover.setBackgroundColor(mSmallPictureCoverColor);
        addView(mRightCover, rightCoverParams);

        LayoutParams middleParams = new LayoutParams(mBigPictureWidth, mBigPictureHeight);
        middleParams.gravity = Gravity.CENTER;
        mMiddleImage = new ImageView(getContext());
        mMiddleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mMiddleImage, middleParams);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Allows the centre image to draw past its own bounds when the zoom animator scales it.
        setClipChildren(false);

        setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                int action = event.getAction();

                LogUtils.d(TAG, "keyCode = " + keyCode + ", action = " + action);

                // Left and Right are consumed on both key down and key up but move only on key up,
                // once per press; Center and Enter likewise send the current item to
                // mOnClickListener only on key up.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    if (action == KeyEvent.ACTION_UP)
                    {
                        pressLeftOrRight(true);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    if (action == KeyEvent.ACTION_UP)
                    {
                        pressLeftOrRight(false);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (action == KeyEvent.ACTION_UP)
                    {
                        if (mOnClickListener != null)
                        {
                            mOnClickListener.onClick(mGameItemList.get(mSelectIndex));
                        }
                    }
                    return true;
                } else if (mOnKeyListener != null)
                {
                    return mOnKeyListener.onKey(v, keyCode, event);
                }
                return false;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focus pauses auto-advance; losing focus restarts the timer, which then waits a
                // full interval before the next move.
                if (hasFocus)
                {
                    mZoomInAnimator.setTarget(mMiddleImage);
                    mZoomInAnimator.start();
                    stopChangePicture();
                } else
                {
                    mZoomOutAnimator.setTarget(mMiddleImage);
                    mZoomOutAnimator.start();
                    startChangePicture();
                }
            }
        });
    }


    /**
     * Main-looper handler that runs both the delayed image loads and the auto-advance loop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == MSG_WHAT_SHOW_NEXT_PICTURE)
            {
                mHandler.removeCallbacksAndMessages(MSG_WHAT_SHOW_NEXT_PICTURE);
                // Each tick moves one item to the right and schedules the next one, so the loop
                // runs until stopChangePicture or detaching removes the pending message.
                pressLeftOrRight(false);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_NEXT_PICTURE, mShowNextPictureInterval);
            }
        }
    };

    /**
     * Removing first keeps at most one tick pending, so repeated calls restart the countdown
     * instead of stacking timers.
     */
    public void startChangePicture()
    {
        LogUtils.d(TAG, "startChangePicture");
        stopChangePicture();
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_NEXT_PICTURE, mShowNextPictureInterval);
    }

    public void stopChangePicture()
    {
        LogUtils.d(TAG, "stopChangePicture");
        mHandler.removeMessages(MSG_WHAT_SHOW_NEXT_PICTURE);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        LogUtils.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Clears pending image loads and ticks so neither runs after the view has left the window.
        mHandler.removeCallbacks(loadImageRunnable);
        mHandler.removeMessages(MSG_WHAT_SHOW_NEXT_PICTURE);
    }

    /**
     * Kept apart from View's own key listener, which initView already uses for this view's key
     * handling.
     */
    public void setExtraOnKeyListener(OnKeyListener onKeyListener)
    {
        mOnKeyListener = onKeyListener;
    }

    public void setOnClickListener(OnClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    /**
     * Receives the item under the centre picture when Center or Enter is released.
     */
    public interface OnClickListener
    {
        void onClick(RecommendModel.RecommendItem current);
    }

    public int getSelectIndex()
    {
        return mSelectIndex;
    }

    /**
     * Passing the current index does nothing; otherwise the index is wrapped and a delayed load
     * replaces any pending one. setData must come first, since wrapping reads the list size.
     */
    public void setSelectIndex(int selectIndex)
    {
        if (selectIndex != mSelectIndex)
        {
            mHandler.removeCallbacks(loadImageRunnable);
            mSelectIndex = checkOutOfIndex(selectIndex);
            mHandler.postDelayed(loadImageRunnable, DELAY_LOAD_IMAGE);
        }
    }

    /**
     * The first images load on the next handler turn, without the 200 ms delay. Interval example:
     * 1000 is raised to 2000, 20000 is lowered to 15000, and 0 or a negative value becomes 5000.
     * startChangePicture is then called whether or not the view has focus.
     */
    public void setData(List<RecommendModel.RecommendItem> springBootGames, int showNextPictureInterval)
    {
        mGameItemList = springBootGames;
        mHandler.post(loadImageRunnable);

        if (showNextPictureInterval > 0)
        {
            if (showNextPictureInterval < SHOW_NEXT_PICTURE_MIN_INTERVAL)
            {
                showNextPictureInterval = SHOW_NEXT_PICTURE_MIN_INTERVAL;
            }
            if (showNextPictureInterval > SHOW_NEXT_PICTURE_MAX_INTERVAL)
            {
                showNextPictureInterval = SHOW_NEXT_PICTURE_MAX_INTERVAL;
            }
        } else
        {
            showNextPictureInterval = SHOW_NEXT_PICTURE_DEFAULT_INTERVAL;
        }

        mShowNextPictureInterval = showNextPictureInterval;
        startChangePicture();
    }

    /**
     * Does nothing until setData has supplied a list. Each move cancels any pending load and posts
     * a new one DELAY_LOAD_IMAGE ms later, so several presses within 200 ms cause a single load,
     * for the final index.
     */
    private void pressLeftOrRight(boolean isLeft)
    {
        if (mGameItemList == null)
        {
            return;
        }
        mHandler.removeCallbacks(loadImageRunnable);
        mSelectIndex = checkOutOfIndex(isLeft ? mSelectIndex - 1 : mSelectIndex + 1);
        mHandler.postDelayed(loadImageRunnable, DELAY_LOAD_IMAGE);
    }

    private Runnable loadImageRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadImages();
        }
    };

    /**
     * Returns early on a null or empty list. Example with five items and index 0: the positions
     * become 4, 0, 1. With one item, all three pictures show item 0.
     */
    private void loadImages()
    {
        LogUtils.d(TAG, "loadImages");
        if (mGameItemList == null || mGameItemList.isEmpty())
        {
            return;
        }
        mSelectIndex = checkOutOfIndex(mSelectIndex);

        showPositions[0] = checkOutOfIndex(mSelectIndex - 1);
        showPositions[1] = mSelectIndex; //NOSONAR
        showPositions[2] = checkOutOfIndex(mSelectIndex + 1);

        // Each picture is reset to the logo drawable before ImageUtils.downloadImage is asked for
        // the item's background image.
        mLeftImage.setImageResource(R.drawable.logo);
        mMiddleImage.setImageResource(R.drawable.logo);
        mRightImage.setImageResource(R.drawable.logo);

        ImageUtils.downloadImage(mGameItemList.get(showPositions[1]).getBgImg(), mMiddleImage);//中间图片
        ImageUtils.downloadImage(mGameItemList.get(showPositions[0]).getBgImg(), mLeftImage);//左边图片
        ImageUtils.downloadImage(mGameItemList.get(showPositions[2]).getBgImg(), mRightImage);//右边图片
    }

    /**
     * Wraps by one step, which is all the moves of plus or minus one need: any negative index maps
     * to the last index and any index at or past the size maps to 0. Example with 3 items: -1
     * gives 2, 3 gives 0 and 7 also gives 0.
     */
    private int checkOutOfIndex(int index)
    {
        if (index < 0)
        {
            return mGameItemList.size() - 1;
        } else if (index >= mGameItemList.size())
        {
            return 0;
        }
        return index;
    }
}
