/*
 * Builds a horizontal row of focusable TabItem children from per-tab lists (titles, colors, icons,
 * bitmaps, sizes, key listeners), using shared defaults wherever a list is missing, too short or
 * holds an empty color. Configuration comes either from the public setters or from a Builder whose
 * build() copies its fields into a new layout; in both cases create() must then be called to add
 * the children. The layout registers itself as every item's focus listener and tracks which tab is
 * highlighted while focus is elsewhere. Focus entering the container is handed to that tab, and
 * status changes are forwarded to an OnItemStatusChangeListener.
 */
package com.ralrebex.game.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Position fields use -1 for none. Every child added by initViews is a TabItem whose child index
 * equals its position, which the casts in the focus methods rely on.
 */
public class CustomedTabLayout extends LinearLayout implements TabItem.OnTabItemFocusChangeListener {

    private static final String TAG = CustomedTabLayout.class.getSimpleName();

    /**
     * Set by setHighlightNoFocus and by a FOCUS_FALSE_HIGHLIGHT callback. A FOCUS_TRUE callback
     * resets it to -1 unless holdPosition is set.
     */
    private int highlightNoFocusPosition = -1; //失去焦点时，当前高亮选中项
    private int focusPosition = -1; // 当前焦点项
    private int lastFocusPosition = -1; //最后一个焦点的项

    /**
     * Matched by index: the i-th listener goes to the i-th tab. Tabs beyond the list's size, and
     * null entries, get no key listener.
     */
    private List<TabItem.OnSomeKeyListener> mOnSomeKeyListenerListeners;
    /**
     * In itemSizeUnit. A layout made by Builder gets the builder's itemWidth, whose default
     * differs from 168.
     */
    private int itemWidth = 168, itemHeight = 80, backgroundId;
    private ArrayList<Integer> itemWidthList, itemHeightList;
    /**
     * Fallback colors, used when the matching per-tab list is null, shorter than the tab count, or
     * holds a null or empty string at that index.
     */
    private String normalTextColor = "#66ffffff", highlightTextColor = "#ffffff", highlightNoFocusTextColor = "#ffffff";
    private ArrayList<Integer> backgroundIds, normalIconIds, highlightIconIds;
    private ArrayList<String> titles, normalTextColors, highlightTextColors, highlightNoFocusTextColors;
    private ArrayList<Bitmap> normalBitmaps, highlightBitmaps;
    private int normalTextSize = 18, highlightTextSize = 20, highlightNoFocusTextSize = 20;
    private int itemPaddingLeft = 0, itemPaddingTop = 0, itemPaddingRight = 0, itemPaddingBottom = 0;
    /**
     * Width, height, paddings and margins are all converted through getPx with this unit. The
     * default PX uses the numbers unchanged.
     */
    private int itemSizeUnit = TypedValue.COMPLEX_UNIT_PX;
    private int leftMargin = 0, rightMargin = 0;
    private OnItemStatusChangeListener onItemStatusChangeListener;
    private Context context;
    private ArrayList<Boolean> boldList;

    /**
     * Unit of the text sizes, passed to each TabItem and also used for the per-character width
     * estimate in initViews.
     */
    private int textTypeUnit = TypedValue.COMPLEX_UNIT_SP;

    public void setOnSomeKeyListenerListeners(List<TabItem.OnSomeKeyListener> onSomeKeyListenerListeners) {
        mOnSomeKeyListenerListeners = onSomeKeyListenerListeners;
    }

    /**
     * One-shot flag: the next FOCUS_TRUE callback keeps highlightNoFocusPosition instead of
     * clearing it, then sets the flag back to false.
     */
    public void setHoldPosition(boolean holdPosition) {
        this.holdPosition = holdPosition;
    }

    private boolean holdPosition = false;

    public void setOnItemStatusChangeListener(OnItemStatusChangeListener onItemStatusChangeListener) {
        this.onItemStatusChangeListener = onItemStatusChangeListener;
    }

    /**
     * The layout itself is focusable, so when it receives focus it passes focus on to the
     * remembered highlighted tab, or to the first tab when none is remembered. This runs only
     * after create() has added children.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // 把焦点交给高亮项，没有高亮项时交给第一项
                if (highlightNoFocusPosition != -1) {
                    ((TabItem) getChildAt(highlightNoFocusPosition)).requestFocus();
                } else {
                    ((TabItem) getChildAt(0)).requestFocus();
                }
            }
        }
    };


    /**
     * Returns a Builder for a separate new layout built with this layout's context; it does not
     * configure this instance.
     */
    public Builder newBuilder() {
        return new CustomedTabLayout.Builder(context);
    }


    public CustomedTabLayout setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
        return this;
    }

    public CustomedTabLayout setBoldList(ArrayList<Boolean> boldList) {
        this.boldList = boldList;
        return this;
    }

    public CustomedTabLayout setTitles(ArrayList<String> titles) {
        this.titles = titles;
        return this;
    }
    /**
     * Appends to any existing titles rather than replacing them, so calling it twice concatenates
     * both arrays.
     */
    public CustomedTabLayout setTitles(String[] titles) {
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
        this.titles.addAll(Arrays.asList(titles));
        return this;
    }

    /**
     * Must run after all configuration and needs titles to be non-null. Each call adds a fresh set
     * of children to the ones already present.
     */
    public void create() {
        selfCheck();
        initViews();
    }

    @SuppressLint("Assert")
    private void selfCheck() {
        ArrayList<Integer> finalNormalIconIds = normalIconIds;
        ArrayList<Bitmap> finalNormalBitmaps = normalBitmaps;

    }

    /**
     * For each title, builds one TabItem with its resolved per-tab values, measures it and adds it
     * with its layout params. Child index therefore equals position.
     */
    private void initViews() {
        this.setFocusable(true);
        this.setOnFocusChangeListener(onFocusChangeListener);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        // Zero when no key listeners are set, so the index check below then skips every tab.
        int listenerSize = 0;

        if (mOnSomeKeyListenerListeners != null) {
            listenerSize = mOnSomeKeyListenerListeners.size();
        }

        for (int i = 0; i < titles.size(); i++) {
            // Pattern used for each per-tab value: take entry i when the list is long enough, else
            // the shared default. For example, 3 titles with 2 backgroundIds give the third tab
            // backgroundId.
            int tmpBackgroundId = backgroundId;
            if (backgroundIds != null && backgroundIds.size() > i) {
                tmpBackgroundId = backgroundIds.get(i);
            }
            // -1 is passed for a tab with no icon id given.
            int tmpNormalIconId = -1;
            if (normalIconIds != null && normalIconIds.size() > i) {
                tmpNormalIconId = normalIconIds.get(i);
            }
            int tmpHighlightIconId = -1;
            if (highlightIconIds != null && highlightIconIds.size() > i) {
                tmpHighlightIconId = highlightIconIds.get(i);
            }

            Bitmap tmpNormalBitmap = null;
            if (normalBitmaps != null && normalBitmaps.size() > i) {
                tmpNormalBitmap = normalBitmaps.get(i);
            }
            Bitmap tmpHighlightBitmap = null;
            if (highlightBitmaps != null && highlightBitmaps.size() > i) {
                tmpHighlightBitmap = highlightBitmaps.get(i);
            }

            boolean isBold = false;
            if (boldList != null && boldList.size() > i) {
                isBold = boldList.get(i);
            }

            // TextUtils.isEmpty also treats a null entry as empty, so null and "" both fall back
            // to the shared color.
            String tmpNormalTextColor = normalTextColor;
            if (normalTextColors != null && normalTextColors.size() > i) {
                tmpNormalTextColor = TextUtils.isEmpty(normalTextColors.get(i)) ? normalTextColor : normalTextColors.get(i);
            }
            String tmpHighlightTextColor = highlightTextColor;
            if (highlightTextColors != null && highlightTextColors.size() > i) {
                tmpHighlightTextColor = TextUtils.isEmpty(highlightTextColors.get(i)) ? highlightTextColor : highlightTextColors.get(i);
            }
            String tmpHighlightNoFocusColor = highlightNoFocusTextColor;
            if (highlightNoFocusTextColors != null && highlightNoFocusTextColors.size() > i) {
                tmpHighlightNoFocusColor = TextUtils.isEmpty(highlightNoFocusTextColors.get(i)) ? highlightNoFocusTextColor : highlightNoFocusTextColors.get(i);
            }

            // Both the id and the Bitmap forms of each icon are passed; a tab without one gets -1
            // or null respectively.
            TabItem item = new TabItem(context)
                    .setParentViewTabCount(titles.size())
                    .setBackground(tmpBackgroundId)
                    .setText(titles.get(i))
                    .setTextType(textTypeUnit)
                    .setNormalTextColor(tmpNormalTextColor)
                    .setHighlightTextColor(tmpHighlightTextColor)
                    .setHighlightNoFocusTextColor(tmpHighlightNoFocusColor)
                    .setNormalTextSize(normalTextSize)
                    .setHighlightTextSize(highlightTextSize)
                    .setNormalIcon(tmpNormalIconId)
                    .setHighlightIcon(tmpHighlightIconId)
                    .setNormalIcon(tmpNormalBitmap)
                    .setHighlightIcon(tmpHighlightBitmap)
                    .setTextBold(isBold)
                    .setPosition(i)
                    .create();

            // Every item reports its focus changes to onTabItemFocusChanged below.
            item.setOnTabItemFocusChangeListener(this);
            LogUtils.d(TAG, "i = " + i + ", listenerSize = " + listenerSize);
            if (i < listenerSize) {
                TabItem.OnSomeKeyListener onSomeKeyListener = mOnSomeKeyListenerListeners.get(i);
                LogUtils.d(TAG, "get listener ");
                if (onSomeKeyListener != null) {
                    LogUtils.d(TAG, "set listener ");
                    item.setOnSomeKeyListener(onSomeKeyListener);
                }
            }

            //设置宽度问题
            int finalWidth = getPx(this.getContext(), itemWidth, itemSizeUnit);
            // Height starts from itemHeight plus top and bottom padding; width starts from
            // itemWidth without padding.
            int finalHeight = getPx(this.getContext(), itemHeight + itemPaddingTop + itemPaddingBottom, itemSizeUnit);

            LogUtils.i(TAG, "densityDpi = " + context.getResources().getDisplayMetrics().densityDpi
                    + "；context.getResources().getDisplayMetrics().xdpi = " + context.getResources().getDisplayMetrics().xdpi
                    + "；context.getResources().getDisplayMetrics().ydpi = " + context.getResources().getDisplayMetrics().ydpi);
            LogUtils.i(TAG, "scaledDensity = " + context.getResources().getDisplayMetrics().scaledDensity
                    + "；context.getResources().getDisplayMetrics().density = " + context.getResources().getDisplayMetrics().density);

            LogUtils.i(TAG, "itemWidth = " + itemWidth + "；itemHeight = " + itemHeight);
            LogUtils.i(TAG, "start width = " + finalWidth + "；height = " + finalHeight);

            // For a non-empty title, the starting width is discarded and re-estimated. It becomes
            // left plus right padding, plus for each character the highlight text size in pixels,
            // or that size minus 16 raw pixels for characters outside the range isChinese tests.
            if (!TextUtils.isEmpty(titles.get(i))) {
                int len = titles.get(i).length();
                finalWidth = getPx(context, itemPaddingLeft + itemPaddingRight, itemSizeUnit);
                for (int j = 0; j < len; j++) {
                    String character = titles.get(i).substring(j, j+1);
                    // Example: highlightTextSize 20 in SP at scaledDensity 2 gives 40 px per
                    // ideograph and 24 px per other character. "AB" with zero padding then
                    // measures 48 px.
                    finalWidth += isChinese(character) ? getPx(getContext(), highlightTextSize, textTypeUnit) : getPx(getContext(), highlightTextSize, textTypeUnit) - 16;
                }
            }

            LogUtils.i(TAG, "middle width = " + finalWidth + "；height = " + finalHeight);
            // A per-tab width plus horizontal padding replaces the estimate only when larger, so
            // long titles are never squeezed below their estimate.
            if (itemWidthList != null && itemWidthList.size() > i) {
                int newWidth = getPx(getContext(), itemWidthList.get(i) + itemPaddingLeft + itemPaddingRight, itemSizeUnit);

                if (newWidth > finalWidth) {
                    finalWidth = newWidth;
                }

            } else {
                // Without a per-tab width, itemWidth acts as a minimum. For example, an estimate
                // of 48 with itemWidth 156 in PX gives 156. Horizontal padding is not added in
                // this comparison.
                if (finalWidth <= getPx(getContext(), itemWidth, itemSizeUnit))
                    finalWidth = getPx(getContext(), itemWidth, itemSizeUnit);
            }

            // A per-tab height can only raise the height, never lower it below itemHeight plus
            // vertical padding.
            if (itemHeightList != null && itemHeightList.size() > i) {
                int newHeight = getPx(getContext(), itemHeightList.get(i) + itemPaddingTop + itemPaddingBottom, itemSizeUnit);
                if (newHeight > finalHeight) {
                    finalHeight = newHeight;
                }
            }

            // Padding is applied inside the item; it was already added into the measured width and
            // height above.
            int paddingLeft = getPx(context, itemPaddingLeft, itemSizeUnit);
            int paddingTop = getPx(context, itemPaddingTop, itemSizeUnit);
            int paddingRight = getPx(context, itemPaddingRight, itemSizeUnit);
            int paddingBottom = getPx(context, itemPaddingBottom, itemSizeUnit);
            item.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            LogUtils.i(TAG, "end width = " + finalWidth + "；height = " + finalHeight);

            LinearLayout.LayoutParams layoutParams = new LayoutParams(finalWidth, finalHeight);
            // Margins go only between tabs: the first tab gets no left margin and the last no
            // right margin. The gap between neighbours is therefore leftMargin plus rightMargin.
            if (leftMargin > 0 && i != 0) {
                layoutParams.leftMargin = getPx(getContext(), leftMargin, itemSizeUnit);
            }
            if (rightMargin > 0 && i != titles.size() - 1) {
                layoutParams.rightMargin = getPx(getContext(), rightMargin, itemSizeUnit);
            }
            LogUtils.i(TAG, "layoutParams = " + layoutParams.toString());
            this.addView(item, layoutParams);
        }
    }

    /**
     * True when the one-character string lies in the CJK unified ideograph range U+4E00 to U+9FA5.
     * The pattern is compiled again on every call.
     */
    private boolean isChinese(String c) {
        String REGEX_CHINESE = "[\u4e00-\u9fa5]";
        return  Pattern.compile(REGEX_CHINESE).matcher(c).find();
    }

    /**
     * Each constructor stores the context used later for newBuilder and for creating the TabItems.
     */
    public CustomedTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public CustomedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Copies the builder's fields by reference, so later changes to those lists are seen by the
     * layout.
     */
    CustomedTabLayout(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.itemWidth = builder.itemWidth;
        this.itemHeight = builder.itemHeight;
        this.itemSizeUnit = builder.itemSizeUnit;
        this.itemWidthList = builder.itemWidthList;
        this.itemHeightList = builder.itemHeightList;
        this.itemPaddingLeft = builder.itemPaddingLeft;
        this.itemPaddingTop = builder.itemPaddingTop;
        this.itemPaddingRight = builder.itemPaddingRight;
        this.itemPaddingBottom = builder.itemPaddingBottom;

        // Only a value other than -1 replaces the layout's backgroundId.
        if (builder.backgroundId != -1)
            this.backgroundId = builder.backgroundId;

        // highlightNoFocusTextColor has no builder field, so it keeps its "#ffffff" default here.
        this.normalTextColor = builder.normalTextColor;
        this.highlightTextColor = builder.highlightTextColor;
        this.normalTextColors = builder.normalTextColors;
        this.highlightTextColors = builder.highlightTextColors;
        this.highlightNoFocusTextColors = builder.highlightNoFocusTextColors;
        this.normalTextSize = builder.normalTextSize;
        this.highlightTextSize = builder.highlightTextSize;
        this.highlightNoFocusTextSize = builder.highlightNoFocusTextSize;
        this.textTypeUnit = builder.textTypeUnit;

        this.backgroundIds = builder.backgroundIds;
        // When the builder has no titles, the layout's titles stay unset, and setTitles must be
        // called on the layout before create().
        if (builder.titles != null)
            this.titles = builder.titles;

        this.normalIconIds = builder.normalIconIds;
        this.highlightIconIds = builder.highlightIconIds;

        this.normalBitmaps = builder.normalBitmaps;
        this.highlightBitmaps = builder.highlightBitmaps;

        this.boldList = builder.boldList;
        this.leftMargin = builder.leftMargin;
        this.rightMargin = builder.rightMargin;
    }

    /**
     * Plain field holder with chained setters. Its constructor is package-private, so callers
     * obtain it through newBuilder. Its fields are read directly by the layout's Builder
     * constructor.
     */
    public static final class Builder {

        int backgroundId;
        String normalTextColor = "#66ffffff";
        String highlightTextColor = "#ffffff";
        ArrayList<String> normalTextColors;
        ArrayList<String> highlightTextColors;
        ArrayList<String> highlightNoFocusTextColors;
        /**
         * A layout built through the Builder uses 156 as its default minimum tab width, not the
         * layout field's 168.
         */
        private int itemWidth = 156;
        private int itemHeight = 80;
        int normalTextSize = 18;
        int highlightTextSize = 20;
        int itemSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        int textTypeUnit = TypedValue.COMPLEX_UNIT_SP;  // default is SP
        private int itemPaddingLeft = 0;
        private int itemPaddingTop = 0;
        private int itemPaddingRight = 0;
        private int itemPaddingBottom = 0;
        int leftMargin = 0;
        int rightMargin = 0;
        int highlightNoFocusTextSize = 20;

        ArrayList<Integer> itemWidthList;
        ArrayList<Integer> itemHeightList;

        //background icons
        ArrayList<Integer> backgroundIds;
        ArrayList<Bitmap> normalBitmaps, highlightBitmaps;
        ArrayList<Integer> normalIconIds, highlightIconIds;
        ArrayList<String> titles;
        Context context;
        ArrayList<Boolean> boldList;

        Builder(Context context) {
            this.context = context;
        }


        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        public Builder setBackgroundIds(ArrayList<Integer> backgroundIds) {
            this.backgroundIds = backgroundIds;
            return this;
        }

        public Builder setTitles(ArrayList<String> titles) {
            this.titles = titles;
            return this;
        }

        public Builder setTitles(String[] titles) {
            if (this.titles == null) {
                this.titles = new ArrayList<>();
            }
            this.titles.addAll(Arrays.asList(titles));
            return this;
        }

        public Builder setNormalTextColors(ArrayList<String> normalTextColors) {
            this.normalTextColors = normalTextColors;
            return this;
        }

        public Builder setHighlightTextColors(ArrayList<String> highlightTextColors) {
            this.highlightTextColors = highlightTextColors;
            return this;
        }



        public Builder setHighlightNoFocusTextColors(ArrayList<String> highlightNoFocusTextColors) {
            this.highlightNoFocusTextColors = highlightNoFocusTextColors;
            return this;
        }


        public Builder setNormalBitmaps(ArrayList<Bitmap> normalBitmaps) {
            this.normalBitmaps = normalBitmaps;
            return this;
        }

        public Builder setHighlightBitmaps(ArrayList<Bitmap> highlightBitmaps) {
            this.highlightBitmaps = highlightBitmaps;
            return this;
        }

        public Builder setNormalIconIds(ArrayList<Integer> normalIconIds) {
            this.normalIconIds = normalIconIds;
            return this;
        }

        public Builder setHighlightIconIds(ArrayList<Integer> highlightIconIds) {
            this.highlightIconIds = highlightIconIds;
            return this;
        }

        public Builder setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
            return this;
        }

        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setItemSizeUnit(int itemSizeUnit) {
            this.itemSizeUnit = itemSizeUnit;
            return this;
        }

        public Builder setItemWidthList(ArrayList<Integer> itemWidthList) {
            this.itemWidthList = itemWidthList;
            return this;
        }

        public Builder setItemHeightList(ArrayList<Integer> itemHeightList) {
            this.itemHeightList = itemHeightList;
            return this;
        }

        public Builder setPaddingLeft(int itemPaddingLeft) {
            this.itemPaddingLeft = itemPaddingLeft;
            return this;
        }

        public Builder setPaddingRight(int itemPaddingRight) {
            this.itemPaddingRight = itemPaddingRight;
            return this;
        }

        public Builder setPaddingTop(int itemPaddingTop) {
            this.itemPaddingTop = itemPaddingTop;
            return this;
        }

        public Builder setPaddingBottom(int itemPaddingBottom) {
            this.itemPaddingBottom = itemPaddingBottom;
            return this;
        }

        public Builder setNormalTextColor(String normalTextColor) {
            this.normalTextColor = normalTextColor;
            return this;
        }

        public Builder setHighlightTextColor(String highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
            return this;
        }

        public Builder setNormalTextSize(int normalTextSize) {
            this.normalTextSize = normalTextSize;
            return this;
        }

        public Builder setHighlightTextSize(int highlightTextSize) {
            this.highlightTextSize = highlightTextSize;
            return this;
        }

        public Builder setHighlightNoFocusTextSize(int highlightNoFocusTextSize) {
            this.highlightNoFocusTextSize = highlightNoFocusTextSize;
            return this;
        }

        public Builder setTextType(int type) {
            this.textTypeUnit = type;
            return this;
        }


        public Builder setBoldList(ArrayList<Boolean> boldList) {
            this.boldList = boldList;
            return this;

        }

        public Builder setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        public Builder setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            return this;
        }

        /**
         * The returned layout still has no children until its create() is called.
         */
        public CustomedTabLayout build() {
            return new CustomedTabLayout(context, this);
        }
    }

    /**
     * Receives FOCUS_FALSE and FOCUS_FALSE_HIGHLIGHT changes every time. FOCUS_TRUE is reported
     * only when the item says its change event should be performed.
     */
    public interface OnItemStatusChangeListener {
        void onItemStatusChanged(TabItem item, int position, TabItem.STATUS status);
    }

    /**
     * SP is scaled by scaledDensity and DIP by density. Any other unit is truncated and used as
     * pixels. For example, 20 SP at scaledDensity 1.5 gives 30.
     */
    private int getPx(Context context, float height, int unit) {
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            return sp2px(context, height);
        } else if (unit == TypedValue.COMPLEX_UNIT_DIP){
            return dp2px(context ,height);
        } else {
            return (int)height;
        }
    }

    private int sp2px(Context context, float spValue) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel, for
        // example 30.6 to 31.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * -1 is ignored. If a tab is highlighted without focus, only that tab is cleared; otherwise
     * every other tab is cleared. The target then holds its highlight and requests focus. position
     * must be a valid child index.
     */
    public void setFocusPosition(int position) {
        LogUtils.i(TAG, "setFocusPosition = " + position);

        if (position == -1) {
            return;
        }


        LogUtils.i(TAG, "highlightNoFocusPosition = " + highlightNoFocusPosition);

        if (highlightNoFocusPosition != -1) {
            ((TabItem) getChildAt(highlightNoFocusPosition)).clearItemFocus();
        } else {
            for (int i = 0; i < titles.size(); i++) {
                if (i != position) {
                    TabItem item = ((TabItem) getChildAt(i));
                    item.clearItemFocus();
                }
            }
        }
        TabItem item = ((TabItem) getChildAt(position));
        item.setShouldHoldHighlight(true);
        item.requestFocus();
    }

    /**
     * Records the position, so focus re-entering the layout returns to this tab, and asks that
     * item to show its highlighted-without-focus state.
     */
    public void setHighlightNoFocus(int position) {
        LogUtils.i(TAG, "setHighlightNoFocus = " + position);

        if (position == -1) {
            return;
        }
        highlightNoFocusPosition = position;

        ((TabItem) getChildAt(highlightNoFocusPosition)).setHighlightNoFocus();
    }

    /**
     * Acts only when a tab is highlighted without focus: that tab's focus is always cleared.
     * position receives focus only when the highlighted tab reports that no item change event
     * should be performed. With no highlight it does nothing.
     */
    public void setFocusPositionWithViewPager(int position) {
        LogUtils.i(TAG, "setFocusPositionWithViewPager = " + position + ","
                + "highlightNoFocusPosition = " + highlightNoFocusPosition);
        if (position == -1) {
            return;
        }

        boolean shouldRequestFocus = false;
        TabItem item = null;
        if (highlightNoFocusPosition != -1) {
            item = (TabItem) getChildAt(highlightNoFocusPosition);
            shouldRequestFocus = item != null && !item.shouldPerformItemChangeEvent();
            if (item != null) item.clearItemFocus();
        }
        if (shouldRequestFocus) ((TabItem) getChildAt(position)).requestFocus();
    }

    @Override
    public void onTabItemFocusChanged(TabItem item, TabItem.STATUS status) {
        // Keeps the position fields in step with item focus states, then forwards the status as
        // described on OnItemStatusChangeListener.
        LogUtils.i(TAG, "position " + item.getPosition() + " onTabItemFocusChanged");
        if (status == TabItem.STATUS.FOCUS_FALSE) {
            LogUtils.i(TAG, "position " + item.getPosition() + " FOCUS_FALSE");

            // The tab that just lost focus without keeping a highlight.
            lastFocusPosition = item.getPosition();
            if (onItemStatusChangeListener != null) {
                onItemStatusChangeListener.onItemStatusChanged(item, item.getPosition(), status);
            }
        }
        if (status == TabItem.STATUS.FOCUS_FALSE_HIGHLIGHT) {
            LogUtils.i(TAG, "position " + item.getPosition() + " FOCUS_FALSE_HIGHLIGHT");
            // Remembered so that focus returning to the layout lands back on this tab through
            // onFocusChangeListener.
            highlightNoFocusPosition = item.getPosition();
            if (onItemStatusChangeListener != null) {
                onItemStatusChangeListener.onItemStatusChanged(item, item.getPosition(), status);
            }
        }
        if (status == TabItem.STATUS.FOCUS_TRUE) {
            LogUtils.i(TAG, "position " + item.getPosition() + " FOCUS_TRUE");
            LogUtils.i(TAG, "position " + item.getPosition() + " shouldPerformItemChangeEvent() = " + item.shouldPerformItemChangeEvent());
            // Focusing any tab drops the remembered highlight, unless setHoldPosition(true) was
            // called since the last FOCUS_TRUE.
            focusPosition = item.getPosition();
            if (!holdPosition) {
                highlightNoFocusPosition = -1;
            } else {
                holdPosition = false;
            }
            if (item.shouldPerformItemChangeEvent() && onItemStatusChangeListener != null) {
                onItemStatusChangeListener.onItemStatusChanged(item, item.getPosition(), status);
            }
        }
    }
}
