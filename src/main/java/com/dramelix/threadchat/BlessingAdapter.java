/*
 * Feeds a list of blessing messages broken up by category headers. The entry for each position in
 * the parallel itemTypes array decides its row. A value of 0 gives an enabled text row showing the
 * map's "smsInfotv" value. Any other value gives a disabled header, labelled from ten fixed
 * category titles for values 1 to 10. getView inflates a fresh view on every call and tags it with
 * a holder.
 */
package com.dramelix.threadchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.List;
import java.util.Map;

class BlessingAdapter extends BaseAdapter {

	/** ArrayList 发送短信内容 **/
	private List<Map<String, Object>> items;
	/** 布局文件加载器 **/
	private LayoutInflater inflater;
	/** view分类数组 **/
	private int[] itemTypes;
	/**
	 * These are the two values getItemViewType returns, and the switches in getView branch on
	 * them.
	 */
	final int viewTypeText = 0;
	final int viewTypeSeparator = 1;

	/**
	 * itemTypes needs an entry for every position in data; both arrays are kept by reference, not
	 * copied.
	 */
	public BlessingAdapter(Context context, List<Map<String, Object>> data, int[] Types) {
		items = data;
		inflater = LayoutInflater.from(context);
		itemTypes = Types;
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
	public int getItemViewType(int position) {
		// Only 0 maps to the text type; 1 to 10 and every other value map to the separator type.
		int replyType = itemTypes[position];
		int viewType;
		if (replyType == 0) {
			viewType = viewTypeText;
		} else
			viewType = viewTypeSeparator;
		return viewType;

	};

	@Override
	public boolean isEnabled(int position) {
		// Headers can't be clicked; text rows keep BaseAdapter's default, which is enabled.
		int replyType = itemTypes[position];
		boolean enable;
		if (replyType == 0) {
			enable = super.isEnabled(position);
		} else {
			enable = false;
		}
		return enable;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewholder = null;
		final int viewType = getItemViewType(position);
		// Both branches build the row the same way, so a recycled view passed in is replaced
		// rather than reused.
		if (contentView == null) {
			switch (viewType) {
			case viewTypeText:
				viewholder = new ViewHolder();
				// 获取加载的布局
				contentView = inflater.inflate(R.layout.blessingsms_lay, null);
				// 加载组件
				viewholder.textView = (TextView) contentView.findViewById(R.id.tv_bless);

				// 显示文本
				viewholder.textView.setText((String) items.get(position).get("smsInfotv"));
				break;

			case viewTypeSeparator:
				contentView = inflater.inflate(R.layout.blesssms_separator, parent, false);
				viewholder = new ViewHolder();
				viewholder.textView = (TextView) contentView.findViewById(R.id.bless_text_separator);
				// Types outside 1 to 10 keep whatever text the separator layout defines.
				if (itemTypes[position] == 1) {
					viewholder.textView.setText("给领导");
				} else if (itemTypes[position] == 2) {

					viewholder.textView.setText("给朋友");

				} else if (itemTypes[position] == 3) {

					viewholder.textView.setText("给亲人");

				} else if (itemTypes[position] == 4) {

					viewholder.textView.setText("给老师");

				} else if (itemTypes[position] == 5) {

					viewholder.textView.setText("给同事");

				} else if (itemTypes[position] == 6) {

					viewholder.textView.setText("给恋人（男）");

				} else if (itemTypes[position] == 7) {

					viewholder.textView.setText("给恋人（女）");

				} else if (itemTypes[position] == 8) {

					viewholder.textView.setText("向他表白 ");

				} else if (itemTypes[position] == 9) {

					viewholder.textView.setText("向她表白 ");

				} else if (itemTypes[position] == 10) {

					viewholder.textView.setText("给恋人");

				}
				break;
			}
			// Here the tag is set once after the switch; the other branch sets it inside each
			// case.
			contentView.setTag(viewholder);
		} else {
			switch (viewType) {
			case viewTypeText:
				viewholder = new ViewHolder();
				// 获取加载的布局
				contentView = inflater.inflate(R.layout.blessingsms_lay, null);
				// 加载组件
				viewholder.textView = (TextView) contentView.findViewById(R.id.tv_bless);
				contentView.setTag(viewholder);
				// 显示文本
				viewholder.textView.setText((String) items.get(position).get("smsInfotv"));
				break;

			case viewTypeSeparator:
				contentView = inflater.inflate(R.layout.blesssms_separator, parent, false);
				viewholder = new ViewHolder();
				viewholder.textView = (TextView) contentView.findViewById(R.id.bless_text_separator);
				contentView.setTag(viewholder);
				if (itemTypes[position] == 1) {
					viewholder.textView.setText("给领导");
				} else if (itemTypes[position] == 2) {

					viewholder.textView.setText("给朋友");

				} else if (itemTypes[position] == 3) {

					viewholder.textView.setText("给亲人");

				} else if (itemTypes[position] == 4) {

					viewholder.textView.setText("给老师");

				} else if (itemTypes[position] == 5) {

					viewholder.textView.setText("给同事");

				} else if (itemTypes[position] == 6) {

					viewholder.textView.setText("给恋人（男）");

				} else if (itemTypes[position] == 7) {

					viewholder.textView.setText("给恋人（女）");

				} else if (itemTypes[position] == 8) {

					viewholder.textView.setText("向他表白 ");

				} else if (itemTypes[position] == 9) {

					viewholder.textView.setText("向她表白 ");

				} else if (itemTypes[position] == 10) {

					viewholder.textView.setText("给恋人 ");

				}
				break;
			}
		}
		return contentView;
	}

	/**
	 * Holds the row's single text view and is stored as the view tag.
	 */
	public final class ViewHolder {
		public TextView textView;
	}

}
