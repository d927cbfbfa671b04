/*
 * A recommendation panel of one large and four small cells inflated from a layout, each cell a
 * focusable RelativeLayout showing a cover image and a foot icon. setGames fills the cells in list
 * order and keeps the list, and onClick reads it again to pass the matching item to the click
 * listener. The panel is the click, focus and key listener of all five cells: gaining and losing
 * focus play zoom animations, clicks map a cell to its index and item, and keys are forwarded with
 * the cell index to an optional key listener. Indices 0 to 4 name the cells through getItemView.
 */
package com.ralrebex.game.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.game.R;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.util.ImageUtils;

import java.util.List;

public class TopRecommendView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private TopRecommendViewKeyListener keyListener;

    private TopRecommendViewClickedListener listener;

    public TopRecommendViewClickedListener getListener() {
        return listener;
    }

    public void setListener(TopRecommendViewClickedListener listener) {
        this.listener = listener;
    }

    public void setKeyListener(TopRecommendViewKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Called with the panel, the clicked cell, its index and the item at that index in the list
     * given to setGames.
     */
    public interface TopRecommendViewClickedListener {
        void onTopRecommendViewClicked(TopRecommendView topRecommendView, RelativeLayout floatView, int index,
                NewGameDetailedItem gameDetailInfo);
    }

    /**
     * Its return value is returned from onKey, so true consumes the key on that cell.
     */
    public interface TopRecommendViewKeyListener {
        boolean onTopViewKey(View view, int index, int keyCode, KeyEvent event);
    }

    /**
     * Shared by getItemView, onClick and onKey. INDEX_BIG is also the index onKey falls back to
     * for any cell it does not match.
     */
    public static final int INDEX_BIG = 0;
    public static final int INDEX_SMALL_ONE = 1;
    public static final int INDEX_SMALL_TWO = 2;
    public static final int INDEX_SMALL_THREE = 3;
    public static final int INDEX_SMALL_FOUR = 4;

    /**
     * The plain animators serve the small cells, and the animators ending in 2 serve the big cell.
     */
    private Animator mZoomInAnimator;
    private Animator mZoomInAnimator2;
    private Animator mZoomOutAnimator;
    private Animator mZoomOutAnimator2;

    private ImageView bigImageButton;
    private ImageView smallOneImageButton;
    private ImageView smallTwoImageButton;
    private ImageView smallThreeImageButton;
    private ImageView smallFourImageButton;

    private ImageView bigFootIconImageView;
    private ImageView smallOneFootIconImageView;
    private ImageView smallTwoFootIconImageView;
    private ImageView smallThreeFootIconImageView;
    private ImageView smallFourFootIconImageView;

    private RelativeLayout bigRl;
    private RelativeLayout smallOneRl;
    private RelativeLayout smallTwoRl;
    private RelativeLayout smallThreeRl;
    private RelativeLayout smallFourRl;

    private List<NewGameDetailedItem> gameDetailInfoList;

    public TopRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TopRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopRecommendView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The layout must be inflated before the lookups below. setClipChildren(false) lets children
     * of this view draw past their own bounds while scaled.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.top_recommend_view, this);
        setClipChildren(false);

        mZoomInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_in);
        mZoomOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_out);
        mZoomInAnimator2 = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_in2);
        mZoomOutAnimator2 = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_out2);

        bigRl = (RelativeLayout) findViewById(R.id.top_recommend_view_big_rl);
        smallOneRl = (RelativeLayout) findViewById(R.id.top_recommend_view_small_one_rl);
        smallTwoRl = (RelativeLayout) findViewById(R.id.top_recommend_view_small_two_rl);
        smallThreeRl = (RelativeLayout) findViewById(R.id.top_recommend_view_small_three_rl);
        smallFourRl = (RelativeLayout) findViewById(R.id.top_recommend_view_small_four_rl);

        bigImageButton = (ImageView) findViewById(R.id.top_recommend_view_big_image_button);
        smallOneImageButton = (ImageView) findViewById(R.id.top_recommend_view_small_one_image_button);
        smallTwoImageButton = (ImageView) findViewById(R.id.top_recommend_view_small_two_image_button);
        smallThreeImageButton = (ImageView) findViewById(R.id.top_recommend_view_small_three_image_button);
        smallFourImageButton = (ImageView) findViewById(R.id.top_recommend_view_small_four_image_button);

        bigRl.setOnKeyListener(this);
        smallOneRl.setOnKeyListener(this);
        smallTwoRl.setOnKeyListener(this);
        smallThreeRl.setOnKeyListener(this);
        smallFourRl.setOnKeyListener(this);

        bigRl.setOnClickListener(this);
        smallOneRl.setOnClickListener(this);
        smallTwoRl.setOnClickListener(this);
        smallThreeRl.setOnClickListener(this);
        smallFourRl.setOnClickListener(this);
        bigRl.setOnFocusChangeListener(this);
        smallOneRl.setOnFocusChangeListener(this);
        smallTwoRl.setOnFocusChangeListener(this);
        smallThreeRl.setOnFocusChangeListener(this);
        smallFourRl.setOnFocusChangeListener(this);

        bigFootIconImageView = (ImageView) findViewById(R.id.top_recommend_view_big_foot_icon_image_view);
        smallOneFootIconImageView = (ImageView) findViewById(R.id.top_recommend_view_small_one_foot_icon_image_view);
        smallTwoFootIconImageView = (ImageView) findViewById(R.id.top_recommend_view_small_two_foot_icon_image_view);
        smallThreeFootIconImageView = (ImageView) findViewById(R.id.top_recommend_view_small_three_foot_icon_image_view);
        smallFourFootIconImageView = (ImageView) findViewById(R.id.top_recommend_view_small_four_foot_icon_image_view);
    }

    /**
     * Applies focusability to the five cells instead of the panel, since it does not call super;
     * the panel's own flag is left unchanged.
     */
    @Override
    public void setFocusable(boolean focusable) {
        bigRl.setFocusable(focusable);
        smallOneRl.setFocusable(focusable);
        smallTwoRl.setFocusable(focusable);
        smallThreeRl.setFocusable(focusable);
        smallFourRl.setFocusable(focusable);

    }

    /**
     * The list is stored as given and read again on click. Entries past the fifth are ignored.
     * With 3 items, cells 0 to 2 are filled, and cells 3 and 4 keep their previous image and
     * foot-icon state. A foot icon is shown only when play_type_id is non-null and contains 1.
     */
    public void setGames(final List<NewGameDetailedItem> data) {
        gameDetailInfoList = data;
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {

                ImageUtils.downloadImage(data.get(0).h_bg_img, bigImageButton);

                if (data.get(0).play_type_id != null && data.get(0).play_type_id.contains(1)) {
                    bigFootIconImageView.setVisibility(View.VISIBLE);
                } else {
                    bigFootIconImageView.setVisibility(View.GONE);
                }
            } else if (i == 1) {
                ImageUtils.downloadImage(data.get(1).h_bg_img, smallOneImageButton);

                if (data.get(1).play_type_id != null && data.get(1).play_type_id.contains(1)) {
                    smallOneFootIconImageView.setVisibility(View.VISIBLE);
                } else {
                    smallOneFootIconImageView.setVisibility(View.GONE);
                }
            } else if (i == 2) {
                ImageUtils.downloadImage(data.get(2).h_bg_img, smallTwoImageButton);

                if (data.get(2).play_type_id != null && data.get(2).play_type_id.contains(1)) {
                    smallTwoFootIconImageView.setVisibility(View.VISIBLE);
                } else {
                    smallTwoFootIconImageView.setVisibility(View.GONE);
                }
            } else if (i == 3) {
                ImageUtils.downloadImage(data.get(3).h_bg_img, smallThreeImageButton);

                if (data.get(3).play_type_id != null && data.get(3).play_type_id.contains(1)) {
                    smallThreeFootIconImageView.setVisibility(View.VISIBLE);
                } else {
                    smallThreeFootIconImageView.setVisibility(View.GONE);
                }
            } else if (i == 4) {
                ImageUtils.downloadImage(data.get(4).h_bg_img, smallFourImageButton);

                if (data.get(4).play_type_id != null && data.get(4).play_type_id.contains(1)) {
                    smallFourFootIconImageView.setVisibility(View.VISIBLE);
                } else {
                    smallFourFootIconImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * An index outside 0 to 4 does nothing, because getItemView returns null for it.
     */
    public void select(int index) {
        RelativeLayout view = getItemView(index);
        if (view != null) {
            view.requestFocus();
        }
    }

    public RelativeLayout getItemView(int index) {
        switch (index) {
            case INDEX_BIG:
                return bigRl;
            case INDEX_SMALL_ONE:
                return smallOneRl;
            case INDEX_SMALL_TWO:
                return smallTwoRl;
            case INDEX_SMALL_THREE:
                return smallThreeRl;
            case INDEX_SMALL_FOUR:
                return smallFourRl;
            default:
                return null;
        }
    }

    /**
     * Each cell reports the list item at its own index, so clicking cell n needs setGames to have
     * supplied at least n + 1 items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_recommend_view_big_rl:
                listener.onTopRecommendViewClicked(this, bigRl, INDEX_BIG, gameDetailInfoList.get(0));
                break;
            case R.id.top_recommend_view_small_one_rl:
                listener.onTopRecommendViewClicked(this, smallOneRl, INDEX_SMALL_ONE, gameDetailInfoList.get(1));
                break;
            case R.id.top_recommend_view_small_two_rl:
                listener.onTopRecommendViewClicked(this, smallTwoRl, INDEX_SMALL_TWO, gameDetailInfoList.get(2));
                break;
            case R.id.top_recommend_view_small_three_rl:
                listener.onTopRecommendViewClicked(this, smallThreeRl, INDEX_SMALL_THREE, gameDetailInfoList.get(3));
                break;
            case R.id.top_recommend_view_small_four_rl:
                listener.onTopRecommendViewClicked(this, smallFourRl, INDEX_SMALL_FOUR, gameDetailInfoList.get(4));
                break;
            default:
                break;
        }
    }

    /**
     * The zoom-in animators are reused with a new target each time. On focus loss each small cell
     * gets a clone of the zoom-out animator, so a zoom-out still running on one small cell is not
     * retargeted when another loses focus. The big cell reuses its single zoom-out animator.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v.getId() == R.id.top_recommend_view_big_rl) {
                mZoomInAnimator2.setTarget(v);
                mZoomInAnimator2.start();
            } else {
                mZoomInAnimator.setTarget(v);
                mZoomInAnimator.start();
            }
        } else {
            if (v.getId() == R.id.top_recommend_view_big_rl) {
                mZoomOutAnimator2.setTarget(v);
                mZoomOutAnimator2.start();
            } else {
                Animator zoomOut = mZoomOutAnimator.clone();
                zoomOut.setTarget(v);
                zoomOut.start();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The big cell matches no case and keeps this 0, which is INDEX_BIG.
        int index = 0;
        switch (v.getId()) {
            case R.id.top_recommend_view_small_one_rl:
                index = INDEX_SMALL_ONE;
                break;
            case R.id.top_recommend_view_small_two_rl:
                index = INDEX_SMALL_TWO;
                break;
            case R.id.top_recommend_view_small_three_rl:
                index = INDEX_SMALL_THREE;
                break;
            case R.id.top_recommend_view_small_four_rl:
                index = INDEX_SMALL_FOUR;
                break;
            default:
                break;
        }
        // Without a key listener, returning false leaves the key to the default handling.
        if (keyListener != null) {
            return keyListener.onTopViewKey(v, index, keyCode, event);
        }
        return false;
    }
}
