package com.evrovan.callback;

import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.ListAdapter;

/**
 * Joins the no-network, pull-down and pull-up callbacks, and also exposes the hosting BaseActivity
 * and the ListAdapter for the list.
 */
public interface RecyclerDataListener extends NetworkErrorView,PulldownView,PullupView{
    /**
     * 获取实现该接口的Activity
     * @return
     */
    public BaseActivity getBaseActivity();

    /**
     * 获取该View对应的Adapter
     * @return
     */
    public ListAdapter getAdapter();
}
