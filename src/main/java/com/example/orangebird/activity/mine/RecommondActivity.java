/*
 * Shows a QR code and a list of recommended people, both taken from one GET request. initView
 * caches the views and the context first, and initData then sends the request once. A non-empty
 * response is converted to Share, its QR value is loaded into ivQr with Picasso, and its list
 * either fills a two-line ArrayAdapter or is hidden in favour of tvNone.
 */
package com.example.orangebird.activity.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Share;
import com.example.orangebird.model.ShareItem;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import okhttp3.Call;

/**
 * Recommend screen: the user's QR code and the people they recommended.
 */
public class RecommondActivity extends BaseActivity {
    private ImageView ivQr;
    private ListView lvShare;
    private TextView tvNone;
    /**
     * Kept so that the anonymous callback and the adapter can reach the activity.
     */
    private Context context;
    /**
     * The response object is written back to JSON and read again as Share, which turns whatever
     * shape the callback hands over into the model class.
     */
    private Gson gson = new Gson();

    @Override
    public int initLayout() {
        return R.layout.activity_recommond;
    }

    @Override
    public void initView() {
        context = this;
        ivQr = findViewById(R.id.iv_qr);
        lvShare = findViewById(R.id.lv_share);
        tvNone = findViewById(R.id.tv_none);
    }

    @Override
    public void initData() {
        HttpUtils.okHttpGet("https://api.example/api/Mine/Share", new CallBackUtil() {
            // A failed request leaves the QR image empty and leaves the list and tvNone at their
            // layout visibility.
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {
                // A response whose text is empty is skipped, so the screen stays as it was laid
                // out.
                if (!"".equals(response.toString())) {
                    Share share = gson.fromJson(gson.toJson(response), Share.class);
                    Picasso.with(context).load(share.getQr()).into(ivQr);
                    // An empty list shows tvNone instead of the list.
                    if (share.getList().size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        lvShare.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        lvShare.setVisibility(View.VISIBLE);
                        lvShare.setAdapter(new ArrayAdapter<ShareItem>(context,
                                android.R.layout.simple_list_item_2, android.R.id.text1, share.getList()) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // super.getView inflates or reuses a simple_list_item_2 row and
                                // writes item.toString() into text1. Both lines are then
                                // overwritten: text1 gets the name and mobile with two spaces
                                // between them, and text2 gets the date.
                                View view = super.getView(position, convertView, parent);
                                ShareItem item = getItem(position);
                                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName() + "  " + item.getMobile());
                                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDate());
                                return view;
                            }
                        });
                    }
                }
            }
        });
    }
}
