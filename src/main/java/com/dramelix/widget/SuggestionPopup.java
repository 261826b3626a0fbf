package com.dramelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelix.util.QuickTypeHelper;

/**
 * The corrections offered above a conversation's text box while typing: the whole correction
 * first, then one entry per word; a tap replaces that part of the text.
 */
public class SuggestionPopup extends PopupWindow {

	private final LinearLayout row;
	private String source;
	private String corrected;
	/** The text box the entries correct. */
	private EditText box;

	private SuggestionPopup(LinearLayout row) {
		super(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.row = row;
		setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
		setOutsideTouchable(true);
	}

	public static SuggestionPopup create(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return new SuggestionPopup(row);
	}

	/** The text as typed and as corrected; the next items are shown after it. */
	public void setCorrection(String source, String corrected) {
		this.source = source;
		this.corrected = corrected;
	}

	public void clear() {
		row.removeAllViews();
		if (source != null && corrected != null) {
			row.addView(entry(corrected, new Replacement(source, corrected, -1, 0)));
		}
	}

	/**
	 * Adds a word correction; false when the word no longer stands at its place in the text box
	 * (the text changed since it was asked for).
	 */
	public boolean addItem(QuickTypeHelper.ValidItem item, EditText et) {
		Editable text = et.getText();
		if (item == null || item.source == null || item.corrected == null || text == null || item.pos < 0
				|| item.pos + item.len > text.length()
				|| !text.subSequence(item.pos, item.pos + item.len).toString().equals(item.source)) {
			return false;
		}
		box = et;
		row.addView(entry(item.corrected, new Replacement(item.source, item.corrected, item.pos, item.len)));
		return true;
	}

	public void show(EditText et) {
		reposition(et);
	}

	/** Shows or moves the popup right above the text box. */
	public void reposition(EditText et) {
		box = et;
		if (et.getWindowToken() == null) {
			return;
		}
		int[] location = new int[2];
		et.getLocationInWindow(location);
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int y = location[1] - row.getMeasuredHeight();
		if (isShowing()) {
			update(0, y, -1, -1);
		} else {
			showAtLocation(et, Gravity.NO_GRAVITY, 0, y);
		}
	}

	/** Lets go of the text box when the screen pauses. */
	public void release(EditText et) {
		if (isShowing()) {
			dismiss();
		}
		clear();
		source = null;
		corrected = null;
		box = null;
	}

	private TextView entry(String label, final Replacement replacement) {
		Context context = row.getContext();
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(label);
		view.setPadding(pad, pad, pad, pad);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (box != null) {
					replacement.apply(box);
				}
				dismiss();
			}
		});
		return view;
	}

	/** One correction: the text at pos (len long), or the first match when pos is -1. */
	private static final class Replacement {
		final String from;
		final String to;
		final int pos;
		final int len;

		Replacement(String from, String to, int pos, int len) {
			this.from = from;
			this.to = to;
			this.pos = pos;
			this.len = len;
		}

		void apply(EditText et) {
			Editable text = et.getText();
			int start = pos >= 0 ? pos : text.toString().indexOf(from);
			int end = pos >= 0 ? pos + len : start + from.length();
			if (start < 0 || end > text.length()) {
				return;
			}
			text.replace(start, end, to);
			et.setSelection(Math.min(text.length(), start + to.length()));
		}
	}
}
