/*
 * Binds balance ledger rows to a ListView. getView inflates item_balance only when no row is
 * offered for reuse, keeps its three text views in a ViewHolder stored as the row's tag, and
 * copies the title, date and amount of the item at that position. onDataChange swaps in a new list
 * and redraws.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.model.BalanceItem;

import java.util.List;

/**
 * Balance ledger rows: title, date and amount.
 */
public class BalanceAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes to it appear after the next
     * notifyDataSetChanged.
     */
    private List<BalanceItem> list;
    private LayoutInflater inflater;

    public BalanceAdapter(Context context, List<BalanceItem> list) {
        this.list = list;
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
        // A null convertView means there is no row to reuse, so the views are looked up once here;
        // later binds read them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_balance, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_balance_title);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_balance_date);
            viewHolder.tvAmount = convertView.findViewById(R.id.tv_balance_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BalanceItem item = list.get(position);
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvDate.setText(item.getDate());
        viewHolder.tvAmount.setText(item.getAmount());
        return convertView;
    }

    /**
     * The list is replaced, not appended to, so a caller that loads more pages must pass the whole
     * combined list.
     */
    public void onDataChange(List<BalanceItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public TextView tvAmount;
    }
}
