/*
 * Lists yes/no questions numbered from 1. Each row's two buttons record "Y" or "N" on the Question
 * and redraw the list, and the recorded answer decides which button gets the theme color.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.model.Question;

import java.util.List;

public class TestAdapter extends BaseAdapter {

    List<Question> list;
    Context context;

    public TestAdapter(List<Question> list, Context context){
        this.list = list;
        this.context = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A tagged view is not reused, so each row starts from the layout's default button colors.
        if (convertView == null || convertView.getTag() != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test,null);
            viewHolder = new ViewHolder();

            viewHolder.tvQuestion = convertView.findViewById(R.id.tv_question);
            viewHolder.btnYes = convertView.findViewById(R.id.btn_yes);
            viewHolder.btnNo = convertView.findViewById(R.id.btn_no);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Question question = list.get(position);
        // "Y" colors the yes button with colorTheme and the no button with colorBtn, and "N" does
        // the reverse; any other result, including none yet, leaves both buttons as inflated.
        if ("Y".equals(question.getResult())){
            viewHolder.btnYes.setBackgroundColor(context.getResources().getColor(R.color.colorTheme));
            viewHolder.btnNo.setBackgroundColor(context.getResources().getColor(R.color.colorBtn));
        } else if ("N".equals(question.getResult())){
            viewHolder.btnYes.setBackgroundColor(context.getResources().getColor(R.color.colorBtn));
            viewHolder.btnNo.setBackgroundColor(context.getResources().getColor(R.color.colorTheme));
        }

        viewHolder.btnYes.setOnClickListener(v -> {
            // Writes to the Question held in the list, then redraws so the coloring above reflects
            // the new answer.
            list.get(position).setResult("Y");
            onDataChange();
        });

        viewHolder.btnNo.setOnClickListener(v -> {
            list.get(position).setResult("N");
            onDataChange();
        });

        // Numbering starts at 1: position 0 reads "1、" followed by the question text.
        viewHolder.tvQuestion.setText(position + 1 + "、" + list.get(position).getQuestion());

        return convertView;
    }

    /**
     * Only redraws; the answers already live on the Question objects.
     */
    public void onDataChange(){
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvQuestion;
        Button btnYes;
        Button btnNo;
    }
}
