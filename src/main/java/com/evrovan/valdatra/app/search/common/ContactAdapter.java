/*
 * Binds search results to ContactView rows and colours the part that matched the typed text.
 * setData must be called before rows are requested, and getCount reports zero until it is. Each
 * ContactMatch row can show a category header and has two click paths. The arrow reports the
 * category and opens the detail screen through CallSearchHelper. Tapping the row reports both
 * pingbacks and dials the number with DialUtil. Items of any other type become an empty View.
 */
package com.evrovan.valdatra.app.search.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.app.callrecord.dail.ContactView;
import com.evrovan.valdatra.app.search.common.contact.ContactMatch;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	
	private Context context;
	private List<Object> items;
	private String keyword = "";
	/**
	 * Static, so every adapter instance shares this one highlight colour.
	 */
	private static int highlightColor = Color.parseColor("#2d7800");
	
	public ContactAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Object> items, String keyword) {
		this.items = items;
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is already a ContactView; null or any other view
		// gets a fresh ContactView.
		final View v = convertView instanceof ContactView ? convertView : new ContactView(context);
		final Object item = getItem(position);
		View result;
		if(item instanceof ContactMatch) {
			ContactMatch match = (ContactMatch) item;
			final ContactEntry contact = match.getContact();
			final String number = contact.number;
			final String name = contact.name;
			final String category = contact.category;
			ContactView cv = (ContactView) v;
			result = cv;
			// Hits from the number index (matchSource 1) highlight the keyword inside the number.
			// Name-index hits colour the name spans that the match carries.
			if(match.isBigramHit()) {
				cv.setDailName(name);
				cv.setDailNumber(highlightKeyword(number));				
			} else {
				cv.setDailName(highlightMatches(match));
				cv.setDailNumber(number);				
			}
			// Rows that do not start a group get an empty category. The flag is false at position
			// 0 even when that row starts a group.
			cv.setCategory(match.isShowHeader() ? contact.category : "", match.isShowHeader() && position != 0);
			cv.hideRegion();
			cv.setArrowClicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{	
						CallSearchHelper.reportDial(category);
						openDetail(number, name);
					} catch (Exception e) {
					}
				}
			});
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					try{		
						CallSearchHelper.reportDial(category);
						CallSearchHelper.reportDialAll();
						// v is the row view captured from getView, not the clicked argument.
						DialUtil.dial(context, number, v);
					} catch (Exception e) {
					}					
				}
			});			
		} else {
			result = new View(context);
		}
		return result;
	}
	
	private void openDetail(String number, String name) {
		CallSearchHelper.openDetailActivity(context, name, number);
	}
	
	private SpannableString highlightKeyword(String input) {
		// A keyword absent from the number gives start -1, so no span is set. Example: number
		// "13800" with keyword "80" gives start 2 and end 4.
		int start = input.indexOf(keyword);
		int end = start + keyword.length();
		SpannableString ss = new SpannableString(input);
		if(!TextUtils.isEmpty(keyword) && start >= 0 && end <= input.length()) {
			ss.setSpan(new ForegroundColorSpan(highlightColor), start, end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**
	 * hitStarts[i] pairs with hitLengths[i]. Example: starts {0,3} with lengths {1,2} colour
	 * character 0 and characters 3–4 of the name.
	 */
	private SpannableString highlightMatches(ContactMatch match) {
		int[] hitStarts = match.getHitStarts();
		int[] hitLengths = match.getHitLengths();
		String name = match.getContact().name;
		SpannableString ss = new SpannableString(name);
		for (int i = 0; i < hitStarts.length; i++) {
			int start = hitStarts[i];
			int length = hitLengths[i];
			ss.setSpan(new ForegroundColorSpan(highlightColor), start, start + length , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
