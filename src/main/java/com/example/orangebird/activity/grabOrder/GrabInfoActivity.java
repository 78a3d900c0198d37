/*
 * Shows one order that can be accepted and lets the user accept it. initData reads the order id
 * from the "id" extra and fetches its details. It fills the text fields, photo grid, fee list and
 * service image, and only then starts a five-second countdown on the accept button. A later tap on
 * accept sends an accept request for the same id; a non-empty reply opens a centred popup with the
 * contact name and phone, from which the user can dial or close, and closing also finishes this
 * screen. The info field links these steps: it stays null until the details arrive.
 */
package com.example.orangebird.activity.grabOrder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.orangebird.R;
import com.example.orangebird.activity.home.CityActivity;
import com.example.orangebird.adapter.GrabInfoAdapter;
import com.example.orangebird.adapter.InfoAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.GrabInfo;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.CommonPopupWindow;
import com.example.orangebird.utils.CommonUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import okhttp3.Call;

public class GrabInfoActivity extends BaseActivity {

    /**
     * Turns the callback's parsed object back into JSON and then into GrabInfo.
     */
    private Gson gson = new Gson();
    private TextView tvName, tvPhone, tvAddress, tvPrice, tvDesc, tvServiceName, tvServiceTime, tvRemark;
    private ImageView ivService;
    private Button btnGrab;
    private ListView listView;
    private String id = "";
    GrabInfo info;
    private GridView gvPhoto;
    private InfoAdapter adapter;
    Context context;
    /**
     * Countdown length in milliseconds; with a 1000 ms tick the button counts down from about 5
     * seconds to 1.
     */
    Integer countTime = 5000;
    /**
     * Holds the most recently built popup, which the close icon dismisses.
     */
    CommonPopupWindow popupWindow;
    CountDownTimer timer;

    @Override
    public int initLayout() {
        return R.layout.activity_grabinfo;
    }

    @Override
    public void initView() {
        context = this;
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvPrice = findViewById(R.id.tv_price);
        tvDesc = findViewById(R.id.tv_desc);
        tvServiceName = findViewById(R.id.tv_serviceName);
        tvServiceTime = findViewById(R.id.tv_time);
        tvRemark = findViewById(R.id.tv_remark);
        ivService = findViewById(R.id.iv_service);
        btnGrab = findViewById(R.id.btn_grab);
        gvPhoto = findViewById(R.id.gv_photo);
        listView = findViewById(R.id.listview);
        // Tapping the address opens the city picker without waiting for a result.
        tvAddress.setOnClickListener(view -> {
            gotoActivity(CityActivity.class);
        });
        // Requests acceptance of the order id read in initData. A non-empty reply shows the
        // contact popup. A tap before the details have loaded does nothing.
        btnGrab.setOnClickListener(view -> {//接单操作
            if (info == null) {
                return;
            }
            String url = "https://api.service.example/api/Mine/Accept/" + this.id;
            HttpUtils.okHttpGet(url, new CallBackUtil() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onResponse(Object o) {
                    if (!"".equals(o.toString())) {
                        // Inflated only to measure its height. The popup gets the full width and
                        // this measured height, while the builder inflates its own copy of
                        // popup_grab.
                        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_grab, null);
                        CommonUtil.measureWidthAndHeight(contentView);
                        popupWindow = new CommonPopupWindow.Builder(context)
                                .setView(R.layout.popup_grab)
                                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, contentView.getMeasuredHeight())
                                .setBackGroundLevel(0.5f)
                                .setAnimationStyle(R.style.AnimHorizontal)
                                .setViewOnclickListener((view1, layoutResId) -> {
                                    TextView name = view1.findViewById(R.id.tv_name);
                                    TextView phone = view1.findViewById(R.id.tv_phone);
                                    TextView call = view1.findViewById(R.id.tv_call);
                                    ImageView close = view1.findViewById(R.id.iv_close);
                                    // Reads info filled in by initData, which the tap above
                                    // waits for.
                                    name.setText(info.getLinkman());
                                    phone.setText(info.getLinktel());
                                    // ACTION_DIAL opens the phone app with the number filled in
                                    // but does not place the call.
                                    call.setOnClickListener(view2 -> {
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + info.getLinktel()));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    });
                                    // Closing dismisses the popup and finishes the activity, so
                                    // the user returns to the previous screen.
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popupWindow.dismiss();
                                            finish();
                                        }
                                    });
                                })
                                .create();
                        // Anchored to the activity's content root and centred with no offset.
                        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    }
                }
            });
        });
        //5秒倒计时后才可接单
        timer = new CountDownTimer(countTime, 1000) {
            // Each tick blocks clicks and shows the remaining whole seconds; integer division
            // rounds down, so 3400 ms left reads "(3S)".
            @Override
            public void onTick(long millisUntilFinished) {
                btnGrab.setClickable(false);
                btnGrab.setText("(" + millisUntilFinished / 1000 + "S)才可接单");
            }
            @Override
            public void onFinish() {
                btnGrab.setText("确认接单");
                btnGrab.setClickable(true);
                btnGrab.setBackground(getResources().getDrawable(R.drawable.bg_button));
            }
        };
    }

    @Override
    public void initData() {
        // A missing extra leaves id null, which string concatenation turns into the text "null" at
        // the end of both request URLs.
        this.id = getIntent().getStringExtra("id");
        String url = "https://api.service.example/api/Mine/AcceptContent/" + this.id;
        HttpUtils.okHttpGet(url,new CallBackUtil() {
            // A failed fetch leaves info null, so the countdown never starts and accept taps
            // return early.
            @Override
            public void onFailure(Call call, Exception e) {
            }
            @Override
            public void onResponse(Object o) {
                if (!"".equals(o.toString())) {
                    // Gson cannot bind the callback's generic object directly, so it is written
                    // back to JSON and read into GrabInfo.
                    info = gson.fromJson(gson.toJson(o), GrabInfo.class);
                    tvName.setText(info.getLinkman());
                    tvPhone.setText(info.getLinktel());
                    tvAddress.setText(info.getAddress());
                    tvPrice.setText("￥" + info.getAmount());
                    tvServiceName.setText(info.getServicename());
                    tvServiceTime.setText(info.getServicedate());
                    tvRemark.setText(info.getOrderremark());
                    tvDesc.setText(info.getServicedesc());
                    adapter = new InfoAdapter(context, info.getImages());
                    gvPhoto.setAdapter(adapter);
                    GrabInfoAdapter grabInfoAdapter = new GrabInfoAdapter(info.getFees(), context);
                    listView.setAdapter(grabInfoAdapter);
                    // An empty image string skips Picasso and leaves the image view as the layout
                    // set it.
                    if (!info.getImage().isEmpty()) {
                        Picasso.with(context).load(info.getImage()).into(ivService);
                    }
                    // Started only after the details are shown, so the countdown runs from the
                    // moment the data arrives, not from when the screen opens.
                    timer.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otherwise the countdown keeps running and touches the button after the screen closed.
        timer.cancel();
    }
}
