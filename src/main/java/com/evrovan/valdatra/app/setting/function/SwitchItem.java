/*
 * Settings row that starts its intent for a result when tapped. It puts its index in
 * key_item_index so the host activity can route the result back through onResult. That hands the
 * result to the optional callback and then refreshes the description. ItemView inflates the chosen
 * layout and shows the chosen icon. Each createView builds a new ItemView and keeps only the
 * latest.
 */
package com.evrovan.valdatra.app.setting.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.sg.valdatra.R;

public class SwitchItem extends FunctionItem {

	private ItemView itemView;
	private ItemCallback callback;
	private Intent intent;
	private int index;
	private int layoutId;
	private String initialDescription;
	/**
	 * Used when the short constructor leaves it unchanged; the long constructor replaces it.
	 */
	private int iconRes = R.drawable.arrow;

	public class ItemView extends FunctionItemBaseView {
		private int layoutId;
		private int backgroundRes = R.drawable.arrow;

		public ItemView(Context context, int layoutId, int backgroundRes) {
			super(context);
			this.layoutId = layoutId;
			this.backgroundRes = backgroundRes;
			// The base constructor inflated while layoutId was still 0, so reset inflates again
			// with the requested layout.
			reset();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Rows with their own layout skip the press highlight. Both branches return false, so
			// the click still fires.
			if(layoutId != 0){
				return false;
			}else{
				return super.onTouch(v, event);
			}
		}
		
		@Override
		public int getLayoutID() {
			return (layoutId == 0 ? super.getLayoutID() : layoutId);
		}

		@Override
		public void setFunctionItem(FunctionItem item) {
			super.setFunctionItem(item);
			rightImage.setBackgroundResource(backgroundRes);
			refreshDescription();
		}

		@Override
		public void onClick(View v) {
			// With no intent a tap does nothing. The request code is always 100, and context must
			// be an Activity or the cast throws.
			if (intent != null) {
				intent.putExtra("key_item_index", index);
				((Activity) context).startActivityForResult(intent,
						100);
			}
		}

		public void refreshDescription() {
			// Updated only when there is a callback and a non-null description was given; the
			// callback's value is used as a string resource id.
			if (callback != null && initialDescription != null) {
				descriptionView.setText(callback.getDescriptionRes());
			}
		}
	}

	@Override
	public void onResult(Intent intent) {
		if (callback != null) {
			callback.onResult(intent);
		}
		// Still null when createView has never run, in which case only the callback sees the
		// result.
		if (itemView != null) {
			itemView.refreshDescription();
		}
	}

	/**
	 * Changes only the shown name, not the title field, so a later createView shows the old title
	 * again.
	 */
	public void setTitle(String newTitle) {
		if (itemView != null) {
			itemView.setFunctionName(newTitle);
		}
	}

	public SwitchItem(Context context, String key, String title,
			String description, ItemCallback callback, Intent intent, int index) {
		super(context, key, title, description);
		this.index = index;
		this.callback = callback;
		this.intent = intent;
		this.initialDescription = description;
	}

	public SwitchItem(Context context, String key, String title,
			String description, ItemCallback callback, Intent intent,
			int index, int layoutId, int iconRes) {
		this(context, key, title, description, callback, intent, index);
		this.layoutId = layoutId;
		this.iconRes = iconRes;
	}

	public interface ItemCallback {
		public int getDescriptionRes();

		public void onResult(Intent intent);
	}

	@Override
	public View createView() {
		// Replaces any earlier view, so setTitle and refreshDescription reach only the newest one.
		itemView = new ItemView(this.context, layoutId, iconRes);
		itemView.setFunctionItem(this);
		return itemView;
	}

}
