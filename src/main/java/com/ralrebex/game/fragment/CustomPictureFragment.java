/*
 * Shows one picture inside a scroll view and hands its loading to a CustomPicturePresenter, which
 * onCreate builds from the position and image URL stored in the fragment arguments. onStart starts
 * the presenter after the view has been inflated, and the presenter reaches the image through
 * getPictureView. It can call setPictureCanFocus so the picture receives D-pad keys. On an up
 * press, onKey scrolls the content back to the top and only moves focus to the title once it is
 * already there. The position also tags the log name and the page-statistics name.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.ICustomPictureView;
import com.ralrebex.game.presenter.CustomPicturePresenter;
import com.ralrebex.game.util.LogUtils;

public class CustomPictureFragment extends BaseFragment<CustomPicturePresenter>
        implements ICustomPictureView, View.OnKeyListener {

    private final static String ARG_POSITION = "arg_position";
    private final static String ARG_IMAGE_URL = "arg_image_url";

    private ScrollView mScrollView;
    private ImageView mPictureView;

    private String TAG = "CustomPictureFragment";

    /**
     * Position and URL go into the arguments bundle, so they are restored along with the fragment
     * when Android recreates it.
     */
    public static CustomPictureFragment newInstance(int position, String imageUrl) {
        CustomPictureFragment fragment = new CustomPictureFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CustomPicturePresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString(ARG_IMAGE_URL);
            // Position falls back to -1 when absent; with position 2 the log tag becomes
            // CustomPictureFragment2. Without a bundle the presenter receives neither a URL nor a
            // position.
            int position = bundle.getInt(ARG_POSITION, -1);
            TAG += position;
            presenter.setImageUrl(url);
            presenter.setPosition(position);
        }
    }

    @Override
    public int getTitlePosition() {
        return presenter.getPosition();
    }

    @Override
    public boolean useSelfView() {
        return true;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_custom_picture, container, false);
        mScrollView = (ScrollView) root.findViewById(R.id.custom_picture_scroll_view);
        mPictureView = (ImageView) root.findViewById(R.id.custom_picture_img);
        return root;
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public ImageView getPictureView() {
        return mPictureView;
    }

    @Override
    public void setPictureCanFocus() {
        // Focus is also allowed in touch mode, and this fragment becomes the picture's key
        // listener, so onKey below handles its keys.
        mPictureView.setFocusable(true);
        mPictureView.setFocusableInTouchMode(true);
        mPictureView.setOnKeyListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name joins class name and position, e.g. CustomPictureFragment0, matching the
        // name onPause ends.
        StatService.onPageStart(getContext(), CustomPictureFragment.class.getSimpleName() + presenter.getPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), CustomPictureFragment.class.getSimpleName() + presenter.getPosition());
    }

    @Override
    public void setTitleCanPressDown(boolean canPress) {
        focusable = canPress;
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
        // Only the key-down half of DPAD_UP is handled. With scrollY 350, scrollBy(0, -350) jumps
        // straight to the top. A press already at the top goes to focusTitle. Any other key
        // returns false and is left to other handlers.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN) {
            int scrollY = mScrollView.getScrollY();
            LogUtils.d(TAG, "scrollY = " + scrollY);
            if (scrollY > 0) {
                mScrollView.scrollBy(0, -scrollY);
                return true;
            } else {
                focusTitle();
            }
            return true;
        }
        return false;
    }

    /**
     * When focusable is set through setTitleCanPressDown, this resets the scroll to the top and
     * returns false. Otherwise it returns true without scrolling.
     */
    public boolean consumeDownAction() {
        if (focusable) {
            int scrollY = mScrollView.getScrollY();
            LogUtils.d(TAG, "scrollY = " + scrollY);
            if (scrollY > 0) {
                mScrollView.scrollBy(0, -scrollY);
            }
            return false;
        }
        return true;
    }
}
