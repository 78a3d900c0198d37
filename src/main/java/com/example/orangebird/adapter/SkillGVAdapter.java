/*
 * Shows a grid of image URLs where an empty string marks an add cell: that cell shows a fixed
 * drawable and calls the SkillClickListener on tap, while other cells load their image with
 * Picasso and show a delete icon. Deleting edits the list in place and keeps one add cell present.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.orangebird.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SkillGVAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    private LayoutInflater layoutInflater;
    private SkillClickListener onClickListener;

    public SkillGVAdapter(Context context, List<String> list, SkillClickListener clickListener){
        this.mContext = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(mContext);
        this.onClickListener = clickListener;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A tagged view is not reused; each bind inflates and sizes a new cell. The parent must be
        // a GridView for the column width cast below.
        if (convertView == null || convertView.getTag() != null) {
            convertView = layoutInflater.inflate(R.layout.item_upload, null);
            viewHolder = new ViewHolder();
            viewHolder.imgGrid = convertView.findViewById(R.id.img_grid);
            viewHolder.imgDel = convertView.findViewById(R.id.iv_del);
            // The new cell is not measured yet, so the image's width comes from the grid: its
            // column width less the cell's padding. The image is made as high as it is wide.
            ViewGroup.LayoutParams params = viewHolder.imgGrid.getLayoutParams();
            params.height = ((GridView) viewGroup).getColumnWidth() - convertView.getPaddingLeft() - convertView.getPaddingRight();
            viewHolder.imgGrid.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The empty string is the placeholder entry; its delete icon is hidden so it cannot be
        // removed from the grid.
        if ("".equals(list.get(position))) {
            viewHolder.imgGrid.setImageDrawable(mContext.getResources().getDrawable(R.drawable.zp));
            viewHolder.imgDel.setVisibility(View.GONE);
            viewHolder.imgGrid.setOnClickListener(v -> onClickListener.click());
        } else {
            Picasso.with(mContext).load(list.get(position)).into(viewHolder.imgGrid);
            viewHolder.imgDel.setVisibility(View.VISIBLE);
        }

        viewHolder.imgDel.setOnClickListener(v -> {
            // Removes by the position captured at bind time, then appends the placeholder if no
            // entry is "" any more; e.g. ["a","b","c"] after deleting position 1 becomes
            // ["a","c",""], while ["a","b",""] after deleting position 0 becomes ["b",""].
            list.remove(position);
            if (!list.contains("")) {
                list.add("");
            }

            onDataChange(list);
        });

        return convertView;
    }

    /**
     * The given list becomes the adapter's list; the delete handler passes the same list it just
     * edited.
     */
    public void onDataChange(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView imgGrid;
        public ImageView imgDel;
    }

    public interface SkillClickListener {
        void click();
    }
}
