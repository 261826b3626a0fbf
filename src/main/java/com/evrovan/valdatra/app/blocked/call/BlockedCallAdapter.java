/*
 * Lists the blocked call records for one phone number, read from the CallStore behind CallLogDao.
 * getView binds each record's time, block reason, region and display label into a recycled row.
 * buildDisplayText makes that label and may also fill the item's missing regionCode, which is why
 * getView calls it before setting the region. The count methods compare the store with the
 * in-memory items to detect a stale list, and reload replaces the items from the store.
 */
package com.evrovan.valdatra.app.blocked.call;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.ReportItemAdapter;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.blocked.BlockedItem;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.CallStore;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;

import java.util.ArrayList;

public class BlockedCallAdapter extends ReportItemAdapter {
	private String phoneNumber = null;

	/**
	 * Row labels and the bound number text share one builder.
	 */
	@Override
	protected CharSequence buildLabel(BlockedItemBase data) {
		return buildDisplayText(data);
	}

	/**
	 * The store is looked up through the locator on every call and not kept in a field.
	 */
	private CallStore getBlockService() {
		return ServiceLocator.getInstance().getService(
				CallLogDao.class).getCallStore();
	}

	private static class ViewHolder {
		private TextView numberView;
		private TextView reasonView;
		private TextView timeView;
		private TextView regionView;
	}

	public BlockedCallAdapter(String number) {
		phoneNumber = number;
	}

	public int getPhoneBlockCount() {
		return getBlockService().countNewCallsWhere(phoneNumber);
	}

	/**
	 * A different total count or a different new-call count means the store has changed since
	 * items was last loaded.
	 */
	public boolean hasBlockCountChanged() {
		return getBlockService().countCallsWhere(phoneNumber) != items.size()
				|| getPhoneBlockCount() != countType1Items();
	}

	public int getRecordCount() {
		return getBlockService().countCallsWhere(phoneNumber);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// bind data
		Object item = getItem(position);

		// A null item returns convertView unchanged, which can be null.
		if (item != null) {
			ViewHolder holder;
			// The four TextViews are found once per inflated row and kept in its tag for reuse.
			if (convertView == null) {
				// new view
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(
						R.layout.my_block_phone_list_item, parent, false);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView
						.findViewById(R.id.block_phone_item_number);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.block_phone_item_time);
				holder.reasonView = (TextView) convertView
						.findViewById(R.id.block_phone_item_reason);
				holder.regionView = (TextView) convertView
						.findViewById(R.id.block_phone_item_region);
				convertView.setTag(holder);
			} else {
				// use old view
				holder = (ViewHolder) convertView.getTag();
			}

			String displayNum;
			String formatTime;
			Resources r = ServiceLocator.getInstance().getContext().getResources();
			// Every item is expected to be a BlockedItem; any other subclass throws
			// ClassCastException here.
			BlockedItem blockedItem = (BlockedItem) item;
			formatTime = formatTime(blockedItem.date);
			holder.timeView.setText(formatTime);
			// The remark picks the reason text: "backlist", "zp" and "tagblock" have their own
			// texts, and any other value shows the ring text. A null remark throws here.
			if (blockedItem.remark.equals("backlist")) {
				holder.reasonView.setText(r
						.getString(R.string.block_call_content_blacklist));
			} else if (blockedItem.remark.equals("zp")) {
				holder.reasonView.setText(String.format("被标记为%s",
						"\"" + blockedItem.phoneName + "\""));
			} else if (blockedItem.remark.equals("tagblock")) {
				holder.reasonView
						.setText(String.format("标记拦截 %s", blockedItem.phoneName));
			} else {
				holder.reasonView.setText(r
						.getString(R.string.block_call_content_ring));
			}
			// Must run before the region is set, because it can fill regionCode.
			displayNum = buildDisplayText(blockedItem);
			holder.regionView.setText(blockedItem.regionCode);
			holder.numberView.setText(displayNum);
		}
		return convertView;
	}

	private String formatTime(long time) {
		// Each call builds a formatter with the current time.
		TimeFormatter f = new TimeFormatter(System.currentTimeMillis());
		return f.format(time);
	}

	/**
	 * Only marks every call in the store as read; items and the view are left as they are.
	 */
	public void clearAll() {
		getBlockService().markAllRead();
	}

	/**
	 * Loads the list again from the store.
	 */
	public void reload() {
		// Copies the store's list, so later changes to items do not touch it.
		setItems(new ArrayList<BlockedItemBase>(getBlockService().listCalls(phoneNumber)));
	}

	/**
	 * Deletes from the store first, then drops the record from items and redraws.
	 */
	public void removeRecord(BlockedItem record) {
		getBlockService().deleteCall(record);
		items.remove(record);
		notifyDataSetChanged();
	}

	protected String buildDisplayText(BlockedItemBase item) {
		if (item == null)
			return null;

		String name = item.phoneNumber;
		// An empty number is stored back on the item as "" and gives "" with no lookup.
		if (TextUtils.isEmpty(name)) {
			item.phoneNumber = "";
			return "";
		}

		NumberLookup lookupService = ServiceLocator.getInstance()
				.getService(NumberLookup.class);
		PhoneNumberInfo info = lookupService.lookupByNumber(name);

		// Fill in a missing region from the lookup result or the local cache
		if (TextUtils.isEmpty(item.regionCode)
				&& !TextUtils.isEmpty(info.getNumber())) {
			if (!TextUtils.isEmpty(info.getRegion())) {
				item.regionCode = info.getRegion();
			} else {
				CallInfoCache cache = ServiceLocator.getInstance()
						.getService(CallInfoCache.class);
				CallStatus status = cache.getLocalInfo(info.getNumber(),
						0L);
				if (status != null && !TextUtils.isEmpty(status.getSecond()))
					item.regionCode = status.getSecond();
			}
		}

		StringBuffer buff = new StringBuffer();
		// Label order: cached label, then carrier name, then the number formatted by type, else
		// "". E.g. no cached label and carrier "" gives the formatNumberByType text.
		String cachedString = getCachedLabel(name);
		if (!TextUtils.isEmpty(cachedString)) {
			buff.append(cachedString);
		} else {
			String carrierName = getCarrierName(name);
			if (carrierName == null || carrierName.equals("")) {
				String t = ContactNameUtil.formatNumberByType(info);
				buff.append(t == null ? "" : t);
			} else {
				buff.append(carrierName);
			}
		}
		return buff.toString();
	}
}
