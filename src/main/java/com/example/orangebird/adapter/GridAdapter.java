/*
 * Binds Train items to grid cells. getView inflates item_train only when no cell is offered for
 * reuse, keeps its image and title views in a ViewHolder stored as the tag, then loads the image
 * with Picasso and sets the title. onDataChange swaps in a new list and redraws the grid.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.model.Train;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Training grid: one cell per Train with its image and title. Taps are handled by the grid's
 * item listener.
 */
public class GridAdapter extends BaseAdapter {

    private List<Train> list;
    /**
     * Needed by Picasso for each image load.
     */
    private Context context;
    private LayoutInflater inflater;

    public GridAdapter(List<Train> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_train, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivTrain = convertView.findViewById(R.id.iv_train);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_train_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Train train = list.get(position);
        // Loading into the cached view lets Picasso replace a load still pending from when this
        // cell showed another item.
        Picasso.with(context).load(train.getImage()).into(viewHolder.ivTrain);
        viewHolder.tvTitle.setText(train.getTitle());
        return convertView;
    }

    /**
     * The list is replaced, not merged, so callers pass every item to show.
     */
    public void onDataChange(List<Train> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView ivTrain;
        public TextView tvTitle;
    }
}
