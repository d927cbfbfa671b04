/*
 * Shows a list of strings in a grid, one text cell per entry. updateData swaps in a new list
 * reference and refreshes the grid, and a null list counts as empty.
 */
package com.ralrebex.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.game.R;

import java.util.List;

public class ResolGridAdapter extends BaseAdapter  {
    private final static String TAG = "com.ralrebex.game.adapter.ResolGridAdapter";
    private Context mContext;

    private List<String> mDataList;

    public ResolGridAdapter(Context context, List<String> data) {
        mContext = context;
        mDataList = data;
    }

    public void updateData(List<String> data) {
        // Keeps the caller's list itself; null is accepted and shows no cells.
        mDataList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // A new cell is inflated and its title view cached in the holder kept in the tag;
            // recycled cells reuse that holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenation turns the item into text, so a null entry shows as "null".
        holder.tvTitle.setText(""+getItem(position));

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
    }
}
