/*
 * Feeds a list widget with game tiles: a rounded icon, a name trimmed to a fixed width with a
 * trailing "...", and a control badge for some games. Callers either replace the whole list
 * through refreshData, or push one game to the front through addItem, which drops earlier copies
 * of the same id and keeps at most 20 entries. removeItem deletes an entry by position. Each
 * change calls notifyDataSetChanged, so the widget asks getCount and getView again. The stored
 * list can hold up to 20 items, but getCount shows only the first six.
 */
package com.ralrebex.game.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.game.R;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HotRecentGameAdapter extends BaseAdapter {
    /**
     * Not final, because the constructor appends the caller's suffix to it so each instance logs
     * under its own tag.
     */
    private String TAG = HotRecentGameAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until the first refreshData or addItem; getCount and getItem treat null as empty.
     */
    private List<NewGameDetailedItem> mDataList;
    /**
     * Corner radius in pixels, used both for rounding the icon and for clipping the badge bitmap.
     */
    private int mRadius;
    /**
     * Pixel width the name must fit in, including the "..." suffix.
     */
    private float mMaxWidth;
    private float mFontSize;
    /**
     * Badge bitmap built on first need and then reused for every row that shows it.
     */
    private Bitmap mGameHandleBmp;

    /**
     * Cap on the number of rows shown, lower than the 20 entries addItem keeps.
     */
    private static final int MAX_COUNT = 6;

    public HotRecentGameAdapter(Context context, String addStr) {
        mContext = context;
        TAG = TAG + addStr;
        mLayoutInflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        // getDimension converts the dp and sp resources to pixels for the current screen density.
        mRadius = (int) resources.getDimension(R.dimen.dp_10);
        mMaxWidth = resources.getDimension(R.dimen.dp_61);
        mFontSize = resources.getDimension(R.dimen.sp_12);
        LogUtils.d(TAG, "mRadius = " + mRadius + ", font size = " + mFontSize + ", mMaxWidth = " + mMaxWidth);
    }

    /**
     * Replaces the content with the given items; null or empty input leaves the current list and
     * the widget unchanged.
     */
    public void refreshData(List<NewGameDetailedItem> dataList) {
        if (dataList != null && dataList.size() > 0) {
            if (mDataList == null) {
                mDataList = new ArrayList<NewGameDetailedItem>();
            }
            // Clears and refills the adapter's own list instead of keeping the caller's reference,
            // so later edits to dataList don't show up here.
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        } else {
            LogUtils.d(TAG, "refreshData is null or size = 0 ");
        }


    }

    /**
     * Moves the game to the front, like a most-recent list, and returns true only when it became
     * the sole entry of an empty list. Example: adding B to [A, B, C] gives [B, A, C] and returns
     * false; adding A to [A, B] returns false with no change or refresh.
     */
    public boolean addItem(NewGameDetailedItem usedGameInfoData) {
        if (usedGameInfoData == null) {
            return false;
        }
        boolean first = false;

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        if (mDataList.size() <= 0) {
            mDataList.add(usedGameInfoData);
            first = true;
        } else {
            long gameId = usedGameInfoData.id;
            // The game is already at the front, so the order would not change and no redraw is
            // needed.
            if (mDataList.get(0).id == gameId) {
                LogUtils.d(TAG, "open the first item, no need update, so return");
                return false;
            }

            // Removing through the iterator drops every earlier entry with this id during the walk
            // without a ConcurrentModificationException.
            Iterator<NewGameDetailedItem> iterator = mDataList.iterator();
            while (iterator.hasNext()) {
                NewGameDetailedItem usedGameInfoData1 = iterator.next();
                if (usedGameInfoData1.id == gameId) {
                    LogUtils.d(TAG, "remove, id = " + gameId);
                    iterator.remove();
                }
            }
            mDataList.add(0, usedGameInfoData);

            // Trims from the end until at most 20 remain, which drops the entries that were pushed
            // earliest.
            for (int size = mDataList.size(); size > 20; size = mDataList.size()) {
                mDataList.remove(size - 1);
            }
        }

        notifyDataSetChanged();
        return first;
    }

    /**
     * Returns the number of items left. Returns 0 when there is no list or the position is at or
     * past its end, and nothing changes in that case.
     */
    public int removeItem(int position) {
        LogUtils.d(TAG, "removeItem, position = " + position);
        if (mDataList == null || position >= mDataList.size()) {
            return 0;
        }
        mDataList.remove(position);
        notifyDataSetChanged();

        return mDataList.size();
    }

    @Override
    public int getCount() {
        int count = mDataList == null ? 0 : mDataList.size();
        return Math.min(count, MAX_COUNT);
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is missing or the position is too large.
        return mDataList == null || position >= mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "get view, position = " + position);
        HotRecentGameAdapter.ViewHolder viewHolder = null;
        // Inflates and caches the child views only for a new row; a recycled row carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_hot_recent_game, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewGameDetailedItem detailInfoData = mDataList.get(position);
        // Resets to the default icon first, so a recycled row doesn't show the previous game's
        // picture while the new one loads.
        viewHolder.gameIcon.setImageResource(R.drawable.game_icon_default);
        ImageUtils.downloadRoundImage(detailInfoData.icon, mRadius, viewHolder.gameIcon);
        setSpecialText(viewHolder.gameName, detailInfoData.name, mFontSize);
        // Shows the badge only when the play_type_id list holds 1; otherwise GONE removes the
        // badge from the layout.
        if (detailInfoData.play_type_id != null && detailInfoData.play_type_id.contains(1)) {
            viewHolder.handIcon.setVisibility(View.VISIBLE);
            if (mGameHandleBmp == null) {
                // Sizes the bitmap from the badge view's current width and height at first use,
                // then clips its bottom-right corner with mRadius; the result is cached in
                // mGameHandleBmp.
                mGameHandleBmp = ImageUtils.getBitmapFromResource(mContext, R.drawable.icon_control_game,
                        viewHolder.handIcon.getWidth(), viewHolder.handIcon.getHeight());
                mGameHandleBmp = ImageUtils.clipRightBottom(mGameHandleBmp, mRadius);
            }
            viewHolder.handIcon.setImageBitmap(mGameHandleBmp);
        } else {
            viewHolder.handIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Shows str whole when the summed widths of its characters at fontSize fit mMaxWidth.
     * Otherwise it drops characters from the end until the rest fits the width minus the width of
     * "...", then appends "...". Null or empty text clears the view.
     */
    private void setSpecialText(TextView textView, String str, float fontSize) {
        LogUtils.d(TAG, "setSpecialText, source str = " + str);
        if (TextUtils.isEmpty(str)) {
            LogUtils.d(TAG, "str is empty");
            textView.setText("");
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        int maxWidth = (int) mMaxWidth;
        float endWidth = paint.measureText("...");
        LogUtils.d(TAG, "maxWidth = " + maxWidth + ", endWidth = " + endWidth);
        float totalW = 0f;
        int len = str.length();
        // Stores each character's width so the trim loop can subtract one character at a time
        // without measuring again.
        float[] widthArray = new float[len];
        for (int i = 0; i < len; i++) {
            widthArray[i] = paint.measureText(str, i, i + 1);
            totalW += widthArray[i];
        }
        LogUtils.d(TAG, "totalWidth = " + totalW + ", widths = " + Arrays.toString(widthArray));
        if (totalW <= maxWidth) {
            textView.setText(str);
            return;
        }
        // Example: maxWidth 61 and a "..." width of 9 give 52. For eight characters 10 wide each
        // (80 in total), removing from the end leaves 70, 60 and then 50, so end is 5 and the
        // first five characters plus "..." are shown.
        int searchWidth = (int) (maxWidth - endWidth);
        int end = len;
        // If even the empty prefix exceeds searchWidth, which happens when "..." is wider than
        // maxWidth, end stays len and the whole text gets "..." appended.
        for (int i = len - 1; i >= 0; i--) {
            totalW -= widthArray[i];
            if (totalW > searchWidth) {
                continue;
            }
            end = i;
            break;
        }

        str = str.substring(0, end) + "...";
        LogUtils.d(TAG, "endIndex = " + end + ", text = " + str);
        textView.setText(str);
    }

    //game holder
    class ViewHolder {
        ImageView gameIcon;
        TextView gameName;
        ImageView handIcon;

        /**
         * Looks up the three child views once per inflated row, so recycled rows skip
         * findViewById.
         */
        public ViewHolder(View convertView) {
            gameIcon = (ImageView) convertView.findViewById(R.id.top_game_icon);
            gameName = (TextView) convertView.findViewById(R.id.top_game_name);
            handIcon = (ImageView) convertView.findViewById(R.id.iv_game_hand_icon);
        }
    }
}
