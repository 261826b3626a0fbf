/*
 * Shows two concatenated lists of search results, contact search hits and address-book matches, in
 * one list view and routes taps on them. Positions below results.size() come from results, the
 * rest from extraResults, and the first extra row shows a section title. Each row is tagged with
 * the item it last showed, which bindItemView compares with the next item to decide whether the
 * row can be reused. Taps either hand the name to a pick listener or open a detail screen.
 */
package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.source.NotificationSearchItem;
import com.evrovan.valdatra.app.search.common.CallSearchHelper;
import com.evrovan.valdatra.app.search.common.contact.ContactMatch;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.telephony.ContactEntry;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {
	private Context context;
	private String keyword;
	/**
	 * Primary rows; its size marks where extraResults begin, e.g. with 3 results, position 4 reads
	 * extraResults.get(1).
	 */
	private List<Object> results = new ArrayList<Object>();
	private List<Object> extraResults = new ArrayList<Object>();
	private Activity activity;
	/**
	 * When set, tapping a SearchHit row passes the contact name here instead of opening the detail
	 * screen.
	 */
	private ContactsFragment.OnContactPickListener selectListener = null;

	
	/**
	 * True for the first row of extraResults, which gets the section title; only ContactMatch rows
	 * check it.
	 */
	private boolean isFirstSectionEnd(int position) {
		return (position == results.size());
	}

	
	public ContactSearchAdapter(Activity activity){
		this.activity = activity;
		this.context = activity;
	}
	@Override
	public int getCount() {
		return results.size() + extraResults.size();
	}

	@Override
	public Object getItem(int position) {
		int size = results.size();
		return position < size ? results.get(position) : extraResults
				.get(position - size);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		return bindItemView(position, item, convertView, parent);
	}

	/**
	 * Clears the lists in place; since setResults and setExtraResults keep the caller's lists,
	 * this empties those too.
	 */
	public void clearResults() {
		this.results.clear();
		this.extraResults.clear();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setResults(List<Object> results) {
		this.results = results;
	}

	public void setExtraResults(List<Object> results) {
		this.extraResults = results;
		
	}
	private void showTitle(View view){
		view.findViewById(R.id.dail_title).setVisibility(View.VISIBLE);
	}
	private void hideTitle(View view){
		view.findViewById(R.id.dail_title).setVisibility(View.GONE);

	}
	/**
	 * The tag of a recycled row holds the item it last showed, so a class-name match means the
	 * layout fits; otherwise a new layout is inflated unless the tag is a NotificationSearchItem.
	 * Items that are neither SearchHit nor ContactMatch yield null.
	 */
	private View bindItemView(int position, Object item, View convertView,
			ViewGroup parent) {
		View phoneView = null;
		View notificationView = null;
		boolean isTheSameType = false;
		Object view = convertView == null ? null : convertView.getTag();
		if (item != null && view != null) {
			isTheSameType = item.getClass().getName()
					.equals(view.getClass().getName());
		}
		// For SearchHit, match type 1 highlights the matched characters of the name; any other
		// type highlights the keyword inside the number.
		if (item instanceof SearchHit) {
			if (!isTheSameType&&!(view instanceof NotificationSearchItem)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_search_item_layout, null);
			}
			hideTitle(convertView);
			SearchHit v = (SearchHit) item;
			ContactInfo contact = v.getContact();
			String title = "";
			String[] numbers = null;
			if (contact != null) {
				title = contact.getName();
				numbers = contact.getNumbers();
			}
			String number = "";
			
			if (numbers != null) {
				// Match type 1 takes getNumberIndex, other types getHitNumberIndex; an index
				// outside numbers leaves number empty.
				int actualNumIndex = (v.getMatchType() == 1) ? (v
						.getNumberIndex()) : v.getHitNumberIndex();
				if (actualNumIndex >= 0 && actualNumIndex < numbers.length)
					number = numbers[actualNumIndex];
			}
			
			// A phone type label found for the number is shown as label|number. This runs a
			// contacts query on every bind of a SearchHit row.
			String label = contact == null ? null : findPhoneTypeLabel(number,contact.getContactId());
			if(!TextUtils.isEmpty(label)){
				number = label +"|"+number;
			}
			
			if (v.getMatchType() == 1) {
				// Builds the highlight key by joining the hit substrings of the title: a hit at 0
				// with length 2 on "Zhang" gives "Zh". Hits whose start lies outside the title are
				// skipped.
				int[] hitStarts = v.getHitIndexes();
				int[] hitLengths = v.getHitLengths();

				int len = hitStarts.length;
				StringBuilder highLightKey = new StringBuilder();
				for (int i = 0; i < len; i++) {
					int hitStart = hitStarts[i];
					int hitLen = hitLengths[i];
					if (hitStart < title.length() && hitStart >= 0) {
						highLightKey.append(title.substring(hitStart, hitStart
								+ hitLen));
					}
				}

				setTextById(R.id.search_title, convertView,
						highlightMatch(title, highLightKey.toString()));
				setTextById(R.id.search_desc, convertView, number);

			} else {
				setTextById(R.id.search_title, convertView, title);
				setTextById(R.id.search_desc, convertView,
						highlightMatch(number, keyword));
			}
			setContactClick(convertView,contact);
			phoneView = convertView;
			phoneView.setTag(item);
		} else if (item instanceof ContactMatch) {
			if (!isTheSameType&&!(view instanceof NotificationSearchItem)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_search_item_layout, null);
			}
			// Only the row at the boundary between the two lists shows the title; others hide it,
			// since a recycled row may still have it visible.
			if(isFirstSectionEnd(position))
				showTitle(convertView);
			else
				hideTitle(convertView);
			ContactMatch cm = (ContactMatch) item;
			ContactEntry contact = cm.getContact();
			String number = contact.number;
			String titles = contact.name;
			// A bigram hit highlights the keyword in the number; otherwise the name is highlighted
			// from the hit starts and lengths, as for SearchHit.
			if(cm.isBigramHit()){
				setTextById(R.id.search_title, convertView, titles);
				setTextById(R.id.search_desc, convertView,
						highlightMatch(number, keyword));
			}else{
				int[] hitStarts = cm.getHitStarts();
				int[] hitLengths = cm.getHitLengths();

				int len = hitStarts.length;
				StringBuilder highLightKey = new StringBuilder();
				for (int i = 0; i < len; i++) {
					int hitStart = hitStarts[i];
					int hitLen = hitLengths[i];
					if (hitStart < titles.length() && hitStart >= 0) {
						highLightKey.append(titles.substring(hitStart, hitStart
								+ hitLen));
					}
				}

				setTextById(R.id.search_title, convertView,
						highlightMatch(titles, highLightKey.toString()));
				setTextById(R.id.search_desc, convertView, number);
			}
			setAddressClick(convertView,titles,number);
			
			phoneView = convertView;
			phoneView.setTag(item);
		} else {
			notificationView = null;
		}

		return notificationView == null ? phoneView : notificationView;
	}

	private void setAddressClick(View convertView, String title,String number) {
		final String name = title;
		final String phone = number;
		setClickListener(R.id.search_item_whole, convertView,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							PingbackService.getInst().increamentPingBackCount("addrSearch_yp");
							CallSearchHelper.openDetailActivity(activity, name,
									phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	
	/**
	 * Scans every phone row of the contact for an exact number match and returns its type label
	 * from ContactService; no match, a null cursor or any exception gives null, and the cursor is
	 * closed in finally.
	 */
	private String findPhoneTypeLabel(String number,int contactId){
		Cursor cursor =  context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contactId, null, null);
		if(cursor!=null){
			try {
				if(cursor.moveToFirst()){
					do {
						int indexPhone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String phone = cursor.getString(indexPhone);
						if(phone.equals(number)){
							int indexType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
							int type = cursor.getInt(indexType);
							return getPhoneTypeResolver().getTypeLabel(type);
						}
					}while(cursor.moveToNext());
				}
			} catch (Exception e) {
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Without a pick listener, the contact id goes to ContactDetailActivity as a string with
	 * request code 101; the pingback count is raised only on this path.
	 */
	private void setContactClick(View convertView, final ContactInfo contact){
		setClickListener(R.id.search_item_whole, convertView,new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(selectListener != null){
							selectListener.onPicked(contact.getName());
						}else{
							try {
								PingbackService.getInst().increamentPingBackCount("addrSearch_contact");
								Intent intent= new Intent(context,ContactDetailActivity.class);
								intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID,contact.getContactId()+"");
								activity.startActivityForResult(intent, 101);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
		});
	}
	
	/**
	 * Does nothing when viewId is absent; a hidden target is made visible so it can take taps.
	 */
	private void setClickListener(int viewId, View v,
			OnClickListener clickListener) {
		View view = v.findViewById(viewId);
		if (view != null) {
			if (view.getVisibility() != View.VISIBLE)
				view.setVisibility(View.VISIBLE);
			view.setOnClickListener(clickListener);
		}
	}
	
	private ContactService getPhoneTypeResolver(){
		return ServiceLocator.getInstance().get(ContactService.class);
	}

	private View setTextById(int titleId, View item, CharSequence text) {
		TextView title = (TextView) item.findViewById(titleId);
		title.setText(text);
		return title;
	}

	/**
	 * Empty name gives "", empty keyword the plain name; otherwise each literal occurrence of
	 * keyword is wrapped in a green font tag and the whole string is parsed with Html.fromHtml.
	 */
	private CharSequence highlightMatch(String name, String keyword) {
		if(TextUtils.isEmpty(name)){
			name = "";
			return name;
		}
		
		if (TextUtils.isEmpty(keyword)) {
			return name;
		}
		
		if(!TextUtils.isEmpty(name)){
			name = name.replace(keyword, "<font color='#2d7800'>"+keyword+"</font>");
		}
		
		return Html.fromHtml("<html><body>"+name+"</body></html>");
	}

	public void setSelectListener(ContactsFragment.OnContactPickListener selectListener) {
		this.selectListener = selectListener;
	}

}
