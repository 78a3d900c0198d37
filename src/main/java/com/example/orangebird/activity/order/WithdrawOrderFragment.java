/*
 * Lists orders page by page from a GET request with tab fixed at 3, using a refresh layout for
 * pull-to-refresh and load-more. initData fetches page 1; pulling down resets page to 1 and
 * pulling up advances it, each followed by getData. When the answer arrives the callbacks close
 * the active indicator, replace or extend list, show either the list or the empty-state text, and
 * hand the data to the adapter. The listeners and callbacks share page, list, adapter and the two
 * flags.
 */
package com.example.orangebird.activity.order;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.OrderAdapter;
import com.example.orangebird.common.BaseFragment;
import com.example.orangebird.model.Order;
import com.example.orangebird.model.OrderItem;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class WithdrawOrderFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView tvNone;
    private OrderAdapter adapter;
    private Gson gson = new Gson();
    private List<OrderItem> list = new ArrayList<>();
    /**
     * One-based; getData reads it when building parameters and onResponse reads it again when the
     * answer arrives.
     */
    private int page = 1;
    private int pageSize = 10;
    private int tab = 3;
    /**
     * Both start false, so the initial load from initData closes no indicator.
     */
    private Boolean isRefresh = false;
    private Boolean isLoad = false;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_order_item;
    }

    @Override
    protected void initView() {
        refreshLayout = getContentView().findViewById(R.id.refreshLayout);
        listView = getContentView().findViewById(R.id.lv_order);
        tvNone = getContentView().findViewById(R.id.tv_none);

        // The flag is set after getData() starts. The callback reads it later to know which
        // indicator to finish.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData();
            isRefresh = true;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Example: showing page 2, load-more requests page 3; a failure sets page back to 2.
            page++;
            getData();
            isLoad = true;
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tab", String.valueOf(tab));
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        HttpUtils.okHttpGet("https://api.service.example/api/Mine/OrderList", params, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The failed page is stepped back, so the next load-more asks for it again.
                if (isLoad) {
                    refreshLayout.finishLoadMore(false);
                    isLoad = false;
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
                // When the body is empty, the list and views stay unchanged.
                if (!"".equals(response.toString())) {
                    // Gson serializes the Object response to JSON and parses that text as an
                    // Order.
                    Order order = gson.fromJson(gson.toJson(response), Order.class);
                    // Pulling up stays possible only while the server reports more data.
                    refreshLayout.setEnableLoadMore(order.getMore());
                    // A page-1 answer replaces the rows and any later page appends: ten rows plus
                    // a page 2 of three gives thirteen.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(order.getList());
                    // The empty-state text appears only when the merged list holds no rows at all.
                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Built once on the first non-empty answer; afterwards the same list goes to
                    // onDataChange.
                    if (adapter == null) {
                        adapter = new OrderAdapter(getContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.onDataChange(list);
                    }
                }
            }
        });
    }
}
