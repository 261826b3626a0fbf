/*
 * Builds an alphabetical, sectioned contact list for an indexed list view with a letter side bar.
 * setContacts drops entries whose contact id is -1, sorts the rest by pinyin, records where each
 * initial letter begins in a 27-slot array, and slices the sorted list into titled sections; every
 * other method reads those sections. Positions handed to the list are flat indexes across all
 * sections in order, so getCount, getContactAt and the section lookups walk the sections summing
 * their sizes. Until setContacts runs, sections is null and getCount, getContactAt and the section
 * lookups return 0, null, 0 or -1.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.indexlist.IndexListAdapter;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.dramelix.util.SortComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactIndexAdapter extends IndexListAdapter {

	/**
	 * Name shown by the single placeholder row of the leading dial section.
	 */
	public static String PHONE_YELLOW_PAGES = "电话黄页";
	/**
	 * When true, setContacts puts a section titled 电 holding one placeholder row before the letter
	 * sections, provided the passed list is not empty.
	 */
	private boolean showDialHeader = true;
	public ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/**
	 * Ordered sections: the optional 电 section, then an empty # section when no contact has a
	 * non-letter initial, then A to Z with empty letters kept as empty lists, then the # section
	 * when it has contacts. Letter sections are subList views of contacts, so structurally
	 * changing contacts outside setContacts invalidates them.
	 */
	private ArrayList<Pair<String, List<ContactInfo>>> sections;
	/**
	 * Index 0 holds the first list index of contacts with a non-letter pinyin initial, 1 to 26 the
	 * first index for a to z, and -1 marks an initial with no contacts.
	 */
	private int[] sectionStarts;

	public ContactIndexAdapter(boolean showDialHeader) {
		this.showDialHeader = showDialHeader;
	}

	/**
	 * The argument is only read; kept entries are added to this.contacts, so later changes to the
	 * argument list don't reach the adapter.
	 */
	public void setContacts(ArrayList<ContactInfo> contacts) {
		this.contacts.clear();
		for (ContactInfo c : contacts) {
			if (c.getContactId() == -1) {
				continue;
			}
			this.contacts.add(c);
		}
		// Sorting must come before computeSectionStarts, which records where each initial's run
		// begins in list order.
		Collections.sort(this.contacts, new SortComparators.ContactPinyinComparator());
		sectionStarts = computeSectionStarts(this.contacts);
		sections = new ArrayList<Pair<String, List<ContactInfo>>>();
		// Checks the argument's size, so a list holding only id -1 entries still gets the 电
		// section.
		if (showDialHeader && contacts != null && contacts.size() > 0)
			sections.add(new Pair<String, List<ContactInfo>>("电",
					buildPhoneYellowPagesSection()));
		int len = sectionStarts.length;
		int poundStart = -1;
		int poundEnd = -1;
		// i runs over sectionStarts in slot order, # first, so letter sections are appended A to
		// Z; a non-empty # range is held back in poundStart and poundEnd and appended last.
		for (int i = 0; i < len; i++) {
			String letter = sectionTitle(i);
			int startIndex = sectionStarts[i];
			if (startIndex == -1) {
				sections.add(new Pair<String, List<ContactInfo>>(letter,
						new ArrayList<ContactInfo>()));
			} else {
				// Scans forward to the next non-empty slot: with starts A=0, B=-1, C=5, section A
				// gets [0, 5); the last non-empty slot ends at contacts.size().
				int endIndex;
				int stepLen = 1;
				// a section ends where the next non-empty one starts, or at the end of the list
				while (true) {
					if (i + stepLen == len) {
						endIndex = this.contacts.size();
						break;
					}
					if (sectionStarts[i + stepLen] != -1) {
						endIndex = sectionStarts[i + stepLen];
						break;
					}
					stepLen++;
				}
				if ("#".equals(letter)) {
					poundStart = startIndex;
					poundEnd = endIndex;
				} else
					try {
						sections.add(new Pair<String, List<ContactInfo>>(
								letter, this.contacts.subList(startIndex,
										endIndex)));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		if (poundStart != -1) {
			// If the end found for # lies before its start, the range collapses to [poundStart,
			// poundStart), an empty section, rather than an invalid subList.
			int poundLen = (poundEnd < poundStart) ? poundStart : poundEnd;
			sections.add(new Pair<String, List<ContactInfo>>("#", this.contacts
					.subList(poundStart, poundLen)));
		}
	}

	/**
	 * The placeholder uses contact id -1, the same id setContacts filters out of real data.
	 */
	private List<ContactInfo> buildPhoneYellowPagesSection() {
		List<ContactInfo> section = new ArrayList<ContactInfo>();
		section.add(new ContactInfo(-1, PHONE_YELLOW_PAGES, 0L, ""));
		return section;
	}
	
	
	/**
	 * Maps a side-bar letter to a list position. # gives getCount() minus the # section size plus
	 * one; 电 gives 0. For a letter, the loop keeps the last non-empty start at or before it, so an
	 * empty letter falls back to the previous letter's start. The result is that start minus the #
	 * section size plus one: with a # section of 3 and C starting at 10, C maps to 8. Requires
	 * setContacts to have run.
	 */
	public int getPositionForLetter(String letter) {
		if (letter.equals("#")) {
			return getCount() - countHashSection() + 1;
		}
		if (letter.equals("电"))
			return 0;
		int startIndex = 0;
		boolean found = false;
		for (int i = 0; i < sectionStarts.length; i++) {
			String section = sectionTitle(i);
			if (section.equals(letter)) {
				if (sectionStarts[i] != -1)
					startIndex = sectionStarts[i];
				found = true;
				break;
			} else {
				if (sectionStarts[i] != -1)
					startIndex = sectionStarts[i];
			}
		}
		// an unknown letter maps to the start of the list
		if (!found)
			startIndex = 0;
		startIndex = startIndex - countHashSection() + 1;
		return startIndex;
	}
	
	/**
	 * Size of the last section when it is titled #, else 0; reads sections.get(size - 1), so
	 * sections must be non-empty.
	 */
	private int countHashSection(){
		int ret = 0;
		int size = sections.size();
		if(sections.get(size-1).first.equals("#")){
			ret = sections.get(size-1).second.size();
		}
		return ret;
	}

	/**
	 * Slot 0 is #, slot n is the nth capital letter: 1 gives A, 26 gives Z.
	 */
	private String sectionTitle(int index) {
		return (index == 0) ? "#"
				: String.valueOf((char) (index - 1 + 'a')).toUpperCase();
	}

	/**
	 * Entries with empty pinyin are skipped. A letter slot is set when the initial changes, e.g.
	 * pinyin starting with z sets slot 26; a non-letter initial sets slot 0 only on entering a #
	 * run from another initial, so a later # run overwrites an earlier one.
	 */
	private int[] computeSectionStarts(ArrayList<ContactInfo> items) {
		int[] sectionPosition = new int[27];
		int len = sectionPosition.length;
		for (int i = 0; i < len; i++)
			sectionPosition[i] = -1;
		char prevSection = 0;
		for (int i = 0; i < items.size(); i++) {
			ContactInfo current = items.get(i);
			if (TextUtils.isEmpty(current.getPinyin()))
				continue;
			char curSection = current.getPinyin().toLowerCase().charAt(0);
			if (curSection != prevSection) {
				if (curSection >= 'a' && curSection <= 'z') {
					sectionPosition[curSection - 'a' + 1] = i;
					prevSection = curSection;
				} else {
					if (prevSection != '#') {
						sectionPosition[0] = i;
						prevSection = '#';
					}
				}
			}
		}
		return sectionPosition;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (sections != null) {
			for (int i = 0; i < sections.size(); i++)
				count += sections.get(i).second.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getContactAt(position);
	}

	public String[] getSectionTitles() {
		if (sections == null)
			return null;
		String[] sectionTitle = new String[sections.size()];
		for (int i = 0; i < sections.size(); i++)
			sectionTitle[i] = sections.get(i).first;
		return sectionTitle;
	}

	@Override
	public Object[] getSections() {
		return getSectionTitles();
	}

	@Override
	public int getPositionForSection(int section) {
		if (sections != null) {
			if (section < 0)
				section = 0;
			if (section >= sections.size())
				section = sections.size() - 1;
			int count = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (section == i)
					break;
				count += sections.get(i).second.size();
			}
			return count;
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sections != null) {
			int count = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (position >= count
						&& position < (count + sections.get(i).second.size()))
					return i;
				count += sections.get(i).second.size();
			}
			return count;
		} else {
			return -1;
		}
	}

	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	/**
	 * Same walk as getSectionForPosition, returning the item at its offset within the section, or
	 * null when position is out of range or no sections exist.
	 */
	public ContactInfo getContactAt(int position) {
		if (sections != null) {
			int count = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (position >= count
						&& position < (count + sections.get(i).second.size())) {
					return sections.get(i).second.get(position - count);
				}
				count += sections.get(i).second.size();
			}
		
		}
		return null;
	}
	
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Title comes from the section holding position; the header uses a white background and green
	 * text.
	 */
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		TextView indexHeader = (TextView) view.findViewById(R.id.header);
		if (displaySectionHeader) {
			indexHeader.setVisibility(View.VISIBLE);
			int sectionNum = getSectionForPosition(position);
			indexHeader.setText(getSectionTitles()[sectionNum]);
			indexHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
			indexHeader.setTextColor(Color.parseColor("#2D7800"));
		} else {
			indexHeader.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onSectionSelected(int position) {
	}

	/**
	 * Reuses convertView when given; the 16 dp padding on all sides is reapplied on every bind,
	 * and a null contact leaves a recycled row's text as it was.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == convertView) {
			LayoutInflater li = LayoutInflater.from(parent.getContext());
			v = li.inflate(R.layout.city_item, parent, false);
		}

		ContactInfo lm = getContactAt(position);

		if (null != lm) {
			TextView tv = (TextView) v.findViewById(R.id.city_name);
			Context context = ServiceLocator.getInstance().getContext();
			tv.setText(lm.getName());
			tv.setPadding(DensityUtil.dpToPx(context, 16.0F), DensityUtil.dpToPx(context, 16.0F), DensityUtil.dpToPx(context,  16.0F), DensityUtil.dpToPx(context,  16.0F));
		}

		return v;
	}

	@Override
	public void configurePinnedHeader(View headerView, int headerPos, int alpha) {
		TextView tv = (TextView) headerView;
		int sectionNum = getSectionForPosition(headerPos);
		tv.setText(getSectionTitles()[sectionNum]);
		tv.setBackgroundColor((alpha << 24) | (0xFFFFFF));
		tv.setTextColor((alpha << 24) | (0x2D7800));
	}

}
