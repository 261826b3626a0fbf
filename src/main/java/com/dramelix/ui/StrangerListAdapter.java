/*
 * Adapts a list of TelNode conversations from unknown senders into rows with an avatar, name,
 * shortened last message, date, unread count, draft icon and optional SIM label, and supports a
 * checkbox edit mode. Edit state lives in checkedStates, a boolean array indexed by row position
 * that setEditMode sizes to the list. isChecked, setChecked, setAllChecked and isAllChecked read
 * or write that array and need it allocated first. Leaving edit mode removes nodes whose spam type
 * is 0 from the items list. The context must be a MainStrangerActivity, which supplies resources
 * and database access.
 */
package com.dramelix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.ViewUtils;
import com.dramelix.widget.ConfirmDialog2;

import java.util.ArrayList;

public class StrangerListAdapter extends BaseAdapter {
	public ArrayList<TelNode> items = new ArrayList<TelNode>();
	private LayoutInflater inflater;

	private Bundle extras = new Bundle();
	private MainStrangerActivity activity;
	/**
	 * Read by getView, by the avatar click handler and by updateItemState; while it is false,
	 * updateItemState does not index checkedStates.
	 */
	boolean editMode = false;

	private boolean[] checkedStates;
	private boolean selectable = false;

	private boolean showSimId = false;

	/**
	 * showSimId decides once whether rows show the SIM label; the list starts empty.
	 */
	public StrangerListAdapter(Context ctx, boolean showSimId) {
		activity = (MainStrangerActivity) ctx;
		inflater = LayoutInflater.from(ctx);
		this.showSimId = showSimId;
		clearItems();
	}

	public void clearItems() {
		this.items.clear();
	}

	private void prepareEdit() {

	}

	/**
	 * Turning edit mode off filters the list first, so the array allocated afterwards has exactly
	 * one false slot per remaining item. That allocation happens whenever the editMode field is
	 * false, and it replaces any earlier selections.
	 */
	public void setEditMode(boolean editMode) {

		if (this.items == null)
			return;
		if (editMode)
			prepareEdit();
		else {
			removeBlacklisted();
		}

		if (this.editMode == false) {// 初次进入编辑模式
			int size = items.size();
			checkedStates = new boolean[size];
			for (int i = 0; i < size; i++) {
				checkedStates[i] = false;
			}
		}

	}

	private void removeBlacklisted() {
		SmsDatabaseHelper helper = SmsDatabaseHelper.getInstance(activity);
		ArrayList<TelNode> items = new ArrayList<TelNode>();
		items = this.items;
		// items aliases this.items, so size() shrinks with each removal. Removing at i shifts
		// later items left, so i steps back to test the element that moved into slot i. Example:
		// [A, B, C] with A and B of type 0 removes A, re-tests B at index 0 and removes it, then
		// keeps C.
		for (int i = 0; i < items.size(); i++) {
			TelNode node = items.get(i);

			boolean isSpam = helper.getSpamType(node.address) == 0;
			if (isSpam) {
				this.items.remove(i);
				i--;
			}

		}
	}

	ArrayList<TelNode> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Out-of-range positions, including any position on an empty list, return null instead of
		// throwing.
		if (pos >= 0 && items.size() > 0 && pos < items.size()) {
			return items.get(pos);
		}
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private TelNode getNode(int pos) {
		// Returns null only for an empty list; any other out-of-range position still throws.
		return items.size() == 0 ? null : items.get(pos);
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		View view = contentView;
		final ViewHolder holder = new ViewHolder();

		final TelNode node = getNode(position);
		// Only nodes with a number get a fully built row, inflated fresh each time. Otherwise the
		// passed-in view comes back unchanged, or an invisible placeholder when there is none.
		if (node.number != null) {
			view = inflater.inflate(R.layout.main_activity_list_item_new, null);

			holder.checkbox = (CheckBox) view.findViewById(R.id.main_item_checkbox);
			holder.photo = (ImageView) view.findViewById(R.id.main_news_photo_image);
			holder.draft = view.findViewById(R.id.main_item_draft_icon);
			holder.name = (TextView) view.findViewById(R.id.main_news_text_name);
			holder.msg = (TextView) view.findViewById(R.id.main_news_text_msg);

			holder.bg = (RelativeLayout) view.findViewById(R.id.main_item_bg_layout);
			holder.date = (TextView) view.findViewById(R.id.main_news_text_date);
			holder.simId = (TextView) view.findViewById(R.id.main_news_simid);
			ImageView iconTop = (ImageView) view.findViewById(R.id.main_top_icon);

			// Sets the checkbox, unread count and send-failed text before the body block below,
			// which then overwrites the message text and colour set here.
			updateItemState(position, (TextView) view.findViewById(R.id.unread_num_textview), iconTop,
					holder.msg, holder.checkbox, holder.bg);

			AvatarLoader.getInstance().loadAvatar(node, holder.photo);

			view.setTag(holder);
			if (node.isClickable()) {
				holder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The KPI removal runs on every avatar tap, before the edit-mode check.
						KpiManager.removeKpiAsync("b31");
						// In edit mode the tap opens no dialog.
						if (editMode) {
							return;
						}

						if (node.isPrivate()) {

						} else {
							String number = node.number;
							if (number != null) {
								if (node.isRecognized()) {
									String introduction = node.name == null ? "" : node.name;
									ConfirmDialog2.show(holder.photo, introduction, number);
								} else {
									ConfirmDialog2.show(holder.photo, "", number);

								}
							}
						}

					}
				});
			} else {
				holder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KpiManager.removeKpiAsync("b31");
						if (node.isPrivate()) {

						}
					}
				});

			}

			// A failed send shows the error string in place of the body; otherwise line breaks are
			// stripped and the text is cut to fit the row width.
			if (node.body != null) {
				if (node.isSendFailed()) {
					holder.msg.setText(R.string.main_send_error);
				} else {
					String msg = ViewUtils.stripLineBreaks(node.body);
					msg = ellipsize(msg, node.draftId);
					holder.msg.setText(msg);
				}
			} else {
				holder.msg.setText("（无主题）");
			}

			final long current = System.currentTimeMillis();
			final TimeFormatter tf = new TimeFormatter(current);
			holder.date.setText(tf.formatDate(node.date));
			holder.name.setText(node.name);

			// The draft icon appears only when there is both a saved draft and a failed send.
			if (node.draftId > 0 && node.isSendFailed()) {
				holder.draft.setVisibility(View.VISIBLE);
			} else {
				holder.draft.setVisibility(View.GONE);
			}

			// Runs after updateItemState, so these colours replace the #ef9d9d that method set for
			// failed sends.
			if (node.isSendFailed()) {
				holder.msg.setTextColor(0xAAFF6400);
			} else if (node.msgType == 2) {
				holder.msg.setTextColor(Color.parseColor("#ababab"));
			} else {
				holder.msg.setTextColor(Color.parseColor("#888888"));
			}

			// SIM id 2 selects the second SIM's name, and any other value shows the first SIM's
			// name. With showSimId false, the label keeps its layout visibility.
			if (showSimId) {
				holder.simId.setVisibility(View.VISIBLE);
				if (node.simId == 2) {
					holder.simId.setText(DualSimManager.getInstance().getSimTwoName());
				} else {
					holder.simId.setText(DualSimManager.getInstance().getSimOneName());
				}
			}
		}

		if (view == null) {
			view = new View(arg2.getContext());
			view.setVisibility(View.GONE);
		}
		return view;
	}

	private void updateItemState(int position, TextView unreadTextView, ImageView iconTop, TextView msgAbstractTextView,
			CheckBox checkBox, RelativeLayout itemBgLayout) {

		TelNode node = getNode(position);
		// Short-circuiting on editMode keeps checkedStates from being read before setEditMode has
		// allocated it.
		boolean checked = (editMode && checkedStates[position]);

		if (editMode) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		if (checked) {
			checkBox.setButtonDrawable(R.drawable.blacklist_icon_select);
		} else {
			checkBox.setButtonDrawable(R.drawable.blacklist_icon_unselect);
		}

		if (node.unreadCount > 0) {
			unreadTextView.setText(node.unreadCount + "");
			unreadTextView.setVisibility(View.VISIBLE);
		} else {
			unreadTextView.setVisibility(View.GONE);
		}

		iconTop.setVisibility(View.GONE);
		if (node.isSendFailed()) {
			msgAbstractTextView.setText(R.string.main_send_error);
			msgAbstractTextView.setTextColor(Color.parseColor("#ef9d9d"));
		}
	}

	/**
	 * The available width is the screen width minus both avatar margins, the body's right margin
	 * and a fifth of the screen. When drafts is positive, the draft icon and its margin also come
	 * off. Example: a 1080 px screen with margins 20 + 20 + 16 and a fifth of 216 leaves 808 px.
	 * Text wider than that is rebuilt from a 10-character prefix that grows one character at a
	 * time until it measures at least the available width, and then gets "..." appended.
	 */
	private String ellipsize(String text, int drafts) {
		Resources res = activity.getResources();
		int w = res.getDisplayMetrics().widthPixels;
		int w_drop = (int) res.getDimension(R.dimen.main_item_avatar_margin_left);
		w_drop += (int) res.getDimension(R.dimen.main_item_avatar_margin_right);
		w_drop += (int) res.getDimension(R.dimen.main_item_lastbody_area_margin_right);
		w_drop += w / 5;

		if (drafts > 0) {
			int dw = (int) res.getDimension(R.dimen.main_item_draft_width);
			dw += (int) res.getDimension(R.dimen.main_item_draft_margin_right);

			w_drop += dw;
		}
		Paint paint = new Paint();
		paint.setTextSize(activity.getResources().getDimension(R.dimen.main_item_msg_font_size));
		int w_used = 0;
		w = w - w_drop - w_used;
		if ((int) paint.measureText(text) > w) {
			String subString = "";
			int i = 0;
			subString = subString + text.subSequence(0, 10);
			while ((int) paint.measureText(subString) < w) {
				subString = "";
				i++;
				subString = subString + text.subSequence(0, i + 10);
			}
			text = subString + "...";

		}
		return text;
	}

	/**
	 * These selection helpers index checkedStates directly, so setEditMode must have allocated it,
	 * and positions must be below its length.
	 */
	boolean isChecked(int position) {
		return checkedStates[position];
	}

	void setChecked(int position, boolean checked) {
		checkedStates[position] = checked;

	}

	void setAllChecked(boolean checked) {
		int size = checkedStates.length;
		for (int i = 0; i < size; i++) {
			checkedStates[i] = checked;
		}
	}

	/**
	 * Returns true for an empty array, since no slot is false.
	 */
	boolean isAllChecked() {
		boolean allChecked = true;
		for (boolean b : checkedStates) {
			if (b == false) {
				allChecked = false;
				break;
			}
		}
		return allChecked;
	}

	private static class ViewHolder {
		public TextView name, msg, date;
		public ImageView photo;
		public RelativeLayout bg;
		public TextView simId;
		public View draft;
		public CheckBox checkbox;
	}
}
