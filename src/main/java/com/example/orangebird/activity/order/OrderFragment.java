/*
 * Hosts four order lists in a view pager switched by a row of radio buttons. The pager's pages are
 * built only when onFragmentFirst fires, not in initView, so the child list fragments and their
 * network loads start when this fragment is first shown. Checking a radio button moves the pager
 * to the matching index and restyles all four buttons so the checked one stands out. The
 * button-to-index mapping in initView must follow the order in which setFragment adds the
 * fragments.
 */
package com.example.orangebird.activity.order;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.orangebird.R;
import com.example.orangebird.utils.BaseLazyLoadFragment;
import com.example.orangebird.widget.MyViewPager;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseLazyLoadFragment {
    private View mView;
    private RadioGroup rgOrder;
    private MyViewPager vpOrder;
    private RadioButton btnAll;
    private RadioButton btnSign;
    private RadioButton btnService;
    private RadioButton btnWithdraw;
    private TencentLocation location;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order;
    }


    @Override
    public void initView(View mView) {
        this.mView = mView;
        rgOrder = mView.findViewById(R.id.rg_order);
        vpOrder = this.mView.findViewById(R.id.vp_order);
        btnAll = this.mView.findViewById(R.id.rb_all);
        btnSign = this.mView.findViewById(R.id.rb_sign);
        btnService = this.mView.findViewById(R.id.rb_service);
        btnWithdraw = this.mView.findViewById(R.id.rb_withdraw);
        vpOrder.setNoScroll(false);
        // Each case pairs a button with a pager index: all 0, sign 1, service 2, withdraw 3, the
        // same order setFragment uses. Passing false jumps straight to the page without a scroll
        // animation. The checked button becomes 16 and bold, the other three 14 and normal, so any
        // new tab must set every button in each case.
        rgOrder.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.rb_all:
                    vpOrder.setCurrentItem(0, false);
                    btnAll.setTextSize(16);
                    btnService.setTextSize(14);
                    btnSign.setTextSize(14);
                    btnWithdraw.setTextSize(14);
                    btnAll.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    btnService.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnSign.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnWithdraw.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    break;
                case R.id.rb_service:
                    vpOrder.setCurrentItem(2, false);
                    btnAll.setTextSize(14);
                    btnService.setTextSize(16);
                    btnSign.setTextSize(14);
                    btnWithdraw.setTextSize(14);
                    btnAll.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnService.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    btnSign.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnWithdraw.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    break;
                case R.id.rb_sign:
                    vpOrder.setCurrentItem(1, false);
                    btnAll.setTextSize(14);
                    btnService.setTextSize(14);
                    btnSign.setTextSize(16);
                    btnWithdraw.setTextSize(14);
                    btnAll.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnService.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnSign.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    btnWithdraw.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    break;
                case R.id.rb_withdraw:
                    vpOrder.setCurrentItem(3, false);
                    btnAll.setTextSize(14);
                    btnService.setTextSize(14);
                    btnSign.setTextSize(14);
                    btnWithdraw.setTextSize(16);
                    btnAll.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnService.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnSign.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    btnWithdraw.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    break;
            }
        });
    }

    @Override
    public void onFragmentFirst() {
        // The parent's behaviour runs first, then the pages are attached.
        super.onFragmentFirst();
        setFragment();
    }

    @Override
    public void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    /**
     * The four fragments are created once and kept by the adapter; their list position is their
     * pager index.
     */
    private void setFragment() {
        List<Fragment> list = new ArrayList<>();
        AllOrderFragment allOrderFragment = new AllOrderFragment();
        SignOrderFragment signOrderFragment = new SignOrderFragment();
        ServiceOrderFragment serviceOrderFragment = new ServiceOrderFragment();
        WithdrawOrderFragment withdrawOrderFragment = new WithdrawOrderFragment();
        list.add(allOrderFragment);
        list.add(signOrderFragment);
        list.add(serviceOrderFragment);
        list.add(withdrawOrderFragment);
        // The child fragment manager nests the pages under this fragment rather than under the
        // activity.
        OrderFragmentAdapter adapter = new OrderFragmentAdapter(this.getChildFragmentManager(), list);
        vpOrder.setAdapter(adapter);
    }

    /**
     * Serves fragments that were built in advance instead of creating one on each getItem call.
     */
    class OrderFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public OrderFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Throws if the position is outside the list; getCount keeps the pager within range.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
