/*
 * Binds NewGameDetailedItem entries into rows built from the item_category_detail layout, with a
 * name and a picture downloaded from bg_img. setGameItemList swaps the list and triggers a redraw,
 * and getView reuses recycled rows through a tag-stored holder. Each bound row gets a focus
 * listener that enlarges the row while it has focus and restores it when focus leaves, so the
 * visual selection follows focus with no selection state kept in the adapter.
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

public class GameItemAdapter extends BaseAdapter {
    private static final String TAG = "GameItemAdapter";

    /**
     * These are the focus scale factors. For example, a row 200 px wide and 100 px tall grows to
     * about 224 by 106 px while focused.
     */
    private static final float CATEGORY_ITEM_X_SCALE = 1.1188f;
    private static final float CATEGORY_ITEM_Y_SCALE = 1.0592f;

    private LayoutInflater mLayoutInflater;

    /**
     * Must not be null once set, because getCount and getItem use it without a check.
     */
    private List<NewGameDetailedItem> mGameItemList;

    public GameItemAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mGameItemList = new ArrayList<>();
    }

    public void setGameItemList(List<NewGameDetailedItem> gameItemList) {
        mGameItemList = gameItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGameItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "getView, position = " + position);

        GameItemAdapterViewHolder viewHolder;
        if (convertView == null) {
            // This uses the same layout and ids as the detail adapter, but the holder binds only
            // the icon and the name.
            convertView = mLayoutInflater.inflate(R.layout.item_category_detail, parent, false);
            viewHolder = new GameItemAdapterViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GameItemAdapterViewHolder) convertView.getTag();
        }

        NewGameDetailedItem gameItem = mGameItemList.get(position);
        viewHolder.gameName.setText(gameItem.name);
        viewHolder.gamePicture.setImageResource(R.drawable.logo);
        ImageUtils.downloadImage(gameItem.bg_img, viewHolder.gamePicture);
        // A new listener is attached on every bind and replaces the one from the row's previous
        // use. It scales whichever view gains or loses focus.
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectView(v);
                } else {
                    unSelectView(v);
                }
            }
        });

        return convertView;
    }

    private void selectView(View convertView) {
        convertView.setScaleX(CATEGORY_ITEM_X_SCALE);
        convertView.setScaleY(CATEGORY_ITEM_Y_SCALE);
    }

    private void unSelectView(View convertView) {
        // Resets both axes to the natural scale of 1, undoing selectView.
        convertView.setScaleX(1);
        convertView.setScaleY(1);
    }

    class GameItemAdapterViewHolder {
        ImageView gamePicture;
        TextView gameName;

        public GameItemAdapterViewHolder(View view) {
            gamePicture = view.findViewById(R.id.item_category_detail_game_icon);
            gameName = view.findViewById(R.id.item_category_detail_game_name);
        }
    }
}
