/*
 * Builds the Mine tab: the layout id goes to the base class, and initView looks up four row views
 * and gives each one a click that opens its own screen through gotoActivity.
 */
package com.example.orangebird.activity.mine;

import android.widget.LinearLayout;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseFragment;

/**
 * Mine tab (page 3 of MainActivity): entries to balance, skills, real-name data and feedback.
 */
public class MineFragment extends BaseFragment {
    private LinearLayout llBalance;
    private LinearLayout llSkill;
    private LinearLayout llRealName;
    private LinearLayout llFeedback;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // Each id must exist in the content view, or the setOnClickListener calls below fail on a
        // null view.
        llBalance = getContentView().findViewById(R.id.ll_balance);
        llSkill = getContentView().findViewById(R.id.ll_skill);
        llRealName = getContentView().findViewById(R.id.ll_real_name);
        llFeedback = getContentView().findViewById(R.id.ll_feedback);
        //我的余额
        llBalance.setOnClickListener(view -> gotoActivity(YueActivity.class));
        //我的技能
        llSkill.setOnClickListener(view -> gotoActivity(SkillActivity.class));
        //实名认证
        llRealName.setOnClickListener(view -> gotoActivity(EnterActivity.class));
        //意见反馈
        llFeedback.setOnClickListener(view -> gotoActivity(FeedbackActivity.class));
    }

    /**
     * Nothing is loaded here, because every row on this tab is a fixed link.
     */
    @Override
    protected void initData() {

    }
}
