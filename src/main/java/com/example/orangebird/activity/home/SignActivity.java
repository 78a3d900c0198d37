/*
 * Implements the three BaseActivity hooks with a layout id of 0 and no view or data setup.
 */
package com.example.orangebird.activity.home;

import com.example.orangebird.common.BaseActivity;

public class SignActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
