/*
 * Binds a phone-number information row: an avatar chosen from the title's first character, an
 * identity line, and optional source, region and operator lines. A call button dials the item's
 * number. Each optional line is hidden when its value is empty, so a reused view never shows stale
 * text.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.message.control.util.pic.PhotoManager;

public class NumberInfoResultView extends SearchResultView
{
	public NumberInfoResultView(Context context) {
		super(context, R.layout.search_result_number_info, null);
	}

	@Override
	public View bindView(final SearchItem data, final View convertView)
	{
		final View iconView = convertView.findViewById(R.id.item_icon);
		String iconTitle = data.getTitle();
		// Only the first character of the title is handed to PhotoManager to get the photo. An
		// empty title falls back to a fixed drawable.
		if (!TextUtils.isEmpty(iconTitle)) {
			iconView.setBackgroundDrawable(new BitmapDrawable(
					PhotoManager.getInst().getContactPhoto(
							iconTitle.substring(0, 1))));
		} else {
			iconView.setBackgroundResource(R.drawable.search_notification_head);
		}

		TextView identityTextView = (TextView) convertView
				.findViewById(R.id.search_number_info_identity);
		// The item's amount is used as the count of people who marked the number. See
		// formatIdentityText.
		identityTextView.setText(formatIdentityText(data.getTitle(),
				data.getAmount()));

		TextView sourceTextView = (TextView) convertView
				.findViewById(R.id.search_number_info_source);
		if (TextUtils.isEmpty(data.getSubtitle())) {
			sourceTextView.setVisibility(View.GONE);
		} else {
			sourceTextView.setVisibility(View.VISIBLE);
			sourceTextView.setText(data.getSubtitle());
		}

		TextView regionTextView = (TextView) convertView
				.findViewById(R.id.number_region);
		// The item's tag fills the region line and, below, its address fills the operator line.
		String regionString = data.getTag();
		if (TextUtils.isEmpty(regionString)) {
			regionTextView.setVisibility(View.GONE);
		} else {
			regionTextView.setVisibility(View.VISIBLE);
			regionTextView.setText(regionString);
		}

		TextView operatorTextView = (TextView) convertView
				.findViewById(R.id.number_operator);
		String operatorString = data.getAddress();
		if (TextUtils.isEmpty(operatorString)) {
			operatorTextView.setVisibility(View.GONE);
		} else {
			operatorTextView.setVisibility(View.VISIBLE);
			// Trimming drops leading and trailing spaces from the operator text.
			operatorTextView.setText(operatorString.trim());
		}

		// A new listener is set on every bind, so a reused view dials the number of the item it
		// currently shows, not an earlier one.
		convertView.findViewById(R.id.search_call).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						DialUtil.dial(context, data.getNumber(),
								convertView);
					}
				});

		return convertView;
	}

	/**
	 * A mark of 0 returns the title unchanged. Any other value produces, for example, mark 3 and
	 * title "X" giving "3人标记为X".
	 */
	private String formatIdentityText(String title, int mark) {
		String identityValue;
		if (mark == 0) {
			identityValue = title;
		} else {
			identityValue = String.format("%d人标记为%s", mark, title);
		}
		return identityValue;
	}
}
