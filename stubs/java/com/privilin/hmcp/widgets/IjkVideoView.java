/*
 * Stand-in for com.privilin.hmcp.widgets.IjkVideoView of the cloud-game SDK (outside code that can't
 * be had): the base of the SDK's video view, a FrameLayout (the SDK UI layer adds its overlays to it
 * with FrameLayout.LayoutParams). It holds the UI listener the session reports to; HmcpVideoView
 * plays the session.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privilin.hmcp.listeners.HmcpUIListener;

public abstract class IjkVideoView extends FrameLayout {

    protected HmcpUIListener mUIListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener (the SDK UI layer) that gets the session's statuses, scenes and service state.
     */
    public void setUIListener(HmcpUIListener listener) {
        mUIListener = listener;
    }

    /**
     * Ends the game session at the user's request.
     */
    public abstract void onExitGame();
}
