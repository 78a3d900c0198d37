/*
 * Shows one order's details, fetched by the "id" extra of the starting intent, and offers actions
 * on it. initData fills the text fields, photo grid, fee list and service image from the response,
 * and stores the parsed order in info, which the sign, upload and address handlers read later. A
 * grid tap opens the photos in the preview screen, with image loading routed through Picasso by
 * the loader set in initView. A tap on the address asks for the order's position and opens it in
 * Tencent Map when that app is installed, or its download page otherwise.
 */
package com.example.orangebird.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.orangebird.R;
import com.example.orangebird.adapter.GrabInfoAdapter;
import com.example.orangebird.adapter.InfoAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Fee;
import com.example.orangebird.model.OrderInfo;
import com.example.orangebird.model.Position;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class OrderInfoActivity extends BaseActivity {

    TextView tvName,tvPhone,tvAddress,tvDesc,tvServiceName,tvRemark,tvNo,tvAcceptTime,tvPrice;
    ImageView ivService;
    Button btnSign,btnUpload;
    ListView listView;
    GridView gvPhoto;
    /**
     * Stays null until the detail response arrives; the button handlers check it so early taps do
     * nothing.
     */
    OrderInfo info;
    Context context;
    Gson gson=new Gson();
    InfoAdapter adapter;
    List<Fee> feeList = new ArrayList<>();
    LinearLayout llAddress;
    /**
     * Preview entries, rebuilt on each detail response in the same order as the grid's images.
     */
    ArrayList<ThumbViewInfo> mThumbViewInfoList = new ArrayList<>();
    @Override
    public int initLayout() {
        return R.layout.activity_order;
    }

    @Override
    public void initView() {
        context=this;
        tvName=findViewById(R.id.tv_name);
        tvPhone=findViewById(R.id.tv_phone);
        tvAddress=findViewById(R.id.tv_address);
        tvDesc=findViewById(R.id.tv_desc);
        ivService=findViewById(R.id.iv_service);
        tvServiceName=findViewById(R.id.tv_serviceName);
        listView=findViewById(R.id.listview);
        tvRemark=findViewById(R.id.tv_remark);
        tvNo=findViewById(R.id.tv_no);
        tvAcceptTime=findViewById(R.id.tv_accept_time);
        btnSign=findViewById(R.id.btn_sign);
        btnUpload=findViewById(R.id.btn_upload);
        gvPhoto=findViewById(R.id.gv_photo);
        tvPrice=findViewById(R.id.tv_price);
        llAddress=findViewById(R.id.lv_address);
        // Both buttons hand the order id on as a string extra named "id".
        btnSign.setOnClickListener(v -> {
            if(info!=null){
                Intent intent = new Intent(context,SignActivity.class);
                intent.putExtra("id",String.valueOf(info.getId()));
                context.startActivity(intent);
            }
        });
        btnUpload.setOnClickListener(v -> {
            if(info!=null){
                Intent intent = new Intent(context,UploadActivity.class);
                intent.putExtra("id",String.valueOf(info.getId()));
                context.startActivity(intent);
            }
        });
        // The preview library asks this loader for each image; Picasso's three callbacks are
        // forwarded to the library's target one to one. The stop and memory hooks do nothing here.
        ZoomMediaLoader.getInstance().init(new IZoomMediaLoader() {
            @Override
            public void displayImage(@NonNull Fragment context, @NonNull String path, @NonNull MySimpleTarget<Bitmap> simpleTarget) {
                Picasso.with(context.getContext()).load(path).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        simpleTarget.onResourceReady(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        simpleTarget.onLoadFailed(errorDrawable);

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        simpleTarget.onLoadStarted();
                    }
                });


            }

            @Override
            public void onStop(@NonNull Fragment context) {



            }

            @Override
            public void clearMemory(@NonNull Context c) {

            }
        });

        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped grid position becomes the preview's start index, which lines up
                // because the preview list is built from the same image list the grid adapter
                // shows.
                GPreviewBuilder.from(OrderInfoActivity.this)
                        .to(ImageLookActivity.class)
                        .setData(mThumbViewInfoList)
                        .setCurrentIndex(position)
                        .setSingleFling(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();

            }
        });
    }

    @Override
    public void initData() {
        // The order id is appended to the path, so the caller must supply the "id" extra.
        HttpUtils.okHttpGet("https://api.ordersvc.example/api/Mine/OrderContent/"+getIntent().getStringExtra("id"), new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed load shows a long toast and leaves every field empty.
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Object response) {
                if(!"".equals(response.toString())){

                    // The parsed response is written back to JSON and read again as a typed
                    // OrderInfo.
                    info = gson.fromJson(gson.toJson(response),OrderInfo.class);
                    tvName.setText(info.getLinkman());
                    tvPhone.setText(info.getLinktel());
                    tvServiceName.setText(info.getServicename());
                    tvDesc.setText(info.getServicedesc());
                    tvRemark.setText(info.getOrderremark());
                    tvAddress.setText(info.getAddress());
                    tvNo.setText(info.getOrderno());
                    tvAcceptTime.setText(info.getAppeptdate());
                    adapter = new InfoAdapter(context,info.getImages());
                    // The amount is shown after a currency sign.
                    tvPrice.setText("￥"+info.getAmount());
                    gvPhoto.setAdapter(adapter);
                    // Cleared first so a repeated response does not duplicate preview entries.
                    mThumbViewInfoList.clear();
                    for (int i =0 ;i<info.getImages().size();i++) {
                        // Each entry gets an empty, zero-size rectangle as its bounds.
                        Rect bounds = new Rect();
                        ThumbViewInfo thumbViewInfo = new ThumbViewInfo(info.getImages().get(i));
                        thumbViewInfo.setBounds(bounds);
                        mThumbViewInfoList.add(thumbViewInfo);
                    }

                    // Set inside the response so the handler uses the loaded order; before that
                    // the address does not respond.
                    llAddress.setOnClickListener(v -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("serviceID", String.valueOf(info.getId()));
                        // The order id is sent as the serviceID parameter.
                        HttpUtils.okHttpGet("https://api.ordersvc.example//api/BaseData/Position",map, new CallBackUtil() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(Object response) {
                                if(!"".equals(response)){
                                    Position position = gson.fromJson(gson.toJson(response),Position.class);
                                    Intent intent = null;
                                    try {
                                        // For lat 30.1 and lng 120.2 the marker reads
                                        // "coord:30.1,120.2;" followed by "title:" plus the area
                                        // code and ";", then "addr:" plus the place title.
                                        if(isAvailable(context,"com.tencent.map")){
                                            String markerParam ="coord:" + position.getResult().getLocation().getLat() + ","
                                                    + position.getResult().getLocation().getLng() + ";" ;
                                            String titleParam = "addr:"+position.getResult().getTitle();
                                            String contentParam = "title:"+position.getResult().getAd_info().getAdcode() + ";";
                                            intent = Intent.getIntentOld(
                                                    "qqmap://map/marker?marker=" +
                                                            markerParam
                                                            + contentParam
                                                            + titleParam
                                                            + "&referer=YOUR_TENCENT_MAP_KEY");
                                        }else{
                                            // Without the app, the download page is opened
                                            // instead.
                                            intent = Intent.getIntentOld("https://pr.map.qq.com/j/tmap/download?key=YOUR_TENCENT_MAP_KEY");
                                        }
                                        context.startActivity(intent);
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    });

                    // Only state 1 shows the sign button and state 2 the upload button; other
                    // states make neither visible here.
                    if(info.getOrderstate()==1){
                        btnSign.setVisibility(View.VISIBLE);
                    }else if(info.getOrderstate()==2){
                        btnUpload.setVisibility(View.VISIBLE);
                    }
                    // The service image is loaded only when its address is not empty.
                    if (!info.getImage().isEmpty()){
                        Picasso.with(context).load(info.getImage()).into(ivService);
                    }
                    feeList.addAll(info.getFees());
                    GrabInfoAdapter orderAdapter = new GrabInfoAdapter(feeList,context);
                    listView.setAdapter(orderAdapter);

                }
            }
        });
    }

    /**
     * Walks every installed package and matches the name ignoring case, returning false when none
     * matches.
     */
    final boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) return true;
        }
        return false;
    }
}
