/*
 * Adapts a list of BlacklistEntry numbers into rows showing a contact name or the number, a
 * subtitle, an avatar, a recognized badge and the count of spam messages stored for that number.
 * setData supplies the list, the hosting SpamFilterListActivity and the inflater. It must run
 * before the first getView, which needs the inflater, while the empty initial list keeps getCount
 * at zero until then.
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
import com.evrovan.valdatra.app.sms.AreaLookup;
import com.dramelix.SmsHelper;
import com.dramelix.bean.BlacklistEntry;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.MsgDb;

import java.util.ArrayList;

public class SpamFilterAdapter extends BaseAdapter {
	public ArrayList<BlacklistEntry> entries = new ArrayList<BlacklistEntry>();
	private SpamFilterListActivity activity;
	private LayoutInflater inflater;

	public void setData(Context ctx, ArrayList<BlacklistEntry> items) {
		this.entries = items;
		this.activity = (SpamFilterListActivity) ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int pos) {
		return entries.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup arg2) {
		final BlacklistEntry item = entries.get(pos);

		// Each row is inflated anew rather than reusing contentView, so the recognize icon only
		// ever needs turning on, never off.
		final View view = inflater.inflate(R.layout.spam_filterlist_item, null);
		TextView tvAddress = (TextView) view.findViewById(R.id.spam_filterlist_itme_address);
		TextView tvName = (TextView) view.findViewById(R.id.spam_filterlist_itme_name);
		ImageView ivPhoto = (ImageView) view.findViewById(R.id.spam_filterlist_photo);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.spam_filterlist_recognize_icon);
		TelNode node = SmsHelper.findNodeByAddress(item.number);
		if (node == null) {
			node = SmsHelper.getNodeById(MsgDb.getThreadIdByRecipient(item.number));
		}
		if (node != null) {
			tvName.setText(node.name);
			// node.name must be non-null here. When the name equals the formatted address there is
			// no separate contact name, so the subtitle shows the number's area instead.
			if (!node.name.equals(node.getFormattedAddress())) {
				tvAddress.setText(node.getFormattedAddress());
			} else {
				String name = AreaLookup.getInstance().getArea(node.number);
				tvAddress.setText(name);
			}
			AvatarLoader.getInstance().loadAvatar(node, ivPhoto);
			if (node.isRecognized()) {
				ivIcon.setVisibility(View.VISIBLE);
			}
		} else {
			AvatarLoader.getInstance().loadAvatar(TelNode.fromAddress(item.number), ivPhoto);
			tvName.setText(item.number);
			String name = AreaLookup.getInstance().getArea(item.number);
			tvAddress.setText(name);
		}

		// The label counts the spam messages the database returns for this number; a null or empty
		// result shows the no-record text instead.
		ArrayList arr = SmsDatabaseHelper.getDefaultInstance().getSpamMessages(item.number);
		String value;
		if (arr != null && arr.size() > 0) {
			value = "已拦截" + String.valueOf(arr.size()) + "条";
		} else {
			value = "无拦截记录";
		}
		TextView tvCount = (TextView) view.findViewById(R.id.spam_filterlist_itme_count);
		tvCount.setText(value);
		return view;
	}
}
