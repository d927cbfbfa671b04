/*
 * Lays out a list of reason strings as focusable buttons that wrap into rows, and moves focus
 * between them with D-pad keys. setExitReasonList first adds one empty full-width row and then
 * every button directly under this vertical layout while it is invisible, so a layout pass gives
 * each button its natural width. A posted adjustView then reads the row width, removes everything
 * and refills rows through addReasonItem, starting a new row whenever canAddItem finds no room. A
 * focus request that arrives before that rebuild is stored and replayed at its end. Each button
 * reports Enter and Back to an OnItemKeyListener with its list position, and passes D-pad keys to
 * consumeKeyEvent.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrebex.game.R;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;

public class CustomExitReasonView extends LinearLayout
{
    private static final String TAG = "CustomExitReasonView";

    /**
     * Kept from the last non-empty setExitReasonList call; the positions passed to the listener
     * are indices into this list.
     */
    private ArrayList<String> mExitReasonList;

    /**
     * Fixed height in pixels of each row that addNewLine creates.
     */
    private int mLineHeight;

    /**
     * Height given to each button's layout params; the width stays wrap-content so it follows the
     * text.
     */
    private int mItemHeight;

    private int mItemPadding;

    /**
     * Applied to both the left and right side of every button, so a button takes its width plus
     * twice this value in a row.
     */
    private int mItemMargin;

    private int mItemTextSize;

    /**
     * Cap on a single button's width; longer text is cut to one line ending in an ellipsis.
     */
    private int mItemMaxWidth;

    private ColorStateList mItemColorStateList;

    /**
     * False from the start of setExitReasonList until adjustView has rebuilt the rows;
     * requestFirstItemFocus checks it to decide whether to wait.
     */
    private boolean mAdjustCompleted;

    /**
     * 是否需要请求焦点
     */
    private boolean mShouldRequestFocus;

    private OnItemKeyListener mOnItemKeyListener;

    public CustomExitReasonView(Context context)
    {
        super(context);
        initView();
    }

    public CustomExitReasonView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * Reads every item size from dimension resources once, truncating each to whole pixels; the
     * color selector gives the button text a color for each state.
     */
    private void initView()
    {
        setOrientation(VERTICAL);

        Resources resources = getContext().getResources();

        mLineHeight = (int) resources.getDimension(R.dimen.dp_41);
        mItemHeight = (int) resources.getDimension(R.dimen.dp_27);
        mItemPadding = (int) resources.getDimension(R.dimen.dp_12);
        mItemMargin = (int) resources.getDimension(R.dimen.dp_7);
        mItemTextSize = (int) resources.getDimension(R.dimen.sp_13);
        mItemMaxWidth = (int) resources.getDimension(R.dimen.dp_422);
        mItemColorStateList = resources.getColorStateList(R.color.selector_exit_game_reason_text);

        LogUtils.d(TAG, "mItemHeight = " + mItemHeight + ", mItemPadding = " + mItemPadding + ", mItemMargin = " + mItemMargin +
                ", mItemTextSize = " + mItemTextSize + ", mItemMaxWidth = " +
                mItemMaxWidth);
    }

    /**
     * A null or empty list is only logged and leaves the current rows untouched; a non-empty list
     * replaces all old buttons, and the view stays invisible until adjustView has run.
     */
    public void setExitReasonList(ArrayList<String> reasonList)
    {
        if (reasonList != null && reasonList.size() > 0)
        {
            mExitReasonList = reasonList;

            LogUtils.d(TAG, "add view");

            // 先设置为不可见，以便测量View而不显示在屏幕中
            setVisibility(View.INVISIBLE);
            removeAllViews();
            // Cleared so that focus requests made before the posted adjustView are deferred rather
            // than sent into the temporary layout.
            mAdjustCompleted = false;

            // Child 0 is this empty row; adjustView uses its measured width as the space each row
            // may fill, and skips it when it collects the buttons.
            addNewLine();

            for (int i = 0; i < mExitReasonList.size(); i++)
            {
                // Buttons go straight under the vertical root, one per line, only so that the
                // coming layout pass measures each natural width.
                addView(getReasonItem(mExitReasonList.get(i), i));
            }

            // Posting runs adjustView later on the UI thread instead of inside this call, where
            // nothing has been measured yet.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    adjustView();
                }
            });
        } else
        {
            LogUtils.d(TAG, "reason list is null or size <= 0");
        }
    }

    /**
     * Rebuilds the rows from the measured buttons. Example: a 1000 px first row with 20 px padding
     * on each side leaves 960 px; buttons needing 400, 400 and 300 px (margins included) give rows
     * [400, 400] and [300], because after two buttons only 160 px remain.
     */
    private void adjustView()
    {
        int childCount = getChildCount();
        LogUtils.d(TAG, "adjust view, childCount = " + childCount);

        // 第一行是空行，取其宽度作为每行的可用宽度
        LinearLayout firstLine = (LinearLayout) getChildAt(0);
        int maxWidth = firstLine.getWidth();

        int paddingLeft = firstLine.getPaddingLeft();
        int paddingRight = firstLine.getPaddingRight();

        LogUtils.d(TAG, "maxWidth = " + maxWidth + ", paddingLeft = " + paddingLeft + ", paddingRight = " + paddingRight);

        maxWidth -= (paddingLeft + paddingRight);

        LogUtils.d(TAG, "maxWidth = " + maxWidth);

        // Buttons are copied out before removeAllViews; a removed view keeps the width from its
        // last layout, which canAddItem relies on.
        ArrayList<View> allItems = new ArrayList<>(childCount);

        for (int i = 1; i < childCount; i++)
        {
            allItems.add(getChildAt(i));
        }

        // This also drops the empty measuring row; the first addReasonItem then finds no row and
        // creates a new one.
        removeAllViews();

        for (int i = 0; i < allItems.size(); i++)
        {
            addReasonItem(allItems.get(i), maxWidth);
        }

        setVisibility(View.VISIBLE);

        LogUtils.d(TAG, "adjust completed");

        mAdjustCompleted = true;

        // Replays, once, a requestFirstItemFocus call that arrived before the rows existed.
        if (mShouldRequestFocus)
        {
            mShouldRequestFocus = false;
            requestFirstItemFocus();
        }
    }

    /**
     * 保证View已经重新布局完成后才能进行requestFocus调用
     */
    public void requestFirstItemFocus()
    {
        LogUtils.d(TAG, "requestFirstItemFocus");

        // Before adjustView finishes, child 0 is the empty measuring row, so the request is stored
        // and adjustView calls this method again when done.
        if (!mAdjustCompleted)
        {
            mShouldRequestFocus = true;
            return;
        }

        LogUtils.d(TAG, "real request focus");

        // Focuses the first button of the top row, which holds the first reason in the list.
        LinearLayout firstLine = (LinearLayout) getChildAt(0);
        firstLine.getChildAt(0).requestFocus();
    }

    /**
     * Starts a new row when the current last row lacks room, then appends the button to whichever
     * row is last. A button wider than maxWidth still gets placed, alone in a fresh row, and the
     * next button also starts a new row.
     */
    private void addReasonItem(View item, int maxWidth)
    {
        if (!canAddItem(item, maxWidth))
        {
            addNewLine();
        }

        LinearLayout lastLine = getLastLine();
        lastLine.addView(item);
    }

    /**
     * Returns null only when the root has no children, which canAddItem treats as no room.
     */
    private LinearLayout getLastLine()
    {
        int childCount = getChildCount();
        LogUtils.d(TAG, "getLastLine, childCount = " + childCount);
        if (childCount <= 0)
        {
            return null;
        }
        return (LinearLayout) getChildAt(childCount - 1);
    }

    /**
     * 判断当前行是否可以添加子元素
     *
     * @param item     待添加的子元素
     * @param maxWidth 最大可容纳宽度
     * @return true 可以添加 false 无法添加
     */
    private boolean canAddItem(View item, int maxWidth)
    {
        LinearLayout lastLine = getLastLine();
        if (lastLine == null)
        {
            return false;
        }

        LayoutParams itemParams = (LayoutParams) item.getLayoutParams();

        LogUtils.d(TAG, "width = " + item.getWidth() + ", leftMargin = " + itemParams.leftMargin + ", rightMargin = " + itemParams.rightMargin);
        // Needed space is the button's measured width plus both margins; the loop below subtracts
        // the same amount for each button already in the row. Example: 960 px available and one
        // 386 px button with 7 px margins leaves 560 px; a 300 px button needs 314 px, so it fits.
        int needWidth = item.getWidth() + itemParams.leftMargin + itemParams.rightMargin;
        int childCount = lastLine.getChildCount();
        if (childCount > 0)
        {
            for (int i = 0; i < childCount; i++)
            {
                View itemView = lastLine.getChildAt(i);
                LayoutParams params = (LayoutParams) itemView.getLayoutParams();
                maxWidth -= (itemView.getWidth() + params.leftMargin + params.rightMargin);
            }
        }
        LogUtils.d(TAG, "maxWidth = " + maxWidth + ", needWidth = " + needWidth);
        return maxWidth >= needWidth;
    }

    /**
     * Each row fills the root's width, is mLineHeight tall and is horizontal, so its buttons sit
     * side by side.
     */
    private void addNewLine()
    {
        Context context = getContext();
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mLineHeight);
        addView(lineLayout, params);
    }

    /**
     * Builds one button; the key listener captures position, so callbacks report the index in the
     * list, not the button's row or column.
     */
    private Button getReasonItem(String name, final int position)
    {
        LogUtils.d(TAG, "reason = " + name + ", position = " + position);

        Context context = getContext();
        Button button = new Button(context);

        button.setPadding(mItemPadding, 0, mItemPadding, 0);
        button.setBackgroundResource(R.drawable.selector_main_menu_item_bg);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
        button.setTextColor(mItemColorStateList);
        button.setText(name);

        button.setGravity(Gravity.CENTER_VERTICAL);

        button.setMaxWidth(mItemMaxWidth);
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                int action = event.getAction();

                boolean mOnItemKeyListenerNotNull = mOnItemKeyListener != null;

                LogUtils.d(TAG, "keyCode = " + keyCode + ", position = " + position + ",mOnItemKeyListener != null" + mOnItemKeyListenerNotNull);
                // Enter and Back are consumed on both key down and key up so no other handler sees
                // them, but the listener fires only on key up, once per press.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (action == KeyEvent.ACTION_UP && mOnItemKeyListenerNotNull)
                    {
                        mOnItemKeyListener.onItemEnter(position);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (action == KeyEvent.ACTION_UP && mOnItemKeyListenerNotNull)
                    {
                        mOnItemKeyListener.onItemBack(position);
                    }
                    return true;
                } else
                {
                    // All other keys, D-pad moves included, go to consumeKeyEvent; a false result
                    // lets the system's default focus search handle them.
                    boolean consumed = consumeKeyEvent(v, keyCode, action);
                    LogUtils.d(TAG, "result = " + consumed);
                    return consumed;
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, mItemHeight);
        params.rightMargin = params.leftMargin = mItemMargin;

        // Centers each button vertically inside the taller row.
        params.gravity = Gravity.CENTER_VERTICAL;

        button.setLayoutParams(params);
        return button;
    }

    /**
     * Works from the button's row and that row's index under the root. Up on the top row and Down
     * on the bottom row are swallowed so focus cannot leave the view; Up or Down on other rows
     * return false, so the system picks the neighbouring row. Left and Right are always consumed
     * on key down and move only within the row, so focus stops at row ends. Every key-up event
     * returns false.
     */
    private boolean consumeKeyEvent(View itemView, int keyCode, int action)
    {
        ViewGroup parentLine = (ViewGroup) itemView.getParent();
        int indexInParent = parentLine.indexOfChild(itemView);
        int lineChildCount = parentLine.getChildCount();

        int indexOfParent = indexOfChild(parentLine);
        int parentChildCount = getChildCount();

        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN)
        {
            if (indexOfParent == 0)
            {
                result = true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && action == KeyEvent.ACTION_DOWN)
        {
            if (indexOfParent == parentChildCount - 1)
            {
                result = true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_DOWN)
        {
            if (indexInParent != lineChildCount - 1)
            {
                View targetView = parentLine.getChildAt(indexInParent + 1);
                if (targetView != null)
                {
                    targetView.requestFocus();
                }
            }
            result = true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && action == KeyEvent.ACTION_DOWN)
        {
            if (indexInParent != 0)
            {
                View targetView = parentLine.getChildAt(indexInParent - 1);
                if (targetView != null)
                {
                    targetView.requestFocus();
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * The buttons read this field on each key event, so the listener can be set or replaced at any
     * time; null simply suppresses the callbacks.
     */
    public void setOnItemKeyListener(OnItemKeyListener onItemKeyListener)
    {
        mOnItemKeyListener = onItemKeyListener;
    }

    public interface OnItemKeyListener
    {
        void onItemEnter(int position);

        void onItemBack(int position);
    }
}
