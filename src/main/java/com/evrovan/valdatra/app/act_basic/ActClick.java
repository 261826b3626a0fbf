/*
 * Launches the screen named by act when released. Page attachments are copied into the shared
 * params as strings, and SchemeIntents builds the intent from act, the params, the flags and the
 * page title. Tracking extras from src are added to that intent, then the page open is reported
 * and the pingback released. A missing network adds a toast for HTTP targets but does not stop the
 * launch.
 */
package com.evrovan.valdatra.app.act_basic;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.acts.ActBase;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

public class ActClick extends ActBase {
	public ActPingback pb;
	public ActPage page;
	public String act;

	private int actFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
	/**
	 * Kept non-null, because setSrc ignores null, so markTrackingExtras always receives a string.
	 */
	private String src = "";

	public void setSrc(String src) {
		if (src != null) {
			this.src = src;
		}
	}

	public void setActFlags(int actFlags) {
		this.actFlags = actFlags;
	}

	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(
				FlurryReporter2.class);
	}

	@Override
	public void release() {
		super.release();
		// Every step shares one catch, so a failure while building or starting the intent also
		// skips the page report and the pingback.
		try {
			if (SchemeIntents.isHttpUrl(act)
					&& !ServiceLocator.getInstance()
							.getService(NetworkMonitor.class)
							.getNetworkStatus().isConnected()) {
				ToastManager.getInstance().show("没有网络，请打开网络连接");
			}
			// Attachments go into mParam before buildIntent, so the built intent carries them as a
			// string array under "attach".
			if (page != null && (page.attach != null && page.attach.length > 0)) {
				try {
					int len = page.attach.length;
					String[] attachs = new String[len];
					for (int i = 0; i < len; ++i) {
						attachs[i] = page.attach[i].toString();
					}
					this.mParam.putStringArray("attach", attachs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent i = SchemeIntents.buildIntent(
					mContext,
					act,
					mParam,
					actFlags,
					page == null ? "" : page.title);
			if (i != null && mContext != null) {
				SchemeIntents.markTrackingExtras(i, src);
				mContext.startActivity(i);
			}
			if (page != null && !TextUtils.isEmpty(page.title)) {
				getFlurry().recordYellowPageOpen(page.title);
			}
			if (pb != null)
				pb.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
