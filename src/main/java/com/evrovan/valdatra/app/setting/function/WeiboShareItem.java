package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrovan.valdatra.app.setting.WeiboSettingActivity;

/**
 * Row of the call switches that opens the Weibo account screen; its description shows whether an
 * account is bound.
 */
public class WeiboShareItem extends SwitchItem {

	private SwitchItem.ItemView view;

	public WeiboShareItem(Context context, String title, String status, int index) {
		super(context, null, title, status, null, new Intent(context, WeiboSettingActivity.class), index);
	}

	@Override
	public View createView() {
		view = (SwitchItem.ItemView) super.createView();
		return view;
	}

	public void setStatus(String status) {
		description = status;
		if (view != null) {
			view.setFunctionItem(this);
		}
	}
}
