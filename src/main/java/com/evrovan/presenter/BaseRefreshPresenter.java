/*
 * Keeps the paging state for a pull-to-refresh list and reports results to a weakly held listener.
 * refreshData and loadMore check the network and then call the subclass's getDatas. The subclass
 * passes one of the callbacks built here to its data source. Those callbacks fill or replace the
 * adapter, advance the page, set isFinished and tell the view which load ended.
 */
package com.evrovan.presenter;

import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.adapter.ListAdapter;
import com.callback.Pager;
import com.evrovan.callback.RecyclerDataListener;
import com.callback.ResultCallback;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseRefreshPresenter {
	
	private static final String TAG = "BaseRefreshPresenter";
	
	// 当前页
	protected int mCurrentPage = 0;
	
	/**
	 * The page to restore if a pull-down fails, so a failed refresh does not lose the paging
	 * position.
	 */
	private int mPageBeforeRefresh = 0;
	
	protected boolean isFinished = false;
	
	/**
	 * A weak reference so a pending request does not keep the view alive. Every use checks it for
	 * null.
	 */
	protected WeakReference<RecyclerDataListener> mIViewRef;
	
	public BaseRefreshPresenter(RecyclerDataListener baseView) {
		mIViewRef = new WeakReference<RecyclerDataListener>(baseView);
	}
	


	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public boolean isFinished() {
		return isFinished;
	}

	 
	/**
	 * Lets subclasses skip the network check for pull-down only. loadMore always checks.
	 */
	protected boolean needNetRefresh() {
		return true;
	}
	
	/**
	 * 下拉事件
	 * 
	 * @param activity
	 */
	public void refreshData(BaseActivity activity) {
		
		if (needNetRefresh() && !NetworkUtil2.isNetworkAvailable(activity)) {
			RecyclerDataListener view = mIViewRef.get();
			if (view != null) {
				view.onPulldownDataCancel();
				view.showNonetworkPage();
			}
		} else {
			// For example, on page 3 a pull-down saves 3 and restarts at 0. On success the page
			// becomes 1, and on failure it returns to 3.
			mPageBeforeRefresh = mCurrentPage;
			mCurrentPage = 0;
			getDatas(activity, true);
		}
	}
	
	/**
	 * 上拉事件
	 * 
	 * @param activity
	 */
	public void loadMore(BaseActivity activity) {
		// 如果网络未连接，无需加载更多
		if (!NetworkUtil2.isNetworkAvailable(activity)) {

			RecyclerDataListener view = mIViewRef.get();
			if (view != null) {
				view.onPullupDataCancel();
			}
		} else {
			getDatas(activity, false);
		}
	}
	
	/**
	 * 只需要刷新
	 * @return
	 */
	protected ResultCallback createOnlyRefreshHandler() {
		// Replaces the whole list with the result and always marks the list finished, so no
		// further page is expected. A null or non-list result leaves the adapter unchanged but
		// still reports success.
		ResultCallback onDataResultCallback = new ResultCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... params) {
				List<Object> objList = null;
				if (params != null && params.length > 0
						&& params[0] instanceof List<?>) {
					objList = (List<Object>) params[0];
				}
				RecyclerDataListener view = mIViewRef.get();
				if (view != null) {
					BaseRecyclerViewAdapter adapter = view.getAdapter();
					if (adapter != null) {
						if (objList != null) {
							adapter.clear();
							adapter.appendList(objList);
						}
					}
					isFinished = true;
					view.onPulldownDataReceived(true);

				}
			}

			@Override
			public void onFailure(Object... params) {
				RecyclerDataListener view = mIViewRef.get();
				if (view != null) {
					view.onPulldownDataFail();
				}
			}
		};
		return onDataResultCallback;
	}
	
	/**
	 * 创建刷新操作
	 * 
	 * @param refresh
	 * @param pager 判断是否还有更多数据
	 * @return
	 */
	protected ResultCallback createRefreshHandler(final boolean refresh,
			final Pager pager) {
		ResultCallback onDataResultCallback = new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... params) {
				List<Object> objList = null;
				if (params != null && params.length > 0
						&& params[0] instanceof List<?>) {
					objList = (List<Object>) params[0];
				}
				RecyclerDataListener view = mIViewRef.get();
				if (view != null) {
					BaseRecyclerViewAdapter adapter = view.getAdapter();
					if (adapter != null) {
						if (objList != null) {
							if (refresh) {
								adapter.clear();
							}
							adapter.appendList(objList);
						}
						// Advances only when an adapter exists, even if the result was not a list.
						mCurrentPage++;

					}
					// Whether more pages exist comes only from the pager, not from the size of the
					// result.
					isFinished = pager.hasMore() ? false : true;
					Logger2.debug(TAG,
							Logger2.DEBUG ? "class = " + getClass().getSimpleName()
									+ ", isFinished = " + isFinished : "");

					if (refresh) {
						view.onPulldownDataReceived(pager.hasMore() ? false : true);
					} else {
						view.onPullupDataReceived(pager.hasMore() ? false : true);
					}

				}
			}

			@Override
			public void onFailure(Object... params) {
				if (refresh) {
					mCurrentPage = mPageBeforeRefresh;
				}
				RecyclerDataListener view = mIViewRef.get();
				if (view != null) {
					if (refresh) {
						view.onPulldownDataFail();
					} else {
						view.onPullupDataFail();
					}
				}
			}
		};
		return onDataResultCallback;
	}
	
	/**
	 * 由子类自定义点击事件的实现
	 * @return
	 */
	public ItemClickListener createClicklistener() {
		
		return null;
	}
	
	
	/**
	 * 获取指定位置的元素
	 * 
	 * @param position
	 * @return
	 */
	public Object getObjectAtPosition(int position) {
		// Out-of-range positions, a missing view or a missing adapter all give null instead of an
		// exception.
		Object obj = null;
		RecyclerDataListener view = mIViewRef.get();
		if (view != null) {

			ListAdapter adapter = view.getAdapter();
			if (adapter != null) {
				if (position >= 0 && position < adapter.getItemCount()) {
					obj = adapter.getItemPosition(position);
				}
			}
		}
		return obj;
	}
	
	/**
	 * whether refresh or append
	 */
	protected abstract void getDatas(BaseActivity activity,
			boolean refresh);
}
