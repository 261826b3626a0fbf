/*
 * Supplies the rows of the sent-express order list. Each ExpressOrder becomes one inflated row
 * showing its company, its full address, a time line, and a status icon with a label. Rows are
 * recycled through a ViewHolder kept in the view tag. The list stays empty until setOrders hands
 * in data and the caller notifies the adapter.
 */
package com.evrovan.valdatra.app.search.express_send.order;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.order.ExpressOrder;
import com.evrovan.valdatra.app.search.express_send.util.ExpressCompanyHelper;
import com.evrovan.valdatra.app.util.CallLabelResolver;

import java.util.List;

public class SendExpressOrderAdapter extends BaseAdapter{
	
	/**
	 * Held by reference exactly as given to setOrders, and null until then.
	 */
	private List<ExpressOrder> orders;
	
	public SendExpressOrderAdapter(){
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView can take this adapter before any data
		// arrives.
		return orders != null ? orders.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list is replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and the five lookups; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_express_myorder_item, parent, false);
			holder = new ViewHolder();
			holder.statusIcon = convertView.findViewById(R.id.send_express_myorder_item_status_icon);
			holder.statusText = (TextView) convertView.findViewById(R.id.send_express_myorder_item_status);
			holder.companyText = (TextView) convertView.findViewById(R.id.send_express_myorder_item_company);
			holder.addressText = (TextView) convertView.findViewById(R.id.send_express_myorder_item_address);
			holder.timeText = (TextView) convertView.findViewById(R.id.send_express_myorder_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ExpressOrder order = (ExpressOrder) getItem(position);
		
		// The creation time is written first, and the canceled/refunded branch below overwrites
		// this same line with the cancel time.
		String timeStr = ExpressCompanyHelper.getInstance().formatOrderTime(order.createTime);
		
		holder.timeText.setText(CallLabelResolver.getFormattedString(R.string.send_express_sender_time, timeStr));
		holder.companyText.setText(CallLabelResolver.getFormattedString(R.string.send_express_sender_company, order.contact.company));
		holder.addressText.setText(CallLabelResolver.getFormattedString(R.string.send_express_sender_address, ExpressCompanyHelper.getInstance().buildFullAddress(order.contact)));
		// TextUtils.equals lets a null status match none of the branches. In these rows, canceled
		// and refunded share the cancel icon and label.
		if(TextUtils.equals("shipped", order.status)){
			holder.statusIcon.setBackgroundResource(R.drawable.status_icon_wait);
			holder.statusText.setText(R.string.send_express_order_status_wait);
		}else if(TextUtils.equals("delivered", order.status)){
			holder.statusIcon.setBackgroundResource(R.drawable.status_icon_success);
			holder.statusText.setText(R.string.send_express_order_status_deliver);
		}else if(TextUtils.equals("canceled", order.status) 
				|| TextUtils.equals("refunded", order.status)){
			holder.statusIcon.setBackgroundResource(R.drawable.status_icon_cancel);
			holder.statusText.setText(R.string.send_express_order_status_cancel);
			timeStr = ExpressCompanyHelper.getInstance().formatOrderTime(order.cancelTime);
			holder.timeText.setText(CallLabelResolver.getFormattedString(R.string.send_express_cancel_time, timeStr));
		}else if(TextUtils.equals("error", order.status)){
			holder.statusIcon.setBackgroundResource(R.drawable.status_icon_fail);
			holder.statusText.setText(R.string.send_express_order_status_error);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public View statusIcon;
		public TextView statusText;
		public TextView companyText;
		public TextView addressText;
		public TextView timeText;
	}
	
	
	
	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged afterwards, as
	 * SendExpressOrderListActivity does.
	 */
	public void setOrders(List<ExpressOrder> orders){
		this.orders = orders;
	}
}
