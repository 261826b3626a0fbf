/*
 * Adds an optional index-change listener to the refresh list fragment; notifyListener calls
 * onIndexChanged only when a listener is set, and a stored Runnable performs the same call.
 */
package com.evrovan.fragment;

import android.view.View;

/**
 * 具有index监听的fragment
 */
public abstract class BaseIndexFragment extends NormalRefreshRecyclerFragment {

	public interface IndexListener {

		/**
		 * 某个Fragment的index变化监听
		 */
		void onIndexChanged();
	}

	private IndexListener listener;

	// 是否可用
	private boolean indexEnabled = true;

	// 是否可见
	private int indexVisibility = View.GONE;

	private Runnable indexRunnable = new Runnable() {

		@Override
		public void run() {
			notifyListener();
		}
	};

	protected void notifyListener() {
		if (null != listener) {
			listener.onIndexChanged();
		}
	};
}
