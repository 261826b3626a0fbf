/*
 * Shows search results, a list of SMSContentItem, in conversation_list_item rows. getView reuses
 * or inflates a row and fills the avatar by sender number, the name or sender, the content and the
 * unread dot. It also tags the row with the thread id and date under two resource-id keys. setData
 * swaps in the caller's list, and removeItem deletes one entry by position after a bounds check.
 */
package com.evrovan.valdatra.message.presentation.conversations;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.message.control.util.pic.PhotoManager;

import java.util.ArrayList;
import java.util.List;

public class ConversationSearchResultListAdapter extends BaseAdapter {

	/**
	 * Keyed view tags must be application resource ids, so two existing drawable ids serve as
	 * keys; readers of the tags use these same constants.
	 */
	public static final int KEY_TAG_THREAD_ID = R.drawable.app;
	public static final int KEY_TAG_SMS_DATE = R.drawable.about_btn_bg;

	/**
	 * Raw list; getView casts each entry to SMSContentItem.
	 */
	private List mData = new ArrayList();

	public ConversationSearchResultListAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.conversation_list_item, parent, false);
		}
		SMSContentItem item = (SMSContentItem) getItem(position);
		if (item != null) {
			// A null or empty sender becomes "" for the avatar lookup.
			String from = TextUtils.isEmpty(item.getSmsFrom()) ? ""
					: item.getSmsFrom().toString();
			ImageView contact_head = (ImageView) view.findViewById(R.id.contact_head_img);
			contact_head.setImageBitmap(PhotoManager.getInst().getAvatarByNumber(from));

			TextView from_view = (TextView) view.findViewById(R.id.from);

			CharSequence name = item.getName();
			// Falls back to the sender when the name is null or empty.
			from_view.setText(TextUtils.isEmpty(name) ? item.getSmsFrom() : name);

			TextView content = (TextView) view.findViewById(R.id.snipper);

			content.setText(item.getSmsContent());
			view.setTag(KEY_TAG_THREAD_ID, item.getThreadID());
			view.setTag(KEY_TAG_SMS_DATE, item.getDate());

			view.findViewById(R.id.new_message_dot).setVisibility(item.isHasRead() ? View.GONE : View.VISIBLE);
		}
		return view;
	}

	public synchronized void removeItem(int position) {

		// A negative or out-of-range position is ignored; for example, with 3 items, position 3
		// removes nothing.
		if (mData != null && position >= 0 && mData.size() > position) {

			mData.remove(position);
		}

	}

	public void setData(List data) {
		// Keeps the caller's list itself and sends no change notification, so the list view
		// refreshes only when notifyDataSetChanged is called.
		this.mData = data;
	}

}
