/*
 * Stand-in for the AVLoadingIndicatorView library's view (com.wang.avi.AVLoadingIndicatorView),
 * which cannot be had. Written from the app's calls: a plain loading indicator that draws a ring of
 * dots in the indicator color, one bright dot stepping round while shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralrebex.game.util.LogUtils;

public class AVLoadingIndicatorView extends View {
    private static final String TAG = "AVLoadingIndicatorView";

    private static final int DOT_COUNT = 8;
    private static final long STEP_MILLIS = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorColor = Color.WHITE;
    private int mStep;
    private boolean mAnimating;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            mStep = (mStep + 1) % DOT_COUNT;
            invalidate();
            if (mAnimating) {
                postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    /**
     * Only the ring of fading dots is drawn, whatever the name; the name goes to the log.
     */
    public void setIndicator(String indicatorName) {
        LogUtils.d(TAG, "setIndicator " + indicatorName);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    private void startAnimation() {
        if (!mAnimating) {
            mAnimating = true;
            postDelayed(mStepRunnable, STEP_MILLIS);
        }
    }

    private void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mStepRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float dotRadius = size / 10f;
        float ringRadius = size / 2f - dotRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(mIndicatorColor);
        for (int i = 0; i < DOT_COUNT; i++) {
            // the dot at mStep is brightest, the ones behind it fade out
            int age = (mStep - i + DOT_COUNT) % DOT_COUNT;
            mPaint.setAlpha(255 - age * 255 / (DOT_COUNT + 1));
            double angle = 2 * Math.PI * i / DOT_COUNT;
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), dotRadius, mPaint);
        }
    }
}
