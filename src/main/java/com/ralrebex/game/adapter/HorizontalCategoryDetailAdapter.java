/*
 * Supplies rows for a list of GameItem entries using the horizontal detail layout, each showing
 * the game's name and a picture downloaded from its background address. setGameItemList replaces
 * the list and triggers a redraw. getView then reuses recycled rows through a holder kept in the
 * view tag, sets the name and a placeholder image, and starts the download into the row's
 * ImageView.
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
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalCategoryDetailAdapter extends BaseAdapter {

    private static final String TAG = "HorizontalCategoryDetailAdapter";

    private LayoutInflater mLayoutInflater;

    /**
     * This is the caller's list itself. It must not be null once set, because getCount and getItem
     * call it without a check.
     */
    private List<GameItem> mGameItemList;

    public HorizontalCategoryDetailAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mGameItemList = new ArrayList<>();
    }

    public void setGameItemList (List<GameItem> gameList) {
        mGameItemList = gameList;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "getView, position = " + position);

        HorizontalCategoryDetailViewHolder viewHolder;
        if(convertView == null) {
            // The horizontal layout has its own view ids, which the holder below looks up.
            convertView = mLayoutInflater.inflate(R.layout.item_category_detail_horizontal, parent, false);
            viewHolder = new HorizontalCategoryDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HorizontalCategoryDetailViewHolder) convertView.getTag();
        }

        GameItem gameItem = mGameItemList.get(position);
        viewHolder.gameName.setText(gameItem.getName());
        // The logo placeholder replaces any image left from the row's previous use until the
        // download fills in this game's picture.
        viewHolder.gamePicture.setImageResource(R.drawable.logo);
        ImageUtils.downloadImage(gameItem.getBackground(), viewHolder.gamePicture);

        return convertView;
    }


    class HorizontalCategoryDetailViewHolder {
        ImageView gamePicture;
        TextView gameName;

        public HorizontalCategoryDetailViewHolder(View view) {
            gamePicture = view.findViewById(R.id.item_category_detail_horizontal_game_icon);
            gameName = view.findViewById(R.id.item_category_detail_horizontal_game_name);
        }
    }
}
