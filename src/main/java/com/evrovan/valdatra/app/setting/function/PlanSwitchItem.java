/*
 * Extends the checkbox settings row with an agreement icon. When the single view is first built,
 * the icon inside it is shown and made clickable, and tapping it opens ResultPartnerDetailActivity
 * with the user agreement's title and page. Switch state, click modes and the listener work as in
 * CheckSwitchItem.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;

public class PlanSwitchItem extends CheckSwitchItem {

	public PlanSwitchItem(Context context, String key, String title,
			String desc, boolean defaultOn, int layoutId,
			View.OnClickListener listener, int clickMode) {
		super(context, key, title, desc, defaultOn, layoutId, listener,
				clickMode);
	}

	private ImageView agreementView;

	@Override
	public View createView() {
		if (itemView == null) {
			itemView = new CheckSwitchItemView(context, layoutId);
			itemView.setFunctionItem(this);
			// The row layout must contain read_user_content, because the cast and setVisibility
			// below use it directly.
			agreementView = (ImageView) itemView
					.findViewById(R.id.read_user_content);
			agreementView.setVisibility(View.VISIBLE);
			agreementView.setClickable(true);
			agreementView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ResultPartnerDetailActivity.class);
					ResultPartnerDetailActivity.initIntent(
							intent,
							"示例用户服务协议",
							"http://app.example/mob/agreement.html");
					context.startActivity(intent);
				}
			});
		}
		return itemView;
	}
}
