/*
 * Base class for helpers that build a view on demand from a subclass-supplied layout. initView
 * inflates the layout using the given FrameLayout, runs the subclass init, and only then marks the
 * helper initialised. The listener passed in is kept for subclasses.
 */
package com.ralrebex.game.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class TopViewBaseHelper<T> {
    private static final String TAG = TopViewBaseHelper.class.getSimpleName();
    protected boolean mInited;
    protected T mListener;
    protected View mRootView;

    public TopViewBaseHelper(T listener) {
        mListener = listener;
    }

    public boolean isInited() {
        return mInited;
    }

    public void initView(FrameLayout viewGroup) {
        // attachToRoot is false, so the inflated view is not added to viewGroup here; viewGroup
        // only provides the context and layout parameters, and the caller must add getRootView
        // itself.
        mRootView = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(),
                viewGroup,
                false);
        init();
        // Set after init, so isInited is still false while init runs.
        mInited = true;
    }

    public abstract int getLayoutId();

    protected abstract void init();

    public View getRootView() {
        return mRootView;
    }
}
