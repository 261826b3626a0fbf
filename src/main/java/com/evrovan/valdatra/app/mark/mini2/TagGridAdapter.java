/*
 * Binds a list of MarkTag items to grid cells that each show the tag name over an icon background.
 * Names found in a fixed name-to-style table get their own background pair, and other names get a
 * default background with their first character drawn on it. setFilter stores a filter name and
 * precomputes whether any non-type-2 item has that name. getView then either highlights and
 * disables the matching cell, or, when nothing matched, highlights every type-2 cell and shows a
 * mask over it. Call setItems before setFilter, because the match flag is computed against the
 * list held at that moment.
 */
package com.evrovan.valdatra.app.mark.mini2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.mark.MarkTag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagGridAdapter extends BaseAdapter {
	private List<MarkTag> tags;
	/**
	 * Background used for names with no entry in the style table, and its highlighted form for a
	 * filter match.
	 */
	private final int defaultIconRes = R.drawable.mark_icon_default_bg;
	private final int pressedIconRes = R.drawable.mark_icon_background_pre;
	/**
	 * Tag name to background pair, filled once by the constructor and only read afterwards.
	 */
	private Map<String, TagIconStyle> iconStyles;
	
	/**
	 * When true, every type-4 cell is disabled, with or without a filter.
	 */
	private boolean dimBlacklist;
	
	private String filter;
	/**
	 * Cached result of hasMatchingItem for the current filter, so getView does not rescan the list
	 * for each cell.
	 */
	private boolean hasMatch;
	
	public TagGridAdapter() {
		this.initIconStyles();
	}

	@Override
	public int getCount() {
		// A list that was never set shows as an empty grid instead of failing.
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.mini_mark_main_page_item, parent, false);
		}
		
		TextView nameTextView = (TextView) view.findViewById(R.id.mini_mark_tag);
		TextView defaultTextView = (TextView)view.findViewById(R.id.mini_mark_tag_defalut_tv);
		View ivTagIcon = view.findViewById(R.id.mini_mark_tag_icon);
		// The layout's original text colors are stored on the view itself the first time it is
		// bound, so a recycled view whose text was turned white for a match can be restored.
		if (defaultTextView.getTag(R.id.mini_mark_tag_defalut_tv) == null) {
			defaultTextView.setTag(R.id.mini_mark_tag_defalut_tv, defaultTextView.getTextColors());
		}
		
		MarkTag tag = tags.get(position);
		TagIconStyle style = this.getIconStyle(tag.getName());
		nameTextView.setText(tag.getName());
		if (style != null) {
			ivTagIcon.setBackgroundResource(style.backgroundRes);
			defaultTextView.setVisibility(View.GONE);
		} else {
			ivTagIcon.setBackgroundResource(defaultIconRes);
			// A name with no table entry must be non-empty, or substring throws.
			defaultTextView.setText(tag.getName().substring(0, 1));
			defaultTextView.setTextColor((ColorStateList) defaultTextView.getTag(R.id.mini_mark_tag_defalut_tv));
			defaultTextView.setVisibility(View.VISIBLE);
		}
		
		// Recycled views may still be disabled or masked from an earlier position, so both are
		// reset before the filter rules run.
		view.setEnabled(true);
		view.findViewById(R.id.mini_mark_tag_icon_other_mask).setVisibility(View.GONE);
		if (hasFilter()) {
			// For example, with filter "A" and a type-1 item named "A", only that cell is
			// highlighted and disabled; if the only item named "A" is type 2, or none exists,
			// every type-2 cell is highlighted and masked instead.
			if (hasMatch) {
				if (matchesFilter(tag.getName())) {
					if (style != null) {
						ivTagIcon.setBackgroundResource(style.pressedRes);
					} else {
						ivTagIcon.setBackgroundResource(pressedIconRes);
						defaultTextView.setTextColor(Color.WHITE);
					}
					view.setEnabled(false);
				}
			} else {
				if (isType2(tag.getType())) {
					if (style != null) {
						ivTagIcon.setBackgroundResource(style.pressedRes);
					}
					view.findViewById(R.id.mini_mark_tag_icon_other_mask).setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Checked last, so it can disable a cell that the filter rules left enabled.
		if(isBlacklistDimmed(tag.getType())){
			view.setEnabled(false);
		}
		
		
		// Lets a click handler read the bound MarkTag straight from the cell.
		view.setTag(tag);
		return view;
	}
	
	private boolean hasFilter(){
		return this.filter != null && !TextUtils.isEmpty(this.filter);
	}
	
	private boolean matchesFilter(String name){
		return hasFilter() && this.filter.equals(name);
	}
	
	private boolean isType2(int type){
		return type == 2;
	}
	
	private boolean isBlacklistDimmed(int type){
		return type == 4 && dimBlacklist;
	}

	public void setItems(List<MarkTag> items) {
		this.tags = items;
	}
	
	public void setFilter(String filter){
		this.filter = filter;
		// Recomputed on every call; a null or empty filter still runs the scan, but getView
		// ignores the flag when there is no filter.
		this.hasMatch = this.hasMatchingItem(filter);
	}
	
	public void setBlacklistDim(boolean dim){
		this.dimBlacklist = dim;
	}

	private boolean hasMatchingItem(String tag) {
		// A null list or a null item name throws inside the loop, which is caught and treated as
		// no match.
		try {
			Iterator<MarkTag> iterator = tags.iterator();
			while (iterator.hasNext()) {
				MarkTag item = iterator.next();
				if (item.getName().equals(tag) && item.getType() != 2) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same rule as hasMatchingItem and returns the first non-type-2 item with that exact
	 * name, or null when there is none or the scan throws.
	 */
	public MarkTag findItemByName(String tag) {
		try {
			Iterator<MarkTag> iterator = tags.iterator();
			while (iterator.hasNext()) {
				MarkTag item = iterator.next();
				if (item.getType() != 2 && item.getName().equals(tag)) {
					return item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void initIconStyles(){
		if (iconStyles == null) {
			iconStyles = new HashMap<String, TagIconStyle>();
			iconStyles.put("保险", new TagIconStyle(R.drawable.mark_icon_baoxian_bg, R.drawable.mark_icon_baoxian_pressed));
			iconStyles.put("理财", new TagIconStyle(R.drawable.mark_icon_licai_bg, R.drawable.mark_icon_licai_pressed));
			iconStyles.put("诈骗", new TagIconStyle(R.drawable.mark_icon_fraud_bg, R.drawable.mark_icon_fraud_pressed));

			iconStyles.put("金融", new TagIconStyle(R.drawable.mark_icon_jinrong_bg, R.drawable.mark_icon_jinrong_pressed));
			iconStyles.put("房产中介", new TagIconStyle(R.drawable.mark_icon_intermediary_bg, R.drawable.mark_icon_intermediary_pressed));
			iconStyles.put("售后维修", new TagIconStyle(R.drawable.mark_icon_shouhou_bg, R.drawable.mark_icon_shouhou_presed));

			iconStyles.put("外卖", new TagIconStyle(R.drawable.mark_icon_takeout_bg, R.drawable.mark_icon_takeout_pressed));
			iconStyles.put("快递", new TagIconStyle(R.drawable.mark_icon_express_bg, R.drawable.mark_icon_express_pressed));
			iconStyles.put("出租车", new TagIconStyle(R.drawable.mark_icon_taxi_bg, R.drawable.mark_icon_taxi_pressed));

			iconStyles.put("骚扰", new TagIconStyle(R.drawable.mark_icon_harass_bg, R.drawable.mark_icon_harass_pressed));
			iconStyles.put("推销", new TagIconStyle(R.drawable.mark_icon_promote_bg, R.drawable.mark_icon_promote_pressed));
			iconStyles.put("同事朋友", new TagIconStyle(R.drawable.mark_icon_friend_bg, R.drawable.mark_icon_friend_pressed));

			iconStyles.put("自定义", new TagIconStyle(R.drawable.mark_icon_other_bg, R.drawable.mark_icon_other_pressed));
			iconStyles.put("拉黑", new TagIconStyle(R.drawable.mark_icon_blacklist_bg, R.drawable.mark_icon_blacklist_pressed));
			// Both states use the same drawable, so this name looks highlighted whether or not it
			// matches the filter.
			iconStyles.put("已拉黑", new TagIconStyle(R.drawable.mark_icon_blacklist_pressed, R.drawable.mark_icon_blacklist_pressed));
		}
	}
	
	private TagIconStyle getIconStyle(String name){
		return iconStyles != null ? iconStyles.get(name) : null;
	}
	
	/**
	 * Normal and highlighted background resources for one tag name.
	 */
	private static class TagIconStyle {
		public int backgroundRes;
		public int pressedRes;
		
		public TagIconStyle(int background, int pressed){
			this.backgroundRes = background;
			this.pressedRes = pressed;
		}
	}

}
