/*
 * Shows one row per intercepted sender, with the newest stored spam message, its time, the
 * sender's name or address, an avatar and an unread badge. Rows are recycled through a ViewHolder
 * kept in the view tag, so each bind resets the text, visibility and click listeners it touches.
 * Rows come from the list given to setItems. Each one is refined by SmsDatabaseHelper queries for
 * the sender's latest spam record and unread count. Avatar taps open a confirm dialog anchored to
 * the host SpamListActivity's listView.
 */
package com.dramelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.MsgDb;
import com.dramelix.util.SmsTimeFormatter;
import com.dramelix.widget.ConfirmDialog2;

import java.util.ArrayList;

public class SpamListAdapter extends BaseAdapter {
	public ArrayList<InterceptRecord> items = new ArrayList<InterceptRecord>();
	SpamListActivity activity;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * The context must be a SpamListActivity; it serves as the dialog anchor source and as the
	 * inflater's context.
	 */
	public SpamListAdapter(Context ctx) {
		this.activity = (SpamListActivity) ctx;
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the list reference without notifying observers, so callers need
	 * notifyDataSetChanged for the list view to redraw.
	 */
	public void setItems(ArrayList<InterceptRecord> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View content, ViewGroup parent) {

		final ViewHolder holder;
		String address;
		// Only a new row pays for inflation and the findViewById lookups; a recycled row reads
		// them back from its tag.
		if (content == null) {
			holder = new ViewHolder();
			content = inflater.inflate(R.layout.spamcontentlist, null);
			holder.addressView = (TextView) content.findViewById(R.id.spammsg_address);
			holder.bodyView = (TextView) content.findViewById(R.id.spammsg_body);
			holder.dateView = (TextView) content.findViewById(R.id.spammsg_date);
			holder.photoView = (ImageView) content.findViewById(R.id.spammsg_photo);
			holder.unreadView = (TextView) content.findViewById(R.id.spammsg_unread_num_textview);
			holder.unreadChunjieView = (TextView) content.findViewById(R.id.spammsg_unread_num_textview_chunjie);
			content.setTag(holder);
		} else {
			holder = (ViewHolder) content.getTag();
		}
		// The latest spam record overrides the list item's body and date when it carries a
		// non-empty address; otherwise the item's own values stay. record itself must be non-null,
		// because its fields are read without a check.
		InterceptRecord record = SmsDatabaseHelper.getDefaultInstance().getLatestSpam(items.get(position).address);
		String body = items.get(position).body;
		String date = SmsTimeFormatter.formatTime(items.get(position).date).toString();
		if (record.address != null && record.address.length() > 0) {
			body = record.body;
			date = SmsTimeFormatter.formatTime(record.date).toString();
		}
		holder.addressView.setText(items.get(position).address);
		holder.bodyView.setText(body);
		holder.dateView.setText(date);
		// Both badges are hidden up front so a recycled row never keeps the previous sender's
		// badge; the count check below shows one again when needed.
		holder.unreadView.setVisibility(View.GONE);
		holder.unreadChunjieView.setVisibility(View.GONE);
		// load the photo and name from address book;
		TelNode node = SmsHelper.findNodeByAddress(items.get(position).address);
		if (node == null) {
			node = SmsHelper.getNodeById(MsgDb.getThreadIdByRecipient(items.get(position).address));
		}
		if (node != null) {
			holder.addressView.setText(node.name);
			AvatarLoader.getInstance().loadAvatar(node, holder.photoView);
		} else {
			// Without a contact node, the avatar is built from the latest record's address rather
			// than from the list item's address.
			AvatarLoader.getInstance().loadAvatar(TelNode.fromAddress(record.address), holder.photoView);
		}

		int count = SmsDatabaseHelper.getDefaultInstance().getUnreadSpamCount(items.get(position).address);
		if (count > 0) {
			holder.unreadView.setText(String.valueOf(count));
			holder.unreadChunjieView.setText(String.valueOf(count));
			// When the latest record's date counts as special time, the alternate badge with its
			// own background replaces the normal one. Either way, both badges carry the same
			// count.
			if (SmsTimeFormatter.isSpecialTime(record.date)) {
				holder.unreadView.setVisibility(View.GONE);
				holder.unreadChunjieView.setBackgroundResource(R.drawable.sms_new_chnjie);
				holder.unreadChunjieView.setVisibility(View.VISIBLE);
			} else {
				holder.unreadChunjieView.setVisibility(View.GONE);
				holder.unreadView.setBackgroundResource(R.drawable.spamsms_new_bg);
				holder.unreadView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.unreadView.setVisibility(View.GONE);
			holder.unreadChunjieView.setVisibility(View.GONE);
		}

		address = items.get(position).address;
		// Listeners are set on every bind because setOnClickListener replaces the previous one,
		// which on a recycled row belongs to another sender.
		if (node == null) {
			final String fAddress = address;
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fAddress != null && fAddress.length() > 0) {
						showNodeDialog("", fAddress);
					}
				}
			});
		} else {
			if (node.isClickable()) {
				final TelNode node1 = node;
				holder.photoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (node1.isPrivate()) {

						} else {
							String number = node1.number;
							if (number != null) {
								if (node1.isRecognized()) {
									String introduction = node1.name == null ? "" : node1.name;
									showNodeDialog(introduction, number);
								} else {
									showNodeDialog("", number);

								}
							}
						}
					}
				});
			} else {
				final TelNode node1 = node;
				holder.photoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (node1.isPrivate()) {

						}
					}
				});

			}
		}

		return content;

	}

	/**
	 * Caches one row's child views so binding skips repeated findViewById calls.
	 */
	public final class ViewHolder {
		public TextView addressView;
		public TextView bodyView;
		public TextView dateView;
		public ImageView photoView;
		public TextView unreadView;
		public TextView unreadChunjieView;
	}

	/**
	 * Anchors the dialog to the activity's listView rather than to the tapped avatar.
	 */
	private void showNodeDialog(String introduction, String number) {
		ConfirmDialog2.show(activity.listView, introduction, number);

	}
}
