/*
 * Binds NewGameDetailedItem entries into item_category_detail rows with a name, a picture from
 * h_bg_img and an optional hand icon. Selection is driven from outside through selectItem, which
 * restyles and enlarges one row at a time and remembers it in lastSelectedView so that the next
 * call can undo it. isInLastRow and getRow turn a position into a grid row number for a given
 * number of items per row. A null list counts as empty.
 */
package com.ralrebex.game.adapter;

import android.content.Context;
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
import java.util.List;

public class GameItemNewAdapter extends BaseAdapter {
    private static final String TAG = "GameItemNewAdapter";

    private static final float CATEGORY_ITEM_X_SCALE = 1.1188f;
    private static final float CATEGORY_ITEM_Y_SCALE = 1.0592f;

    private LayoutInflater mLayoutInflater;

    private List<NewGameDetailedItem> mGameItemList;

    public GameItemNewAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mGameItemList = new ArrayList<>();
    }

    public void setGameItemList(List<NewGameDetailedItem> gameItemList) {
        mGameItemList = gameItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView is never asked for a position in it.
        return mGameItemList == null ? 0 : mGameItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameItemList == null ? null : mGameItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GameItemAdapterNewViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_category_detail, parent, false);
            viewHolder = new GameItemAdapterNewViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GameItemAdapterNewViewHolder) convertView.getTag();
        }

        NewGameDetailedItem gameItem = mGameItemList.get(position);
        viewHolder.gameName.setText(gameItem.name);
        viewHolder.gamePicture.setImageResource(R.drawable.logo);
        // This adapter loads the h_bg_img field, while GameItemAdapter loads bg_img.
        ImageUtils.downloadImage(gameItem.h_bg_img, viewHolder.gamePicture);
        if (gameItem.play_type_id != null && gameItem.play_type_id.contains(1)) {
            viewHolder.handIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space entirely, unlike INVISIBLE.
            viewHolder.handIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * This is the one row currently drawn as selected. It is null until the first selectItem, and
     * null again after selectItem(null).
     */
    private View lastSelectedView;

    /**
     * The old row is restored before the new one is styled, so at most one row looks selected.
     * Passing the same view twice leaves it selected, and passing null just clears the current
     * selection.
     */
    public void selectItem(View view) {
        unSelect(lastSelectedView);
        select(view);
        lastSelectedView = view;
    }


    private void select(View convertView) {
        LogUtils.d(TAG, "select: " + convertView);
        if (convertView == null) return;
        // The view must contain the item_category_detail_game_name TextView, otherwise
        // findViewById returns null and the next call throws.
        TextView gameNameTextView = convertView.findViewById(R.id.item_category_detail_game_name);
        gameNameTextView.setBackgroundResource(R.drawable.category_detail_item_selected_bg);
        convertView.setScaleX(CATEGORY_ITEM_X_SCALE);
        convertView.setScaleY(CATEGORY_ITEM_Y_SCALE);
    }

    private void unSelect(View convertView) {
        LogUtils.d(TAG, "unSelect: " + convertView);
        if (convertView == null) return;
        TextView gameNameTextView = convertView.findViewById(R.id.item_category_detail_game_name);
        gameNameTextView.setBackgroundResource(R.drawable.category_detail_item_unselected_bg);
        convertView.setScaleX(1);
        convertView.setScaleY(1);
    }

    /**
     * With 10 items and 4 per row there are 3 rows, and position 8 is item 9, which is in row 3,
     * so the result is true. Position 7 is item 8, which is in row 2, so the result is false. An
     * empty list gives 0 rows, so every position returns false.
     */
    public boolean isInLastRow(int currPosition, int itemCountPerRow) {
        int rows = getRow(getCount(), itemCountPerRow);
        int currRow = getRow(currPosition + 1, itemCountPerRow);
        return rows == currRow;
    }

    /**
     * This rounds up, so 8 items at 4 per row give 2 rows and 9 items give 3. An itemCountPerRow
     * of 0 throws an ArithmeticException from the integer division.
     */
    public int getRow(int item, int itemCountPerRow) {
        int row = item / itemCountPerRow;
        if (item % itemCountPerRow > 0) row = row + 1;
        return row;
    }

    class GameItemAdapterNewViewHolder {
        ImageView gamePicture, handIcon;
        TextView gameName;

        public GameItemAdapterNewViewHolder(View view) {
            gamePicture = view.findViewById(R.id.item_category_detail_game_icon);
            gameName = view.findViewById(R.id.item_category_detail_game_name);
            handIcon = view.findViewById(R.id.item_category_detail_game_hand_icon);

        }
    }
}
