/*
 * Stand-in for com.privilin.hmcp.widgets.TcMouseManager of the cloud-game SDK (outside code that
 * can't be had). Written from its caller TelevisionVideoView: the mouse cursor of mouse mode. The
 * cursor is a small round view over the video; the D-pad and the left stick move it, the centre
 * key or button A presses and releases at its place. Presses, drags and releases go to the cloud
 * instance as touches through HmcpVideoView.sendMotionEvent (1 down, 2 up, 3 move).
 */
package com.privilin.hmcp.widgets;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrebex.game.util.LogUtils;

public class TcMouseManager {

    private static final String TAG = "TcMouseManager";

    private static final int ACTION_DOWN = 1;
    private static final int ACTION_UP = 2;
    private static final int ACTION_MOVE = 3;

    private static final int CURSOR_SIZE_DP = 16;

    /** Pixels a D-pad press moves the cursor at speed step 0; each step adds as many again. */
    private static final int BASE_MOVE_PX = 6;

    private HmcpVideoView mVideoView;
    private View mCursorView;
    private int mCursorSize;
    private int mMoveStep = 4;
    private boolean mShowMouse;
    private boolean mPressed;
    /** Cursor position in pixels of the video view; negative until first placed. */
    private float mX = -1;
    private float mY = -1;

    /**
     * Adds the (hidden) cursor to the video view. type is the cursor kind; 0 is the arrow.
     */
    public void init(HmcpVideoView videoView, int type) {
        mVideoView = videoView;
        float density = videoView.getResources().getDisplayMetrics().density;
        mCursorSize = Math.max(1, (int) (CURSOR_SIZE_DP * density));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(Math.max(1, (int) (2 * density)), Color.DKGRAY);
        mCursorView = new View(videoView.getContext());
        mCursorView.setBackground(drawable);
        mCursorView.setVisibility(View.GONE);
        videoView.addView(mCursorView, new FrameLayout.LayoutParams(mCursorSize, mCursorSize));
        LogUtils.d(TAG, "init type " + type);
    }

    public void showMouseView() {
        mShowMouse = true;
        updateCursor();
    }

    public void setShowMouse(boolean show) {
        mShowMouse = show;
        updateCursor();
    }

    /**
     * Cursor speed 0..10 (the app's sensitivity setting).
     */
    public void setMouseMoveStep(int step) {
        mMoveStep = Math.max(0, Math.min(10, step));
    }

    /**
     * Moves the cursor step units in the direction of a D-pad key code (left stick in mouse mode).
     */
    public void dispatchKeyCodeToMouse(int dpadKeyCode, int step) {
        move(dpadKeyCode, step);
    }

    /**
     * A key of mouse mode, down or up: D-pad presses move the cursor, the centre key and button A
     * press and release at the cursor.
     */
    public void onclick(View view, KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (down) {
                    move(keyCode, 1);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                if (down && !mPressed) {
                    mPressed = true;
                    send(ACTION_DOWN);
                } else if (!down && mPressed) {
                    mPressed = false;
                    send(ACTION_UP);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases a press still held, e.g. when the input mode changes.
     */
    public void clearFPoint() {
        if (mPressed) {
            mPressed = false;
            send(ACTION_UP);
        }
    }

    private void move(int dpadKeyCode, int step) {
        if (mVideoView == null || step <= 0) {
            return;
        }
        placeIfNeeded();
        float distance = step * BASE_MOVE_PX * (1 + mMoveStep);
        switch (dpadKeyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mX -= distance;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mX += distance;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mY -= distance;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mY += distance;
                break;
            default:
                return;
        }
        mX = Math.max(0, Math.min(mX, width() - 1));
        mY = Math.max(0, Math.min(mY, height() - 1));
        updateCursor();
        // a held press drags
        if (mPressed) {
            send(ACTION_MOVE);
        }
    }

    private void send(int action) {
        if (mVideoView == null) {
            return;
        }
        placeIfNeeded();
        mVideoView.sendMotionEvent(action, new FPoint(mX / width(), mY / height()));
    }

    private void placeIfNeeded() {
        if (mX < 0 || mY < 0) {
            mX = width() / 2f;
            mY = height() / 2f;
        }
    }

    private int width() {
        int width = mVideoView.getWidth();
        return width > 0 ? width : Math.max(1, mVideoView.getResources().getDisplayMetrics().widthPixels);
    }

    private int height() {
        int height = mVideoView.getHeight();
        return height > 0 ? height : Math.max(1, mVideoView.getResources().getDisplayMetrics().heightPixels);
    }

    private void updateCursor() {
        if (mCursorView == null) {
            return;
        }
        if (mShowMouse) {
            placeIfNeeded();
            mCursorView.setTranslationX(mX - mCursorSize / 2f);
            mCursorView.setTranslationY(mY - mCursorSize / 2f);
            mCursorView.setVisibility(View.VISIBLE);
            // above the overlays added after it
            mCursorView.bringToFront();
        } else {
            mCursorView.setVisibility(View.GONE);
        }
    }
}
