/*
 * Shows a list of keyword strings, one row per entry, each inflated from keyword_item with the
 * text put in keyword_content. The rows come from the list handed to the constructor, and the
 * adapter keeps that same list. Removing a keyword takes it out of that list and out of the
 * KeywordStore, then redraws the list.
 */
package com.evrovan.valdatra.app.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;

import java.util.ArrayList;

public class KeywordAdapter extends BaseAdapter{

	public ArrayList<String> keywords = new ArrayList<String>();
	public int selectedIndex = -1;

	@Override
	public int getCount() {
		// The count, like getItem, reads the private items list from the constructor, not the
		// public keywords field.
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position, which is what lets removeKeyword treat its id argument as a list
		// index.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused and only a fresh one is inflated; passing false lets the list
		// view attach it itself.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.keyword_item, parent, false);
		}
		String record = (String)getItem(position);
		// A null entry skips setText, so a reused row keeps the text it showed before.
		if (null != record) {			
			((TextView)view
					.findViewById(R.id.keyword_content)).setText(record);
		}
		return view;
	}
	
	private ArrayList<String> items = new ArrayList<String>();
	
	public KeywordAdapter(ArrayList<String> items){
		// The caller's list object is kept, so later changes the caller makes to it show up after
		// notifyDataSetChanged.
		this.items = items;
	}
	
	public int indexOfKeyword(String key){
		// Returns the first position whose string equals key, or -1 when it is absent.
		return this.items.indexOf(key);
	}
	
	public void removeKeyword(long id){
		KeywordStore storeService = ServiceLocator.getInstance().getService(KeywordStore.class);
		// The id is cast to an int and used as a position. remove(Object) then drops the first
		// equal string, so with duplicate keywords the earliest copy goes.
		String keyword = (String) this.getItem((int)id);
		items.remove(keyword);
		storeService.removeBlackKeyword(keyword);
		storeService.disableKeyword(keyword);
		// Runs after the list and the store are both updated, so the redraw shows the shortened
		// list.
		this.notifyDataSetChanged();
	}
	
}
