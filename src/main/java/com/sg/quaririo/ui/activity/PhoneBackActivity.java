/*
 * Base for the phone screens that replace the first child of the root container with a back-style
 * action bar and push the fragment area below it. Tapping the title calls clickTitle, which
 * finishes by default, and tapping the operator view calls clickOperator, which each subclass must
 * supply.
 */
package com.sg.quaririo.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.evrovan.activity.BaseFragmentActivity;
import com.lormetec.util.ScreenUtils;

public abstract class PhoneBackActivity extends BaseFragmentActivity {

    /**
     * 全部控件父容器
     */
    protected FrameLayout mFLAll;
    /**
     * Fragment容器
     */
    protected FrameLayout mFLFragment;

    /**
     * 标题Text控件
     */
    protected TextView mTVTitle;
    /**
     * 功能控件
     */
    protected View mOperator;

    @Override
    protected void initViews() {
        mFLAll = (FrameLayout) findViewById(R.id.fl_all);
        // The first child is removed before the bar is inflated into the root; the fragment
        // container is then offset by 56 dp so the bar does not cover it, e.g. 168 px at a density
        // of 3.
        mFLAll.removeViewAt(0);
        View.inflate(this, R.layout.assistant_phone_back_action_bar, mFLAll);

        mFLFragment = (FrameLayout) findViewById(R.id.fl_fragment);
        ((FrameLayout.LayoutParams) mFLFragment.getLayoutParams()).topMargin = (int) (56 * ScreenUtils.screenDensity);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle();
            }
        });
        mOperator = findViewById(R.id.view_operator);
        mOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOperator();
            }
        });
    }

    /**
     * 点击标题事件
     */
    protected void clickTitle() {
        finish();
    }

    /**
     * 点击功能键事件
     */
    abstract void clickOperator();

}
