/*
 * Supplies the rows for an adapter view from a list of GameItem entries, each built from the
 * item_hot_category layout with a picture and a name. setGameItemList swaps in a new list and asks
 * the view to redraw, which then calls getCount and getView. getView reuses recycled rows through
 * a holder kept in the view's tag. Items flagged as recent get a fixed image with no name, while
 * other items start with a placeholder and their name, and the name is hidden once their
 * background image downloads.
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
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private static final String TAG = "CategoryAdapter";


    private LayoutInflater mLayoutInflater;

    /**
     * Holds the caller's list itself, not a copy, and must not be null once set, because getCount
     * calls size() on it without a check.
     */
    private List<GameItem> mGameItemList;

    public CategoryAdapter(Context context) {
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
        // Ids are just positions, so an id does not stay tied to the same game when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "getView, position = " + position);

        CategoryViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row and holder are made;
        // otherwise the holder stored in the tag is reused.
        if(convertView == null) {
            // Passing parent with attachToRoot false applies its layout params, and the adapter
            // view adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.item_hot_category, parent, false);
            viewHolder = new CategoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        GameItem gameItem = mGameItemList.get(position);
        if(gameItem.isRecent()) {
            showRecentView(viewHolder);
        } else {
            // Visibility is reset because a recycled row may have had its name hidden by an
            // earlier recent item or by a finished download.
            viewHolder.gameName.setVisibility(View.VISIBLE);
            viewHolder.gameName.setText(gameItem.getName());
            // The placeholder is set first so a reused row does not keep showing the previous
            // game's picture while the new one loads.
            viewHolder.gamePicture.setImageResource(R.drawable.logo);
            CategoryViewHolder capturedHolder = viewHolder;
            ImageUtils.downloadImage(gameItem.getBackground(), viewHolder.gamePicture, new NetworkListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // Once the download reports success the name is hidden, and a failure leaves
                    // the placeholder and name as set above.
                    capturedHolder.gameName.setVisibility(View.GONE);
                }

                @Override
                public void onFail(String message) {
                }
            });
        }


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
