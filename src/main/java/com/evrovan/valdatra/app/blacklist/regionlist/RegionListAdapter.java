/*
 * Supplies province names from the RegionQuery service as ListView rows. The names are loaded
 * once, in the constructor. Each row is a SlgArrowListItem that shows the name beside an arrow
 * image, and item ids are simply the positions.
 */
package com.evrovan.valdatra.app.blacklist.regionlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.SlgArrowListItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;

public class RegionListAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {

		return getProvince(position);
	}

	/**
	 * This empty array is replaced by the service's names in the constructor.
	 */
	private String[] provinces = new String[0];

	public RegionListAdapter() {
		ServiceLocator instance = ServiceLocator.getInstance();
		RegionQuery regionService = instance.getService(RegionQuery.class);
		String[] loadProvinceNames = regionService.getProvinceNames();
		provinces = loadProvinceNames;
	}

	@Override
	public int getCount() {
		return provinces.length;
	}

	/**
	 * Indexes the array directly; the ListView supplies positions from 0 up to getCount() minus 1.
	 */
	public String getProvince(int position) {
		return provinces[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlgArrowListItem view = null;
		// A recycled view is reused through a cast, which works because this method creates every
		// row in the list.
		if (null == convertView) {
			view = new SlgArrowListItem(parent.getContext());
		} else {
			view = (SlgArrowListItem) convertView;
		}
		view.setRightImg(R.drawable.call_record_list_item_arrow);
		String provinceName = getProvince(position);
		if (provinceName != null) {
			view.setTitle(provinceName);
		}
		return view;
	}

}
