/*
 * Activity shell that inflates a fixed layout with a title and a back button, asks the subclass
 * for a single fragment and places it in fl_fragment. onCreate fixes the order: findViews binds
 * back and title, then the subclass's initViews runs, then initFragment. A back press from either
 * the hardware key or the header button goes first to a BaseFragment's onBackPressed, and it
 * reaches the activity only if the fragment does not consume it.
 */
package com.evrovan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.R;
import com.evrovan.fragment.BaseFragment;
import com.lormetec.util.Logger2;

public abstract class BaseFragmentActivity extends BaseActivity {

    protected Fragment mFragment;

    protected TextView mTVTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tgl_activity_base_fragment);
        findViews();
        initViews();
        initFragment();
    }

    protected void findViews() {
        initHeaderBack();
        mTVTitle = (TextView) findViewById(R.id.tv_page_title);
    }

    /**
     * Binds iv_back, the id in this layout, instead of the base class's image_button_back.
     */
    @Override
    protected void initHeaderBack() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOperate();
            }
        });
    }

    protected  void initFragment() {
        mFragment = getFragment();
        replaceAndshowFragment(mFragment,R.id.fl_fragment);
    }

    protected abstract Fragment getFragment();

    protected abstract void initViews();

    /**
     * Does nothing if called before findViews has bound mTVTitle.
     */
    public void setTitlle(String title) {
        if(mTVTitle != null) {
            mTVTitle.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        Logger2.info("BaseFragmentActivity", Logger2.DEBUG ? "onBackPressed:fragment=" + mFragment : "");
        // Fragments that are not BaseFragment never get the chance to consume back.
        if (mFragment instanceof BaseFragment
                && ((BaseFragment) mFragment).onBackPressed()) {
            Logger2.info("BaseFragmentActivity", Logger2.DEBUG ? "onBackPressed consumed by child fragment" : "");
        } else {
            Logger2.info("BaseFragmentActivity", Logger2.DEBUG ? "onBackPressed not consumed by child fragment" : "");
            super.onBackPressed();
        }
    }

    /**
     * Sends the header button through onBackPressed so the fragment can consume it, just as it can
     * the hardware key.
     */
    @Override
    public void backOperate() {
        onBackPressed();
    }
}
