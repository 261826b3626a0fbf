/*
 * Adapter for an indexed contact list. setData sorts ContactItems into groups labelled "A" to "Z"
 * or "#", orders the groups by label, and orders each group by locale collation. The rows are the
 * groups laid end to end. getItem, getSectionForPosition, getPositionForSection and
 * getCharPosition convert between a flat row position and a group by adding up group sizes in that
 * order, and the section and pinned headers show the label of the group that holds a position.
 */
package com.evrovan.valdatra.message.presentation.recipient;

import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.indexlist.IndexListAdapter;
import com.evrovan.valdatra.core.util.Native;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RecipientContactAdapter extends IndexListAdapter {
	/**
	 * Raw list of Pair<String, ArrayList<ContactItem>>, one pair per label and no two with the
	 * same label. After setData it is sorted, and every position method walks it in this order.
	 */
	private ArrayList mList = new ArrayList<Pair<String, ArrayList<ContactItem>>>();
	/**
	 * Holds the list most recently given to setData.
	 */
	private ArrayList<ContactItem> itemList = new ArrayList<ContactItem>();

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		final TextView tv = (TextView) view.findViewById(R.id.recipients_header);
		if (displaySectionHeader) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(getSections()[getSectionForPosition(position)]);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header;
		textView.setText(getSections()[getSectionForPosition(position)]);
		textView.setBackgroundColor(Color.WHITE);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipients_contact_list, parent, false);
		}
		final ContactItem item = (ContactItem) getItem(position);
		if (item != null) {
			TextView tv = (TextView) convertView.findViewById(R.id.recipient_contact_name);
			tv.setText(item.name);
		}
		return convertView;
	}

	/**
	 * Counts the items in every group whose label sorts before prefix, which gives the row of that
	 * label's first item. For example, groups "#"(2), "A"(3), "B"(4) with prefix "B" give 2+3=5.
	 */
	public int getCharPosition(String prefix) {
		int charPosition = 0;
		for (Object item : mList) {
			if (prefix.compareTo(((String) ((Pair) item).first)) > 0) {
				int temp = (((ArrayList) ((Pair) item).second).size());
				charPosition += temp;
			}
		}
		return charPosition;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList == null) {
			return 0;
		}
		for (int i = 0; i < mList.size(); i++) {

			count += ((ArrayList) (((Pair) mList.get(i)).second)).size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			int initPosition = 0;
			int size = 0;
			for (int i = 0; i < mList.size(); i++) {
				initPosition = size;
				size = size + ((ArrayList) (((Pair) mList.get(i)).second)).size();
				// Each group covers rows [initPosition, size). With group sizes 2 and 3, position
				// 3 falls in group 1 (rows 2 to 4) and gives that group's item at index 1.
				if (position >= initPosition && position < size) {
					int tempPosition = position - initPosition;
					return ((ArrayList) (((Pair) mList.get(i)).second)).get(tempPosition);
				}
			}

		}

		// Negative or past-the-end positions fall through to null, and getItemView then leaves
		// the recycled row text unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mList == null) {
			return 0;
		}
		if (section < 0) {
			section = 0;
		}
		// Out-of-range sections are clamped. On an empty list section becomes -1, the loop does
		// not run, and 0 is returned.
		if (section >= mList.size()) {
			section = mList.size() - 1;
		}
		int count = 0;
		// Adds up the sizes of the groups before section, which is the row of that section's first
		// item.
		for (int i = 0; i < mList.size(); i++) {
			if (section == i) {
				break;
			}
			count += ((ArrayList) (((Pair) mList.get(i)).second)).size();
		}
		return count;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mList != null) {
			int initPosition = 0;
			int size = 0;
			for (int i = 0; i < mList.size(); i++) {
				initPosition = size;
				size = size + ((ArrayList) (((Pair) mList.get(i)).second)).size();
				if (position >= initPosition && position < size) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		if (mList == null) {
			return null;
		}
		String[] sections = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			sections[i] = ((String) ((Pair) mList.get(i)).first);
		}
		return sections;
	}

	/*
	 * 为了将数据按照首字母索引归类，先拿到首字母，再压进list当中
	 */
	private void addToList(String substring, ContactItem item) {
		String currentIndex = null;
		// The label is compared as a String, so only labels from "A" through "Z" keep their own
		// group, and digits, symbols and anything else go to "#".
		if (substring.compareTo("A") >= 0 && substring.compareTo("Z") <= 0) {
			currentIndex = substring;
		} else {
			currentIndex = "#";
		}

		// Linear search for an existing group. When none matches, a new group is appended, and
		// setData sorts the groups afterwards.
		for (Object obj : mList) {
			if (((String) ((Pair) obj).first).equals(currentIndex)) {
				((ArrayList) ((Pair) obj).second).add(item);
				return;
			}
		}
		Pair pair = new Pair(currentIndex, new ArrayList<ContactItem>());
		((ArrayList) (pair.second)).add(item);
		mList.add(pair);

	}

	@Override
	protected void onSectionSelected(int page) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void setData(ArrayList list) {
		if (list != null) {
			// Clearing first keeps a repeated call from adding items to the old groups a second
			// time.
			mList.clear();
			itemList = list;
			for (ContactItem item : itemList) {
				// Every name must be non-null and non-empty because substring(0, 1) is taken from
				// it. The first character of Native.b's result, in upper case, becomes the label.
				addToList(Native.b(item.name.substring(0, 1)).substring(0, 1).toUpperCase(), item);
			}
			// String order puts "#" ahead of "A" because '#' has a lower char value than 'A'.
			Collections.sort(mList, new IndexComparator());
			for (Object item : mList) {
				Collections.sort(((ArrayList) ((Pair) item).second), new ContactComparator());
			}
		}
	}

	class ContactComparator implements Comparator<ContactItem> {
		/**
		 * Uses the collator for the default locale at the time the comparator is built, and
		 * setData builds a new comparator for each group.
		 */
		RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());

		public int compare(ContactItem lhs, ContactItem rhs) {
			return collator.compare(lhs.name, rhs.name);
		}
	}

	class IndexComparator implements Comparator<Pair<String, ArrayList<ContactItem>>> {
		public int compare(Pair<String, ArrayList<ContactItem>> lhs, Pair<String, ArrayList<ContactItem>> rhs) {
			return lhs.first.compareTo(rhs.first);
		}
	}
}
