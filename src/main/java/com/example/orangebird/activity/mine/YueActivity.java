/*
 * Shows the user's balance header, a paged history of balance entries and a second tab of entries
 * not yet credited. initData starts getBalance, which fills the header and the pending list, and
 * getBalanceList for page 1. Pull-to-refresh resets page to 1 and load-more advances it. isRefresh
 * and isLoad tell the shared list callback which indicator to finish. The radio group switches
 * between the two panels, and the withdraw button opens WithdrawActivity.
 */
package com.example.orangebird.activity.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.BalanceAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Balance;
import com.example.orangebird.model.BalanceItem;
import com.example.orangebird.model.BalanceList;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.utils.OvalImageView;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class YueActivity extends BaseActivity {

    private OvalImageView ivHead;
    private TextView tvNickname;
    private TextView tvTotal;
    private TextView tvYesterday;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private Button btnWithdraw;
    private TextView tvNone;
    private LinearLayout llWait;
    private ListView lvWait;
    private TextView tvWaitNone;
    private Context context;
    private RadioGroup rgOrder;
    /**
     * Page numbers start at 1, and each request asks for pagesize (10) entries.
     */
    private int page = 1;
    private int pagesize = 10;
    /**
     * Set by the refresh or load-more listener and cleared in the list callback, so only the
     * gesture that started the request has its indicator finished.
     */
    private Boolean isRefresh = false;
    private Boolean isLoad = false;
    private Gson gson = new Gson();
    /**
     * Pages pile up here: page 1 clears it and later pages append.
     */
    private List<BalanceItem> list = new ArrayList<>();
    private BalanceAdapter adapter;
    private BalanceAdapter waitAdapter;

    @Override
    public int initLayout() {
        return R.layout.activity_yue;
    }

    @Override
    public void initView() {
        context = this;
        ivHead = findViewById(R.id.iv_head);
        tvNickname = findViewById(R.id.tv_nickname);
        tvTotal = findViewById(R.id.tv_total);
        tvYesterday = findViewById(R.id.tv_yesterday);
        listView = findViewById(R.id.lv_balance);
        refreshLayout = findViewById(R.id.refreshLayout);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        tvNone = findViewById(R.id.tv_none);
        llWait = findViewById(R.id.ll_wait);
        lvWait = findViewById(R.id.lv_wait);
        tvWaitNone = findViewById(R.id.tv_wait_none);
        rgOrder = findViewById(R.id.rg_order);

        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // Restarting at page 1 makes the response clear the list before adding, so refresh
            // replaces rather than appends.
            page = 1;
            isRefresh = true;
            getBalanceList();
        });

        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // The page moves forward before the request, for example 2 to 3, and the failure path
            // moves it back.
            page = page + 1;
            isLoad = true;
            getBalanceList();
        });

        btnWithdraw.setOnClickListener(view -> {
            gotoActivity(WithdrawActivity.class);
        });

        rgOrder.setOnCheckedChangeListener((radioGroup, i) -> {

            // Only these two ids switch panels; any other checked id leaves the visibility as it
            // is.
            switch (i) {
                case R.id.rb_detail:
                    llWait.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_wait:
                    llWait.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    break;
            }
        });
    }

    @Override
    public void initData() {

        getBalance();
        getBalanceList();
    }

    private void getBalance() {

        // A failure is ignored, and the header keeps its layout defaults.
        HttpUtils.okHttpGet("https://api.service.example/api/Mine/Balance", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {

                if (!"".equals(response.toString())) {
                    Balance balance = gson.fromJson(gson.toJson(response),Balance.class);

                    // An empty head_url skips Picasso, and the image view keeps its default.
                    if (!balance.getHead_url().isEmpty()) {
                        Picasso.with(context).load(balance.getHead_url()).into(ivHead);
                    }
                    tvNickname.setText(balance.getNick_name());
                    tvTotal.setText(String.valueOf(balance.getTotal()));
                    tvYesterday.setText(String.valueOf(balance.getYesterday()));

                    // An empty pending list shows the placeholder. Otherwise a new adapter is
                    // built on each call.
                    if (balance.getNotrecorded().size() == 0) {
                        tvWaitNone.setVisibility(View.VISIBLE);
                        lvWait.setVisibility(View.GONE);
                    } else {
                        tvWaitNone.setVisibility(View.GONE);
                        lvWait.setVisibility(View.VISIBLE);
                        waitAdapter = new BalanceAdapter(context,balance.getNotrecorded());
                        lvWait.setAdapter(waitAdapter);
                    }
                }
            }
        });
    }

    /**
     * 获取余额明细
     */
    private void getBalanceList() {

        Map<String, String> map = new HashMap<>();
        // The page number and size go as string query values, for example "2" and "10".
        map.put("page", String.valueOf(page));
        map.put("pagesize", String.valueOf(pagesize));

        HttpUtils.okHttpGet("https://api.service.example/api/Mine/BalanceList", map, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

                // The indicator shows its failure text, and a failed load-more gives its page back.
                if (isLoad) {
                    refreshLayout.finishLoadMore(false);
                    isLoad = false;
                    page = page - 1;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                    isRefresh = false;
                }
            }

            @Override
            public void onResponse(Object response) {

                // Indicators are finished before the body is checked, so an empty reply still
                // stops the spinner.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    isRefresh = false;
                }

                if (isLoad) {
                    refreshLayout.finishLoadMore();
                    isLoad = false;
                }

                if (!"".equals(response.toString())) {

                    BalanceList balanceList = gson.fromJson(gson.toJson(response),BalanceList.class);
                    // Load-more stays on only while the server's more flag is true, which keeps
                    // the next page number from passing the last page.
                    refreshLayout.setEnableLoadMore(balanceList.getMore());
                    // After three pages (30 entries), a refresh clears the list and leaves the 10
                    // entries of page 1.
                    if (page == 1) { list.clear();}
                    list.addAll(balanceList.getList());

                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    // The adapter is created once, and later pages pass the grown list to
                    // onDataChange.
                    if (adapter == null) {
                        adapter = new BalanceAdapter(context,list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.onDataChange(list);
                    }
                }
            }
        });
    }


}
