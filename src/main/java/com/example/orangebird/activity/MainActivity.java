/*
 * Runs the main screen: a four-page pager of fragments that changes pages only through the bottom
 * radio group. onCreate sets up the shared preferences under the "OrangeBird" name and starts the
 * Getui push service. It then resizes the tab icons and installs the fragment adapter. Both of
 * those steps use the view fields that initView assigns, so they must run after it. Each checked
 * radio button maps to a fixed page index (home 0, grab 1, order 2, mine 3), which matches the
 * order in which setFragment adds the fragments.
 */
package com.example.orangebird.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.orangebird.R;
import com.example.orangebird.activity.grabOrder.GrabOrderFragment;
import com.example.orangebird.activity.home.HomeFragment;
import com.example.orangebird.activity.mine.MineFragment;
import com.example.orangebird.activity.order.OrderFragment;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.utils.GeTuiService;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.example.orangebird.widget.MyViewPager;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Swiping is turned off in initView, so pages change only through rgMenu.
     */
    MyViewPager viewPager;
    RadioGroup rgMenu;
    RadioButton rbHome;
    RadioButton rbGrab;
    RadioButton rbOrder;
    RadioButton rbMine;

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Called only for its side effect; the returned instance is not kept.
        SharedPreferencesUtil.getInstance(this, "OrangeBird");
        PushManager.getInstance().initialize(this, GeTuiService.class);
        setIconSize();
        setFragment();

    }

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        rgMenu = findViewById(R.id.rg_menu);
        rbHome = findViewById(R.id.rb_home);
        rbGrab = findViewById(R.id.rb_grab);
        rbOrder = findViewById(R.id.rb_order);
        rbMine = findViewById(R.id.rb_mine);
        viewPager.setNoScroll(true);
        // A limit of 4 keeps every one of the four pages alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(4);
        // Passing false to setCurrentItem jumps to the page without the sliding animation; an
        // unknown id falls to default and leaves the page unchanged.
        rgMenu.setOnCheckedChangeListener((radioGroup, checkID) -> {
            switch (checkID) {
                case R.id.rb_home:
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.rb_grab:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.rb_order:
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.rb_mine:
                    viewPager.setCurrentItem(3, false);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void initData() {

    }

    //调整图标宽高
    private void setIconSize() {
        // Index 1 of getCompoundDrawables is the top drawable, which must be set in the layout or
        // setBounds throws NullPointerException. Bounds from 0 to 80 fix each icon at 80 by 80
        // pixels, and setCompoundDrawables keeps those bounds instead of the drawable's intrinsic
        // size.
        Drawable home = rbHome.getCompoundDrawables()[1];
        home.setBounds(0, 0, 80, 80);
        rbHome.setCompoundDrawables(null, home, null, null);
        Drawable grab = rbGrab.getCompoundDrawables()[1];
        grab.setBounds(0, 0, 80, 80);
        rbGrab.setCompoundDrawables(null, grab, null, null);
        Drawable order = rbOrder.getCompoundDrawables()[1];
        order.setBounds(0, 0, 80, 80);
        rbOrder.setCompoundDrawables(null, order, null, null);
        Drawable mine = rbMine.getCompoundDrawables()[1];
        mine.setBounds(0, 0, 80, 80);
        rbMine.setCompoundDrawables(null, mine, null, null);
    }
    //设置Fragment
    private void setFragment() {
        // The order of this list defines the page indices, which must match the radio-button
        // mapping in initView.
        List<Fragment> list = new ArrayList<>();
        HomeFragment homeFragment = new HomeFragment();
        GrabOrderFragment grabOrderFragment = new GrabOrderFragment();
        OrderFragment orderFragment = new OrderFragment();
        MineFragment mineFragment = new MineFragment();
        list.add(homeFragment);
        list.add(grabOrderFragment);
        list.add(orderFragment);
        list.add(mineFragment);
        viewPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), list));
    }

    /**
     * Serves fragments from a fixed list. FragmentPagerAdapter keeps the fragments it creates in
     * the FragmentManager, so getItem is called only for positions not yet created.
     */
    class MainFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.list = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
