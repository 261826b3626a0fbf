/*
 * Tracks the list's GifViews through weak references, in a list handed to the adapter. While the
 * user drags, it marks the adapter as scrolling and pauses GIF playback, and resumes both when
 * scrolling goes idle. On destroy it releases the tracked images before clearing the list, and
 * updateImage lets ImageLoader2 resume loading and rebinds every row.
 */
package com.evrovan.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ImageLoader2;
import com.lormetec.apt.service.imageloader.view.GifView;
import com.lormetec.util.ThreadPoolUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 具有图片的fragment，图片动画的实时响应处理，帮助图片资源释放
 */
public abstract class BaseImageRefreshRecyclerFragment extends BaseReleaseImageFragment {
	private static final String TAG = "BaseImageRefreshRecyclerFragment";

	/**
	 * Copy-on-write, so the pool thread in startOrstopPlay iterates over a snapshot while the
	 * adapter adds entries; the weak references keep no view alive.
	 */
	protected CopyOnWriteArrayList<WeakReference<GifView>> mShowImageViewList = new CopyOnWriteArrayList<WeakReference<GifView>>();

	@Override
	public void onDestroy() {
		// Release runs before the clear, while the list still holds the views.
		setImageNull();
		clearImageList();
		super.onDestroy();

	}

	/**
	 * 当fragment滚动状态改变的回调
	 * 
	 * @param newState
	 */

	@Override
	protected void onFragmentScrollStateChanged(int newState) {
		// SCROLL_STATE_SETTLING matches neither branch, so a fling keeps the paused state set by
		// the drag until the list goes idle.
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			if (mAdapter != null) {
				mAdapter.setScrolling(false);
			}
			startOrstopPlay(false);
		} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
			if (mAdapter != null) {
				mAdapter.setScrolling(true);
			}
			startOrstopPlay(true);
		}
	}
	/**
	 * 初始化Adapter
	 */

	@Override
	protected void initAdapter(Context context) {
		super.initAdapter(context);
		if (mAdapter != null) {
			mAdapter.setShowImageViewList(mShowImageViewList);
		}
	}
	/**
	 * 清除图片列表
	 */
	private void clearImageList() {
		if (mShowImageViewList != null) {
			mShowImageViewList.clear();
		}
	}

	/**
	 * 释放列表中的图片
	 */
	@Override
	public void setImageNull() {
		setImageNull(mShowImageViewList, ImageLoader2.getInstance());
	}

	/**
	 * 开启或停止播放gifview中的图片 当fragment列表发生滚动的时候，会停止显示gif
	 */
	@Override
	public void startOrstopPlay(final boolean pause) {
		// The pass over the list runs on a pool thread, not on the caller's thread.
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				BaseReleaseImageFragment.startOrstopPlay(mShowImageViewList, pause);
			}
		});
	}
	/**
	 * 更新图片，通知下载器继续被停止的任务并刷新列表
	 */
	@Override
	public void updateImage() {
		// 更新图片
		if (ImageLoader2.getInstance() == null) {
			return;
		}
		if (mAdapter == null) {
			return;
		}
		// Early exit is switched off before the rebind so loads resume for the redrawn rows.
		ImageLoader2.getInstance().setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}
}
