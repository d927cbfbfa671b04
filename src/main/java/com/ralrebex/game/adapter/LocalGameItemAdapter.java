/*
 * Shows games from a list the caller supplies through setGameItemList, each row with a background
 * picture and a name. Rows are recycled through a holder kept in the view's tag. Each row enlarges
 * while it has focus and returns to normal size when it loses focus.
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
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalGameItemAdapter extends BaseAdapter {
    private static final String TAG = "GameItemAdapter";


    private LayoutInflater mLayoutInflater;
    private List<GameDetailInfoModel.GameDetailInfoData> mGameItemList;
    public void setGameItemList(List<GameDetailInfoModel.GameDetailInfoData> mGameItemList) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // after the next refresh.
        this.mGameItemList = mGameItemList;
        notifyDataSetChanged();
    }


    public LocalGameItemAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // Starts with an empty list, so getCount and getView work before any data is set.
        mGameItemList = new ArrayList<>();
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
        LocalGameItemAdapterViewHolder localGameItemAdapterViewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_category_detail, parent, false);
            localGameItemAdapterViewHolder = new LocalGameItemAdapterViewHolder(convertView);
            convertView.setTag(localGameItemAdapterViewHolder);
        } else {
            localGameItemAdapterViewHolder = (LocalGameItemAdapterViewHolder) convertView.getTag();
        }

        GameDetailInfoModel.GameDetailInfoData gameDetailInfoData = mGameItemList.get(position);
        localGameItemAdapterViewHolder.gameName.setText(gameDetailInfoData.getName());
        // Resets to the logo placeholder so a recycled row doesn't keep the previous picture while
        // the background loads.
        localGameItemAdapterViewHolder.gamePicture.setImageResource(R.drawable.logo);
        ImageUtils.downloadImage(gameDetailInfoData.getBackground(), localGameItemAdapterViewHolder.gamePicture);
        // A new listener is set on each bind and replaces the one left from the row's previous
        // item.
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    selectView(v);
                } else {
                    unSelectView(v);
                }
            }
        });
        return convertView;
    }

    /**
     * Focused scale factors: width grows by about 11.9 percent and height by about 5.9 percent,
     * both around the view's pivot.
     */
    private static final float CATEGORY_ITEM_X_SCALE = 1.1188f;
    private static final float CATEGORY_ITEM_Y_SCALE = 1.0592f;

    private void selectView(View view) {
        view.setScaleX(CATEGORY_ITEM_X_SCALE);
        view.setScaleY(CATEGORY_ITEM_Y_SCALE);
    }

    private void unSelectView(View view) {
        // A scale of 1.0 restores the natural size after focus leaves.
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    class LocalGameItemAdapterViewHolder {

        ImageView gamePicture;
        TextView gameName;

        /**
         * Looks up the picture and name views once per inflated row.
         */
        public LocalGameItemAdapterViewHolder(View convertView) {
            gamePicture = (ImageView) convertView.findViewById(R.id.item_category_detail_game_icon);
            gameName = (TextView) convertView.findViewById(R.id.item_category_detail_game_name);
        }
    }
}
