/*
 * Shows the saved phone-assistant addresses in a vertical list loaded by
 * PhoneAddressListPresenter, which also supplies the item click listener. After each pull-down or
 * pull-up result (data, failure or cancel), pull-down is disabled, so new data comes only through
 * refreshData.
 */
package com.sg.quaririo.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sg.quaririo.ui.adapter.factory.QuariRioAddressAdapterTypeFactory;
import com.sg.quaririo.ui.presenter.PhoneAddressListPresenter;
import com.sg.quaririo.ui.presenter.QuariRioListPresenter;
import com.evrovan.R;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.fragment.NormalRefreshRecyclerFragment;
import com.evrovan.util.NoContentViews;

public class PhoneAddressListFragment extends NormalRefreshRecyclerFragment {

    /**
     * 工厂方法获取实例
     */
    public static PhoneAddressListFragment getInstance() {
        Bundle args = new Bundle();
        args.putBoolean("support_delete", true);
        PhoneAddressListFragment instance = new PhoneAddressListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        removeFooterView();
        if (mPresenter != null) {
            // Clears the adapter and redraws it empty before the presenter fetches again. Without
            // a presenter the footer is still removed but the list is kept.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mPresenter.refreshData(getBaseActivity());

        }
    }

    /**
     * 配置不同的recyclerview
     * 由子类覆写该方法配置不同的layoutmanager
     */
    @Override
    protected void configRecyclerView(RecyclerView view) {
        mRVType.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public BaseRefreshPresenter getPresenter() {
        return new PhoneAddressListPresenter(this);
    }

    @Override
    protected AdapterTypeFactory createBaseAdapterTypeFactory() {
        return new QuariRioAddressAdapterTypeFactory();
    }

    @Override
    public void onPulldownDataReceived(boolean hasData) {
        super.onPulldownDataReceived(hasData);
        disablePullDown();
    }

    @Override
    public void onPulldownDataCancel() {
        super.onPulldownDataCancel();

        disablePullDown();
    }

    @Override
    public void onPulldownDataFail() {
        super.onPulldownDataFail();
        disablePullDown();

    }

    @Override
    public void onPullupDataReceived(boolean hasData) {
        super.onPullupDataReceived(hasData);
        disablePullDown();
    }

    @Override
    public void onPullupDataFail() {
        super.onPullupDataFail();
        disablePullDown();
    }

    @Override
    public void onPullupDataCancel() {
        // Doesn't call super. The load-more state is ended here directly.
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        disablePullDown();
    }

    @Override
    protected ItemClickListener createComplexItemClickListener() {
        if (mPresenter != null) {
            // Returns null while mPresenter has not been created.
            return mPresenter.createClicklistener();
        }
        return null;
    }

    /**
     * 每个界面不一样，需要返回自己界面对应的错误提示语
     */
    @Override
    protected String[] getExceptDes() {

        // Only the first text part is non-empty.
        return new String[]{"点击右上角添加地址\n助理会跟送货员沟通收货地点", ""};

    }

    @Override
    protected int[] getExceptColors() {
        return new int[]{mContext.getResources().getColor(R.color.error_page_text_color), mContext.getResources().getColor(R.color.tgl_search_title_cancle_text_color)};
    }

    @Override
    protected NoContentViews.NoContentClickListener getTextClickListener() {
        return new NoContentViews.NoContentClickListener() {
            @Override
            public void onClick(int index) {
                if (QuariRioListPresenter.isBingding(mContext)) {
                }
            }
        };
    }

    @Override
    protected int getDefaultPic() {
        return com.sg.quaririo.R.drawable.address_nodata;
    }
}
