package com.zenbevio.ytmall.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenbevio.ytmall.domain.YtConsumeInfo;

import java.util.List;

/**
 * The order history by month: a month's heading, then one row an order with its number, amount and
 * state.
 */
class ConsumeListAdapter extends BaseExpandableListAdapter {
	private final YT_CosumeList activity;
	private final LayoutInflater inflater;
	private final List<List<YtConsumeInfo>> groups;

	ConsumeListAdapter(YT_CosumeList activity, LayoutInflater inflater, List<List<YtConsumeInfo>> groups) {
		this.activity = activity;
		this.inflater = inflater;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(activity.getLayoutId("yt_consume_group"), parent, false);
		List<YtConsumeInfo> orders = groups.get(groupPosition);
		String time = orders.isEmpty() ? "" : orders.get(0).getDt_order();
		((TextView) view.findViewById(activity.getViewId("yt_group_month")))
				.setText(time.length() >= 7 ? time.substring(0, 7) : time);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(activity.getLayoutId("yt_consume_item"), parent, false);
		YtConsumeInfo order = groups.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(activity.getViewId("yt_item_goods"))).setText(order.getOwn_goods() + " "
				+ order.getMb_cust());
		((TextView) view.findViewById(activity.getViewId("yt_item_money"))).setText(order.getMoney_order() + "元");
		((TextView) view.findViewById(activity.getViewId("yt_item_status"))).setText(
				"0".equals(order.getSta_order()) ? "充值成功" : "1".equals(order.getSta_order()) ? "等待付款" : "");
		return view;
	}
}
