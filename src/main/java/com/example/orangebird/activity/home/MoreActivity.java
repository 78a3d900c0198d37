/*
 * Shows a paged grid of training entries from the server, with pull-to-refresh and load-more.
 * initData makes the first request. The refresh listener resets page to 1 and the load-more
 * listener advances it; both then call getData, which sends the page and page size as query
 * parameters. The shared flags isLoad and isRefresh tell the response callback which indicator to
 * close. The list field is the one backing store, read by the adapter and by the item click
 * handler. Tapping an entry opens TrainInfoActivity with that entry's id as a string extra.
 */
package com.example.orangebird.activity.home;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.GridAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Train;
import com.example.orangebird.model.TrainList;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MoreActivity extends BaseActivity {
    private GridView gridView;
    private Context context;
    private GridAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number sent with each request; a failed load-more steps it back by one.
     */
    private int page = 1;
    private int pageSize = 10;
    private Gson gson = new Gson();
    private Boolean isLoad = false;
    private Boolean isRefresh = false;
    private List<Train> list = new ArrayList<>();

    @Override
    public int initLayout() {
        return R.layout.activity_more;
    }

    @Override
    public void initView() {
        context = this;
        refreshLayout = findViewById(R.id.refreshLayout);
        gridView = findViewById(R.id.gl_train);
        // The flag is set after getData is called, and the callback reads it to decide which
        // indicator to finish.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData();
            isRefresh = true;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            page++;
            getData();
            isLoad = true;
        });
        // Position i indexes list directly, so list must stay in the same order as the data given
        // to the adapter.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(context, TrainInfoActivity.class);
            intent.putExtra("id", String.valueOf(list.get(i).getId()));
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("pagesize", String.valueOf(pageSize));
        HttpUtils.okHttpGet("https://app.example/api/BaseData/TrainingCenterList", map, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (isLoad) {
                    refreshLayout.finishLoadMore(false);
                    isLoad = false;
                    // Undoes the page++ from the load-more listener so the next pull asks for the
                    // same page again. For example, page 2 advances to 3, the call fails, page
                    // returns to 2, and the next pull requests 3 again.
                    page--;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                    isRefresh = false;
                }
            }

            @Override
            public void onResponse(Object response) {
                if (isLoad) {
                    refreshLayout.finishLoadMore();
                    isLoad = false;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh();
                    isRefresh = false;
                }
                // An empty response body leaves the grid as it was.
                if (!"".equals(response.toString())) {
                    TrainList trainList = gson.fromJson(gson.toJson(response), TrainList.class);
                    // Load-more stays enabled only while the server's more flag says further pages
                    // exist.
                    refreshLayout.setEnableLoadMore(trainList.getMore());
                    // Page 1 means a first load or a refresh, so old rows are replaced rather than
                    // appended to.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(trainList.getList());
                    // The adapter is created on the first successful response; later responses
                    // hand it the same list.
                    if (adapter == null) {
                        adapter = new GridAdapter(list, context);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.onDataChange(list);
                    }
                }
            }
        });
    }
}
