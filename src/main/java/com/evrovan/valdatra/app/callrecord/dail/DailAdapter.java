/*
 * Feeds a list of mixed search hits to a list view and splices one fixed title row into it at
 * headerPosition. getCount and getItem shift every position after the header by one. getView
 * builds either the title row or a hit row made by DailItemBinder, then wires that row's arrow to
 * one of three listeners chosen by the hit's query position. updateData replaces the keyword, the
 * header index and the data together, so the three stay in step for the next redraw.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;

import java.util.ArrayList;

public class DailAdapter extends BasicAdapter<Object>{
	/**
	 * Index in the displayed list, not in mList; when it is not below mList.size() there is no
	 * title row at all.
	 */
	private int headerPosition;
	private String keyword;
	private DailItemBinder itemFactory;
	private ArrowClickListener contactArrowListener;
	private ArrowClickListener callLogArrowListener;
	private ArrowClickListener otherArrowListener;
	
	public DailAdapter(Context c, DailItemBinder.ContactInfoProvider handlerFactory){
		this.itemFactory = new DailItemBinder(c, handlerFactory);
	}
	
	public void updateData(ArrayList<Object> searchHits, String keyword, int headerPosition) {
		this.keyword = keyword;
		this.headerPosition = headerPosition;
		super.setData(searchHits);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == headerPosition){
			DailTitleView titleView;
			// A recycled view of another row type is not reused, and a new title view is made
			// instead.
			if (convertView == null || !(convertView instanceof DailTitleView)){
				titleView = new DailTitleView(ServiceLocator.getInstance().getContext());
			} else {
				titleView = (DailTitleView) convertView;
			}
			titleView.setDailTitle("生活黄页");
			titleView.showTitle();
			convertView = titleView;
		} else {
			// getItem already skips the header row
			Object currentObj = getItem(position);
			if (currentObj != null){
				SearchHit hit = (SearchHit) currentObj;
				View view = itemFactory.bindView(hit, convertView, keyword);
				// Cases 1 and 3 cast the bound view to ContactView and case 2 casts it to
				// CallLogView; any other value leaves the row with no arrow listener and no holder
				// change.
				switch(hit.getQueryPosition()){
					case 1:
						bindContactArrow((ContactView)view, position);
						// Only the row just above the title shows the down holder, and only while
						// the title row exists. With headerPosition 3 and five hits, row 2 shows
						// it and every other row hides it, which also resets recycled rows.
						if (position==(headerPosition-1) && mList.size()>headerPosition){
							((ContactView)view).showDownHolder();
						} else {
							((ContactView)view).hideDownHolder();
						}
						break;
					case 2:
						bindCallLogArrow((CallLogView) view, position);
						if (position==(headerPosition-1) && mList.size()>headerPosition){
							((CallLogView)view).showDownHolder();
						} else {
							((CallLogView)view).hideDownHolder();
						}
						break;
					case 3:
						bindOtherArrow((ContactView)view, position);
						((ContactView)view).hideDownHolder();
						break;
				}
				convertView = view;
			}
		}
		return convertView;
	}
	
	private void bindCallLogArrow(CallLogView view, final int position){
		// The captured position is the displayed one, header included, and the listener field is
		// read at click time, so a listener set after binding still gets the click.
		view.setArrowClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callLogArrowListener != null){
					callLogArrowListener.onArrowClick(position);
				}
			}
		});
	}
	
	private void bindContactArrow(ContactView view, final int position){
		view.setArrowClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactArrowListener != null){
					contactArrowListener.onArrowClick(position);
				}
			}
		});
	}
	
	private void bindOtherArrow(ContactView view, final int position){
		view.setArrowClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (otherArrowListener != null){
					otherArrowListener.onArrowClick(position);
				}
			}
		});
	}
	
	public void setContactArrowListener(ArrowClickListener listener){
		contactArrowListener = listener;
	}
	
	public void setCallLogArrowListener(ArrowClickListener listener){
		callLogArrowListener = listener;
	}
	
	public void setOtherArrowListener(ArrowClickListener listener){
		otherArrowListener = listener;
	}
	
	@Override
	public int getCount() {
		// Example: five hits with headerPosition 3 give six rows; with headerPosition 5 or more
		// there is no title and the count stays five.
		if (mList.size() > headerPosition) {
			return super.getCount() + 1;
		} else {
			return super.getCount();
		}
	}
	
	@Override
	public Object getItem(int position) {
		// With headerPosition 3, positions 0 to 2 map to hits 0 to 2, position 3 is the title and
		// yields null, and positions 4 and 5 map to hits 3 and 4.
		if (position < headerPosition) {
			return super.getItem(position);
		} else if (position > headerPosition) {
			return super.getItem(position - 1);
		} else {
			return null;
		}
	}
	
	public int getHeaderPosition(){
		return headerPosition;
	}
	
	public interface ArrowClickListener{
		void onArrowClick(int position);
	}
}
