/*
 * Wraps each subclass's screen in a shared frame that can switch between the content, a centered
 * loading spinner and a load-failure panel with a retry button, unless the subclass supplies its
 * own view through useSelfView. Presenter callbacks arrive through the IView methods
 * (showLoadingView, showContentView, requestFail), and all of them go through showViewByType. A
 * failure registers a broadcast receiver. Pressing retry while online sends that broadcast, and
 * every fragment with a registered receiver unregisters it and calls its own retryRequest.
 * Lifecycle hooks record whether the view is destroyed or the fragment is stopped, and the jump
 * helpers stack full-screen fragments on top of the current one.
 */
package com.ralrebex.game.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrebex.game.MainActionListener;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.IView;
import com.ralrebex.game.presenter.BasePresenter;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.CustomedTabLayout;
import com.ralrebex.info.InfoApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public abstract class BaseFragment<P extends BasePresenter>
        extends Fragment
        implements IView {

    private static final String TAG = "BaseFragment";
    /**
     * One action string serves both the retry broadcast and the receiver filter, so a single retry
     * press reaches every fragment that is currently showing a failure.
     */
    private static final String ACTION_RETRY_REQUEST = "com.ky.action.retry.request";

    private static final int SHOW_TYPE_CONTENT = 1;
    private static final int SHOW_TYPE_LOADING = 2;
    private static final int SHOW_TYPE_LOAD_FAIL = 3;

    private static final float POPULAR_GAME_ITEM_W_SCALE = 1.14f;
    private static final float POPULAR_GAME_ITEM_H_SCALE = 1.18f;

    protected MainActionListener mMainActionListener;
    public CustomedTabLayout customedTabLayout;

    public P presenter;

    protected AVLoadingIndicatorView mAvLoadingIndicatorView;
    /**
     * Cached from useSelfView in onCreateView. When it is true, the frame fields below stay null,
     * which is why every view-switching method returns early.
     */
    private boolean mUseSelfView;
    protected FrameLayout mContent;
    protected LinearLayout mLoadingFailed;
    protected Button mRetryButton;
    /**
     * Non-null only from requestFail until the next unregister, which happens when the retry
     * broadcast arrives, on onStop, or on a repeated failure.
     */
    private RetryReceiver mRetryReceiver;
    public boolean focusable = true;

    /**
     * When true, the retry button's up, left and right keys interact with the tab bar in
     * customedTabLayout.
     */
    protected boolean isTopPage;
    /**
     * The page that receives focus again when this page is left.
     */
    protected BaseFragment mLastPage;
    /**
     * Set by onDestroyView and exposed through isDestroyed. Subclasses check it before touching
     * views, as the category grid's focus listener does.
     */
    protected boolean mDestroyed;
    protected boolean mStopped;
    /**
     * Set by subclasses when the page resumes, and used to work out how long the page was shown.
     */
    protected long enterTime;

    public void setMainActionListener(MainActionListener listener) {
        Log.d(TAG, "set MainActionListener: " + listener);
        mMainActionListener = listener;
    }

    public abstract View getSubContentView(final LayoutInflater inflater,
                                           final ViewGroup container,
                                           final Bundle savedInstanceState);


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Reset here because a fragment's view can be created again after onDestroyView, for
        // example when the fragment comes back from the back stack.
        mDestroyed = false;
        View baseView = null;
        mUseSelfView = useSelfView();
        // In self-view mode the subclass view is returned unchanged, with no loading or failure
        // panels around it.
        if (mUseSelfView) {
            baseView = getSubContentView(inflater, container, savedInstanceState);
        } else {
            View view = inflater.inflate(R.layout.fragment_base, container, false);
            mContent = (FrameLayout) view.findViewById(R.id.base_content);
            // The spinner is added to the root frame rather than to mContent, so it stays visible
            // while the content is GONE.
            initLoadingView((FrameLayout) view);
            mLoadingFailed = (LinearLayout) view.findViewById(R.id.base_load_fail);
            mRetryButton = (Button) view.findViewById(R.id.base_btn_retry);
            mRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry happens only while the device is online. Otherwise a toast is shown
                    // and nothing is broadcast.
                    if (InfoApi.isNetworkConnect(getContext())) {
                        if (isTopPage) {
                            focusTitle();
                        }
                        // Uses a broadcast instead of calling retryRequest directly, so every
                        // fragment with a registered receiver retries, this one included.
                        sendRetryBroadcast();
                    } else {
                        Toast.makeText(getContext(), R.string.network_is_not_connected,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mRetryButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int action = event.getAction();
                    LogUtils.d(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
                    // Up is checked first, and only on key-down, and moves focus to this page's
                    // tab. Back, left and right are passed to hooks that subclasses can override.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN && isTopPage) {
                        focusTitle();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return retryButtonBackKey(action);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return retryButtonLeftKey(action);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return retryButtonRightKey(action);
                    }
                    return false;
                }
            });

            // The subclass inflates against mContent to get layout params but must not attach the
            // view itself, because it is added here to fill the frame.
            View contentView = getSubContentView(inflater, mContent, savedInstanceState);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContent.addView(contentView, layoutParams);
            baseView = view;
        }

        return baseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;
        // Unregistering on stop means a stopped fragment no longer reacts to retries, and the
        // receiver registered on the activity is released. A later failure registers it again.
        unregisterRetryReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroyed = true;
        if (presenter != null) {
            // Tells the presenter that the view is gone. The null check covers subclasses that
            // never assign presenter.
            presenter.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy mMainActionListener = " + mMainActionListener + ", this=" + this);
    }

    private void initLoadingView(FrameLayout container) {
        Context context = getContext();
        FrameLayout.LayoutParams loadingParams = null;
        int loadingWidth = (int) context.getResources().getDimension(R.dimen.dp_56);
        loadingParams = new FrameLayout.LayoutParams(loadingWidth, loadingWidth);
        loadingParams.gravity = Gravity.CENTER;
        mAvLoadingIndicatorView = new AVLoadingIndicatorView(context);
        mAvLoadingIndicatorView.setIndicatorColor(Color.parseColor("#ffffff"));
        mAvLoadingIndicatorView.setIndicator("BallSpinFadeLoaderIndicator");
        // Starts hidden. showViewByType and showLoadingAlone switch it on and off.
        mAvLoadingIndicatorView.setVisibility(View.GONE);
        container.addView(mAvLoadingIndicatorView, loadingParams);
    }

    /**
     * Gives real focus to this page's tab, while highlightTitle below only marks the tab without
     * focusing it. Both do nothing when no tab layout was set.
     */
    public void focusTitle() {
        if (customedTabLayout != null) {
            customedTabLayout.setFocusPosition(getTitlePosition());
        }
    }

    public void highlightTitle() {
        if (customedTabLayout != null) {
            customedTabLayout.setHighlightNoFocus(getTitlePosition());
        }
    }

    public abstract int getTitlePosition();

    public abstract void retryRequest();

    public abstract void requestFocus();

    public void setLastPage(BaseFragment lastPage) {
        mLastPage = lastPage;
    }

    /**
     * Subclasses return true to build the whole view themselves and skip the loading and failure
     * frame.
     */
    public boolean useSelfView() {
        return false;
    }

    /**
     * Returning true consumes the key on the retry button. The default false lets the key pass on.
     */
    public boolean retryButtonBackKey(int action) {
        return false;
    }

    public boolean retryButtonLeftKey(int action) {
        // On the top page, left is consumed when this page's tab is the first one (position 0), so
        // focus does not move left off the retry button there.
        return isTopPage && getTitlePosition() == 0;
    }

    public boolean retryButtonRightKey(int action) {
        // The same rule for right on the last tab: with TAB_COUNT tabs, that is position TAB_COUNT
        // - 1.
        return isTopPage && getTitlePosition() == MainFragment.TAB_COUNT - 1;
    }

    private void showViewByType(int showType) {
        if (mUseSelfView) {
            return;
        }

        switch (showType) {
            case SHOW_TYPE_CONTENT:
                mContent.setVisibility(View.VISIBLE);
                mLoadingFailed.setVisibility(View.GONE);
                mAvLoadingIndicatorView.hide();
                mAvLoadingIndicatorView.setVisibility(View.GONE);
                break;

            case SHOW_TYPE_LOADING:
                mContent.setVisibility(View.GONE);
                mLoadingFailed.setVisibility(View.GONE);
                mAvLoadingIndicatorView.setVisibility(View.VISIBLE);
                mAvLoadingIndicatorView.show();
                break;

            case SHOW_TYPE_LOAD_FAIL:
                mContent.setVisibility(View.GONE);
                mAvLoadingIndicatorView.hide();
                mAvLoadingIndicatorView.setVisibility(View.GONE);
                mLoadingFailed.setVisibility(View.VISIBLE);
                // isVisible requires the fragment to be added and not hidden, and the user-visible
                // hint excludes pager pages that are not current. Only the page on screen
                // therefore moves focus to its retry button.
                boolean isVisible = isVisible() && getUserVisibleHint();
                LogUtils.d(TAG, "visible = " + isVisible);
                if (isVisible) {
                    mRetryButton.requestFocus();
                    if (isTopPage && getUserVisibleHint()) {
                        highlightTitle();
                    }
                }
                break;
        }
    }

    @Override
    public void showLoadingView() {
        showViewByType(SHOW_TYPE_LOADING);
    }

    @Override
    public void requestFail(String msg) {
        showViewByType(SHOW_TYPE_LOAD_FAIL);
        // Registered after the panel is shown, so the next retry broadcast from any page runs this
        // page's request again.
        registerRetryReceiver();
    }

    @Override
    public void showContentView() {
        showViewByType(SHOW_TYPE_CONTENT);
    }

    /**
     * Shows the spinner over whatever is on screen without hiding the content or the failure
     * panel. hideLoadingAlone undoes only the spinner.
     */
    @Override
    public void showLoadingAlone() {
        if (mUseSelfView) {
            return;
        }

        mAvLoadingIndicatorView.setVisibility(View.VISIBLE);
        mAvLoadingIndicatorView.show();
    }

    @Override
    public void hideLoadingAlone() {
        if (mUseSelfView) {
            return;
        }

        mAvLoadingIndicatorView.hide();
        mAvLoadingIndicatorView.setVisibility(View.GONE);
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private class RetryReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "action = " + action);
            // Unregisters before retrying, so if retryRequest reports another failure, a fresh
            // receiver can be registered without creating a duplicate.
            if (ACTION_RETRY_REQUEST.equalsIgnoreCase(action)) {
                unregisterRetryReceiver();
                retryRequest();
            }
        }
    }

    private void sendRetryBroadcast() {
        Intent intent = new Intent(ACTION_RETRY_REQUEST);
        getContext().sendBroadcast(intent);
    }

    private void registerRetryReceiver() {
        // Removing any earlier receiver first keeps at most one registered across repeated
        // failures, so one broadcast leads to exactly one retryRequest.
        unregisterRetryReceiver();
        mRetryReceiver = new RetryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RETRY_REQUEST);
        getContext().registerReceiver(mRetryReceiver, intentFilter);
    }

    private void unregisterRetryReceiver() {
        if (mRetryReceiver != null) {
            getContext().unregisterReceiver(mRetryReceiver);
            mRetryReceiver = null;
        }
    }

    /**
     * Sets the view's height to the grid height the presenter computes for maxLine rows. This
     * requires presenter to be set and the view to already have layout params.
     */
    public void setViewHeight(View view, int maxLine) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = presenter.calculateGridViewHeight(maxLine);
        view.setLayoutParams(lp);
    }


    /**
     * Adds the membership page over the full-screen container and keeps this page beneath it on
     * the back stack. commitAllowingStateLoss lets the jump go ahead even after the state has been
     * saved.
     */
    public void jumpToMembershipPage(FragmentManager fm, BaseFragment lastPage) {
        MembershipFragment fragment = new MembershipFragment();
        fragment.setLastPage(lastPage);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_content_full_screen, fragment);
        transaction.addToBackStack("BaseFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Works like jumpToMembershipPage, but also passes on the action listener and the tab layout,
     * so the detail page can report to the host and focus tabs.
     */
    public void jumpToGameDetail(long id, List<Integer> playTypeIds, FragmentManager fm, BaseFragment lastPage) {
        GameDetailInfoFragment fragment = GameDetailInfoFragment.newInstance(id, playTypeIds);
        fragment.setLastPage(lastPage);
        fragment.setMainActionListener(mMainActionListener);
        fragment.customedTabLayout = customedTabLayout;

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_content_full_screen, fragment);
        transaction.addToBackStack("GameDetailInfoFragment");
        transaction.commitAllowingStateLoss();
    }
}
