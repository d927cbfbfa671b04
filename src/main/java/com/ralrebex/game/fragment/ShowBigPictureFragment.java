/*
 * Shows one large picture at a time from a list of image URLs, with a row of indicator views below
 * it, and moves through the list with the left and right D-pad keys. ShowBigPicturePresenter holds
 * the list and the selected index, while this fragment exposes the view operations it needs:
 * building indicators, marking one as selected or unselected, showing a placeholder and handing
 * out the picture view. onCreate must create the presenter and give it the list before
 * getSubContentView asks it for the size, and onStart starts it once the view exists. Back passes
 * the selected index to the main action listener.
 */
package com.ralrebex.game.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.IShowBigPictureView;
import com.ralrebex.game.presenter.ShowBigPicturePresenter;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowBigPictureFragment extends BaseFragment<ShowBigPicturePresenter>
        implements IShowBigPictureView, View.OnKeyListener {

    private static final String TAG = "ShowBigPictureFragment";

    /**
     * Argument keys: the URL list is required and the selected index is optional.
     */
    private static final String KEY_SELECT_INDEX = "key_select_index";
    private static final String KEY_GAME_DESC_URL_LIST = "key_game_desc_url_list";

    private ImageView mBigPictureView;
    private LinearLayout mPictureIndicator;

    private Animator mZoomInAnimator;
    private Animator mZoomOutAnimator;

    private ArrayList<View> mIndicatorList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ShowBigPicturePresenter(this);
        // Both animators are loaded once here and reused for every indicator.
        mZoomInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.big_picture_item_zoom_in);
        mZoomOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.big_picture_item_zoom_out);

        mIndicatorList = new ArrayList<>();

        Bundle args = getArguments();
        // A missing list stops creation at once with an exception rather than showing an empty
        // viewer.
        if (args == null || !args.containsKey(KEY_GAME_DESC_URL_LIST)) {
            throw new IllegalArgumentException("ShowBigPictureFragment must have game desc url list");
        }

        ArrayList<String> gameDescUrlList = args.getStringArrayList(KEY_GAME_DESC_URL_LIST);
        LogUtils.d(TAG, "gameDescUrlList = "+gameDescUrlList);
        presenter.setGameDescList(gameDescUrlList);

        // Without this key the presenter keeps whatever index it starts with.
        if (args.containsKey(KEY_SELECT_INDEX)) {
            int selectIndex = args.getInt(KEY_SELECT_INDEX);
            LogUtils.d(TAG, "mSelectIndex = "+selectIndex);
            presenter.setSelectedIndex(selectIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
        // Focus goes to the picture so that its key listener receives the D-pad and back keys.
        requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getContext(), ShowBigPictureFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), ShowBigPictureFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mIndicatorList.clear();
        // The list is dropped on destroy, so the indicator methods must not be called after this
        // point.
        mIndicatorList = null;
    }

    /**
     * Copies the list into a new ArrayList, the type Bundle stores string lists as, so later
     * changes to the caller's list do not reach the fragment.
     */
    public static ShowBigPictureFragment newInstance(List<String> gameDescUrlList, int selectIndex) {
        ShowBigPictureFragment fragment = new ShowBigPictureFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SELECT_INDEX, selectIndex);
        args.putStringArrayList(KEY_GAME_DESC_URL_LIST, new ArrayList<>(gameDescUrlList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean useSelfView() {
        return true;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getSubContentView runs after onCreate, so presenter.getSize() already reflects the list
        // from the arguments.
        View contentView = inflater.inflate(R.layout.fragment_show_big_picture, container, false);
        mBigPictureView = (ImageView) contentView.findViewById(R.id.show_big_picture_image);
        mPictureIndicator = (LinearLayout) contentView.findViewById(R.id.show_big_picture_indicator);

        mBigPictureView.setOnKeyListener(this);

        addIndicators(inflater, presenter.getSize());

        return contentView;
    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_HOT_INDEX;
    }

    @Override
    public void requestFocus() {
        mBigPictureView.requestFocus();
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void addIndicators(LayoutInflater inflater, int count) {
        // Clearing both the layout and the list keeps entry i of mIndicatorList equal to the i-th
        // child view; for example, count 3 gives indicators 0, 1 and 2.
        mPictureIndicator.removeAllViews();
        mIndicatorList.clear();
        for (int index = 0; index < count; index++) {
            View indicator = inflater.inflate(R.layout.show_big_picture_indicator, mPictureIndicator, false);
            mPictureIndicator.addView(indicator);
            mIndicatorList.add(indicator);
        }
    }

    @Override
    public ImageView getPictureView() {
        return mBigPictureView;
    }

    @Override
    public void showPlaceholder() {
        mBigPictureView.setImageResource(R.drawable.logo);
    }

    @Override
    public void selectIndicator(int index) {
        // index must lie in 0..count-1 for the count given to addIndicators, or get throws
        // IndexOutOfBoundsException.
        View indicator = mIndicatorList.get(index);
        indicator.setBackgroundResource(R.drawable.big_picture_selected_bg);

        // One animator instance is shared by all indicators and retargeted on each call, so a
        // running animation is finished on its previous target first.
        mZoomInAnimator.end();
        mZoomInAnimator.setTarget(indicator);
        mZoomInAnimator.start();
    }

    @Override
    public void unselectIndicator(int index) {
        View indicator = mIndicatorList.get(index);
        indicator.setBackgroundResource(R.drawable.big_picture_unselected_bg);

        // Same retargeting rule as the zoom-in animator.
        mZoomOutAnimator.end();
        mZoomOutAnimator.setTarget(indicator);
        mZoomOutAnimator.start();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final int action = event.getAction();
        LogUtils.d(TAG, "keyCode = "+keyCode+", action = "+action);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The picture changes on key release only, but both down and up are consumed, so
                // the D-pad never moves focus away from the picture.
                if (action == KeyEvent.ACTION_UP) {
                    presenter.pressLeft();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    presenter.pressRight();
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    // Without a listener the back key is still consumed, so it does nothing on
                    // this page.
                    if (mMainActionListener != null) {
                        mMainActionListener.exitShowBigPicture(presenter.getSelectedIndex());
                    }
                }
                return true;

            default:
                // Other keys fall through to the default handling.
                return false;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
