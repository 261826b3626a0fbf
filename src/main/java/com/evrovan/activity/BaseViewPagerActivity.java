/*
 * Activity shell for a pager fragment. onCreate sets the layout, runs the initHeader hook, binds
 * iv_back to onBackPressed, and adds the fragment from createPagerFragment into fl_fragment. Back
 * presses are offered to the pager fragment first. Instance state is not saved.
 */
package com.evrovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.R;
import com.evrovan.fragment.BaseViewPagerFragment;

/**
 * 带ViewPager的Activity
 */

public abstract class BaseViewPagerActivity extends BaseActivity {
    private ImageView mBackView;
    private BaseViewPagerFragment mPagerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tgl_activity_title_pager);
        initHeader();
        initBackButton();
        initExtras();
        initFragment();
    }

    /**
     * 初始化标题栏
     */
    protected void initHeader() {
    }

    private void initBackButton() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish so the pager fragment can consume
                // the press.
                onBackPressed();
            }
        });
    }

    private void initExtras() {
    }

    private void initFragment() {
        mPagerFragment = createPagerFragment();
        // addAndShowFragment adds the fragment only if it is not added yet, then shows it.
        addAndShowFragment(mPagerFragment, R.id.fl_fragment);
    }

    /**
     * 生成要显示的pagerfragment
     */
    protected abstract BaseViewPagerFragment createPagerFragment();



    /**
     * Without super, neither view state nor fragment state is written to outState, so a recreated
     * activity starts again with a new pager fragment from onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 有意不调用super，不保存实例状态
    }

    @Override
    public void onBackPressed() {
        // A null pager fragment, or one that returns false, leaves back to the default handling.
        if (mPagerFragment == null || !mPagerFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

}
