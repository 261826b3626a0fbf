package com.dramelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelix.util.QuickTypeHelper;

/**
 * The smart replies offered above a conversation's text box: one word or phrase each; a tap puts
 * it in the box.
 */
public class QuickTypePopup extends PopupWindow {

	private final LinearLayout row;

	private QuickTypePopup(Context context, LinearLayout row, View content) {
		super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.row = row;
		setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
		setOutsideTouchable(true);
	}

	/** A popup for the replies to the given received message (its sender and text). */
	public static QuickTypePopup create(Context context, String address, String body) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(row);
		return new QuickTypePopup(context, row, scroll);
	}

	public void clear() {
		row.removeAllViews();
	}

	public void addItem(QuickTypeHelper.ReplyResult result, final EditText et) {
		Context context = row.getContext();
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (final String word : result.words) {
			if (word == null || word.length() == 0) {
				continue;
			}
			TextView item = new TextView(context);
			item.setText(word);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et.setText(word);
					et.setSelection(word.length());
					dismiss();
				}
			});
			row.addView(item);
		}
	}

	public void show(EditText et) {
		showAbove(et);
	}

	/** Shows the popup right above the text box. */
	public void showAbove(View anchor) {
		if (anchor.getWindowToken() == null) {
			return;
		}
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - getContentView().getMeasuredHeight());
	}
}
