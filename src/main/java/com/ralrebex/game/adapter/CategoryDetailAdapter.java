/*
 * Builds rows for a list of GameItem entries from the item_category_detail layout, showing each
 * game's name, a downloaded background picture and an optional hand icon. setGameItemList replaces
 * the list and triggers a redraw. getView reuses recycled rows through a holder stored in the view
 * tag, and it rewrites every field on each call so no state carries over from a row's earlier use.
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

public class CategoryDetailAdapter extends BaseAdapter {
    private static final String TAG = "CategoryDetailAdapter";


    private LayoutInflater mLayoutInflater;

    /**
     * May be null after setGameItemList(null); in that case getCount reports 0 and getItem returns
     * null, so no rows are built.
     */
    private List<GameItem> mGameItemList;

    public CategoryDetailAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mGameItemList = new ArrayList<>();
    }

    public void setGameItemList (List<GameItem> gameList) {
        mGameItemList = gameList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        LogUtils.d(TAG, "getView, position = " + position);

        CategoryDetailViewHolder viewHolder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_category_detail, parent, false);
            viewHolder = new CategoryDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The tag was set when the row was first inflated, so a recycled row always carries
            // its holder.
            viewHolder = (CategoryDetailViewHolder) convertView.getTag();
        }

        GameItem gameItem = mGameItemList.get(position);
        viewHolder.gameName.setText(gameItem.getName());
        // The placeholder logo covers the row until downloadImage fills in the game's own picture.
        viewHolder.gamePicture.setImageResource(R.drawable.logo);
        ImageUtils.downloadImage(gameItem.getBackground(), viewHolder.gamePicture);

        // The hand icon shows only when the play type list exists and contains 1. INVISIBLE hides
        // it but keeps its space, so the name and picture do not shift between rows.
        if(gameItem.playTypeId != null && gameItem.playTypeId.contains(1)) {
            viewHolder.handIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.handIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class CategoryDetailViewHolder {
        ImageView gamePicture;
        TextView gameName;
        ImageView handIcon;

        public CategoryDetailViewHolder(View view) {
            gamePicture = view.findViewById(R.id.item_category_detail_game_icon);
            gameName = view.findViewById(R.id.item_category_detail_game_name);
            handIcon = view.findViewById(R.id.item_category_detail_game_hand_icon);
        }
    }
}
