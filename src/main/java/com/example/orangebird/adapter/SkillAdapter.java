/*
 * Lists skills with a checkbox each, working on its own copy of the list passed in; toggling a box
 * updates the selected flag on the SkillItem objects, which are shared with the caller.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.model.SkillItem;

import java.util.ArrayList;
import java.util.List;

public class SkillAdapter extends BaseAdapter {

    private Context context;
    private List<SkillItem> skillList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public SkillAdapter(Context context, List<SkillItem> list) {
        this.context = context;
        // The list is copied, so later adds or removes on the caller's list don't change the rows,
        // though edits to the SkillItem objects themselves show up on both sides.
        this.skillList.addAll(list);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return skillList.size();
    }

    @Override
    public Object getItem(int position) {
        return skillList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view with a holder tag is not reused; each bind inflates a new row.
        if (convertView == null || convertView.getTag() != null) {
            convertView = layoutInflater.inflate(R.layout.item_skill, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SkillItem skillItem = skillList.get(position);
        viewHolder.tvName.setText(skillItem.getName());
        // The state is set before the listener is attached, so restoring it does not fire the
        // toggle below.
        viewHolder.checkBox.setChecked(skillItem.getSeleched());
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each change flips the stored flag instead of reading isChecked; e.g. a false flag
            // becomes true when the box is checked.
            skillItem.setSeleched(!skillItem.getSeleched());
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public CheckBox checkBox;
    }
}
