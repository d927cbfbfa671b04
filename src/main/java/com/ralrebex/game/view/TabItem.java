/*
 * A focusable tab cell built from a centered TextView and an ImageView, configured through chained
 * setters and then assembled by create(), which must run before any focus or highlight method
 * because those touch the child views. Focus changes move it between three looks: focused,
 * unfocused, and unfocused but still highlighted. Which look it takes on losing focus depends on
 * shouldHoldHighlight, which onKeyDown sets on vertical D-pad presses and clears on horizontal
 * ones. Each look change is reported to the focus-change listener, and key presses are offered to
 * the key listener, which can consume them. Position and parentViewTabCount stop horizontal
 * movement at the first and last tab.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.game.util.LogUtils;

public class TabItem extends RelativeLayout {

    public static final String TAG = "TabItem";

    /**
     * Receives the tab and its new STATUS whenever onFocusChanged or clearItemFocus changes its
     * look.
     */
    public interface OnTabItemFocusChangeListener {
        void onTabItemFocusChanged(TabItem tabItem, STATUS status);
    }

    /**
     * FOCUS_FALSE_HIGHLIGHT marks a tab that has lost focus but still shows the
     * highlight-without-focus text size and color.
     */
    public enum STATUS {
        FOCUS_TRUE, FOCUS_FALSE, FOCUS_FALSE_HIGHLIGHT
    }

    /**
     * Each method receives the KeyEvent action. Returning true makes onKeyDown consume the key,
     * while false lets onKeyDown continue.
     */
    public interface OnSomeKeyListener {
        boolean onTabKeyDpadDown(int keyAction);

        boolean onTabKeyDpadLeft(int keyAction);

        boolean onTabKeyDpadRight(int keyAction);

        boolean onTabKeyBack(int keyAction);

        boolean onTabKeyDpadUp(int keyAction);
    }

    private OnSomeKeyListener mOnSomeKeyListener;

    public void setOnSomeKeyListener(OnSomeKeyListener mOnSomeKeyListener) {
        this.mOnSomeKeyListener = mOnSomeKeyListener;
    }

    /**
     * Used only to find the last tab: D-pad right is swallowed when position equals
     * parentViewTabCount - 1. With the default 0 that index is -1, so no tab counts as last.
     */
    private int parentViewTabCount = 0;

    public TabItem setParentViewTabCount(int parentViewTabCount) {
        this.parentViewTabCount = parentViewTabCount;
        return this;
    }

    private OnTabItemFocusChangeListener onTabItemFocusChangeListener;

    /**
     * Set true when the tab gains focus, and false on vertical key presses and in
     * setHighlightNoFocus; this class only stores it for callers to read.
     */
    private boolean shouldPerformItemChangeEvent = false;

    public void setShouldPerformItemChangeEvent(boolean shouldPerformItemChangeEvent) {
        this.shouldPerformItemChangeEvent = shouldPerformItemChangeEvent;
    }

    public boolean shouldPerformItemChangeEvent() {
        return shouldPerformItemChangeEvent;
    }

    public void setOnTabItemFocusChangeListener(OnTabItemFocusChangeListener onTabItemFocusChangeListener) {
        this.onTabItemFocusChangeListener = onTabItemFocusChangeListener;
    }

    private STATUS status = STATUS.FOCUS_FALSE;

    public STATUS getStatus() {
        return status;
    }

    private int position;

    public int getPosition() {
        return position;
    }

    /**
     * Position 0 also turns on shouldHoldHighlight, so the first tab keeps its highlight on losing
     * focus until a horizontal key press or clearItemFocus clears the flag.
     */
    public TabItem setPosition(int position) {
        this.position = position;

        if (this.position == 0) {
            shouldHoldHighlight = true;
        }
        return this;
    }

    /**
     * -1 means no background resource, and create() then leaves the default background.
     */
    private int backgroundId = -1;

    public TabItem setBackground(int backgroundId) {
        this.backgroundId = backgroundId;
        return this;
    }

    private String tabName = "";

    public TabItem setText(String text) {
        this.tabName = text;
        return this;
    }

    private boolean isBold;

    public TabItem setTextBold(boolean isBold) {
        return this;
    }

    /**
     * -1 means unset. An icon is used only when both the normal and highlight resource ids are
     * set, or failing that, when both bitmaps are set.
     */
    private int normalIconId = -1;

    public TabItem setNormalIcon(int resId) {
        this.normalIconId = resId;
        return this;
    }

    private Bitmap normalIconBitmap;

    public TabItem setNormalIcon(Bitmap icon) {
        this.normalIconBitmap = icon;
        return this;
    }

    private int highlightIconId = -1;

    public TabItem setHighlightIcon(int resId) {
        this.highlightIconId = resId;
        return this;
    }

    private Bitmap highlightIconBitmap;

    public TabItem setHighlightIcon(Bitmap icon) {
        this.highlightIconBitmap = icon;
        return this;
    }

    /**
     * Unfocused text color; the two highlight colors below apply when focused and when highlighted
     * without focus.
     */
    private int normalTextColor = Color.parseColor("#66ffffff");

    public TabItem setNormalTextColor(String colorStr) {
        this.normalTextColor = Color.parseColor(colorStr);
        return this;
    }

    private int highlightTextColor = Color.parseColor("#ffffff");

    public TabItem setHighlightTextColor(String colorStr) {
        this.highlightTextColor = Color.parseColor(colorStr);
        return this;
    }

    private int highlightNoFocusTextColor = Color.parseColor("#ffffff");

    public TabItem setHighlightNoFocusTextColor(String colorStr) {
        this.highlightNoFocusTextColor = Color.parseColor(colorStr);
        return this;
    }

    /**
     * Sizes are read in textTypeUnit (sp by default), which every later setTextSize call in this
     * class uses.
     */
    private int normalTextSize = 18;

    public TabItem setNormalTextSize(int unsp) {
        this.normalTextSize = unsp;
        return this;
    }

    private int highlightTextSize = 20;

    public TabItem setHighlightTextSize(int unsp) {
        this.highlightTextSize = unsp;
        return this;
    }

    private int highlightNoFocusTextSize = 20;

    public TabItem setHighlightNoFocusTextSize(int unsp) {
        this.highlightNoFocusTextSize = unsp;
        return this;
    }

    private int textTypeUnit = TypedValue.COMPLEX_UNIT_SP;

    public TabItem setTextType(int unit) {
        this.textTypeUnit = unit;
        return this;
    }

    private ImageView iconImageView;

    private TextView nameTextView;

    /**
     * True only when create() found a complete pair of icons; it guards the image swaps on focus
     * changes.
     */
    private boolean hasIcon;

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItem(Context context) {
        super(context);
    }

    /**
     * Builds the child views from the current configuration, so setters meant for the first look
     * must run before it. The text is centered in the parent, while the icon view fills the whole
     * cell and is added after the text, so it is drawn above it.
     */
    public TabItem create() {
        setFocusable(true);
        nameTextView = new TextView(getContext());
        nameTextView.setGravity(Gravity.CENTER);
        if (isBold) {
            nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        iconImageView = new ImageView(getContext());
        iconImageView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams textLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (backgroundId != -1) {
            setBackgroundResource(backgroundId);
        }
        nameTextView.setText(tabName);
        nameTextView.setTextColor(normalTextColor);
        nameTextView.setTextSize(textTypeUnit, normalTextSize);
        // Resource ids win over bitmaps. A half-filled pair, such as only normalIconId, leaves
        // hasIcon false and the image empty.
        if (normalIconId != -1 && highlightIconId != -1) {
            iconImageView.setImageResource(normalIconId);
            hasIcon = true;
        } else if (normalIconBitmap != null && highlightIconBitmap != null) {
            iconImageView.setImageBitmap(normalIconBitmap);
            hasIcon = true;
        }

        addView(nameTextView, textLP);
        LayoutParams imageLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(iconImageView, imageLP);

        return this;
    }

    /**
     * Prefers the resource id and falls back to the bitmap; callers invoke it only when hasIcon is
     * true.
     */
    private void setNormalImage() {
        if (normalIconId != -1) {
            iconImageView.setImageResource(normalIconId);
        } else if (normalIconBitmap != null) {
            iconImageView.setImageBitmap(normalIconBitmap);
        }
    }

    private void setHighlightImage() {
        if (highlightIconId != -1) {
            iconImageView.setImageResource(highlightIconId);
        } else if (highlightIconBitmap != null) {
            iconImageView.setImageBitmap(highlightIconBitmap);
        }
    }

    /**
     * Back and vertical keys are offered to the listener directly. Horizontal keys are
     * bounds-checked before the listener sees them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keyAction = event.getAction();
        LogUtils.i(TAG, "onKeyDown keyCode : " + keyCode + ", mOnSomeKeyListener != null " + (mOnSomeKeyListener != null));

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOnSomeKeyListener != null && mOnSomeKeyListener.onTabKeyBack(keyAction)) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Set before the listener call, so they hold even if the listener consumes the key.
            // The next focus loss then lands in FOCUS_FALSE_HIGHLIGHT rather than FOCUS_FALSE.
            shouldHoldHighlight = true;
            shouldPerformItemChangeEvent = false;

            if (mOnSomeKeyListener != null && mOnSomeKeyListener.onTabKeyDpadUp(keyAction)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            shouldHoldHighlight = true;
            shouldPerformItemChangeEvent = false;

            if (mOnSomeKeyListener != null && mOnSomeKeyListener.onTabKeyDpadDown(keyAction)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Returning true at the ends swallows the key, so focus cannot leave the row sideways.
            // For example, with 5 tabs, right on position 4 and left on position 0 are both
            // consumed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == parentViewTabCount - 1) {
                return true;
            }
            // A sideways move drops the held highlight, so this tab returns to its normal look
            // when focus moves to a neighbour.
            shouldHoldHighlight = false;

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (mOnSomeKeyListener != null && mOnSomeKeyListener.onTabKeyDpadLeft(keyAction)) {
                    return true;
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (mOnSomeKeyListener != null && mOnSomeKeyListener.onTabKeyDpadRight(keyAction)) {
                    return true;
                }
            }
        }

        // Keys that neither this method nor the listener consumed fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        LogUtils.i(TAG, "position " + getPosition() + " gainFocus = " + gainFocus);
        if (gainFocus) {
            // The focused look: highlight icon when there is one, highlight size and color. It
            // also allows the item-change event.
            status = STATUS.FOCUS_TRUE;
            LogUtils.i(TAG, "position " + getPosition() + " FOCUS_TRUE");
            if (hasIcon) {
                setHighlightImage();
            }
            shouldPerformItemChangeEvent = true;
            nameTextView.setTextSize(textTypeUnit, highlightTextSize);
            nameTextView.setTextColor(highlightTextColor);
            onTabItemFocusChangeListener.onTabItemFocusChanged(this, STATUS.FOCUS_TRUE);
        } else {
            if (shouldHoldHighlight) {
                // Focus left vertically: keep the tab highlighted while unfocused
                setHighlightNoFocus();
                onTabItemFocusChangeListener.onTabItemFocusChanged(this, STATUS.FOCUS_FALSE_HIGHLIGHT);
            } else {
                // The plain unfocused look restores the normal icon, size and color.
                status = STATUS.FOCUS_FALSE;
                LogUtils.i(TAG, "position " + getPosition() + " FOCUS_FALSE");
                if (hasIcon) {
                    setNormalImage();
                }
                nameTextView.setTextSize(textTypeUnit, normalTextSize);
                nameTextView.setTextColor(normalTextColor);
                onTabItemFocusChangeListener.onTabItemFocusChanged(this, STATUS.FOCUS_FALSE);
            }
        }
    }

    /**
     * Chooses between FOCUS_FALSE_HIGHLIGHT and FOCUS_FALSE when focus is lost. It is false by
     * default except for position 0.
     */
    private boolean shouldHoldHighlight;

    public void setShouldHoldHighlight(boolean shouldHoldHighlight) {
        this.shouldHoldHighlight = shouldHoldHighlight;
    }

    /**
     * Changes only the text size and color and leaves the icon as it is, so a highlight icon shown
     * while focused stays visible. It does not notify the listener itself.
     */
    public void setHighlightNoFocus() {
        shouldPerformItemChangeEvent = false;
        status = STATUS.FOCUS_FALSE_HIGHLIGHT;
        nameTextView.setTextSize(textTypeUnit, highlightNoFocusTextSize);
        nameTextView.setTextColor(highlightNoFocusTextColor);
        LogUtils.i(TAG, "setHighlightNoFocus " + getPosition());
    }

    /**
     * Returns early when the tab is already FOCUS_FALSE, so the listener is not told twice.
     * Clearing shouldHoldHighlight means a later focus loss also ends in the normal look.
     */
    public void clearItemFocus() {
        if (status == STATUS.FOCUS_FALSE) {
            return;
        }
        status = STATUS.FOCUS_FALSE;
        shouldHoldHighlight = false;
        if (hasIcon) {
            setNormalImage();
        }
        nameTextView.setTextSize(textTypeUnit, normalTextSize);
        nameTextView.setTextColor(normalTextColor);
        onTabItemFocusChangeListener.onTabItemFocusChanged(this, STATUS.FOCUS_FALSE);
    }

}
