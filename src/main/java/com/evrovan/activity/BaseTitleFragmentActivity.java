/*
 * Activity shell on activity_title_pager. onCreate runs initHeader, which binds the base back
 * button, then the subclass's initViews, then places the fragment from createFragment into
 * fl_fragment. The header back button finishes the activity through the default backOperate.
 */
package com.evrovan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evrovan.R;

public abstract class BaseTitleFragmentActivity extends BaseActivity {

    private TextView mBackView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_title_pager);
        initHeader();
        initViews();
        initFragment();
    }

    /**
     * 初始化标题栏
     */
    protected void initHeader() {
        initHeaderBack();
        mBackView = (TextView) findViewById(R.id.tgl_header_view_back);
    }

    protected  void initFragment() {
        // createFragment is called each time this runs; a null result is ignored by
        // replaceAndshowFragment.
        replaceAndshowFragment(createFragment(),R.id.fl_fragment);
    }

    /**
     * 初始化界面
     */
    protected abstract void initViews();

    /**
     * 生成要显示的fragment
     */
    protected abstract Fragment createFragment();

}
