package com.dramelix.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One recipient in the compose screen's recipient box: its name (or number), its address, and
 * whether it is selected (a selected chip is the one the delete key removes next). A tap toggles
 * the selection, then tells the box.
 */
public class ContactChip extends TextView {

	public interface OnChipClickListener {
		void onClick();
	}

	public String address;
	private boolean chipSelected;
	private OnChipClickListener listener;

	public ContactChip(Context context) {
		super(context);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setSingleLine(true);
		paint();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chipSelected = !chipSelected;
				paint();
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setOnClickViewListener(OnChipClickListener listener) {
		this.listener = listener;
	}

	public boolean isChipSelected() {
		return chipSelected;
	}

	public void select() {
		chipSelected = true;
		paint();
	}

	public void deselect() {
		chipSelected = false;
		paint();
	}

	private void paint() {
		setBackgroundColor(chipSelected ? 0xFF3D8BE8 : 0xFFE3EEF9);
		setTextColor(chipSelected ? 0xFFFFFFFF : 0xFF1F4E79);
	}
}
