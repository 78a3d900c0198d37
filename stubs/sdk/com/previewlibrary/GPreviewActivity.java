// Stand-in for the GPreview library's GPreviewActivity: shows the subclass's layout (a ViewPager
// "viewPager" and a TextView "tv_index"), pages the images GPreviewBuilder sent through the
// loader ZoomMediaLoader holds, starting at the given index, and shows "index/total".
package com.previewlibrary;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.ThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.List;

/**
 * Reads the image list, start index, indicator type and tap flag from GPreviewBuilder's intent
 * extras; the loader in ZoomMediaLoader must be set before any page opens.
 */
public abstract class GPreviewActivity extends FragmentActivity {

    public abstract int setContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentLayout());
        List<ThumbViewInfo> list = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_LIST);
        ViewPager viewPager = findViewById(id("viewPager"));
        TextView tvIndex = findViewById(id("tv_index"));
        boolean number = getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE) != GPreviewBuilder.IndicatorType.Dot;
        // For the Dot type this stub only hides the number and draws no dots, unlike the library,
        // which shows a dot indicator.
        tvIndex.setVisibility(number ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.of(list.get(position).getUrl());
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + list.size());
            }
        });
        int index = getIntent().getIntExtra(GPreviewBuilder.KEY_INDEX, 0);
        viewPager.setCurrentItem(index, false);
        tvIndex.setText((index + 1) + "/" + list.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /** One page: an ImageView the app's loader fills; a tap closes the preview (single fling). */
    public static class ImageFragment extends Fragment {
        static ImageFragment of(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain ImageView with no zoom or drag, and the thumbnail bounds go unused, so there
            // is no opening animation, unlike the library's zoomable preview.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (getActivity().getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_FLING, false)) {
                imageView.setOnClickListener(v -> getActivity().finish());
            }
            ZoomMediaLoader.getInstance().getLoader().displayImage(this, getArguments().getString("url"),
                    new MySimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource) {
                            imageView.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            imageView.setImageDrawable(errorDrawable);
                        }
                    });
            return imageView;
        }

        @Override
        public void onStop() {
            super.onStop();
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
        }
    }
}
