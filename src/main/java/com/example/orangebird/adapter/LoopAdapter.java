/*
 * Feeds a ViewPager with one page per banner: each page inflates an image view, loads the banner
 * image with Picasso and opens BannerInfoActivity for that banner on tap. The inflated view is
 * both added to the container and returned as the page key, which is why isViewFromObject compares
 * by identity and destroyItem removes the key itself.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.example.orangebird.R;
import com.example.orangebird.activity.home.BannerInfoActivity;
import com.example.orangebird.model.Banner;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LoopAdapter extends PagerAdapter {

    private List<Banner> imgList;
    private Context context;
    private LayoutInflater inflater;

    public LoopAdapter(List<Banner> imgList, Context context){
        this.imgList = imgList;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {//返回页面数
        return imgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {//判断视图是否来自对象
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) { //加载item
        // Inflated without a parent; the view is attached by addView below.
        View view = inflater.inflate(R.layout.item_viewpager,null);
        ImageView imageView = view.findViewById(R.id.iv_banner);
        final Banner banner = imgList.get(position);
        Picasso.with(context).load(banner.getImage()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BannerInfoActivity.class);
                // The banner id is passed as a string under "id".
                intent.putExtra("id", String.valueOf(banner.getId()));
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { //销毁item
        container.removeView((View)object);
    }
}
