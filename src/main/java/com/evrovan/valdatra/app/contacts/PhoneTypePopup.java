/*
 * Pop-up list that lets the user pick one of seven fixed phone type labels. The constructor
 * inflates the layout, attaches PhoneTypeAdapter and wraps it in a focusable PopupWindow;
 * showBelow anchors it to a view. A row tap passes that row's label to the registered listener, if
 * any, and dismisses the pop-up.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class PhoneTypePopup {
	private PopupWindow popup;
	private ListView typeList;
	/**
	 * Order here is the row order; the last entry gets no divider line below it.
	 */
	public static String[] PHONE_TYPE_LABELS = new String[] { "手机", "住宅", "单位",
			"总机", "单位传真", "住宅传真", "其他" };
	private OnPhoneTypeSelectedListener typeSelectedListener;

	public interface OnPhoneTypeSelectedListener{
		void onPhoneTypeSelected(String phoneType);
	}

	public void setOnTypeSelectedListener(
			OnPhoneTypeSelectedListener typeSelectedListener) {
		this.typeSelectedListener = typeSelectedListener;
	}

	public PhoneTypePopup(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.phone_type_layout, null);
		typeList = (ListView) v.findViewById(R.id.phone_type_list);
		typeList.setAdapter(new PhoneTypeAdapter());
		typeList.setDivider(null);
		// Width wraps the content, height is fixed at 250 dp, and the true argument makes the
		// window focusable.
		popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(250.0F), true);
		popup.setBackgroundDrawable(new BitmapDrawable());
	}

	

	/**
	 * Offsets are pixels passed to showAsDropDown: 80 left of the anchor and 20 plus verticalOff
	 * above its bottom edge.
	 */
	public void showBelow(View anchor,int verticalOff){
		int left = -80;
		int top = -20-verticalOff;
		popup.showAsDropDown(anchor,left,top);
	}

	class PhoneTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PHONE_TYPE_LABELS.length;
		}

		public String getLabel(int position){
			return PHONE_TYPE_LABELS[position];
		}
		
		@Override
		public Object getItem(int position) {
			return getLabel(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.contact_phone_type_layout, parent, false);
			}
			TextView tvType = (TextView) v.findViewById(R.id.tv_phone_type);
			final String label = getLabel(position);
			tvType.setText(label);
			v.setTag(label);
			// The label is read back from the row's tag, which is reset on each bind, so a
			// recycled row reports its current label.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(typeSelectedListener!=null){
						typeSelectedListener.onPhoneTypeSelected((String)v.getTag());
					}
					popup.dismiss();
				}
			});
			View vLine = v.findViewById(R.id.v_line);
			// The separator is hidden on the last row only and shown again on reused rows.
			if (position == getCount() - 1) {
				vLine.setVisibility(View.GONE);
			} else {
				vLine.setVisibility(View.VISIBLE);
			}
			return v;
		}

	}
}
