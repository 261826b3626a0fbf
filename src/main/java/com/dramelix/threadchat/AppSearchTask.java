package com.dramelix.threadchat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dramelix.kernel.PublicPeopleRecgonize;

import java.lang.ref.WeakReference;

/**
 * Looks up, off the main thread, the app menu of a conversation's sender and hands it (or null)
 * to the listener through SearchResultHandler.
 */
public class AppSearchTask implements Runnable {

	public interface OnSearchResultListener {
		void onSearchResult(PublicPeopleRecgonize.AppData appData);
	}

	/** Delivers the result on the main thread, unless the listener is gone. */
	public static class SearchResultHandler extends Handler {
		private final WeakReference<OnSearchResultListener> listenerRef;

		public SearchResultHandler(OnSearchResultListener listener) {
			listenerRef = new WeakReference<OnSearchResultListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			OnSearchResultListener listener = listenerRef.get();
			if (listener != null) {
				listener.onSearchResult((PublicPeopleRecgonize.AppData) msg.obj);
			}
		}
	}

	private final Handler handler;
	private final String senderName;

	public AppSearchTask(Context context, Handler handler, String senderName) {
		this.handler = handler;
		this.senderName = senderName;
	}

	@Override
	public void run() {
		PublicPeopleRecgonize.AppData data = PublicPeopleRecgonize.getInstance().findAppData(senderName);
		handler.sendMessage(handler.obtainMessage(0, data));
	}
}
