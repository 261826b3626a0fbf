/*
 * Builds recognition views from inflated layouts, each wiring a click to a caller-supplied
 * Runnable. createCallerView fills a card with the caller's number, an optional button label and a
 * mark or display line, and returns null when no caller info is given. createActionView returns a
 * single labelled button that runs its action.
 */
package com.evrovan.valdatra.message.recognize;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;

public class RecognizeViewFactory {

	public static View createCallerView(final CallerInfo info,
			Context context, String buttonLabel, final Runnable action) {

		View cardView = null;
		if (info != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			cardView = inflater.inflate(R.layout.sms_recog_card, null);
			TextView tvTarget = (TextView) cardView
					.findViewById(R.id.sms_recog_number);
			// An empty label leaves the layout's own button text; the icon shows only for the
			// exact label "回拨电话".
			if (!TextUtils.isEmpty(buttonLabel)) {
				TextView tvButton = (TextView) cardView
						.findViewById(R.id.sms_recog_btn);
				tvButton.setText(buttonLabel);
				cardView.findViewById(R.id.sms_recog_icon).setVisibility(
						"回拨电话".equals(buttonLabel) ? View.VISIBLE
								: View.GONE);
			}
			tvTarget.setText(info.getOwner().getNumber());
			cardView.findViewById(R.id.sms_recog_btn_wrapper)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A null action does nothing, and any exception it throws is
							// swallowed.
							try {
								if (action != null) {
									action.run();
								}
							} catch (Exception e) {

							}
						}
					});
			// For a CountCallerInfo, e.g. mark label "L" with count 5, this gives "L|5人标记"; other
			// infos use their display text.
			StringBuilder infoText = new StringBuilder();
			if (info != null) {
				if (info instanceof CountCallerInfo) {
					infoText.append(((CountCallerInfo) info).getMarkLabel());
					infoText.append("|");
					infoText.append(((CountCallerInfo) info).getMarkCount()
							+ "人标记");
				} else {
					infoText.append(info.getDisplayText());
				}
			}
			TextView tvNumberInfo = 
					(TextView) cardView.findViewById(R.id.sms_recog_number_info);
			// An empty info line hides the view instead of showing blank text.
			if (!TextUtils.isEmpty(infoText)) {
				tvNumberInfo.setText(infoText.toString());
				tvNumberInfo.setVisibility(View.VISIBLE);
			} else {
				tvNumberInfo.setVisibility(View.GONE);
			}
		}
		return cardView;
	}

	/**
	 * action must not be null; it is run directly on click with no check.
	 */
	public static View createActionView(String label, Context context,
			final Runnable action) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View buttonView = inflater.inflate(R.layout.sms_recog_embed_button,
				null);
		TextView button = (TextView) buttonView
				.findViewById(R.id.sms_recog_embed_button);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				action.run();
			}
		});
		return buttonView;
	}
}
