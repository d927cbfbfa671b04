/*
 * Builds item_hot_category rows for a list of NewGameDetailedItem entries, each with a name and a
 * picture downloaded from h_bg_img. setGameItemList swaps the list and triggers a redraw, and a
 * null list counts as empty. getView reuses recycled rows through a tag-stored holder. Each row
 * shows its name over a placeholder until the download succeeds, and then the name is hidden.
 */
package com.ralrebex.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.game.R;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HotCategoryAdapter extends BaseAdapter {

    private static final String TAG = "CategoryAdapter";


    private LayoutInflater mLayoutInflater;

    /**
     * May be null; getCount then returns 0 and getItem returns null.
     */
    private List<NewGameDetailedItem> mGameItemList;

    public HotCategoryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mGameItemList = new ArrayList<>();
    }

    public void setGameItemList (List<NewGameDetailedItem> gameList) {
        mGameItemList = gameList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGameItemList == null? 0 : mGameItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameItemList == null? null : mGameItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "getView, position = " + position);

        CategoryViewHolder viewHolder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_hot_category, parent, false);
            viewHolder = new CategoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        NewGameDetailedItem gameItem = mGameItemList.get(position);
        // The name is made visible again because a recycled row may have had it hidden by an
        // earlier successful download.
        viewHolder.gameName.setVisibility(View.VISIBLE);
        viewHolder.gameName.setText(gameItem.name);
        viewHolder.gamePicture.setImageResource(R.drawable.logo);
        CategoryViewHolder capturedHolder = viewHolder;
        // The download uses h_bg_img. On success the callback hides the name through the holder
        // captured here, and on failure the name and placeholder stay.
        ImageUtils.downloadImage(gameItem.h_bg_img, viewHolder.gamePicture, new NetworkListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                capturedHolder.gameName.setVisibility(View.GONE);
            }

            @Override
            public void onFail(String message) {
            }
        });


        return convertView;
    }

    private void showRecentView(CategoryViewHolder viewHolder) {
        viewHolder.gameName.setVisibility(View.GONE);
        viewHolder.gamePicture.setImageResource(R.drawable.main_recent);
    }

    class CategoryViewHolder {
         ImageView gamePicture;
         TextView gameName;

        public CategoryViewHolder(View view) {
            gamePicture = view.findViewById(R.id.item_category_game_icon);
            gameName = view.findViewById(R.id.item_category_game_name);
        }

    }
}
