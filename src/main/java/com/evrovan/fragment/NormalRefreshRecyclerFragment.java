/*
 * Drives a vertical pull-to-refresh list through a presenter and manages its footer states.
 * onActivityCreated gets the presenter, wires pull-down to refreshData and pull-up to loadMore,
 * then starts a refresh. The presenter answers through RecyclerDataListener callbacks. These end
 * the refresh or load-more animation, toggle load-more, and set footer slot 0 to a load-more or
 * no-more message. When the list is empty or a refresh fails, a NoContentHolderView is added as an
 * extra footer and slot 0 is hidden. Clicking it removes it and refreshes again.
 */
package com.evrovan.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.evrovan.R;
import com.evrovan.activity.BaseActivity;
import com.evrovan.callback.RecyclerDataListener;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.util.NoContentViews;
import com.evrovan.util.ViewUtil;
import com.evrovan.view.NoContentHolderView;
import com.lormetec.util.Logger2;
import com.lormetec.util.ToastUtils;

public abstract class NormalRefreshRecyclerFragment extends BaseImageRefreshRecyclerFragment implements RecyclerDataListener {
    private static final String TAG = "NormalRefreshRecyclerFragment";
    protected BaseRefreshPresenter mPresenter;
    private NoContentHolderView mFooterView = null;

    public NormalRefreshRecyclerFragment() {
    }

    protected void preRefresh() {
    }

    /**
     * Hooks for the empty-state view; null descriptions, colors and listener are passed to
     * NoContentHolderView.create as they are.
     */
    protected String[] getExceptDes() {
        return null;
    }

    protected int[] getExceptColors() {
        return null;
    }

    protected NoContentViews.NoContentClickListener getTextClickListener() {
        return null;
    }

    protected int getDefaultPic() {
        return R.drawable.tgl_no_network_connected_hold_image;
    }

    public abstract BaseRefreshPresenter getPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before super.onActivityCreated runs and before either handler below can fire.
        mPresenter = getPresenter();
        super.onActivityCreated(savedInstanceState);
        // 设置下拉操作
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Either guard turns the pull into a no-op. mContext must be a BaseActivity,
                // because it is cast.
                if (mPresenter != null && mContext != null) {
                    mPresenter.refreshData((BaseActivity) mContext);
                }
            }
        });
        // 设置上拉操作
        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (mPresenter != null && mContext != null) {
                    mPresenter.loadMore((BaseActivity) mContext);
                }
            }
        });


        // Lets subclasses prepare state before the first refresh begins.
        preRefresh();
        beginRefresh();
    }

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRVType.setLayoutManager(mLayoutManager);
    }

    public boolean hasRecord() {
        if (null != mAdapter) {
            return mAdapter.hasRecord();
        }
        return false;
    }

    protected void addEmptyFooterView() {
        // Adds the empty-state view only when the adapter reports no records; a null context skips
        // it.
        if (mContext != null && !hasRecord()) {
            NoContentHolderView holderView = NoContentHolderView.create(mContext, getDefaultPic(), getDefaultPic(), getExceptDes(), getExceptColors(), getTextClickListener());
            addFooterView(holderView);
        }
    }

    protected void removeFooterView() {
        // Footer slot 0 of the frame adapter holds the load-more footer, which is hidden while an
        // empty-state view is shown and made visible again when that view is removed.
        if (null != mFrameAdapter && mFrameAdapter.getFootSize() > 0) {
            View footView = mFrameAdapter.getFooter(0);
            if (null != footView) {
                ViewUtil.setVisibility(footView, View.VISIBLE);
            }
        }
        // Only the holder tracked in mFooterView is removed; slot 0 stays attached.
        if (null != mFrameAdapter && null != mFooterView) {
            mFrameAdapter.removeFooter(mFooterView);
        }
    }

    public void addFooterView(NoContentHolderView holderView) {
        // The holder view is only attached when the list has no records; otherwise the slot-0
        // view is restored.
        boolean hasData = hasData();
        if (null != holderView) {
            // Any earlier holder is removed first, so this method keeps at most one empty-state
            // view attached.
            removeFooterView();
        }
        if (!hasData && null != holderView) {
            mFooterView = holderView;
            if (null != mFrameAdapter) {
                mFrameAdapter.addFooter(holderView);
                // With more than one footer, slot 0 is hidden so only the empty-state view shows
                // below the list.
                if (mFrameAdapter.getFootSize() > 1) {
                    View footView = mFrameAdapter.getFooter(0);
                    if (null != footView) {
                        ViewUtil.setVisibility(footView, View.GONE);
                    }
                }
            }
        } else {
            // When there are records or no holder, a hidden slot 0 is shown again.
            if (null != mFrameAdapter && mFrameAdapter.getFootSize() > 1) {
                View footView = mFrameAdapter.getFooter(0);
                if (null != footView) {
                    ViewUtil.setVisibility(footView, View.VISIBLE);
                }
            }
        }
    }

    protected boolean hasData() {
        boolean hasData = false;
        if (null != mAdapter) {
            hasData = mAdapter.hasRecord();
        }
        return hasData;
    }

    protected void updateNOMoreText() {
        if (null != mFrameAdapter) {
            View footView = mFrameAdapter.getFooter(0);
            Logger2.i(TAG, Logger2.DEBUG ? ("mRVType.computeVerticalScrollExtent()=" + mRVType.computeVerticalScrollExtent()) : "");
            // An extent of 0 or less than the view height means the content does not yet fill the
            // list. The text is blanked and checked again 500 ms later, and the no-more message is
            // shown only if the content then fills the height.
            if (mRVType.computeVerticalScrollExtent() == 0 || mRVType.computeVerticalScrollExtent() < mRVType.getHeight()) {
                setFootView(footView, false, "");
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Fetches slot 0 again after the delay. Skipped when the context is gone
                        // or the activity is finishing.
                        if (mContext != null && !((BaseActivity) mContext).isFinishing() && mRVType.computeVerticalScrollExtent() >= mRVType.getHeight()) {
                            View footView = mFrameAdapter.getFooter(0);
                            setFootView(footView, false, mContext.getString(R.string.tgl_square_recommand_no_more_data));
                        }

                    }
                }, 500);
            } else {
                setFootView(footView, false, mContext.getString(R.string.tgl_square_recommand_no_more_data));
            }
        }
    }

    /**
     * 设置底部message的显示内容
     */
    public void setBottomFooter(boolean isFinish) {
        if (mContext != null) {
            // true disables load-more and shows the no-more text; false enables it again and shows
            // the click-to-load prompt.
            if (isFinish) {
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.setLoadMoreEnable(false);
                }
                updateNOMoreText();
            } else {
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.setLoadMoreEnable(true);
                }
                if (mFrameAdapter != null) {
                    View footView = mFrameAdapter.getFooter(0);
                    setFootView(footView, true, mContext.getString(R.string.tgl_click_to_load_more));
                }
            }
        }
    }

    @Override
    public void showNonetworkPage() {
        // Shows a no-network holder whose click removes it and starts a new refresh. addFooterView
        // attaches it only when the list is empty.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                NoContentHolderView holderView = NoContentHolderView.create(mContext, NoContentHolderView.NO_NETWORK, R.drawable.tgl_no_network_connected_hold_image, new String[]{"暂无网络，点击", "重新加载"}, new int[]{mContext.getResources().getColor(R.color.error_page_text_color), mContext.getResources().getColor(R.color.tgl_search_title_cancle_text_color)}, new NoContentViews.NoContentClickListener() {
                    @Override
                    public void onClick(int index) {
                        removeFooterView();
                        beginRefresh();
                    }
                });
                addFooterView(holderView);
            }
        });
    }

    @Override
    public void onPulldownDataReceived(boolean isFinished) {
        Logger2.d(TAG, Logger2.DEBUG ? ("isFinish = " + isFinished) : "");
        // Order matters here. The old holder goes and load-more is enabled before setBottomFooter
        // may disable it, and the empty check runs last against the new data.
        removeFooterView();
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
            ptrClassicFrameLayout.setLoadMoreEnable(true);
        }
        setBottomFooter(isFinished);
        addEmptyFooterView();
    }

    @Override
    public void onPulldownDataFail() {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        if (null != mContext) {
            // A failed refresh shows a server-error holder with a retry click, again only when the
            // list is empty.
            NoContentHolderView holderView = NoContentHolderView.create(mContext, NoContentHolderView.SERVER_NOT_READY, R.drawable.tgl_no_network_connected_hold_image, new String[]{"服务器异常，点击", "重新加载"}, new int[]{mContext.getResources().getColor(R.color.error_page_text_color), mContext.getResources().getColor(R.color.tgl_search_title_cancle_text_color)}, new NoContentViews.NoContentClickListener() {
                @Override
                public void onClick(int index) {
                    removeFooterView();
                    beginRefresh();
                }
            });
            addFooterView(holderView);
        }
    }

    @Override
    public void onPulldownDataCancel() {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onPullupDataReceived(boolean isFinished) {
        if (ptrClassicFrameLayout != null) {
            // Each pull-up callback passes true here. Failure and cancel then only show a toast
            // and leave the footer text unchanged.
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        setBottomFooter(isFinished);
    }

    @Override
    public void onPullupDataFail() {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        if (mContext != null) {
            ToastUtils.showToast(mContext, R.string.tgl_server_is_down);
        }
    }

    @Override
    public void onPullupDataCancel() {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        if (mContext != null) {
            ToastUtils.showToast(mContext, R.string.tgl_no_network_connected_toast);
        }
    }

    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, clearing adapter data and detaching the tracked
        // holder view.
        clearData();
    }

    public void clearData() {
        if (null != mAdapter) {
            mAdapter.clear();
        }
        if (null != mFooterView && null != mFrameAdapter) {
            mFrameAdapter.removeFooter(mFooterView);
            mFooterView = null;
        }
    }
}
