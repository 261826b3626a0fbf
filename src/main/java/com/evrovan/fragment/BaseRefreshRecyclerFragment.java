/*
 * Builds a list screen entirely in code: a FrameLayout root holding a pull-to-refresh layout
 * around a RecyclerView, plus a go-to-top button at the bottom. onCreateView builds the views
 * first. onActivityCreated then wraps a ListAdapter from the subclass's type factory in a
 * header/footer adapter, lets the subclass configure the RecyclerView, and installs a scroll
 * listener. That listener forwards scroll events to overridable hooks and shows the go-to-top
 * button when scrolling back toward the top while far down the list, hiding it when scrolling the
 * other way.
 */
package com.evrovan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;
import com.evrovan.R;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.util.ViewUtil;
import com.evrovan.view.SlideRecyclerView;
import com.lormetec.util.Logger2;
import com.lormetec.util.ScreenUtils;

/**
 * 带下拉刷新和回到顶部按钮的列表Fragment
 * 
 * 子类实现 {@link #configRecyclerView(RecyclerView)}：配置RecyclerView，{@link #createBaseAdapterTypeFactory()}：配置adapter的类型工厂
 */
public abstract class BaseRefreshRecyclerFragment extends BaseFragment {

	private static final String TAG = "BaseRefreshRecyclerFragment";
	/**
	 * Argument key; when true the list is a SlideRecyclerView instead of a plain RecyclerView.
	 */
	public static final String SUPPORT_DELETE = "support_delete";

	protected PtrClassicFrameLayout ptrClassicFrameLayout;// 用于显示 下拉刷新

	protected FrameLayout mFLAll;

	protected RecyclerView mRVType;

	protected View mIVGoTop;

	protected ListAdapter mAdapter;

	protected RecyclerAdapterWithHF mFrameAdapter;

	private boolean isSupportDelete = false;

	/**
	 * Empty hooks, called from the scroll listener installed in onActivityCreated.
	 */
	protected void onFragmentScrolled(int dx, int dy) {
	}

	protected void onFragmentScrollStateChanged(int newState) {
	}

	/**
	 * Null means no complex item click listener is set on the adapter.
	 */
	protected ItemClickListener createComplexItemClickListener() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView();
	}

	public boolean isSupportDelete() {
		return isSupportDelete;
	}

	// 外部是一个FrameLayout，便于添加底部视图
	private View createView() {
		Context context = getContext();

		mFLAll = new FrameLayout(context);
		FrameLayout.LayoutParams lLALL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mFLAll.setLayoutParams(lLALL);

		ptrClassicFrameLayout = new PtrClassicFrameLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ptrClassicFrameLayout.setLayoutParams(layoutParams);
		ptrClassicFrameLayout.setDurationToClose(200);
		ptrClassicFrameLayout.setDurationToCloseHeader(400);
		ptrClassicFrameLayout.setKeepHeaderWhenRefresh(true);
		ptrClassicFrameLayout.setPullToRefresh(false);
		ptrClassicFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrClassicFrameLayout.setResistance(1.8f);
		mFLAll.addView(ptrClassicFrameLayout);

		// 是否支持滑动删除
		Bundle bundle = getArguments();
		// Arguments must be set before the view is created; a missing key reads as false.
		isSupportDelete = bundle.getBoolean(SUPPORT_DELETE);
		Logger2.i(TAG, Logger2.DEBUG ? "isSupportDelete = " + isSupportDelete : "");

		if (isSupportDelete) { // 滑动删除
			mRVType = new SlideRecyclerView(context);
		} else {
			mRVType = new RecyclerView(context);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRVType.setLayoutParams(params);
		ptrClassicFrameLayout.addView(mRVType);
		// Called after the RecyclerView is added, so the layout takes it as its content.
		ptrClassicFrameLayout.attachContent();

		mIVGoTop = new View(context);
		int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.tgl_go_to_top_btn_width);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		lp.gravity = Gravity.BOTTOM;
		mIVGoTop.setLayoutParams(lp);
		mIVGoTop.setBackgroundResource(R.drawable.tgl_fragment_go_to_top);
		mFLAll.addView(mIVGoTop);

		initGoTop(context);
		// initGoTop only sets margins and the click action; the button stays hidden until
		// showGoTop decides otherwise.
		mIVGoTop.setVisibility(View.GONE);

		return mFLAll;
	}

	protected abstract void configRecyclerView(RecyclerView rv);

	protected abstract AdapterTypeFactory createBaseAdapterTypeFactory();

	/**
	 * Runs from onActivityCreated after createView, so mRVType already exists when the adapter is
	 * set.
	 */
	protected void initAdapter(Context context) {
		mAdapter = new ListAdapter(context, createBaseAdapterTypeFactory());

		mFrameAdapter = new RecyclerAdapterWithHF(mAdapter);

		if ((null != mRVType) && (null != mFrameAdapter)) {
			mRVType.setAdapter(mFrameAdapter);
		}
		ItemClickListener listener = createComplexItemClickListener();
		if (null != listener) {
			mAdapter.setOnComplexItemClickListener(listener);
		}
	}

	/**
	 * 配置回到顶部的dimens
	 */
	protected void initGoTop(Context context) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIVGoTop.getLayoutParams();
		lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.tgl_go_to_top_btn_margin_bottom);
		// Gravity is only BOTTOM, so a left margin pushes the button to the right: a screen width
		// of 1080, button width of 120 and right margin of 30 give leftMargin 930.
		lp.leftMargin = ScreenUtils.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.tgl_go_to_top_btn_width) - context.getResources().getDimensionPixelSize(R.dimen.tgl_go_to_top_btn_margin_right);
		mIVGoTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickGoTop();
			}
		});
	}

	/**
	 * 回到顶部
	 */
	protected void clickGoTop() {
		mRVType.scrollToPosition(0);
		mIVGoTop.setVisibility(View.GONE);
	}

	/**
	 * 根据滑动距离显示
	 */
	protected void showGoTop() {

		// Falls back to the screen height when the list has not been laid out, so the ratio never
		// divides by zero.
		float h = mRVType.getHeight() == 0 ? ScreenUtils.screenHeight : mRVType.getHeight();
		// The button shows past 2.8 list heights of scroll: with height 1000, offset 3000 gives
		// 3.0 and shows it, while offset 2500 gives 2.5 and hides it.
		boolean b = (mRVType.computeVerticalScrollOffset() / h > 2.8F);
		if (b) {
			if (mIVGoTop.getVisibility() == View.GONE) {
				mIVGoTop.setVisibility(View.VISIBLE);
			}
		} else {
			if (mIVGoTop.getVisibility() == View.VISIBLE) {
				mIVGoTop.setVisibility(View.GONE);
			}
		}
	}

	protected void hideGoTop() {
		ViewUtil.setVisibility(mIVGoTop, View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 配置adapter和recycleView
		initAdapter(mContext);
		configRecyclerView(mRVType);

		// 设置滚动监听
		ptrClassicFrameLayout.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				onFragmentScrollStateChanged(newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				onFragmentScrolled(dx, dy);
				// Negative dy scrolls toward the top and may show the button; positive dy above 10
				// hides it; moves of 10 px or less change nothing.
				if (dy < 0) {
					if (dy < -10) {
						showGoTop();
					}
				} else if (dy > 10) {// 上滑 隐藏

					ViewUtil.setVisibility(mIVGoTop, View.GONE);
				}
			}
		});
	}

	/**
	 * 销毁下拉刷新布局
	 */
	@Override
	public void onDestroy() {
		// The pull-to-refresh layout is torn down before the base class's onDestroy.
		if (ptrClassicFrameLayout != null) {
			ptrClassicFrameLayout.destroy();
		}
		super.onDestroy();
	}

	// --------------------以下功能用于控制是否可下拉--------------------//

	/**
	 * 可下拉
	 */
	public void enablePullDown() {
		if (ptrClassicFrameLayout != null) {
			ptrClassicFrameLayout.enablePullDown();
		}
	}

	/**
	 * 不可下拉
	 */
	public void disablePullDown() {
		if (ptrClassicFrameLayout != null) {
			ptrClassicFrameLayout.disablePullDown();
		}
	}

	/**
	 * 设置 FooterView 状态 文案
	 *
	 * @param view
	 * @param enable
	 * @param text
	 */
	public void setFootView(View view, boolean enable, String text) {
		if (view == null || text == null) {
			return;
		}
		// Recurses depth-first; only TextView leaves receive the enabled state and the text.
		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				setFootView(((ViewGroup) view).getChildAt(i), enable, text);
			}
		} else {
			if (view instanceof TextView) {
				if (enable) {
					view.setEnabled(true);
				} else {
					view.setEnabled(false);
				}
				((TextView) view).setText(text);
			}
		}
	}

	public void postUpdate() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

			}
		};
		// Posted through runOnUi, so nothing happens when the host is not a BaseActivity.
		runOnUi(r);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void beginRefresh() {
		// autoRefresh(true) starts after a 100 ms delay; like postUpdate, it needs a BaseActivity
		// host.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 100L);
	}
}
