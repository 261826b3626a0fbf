/*
 * Groups contact entries into letter sections and presents them as one flat list for an indexed
 * list view with pinned headers. setItems sorts entries into buckets "#" then "A" to "Z", keeps
 * only the non-empty buckets as sections and records the flat position where each section starts.
 * getCount, getItem, getSectionForPosition and getPositionForSection all walk the same ordered
 * sections, summing their sizes to convert between flat positions and section indexes. Each row is
 * a ContactView: a row click dials and its arrow opens the detail screen. Header binding looks up
 * the section name for a position.
 */
package com.evrovan.valdatra.app.search.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.ContactView;
import com.evrovan.valdatra.app.ui.widget.indexlist.IndexListAdapter;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonNumberAdapter extends IndexListAdapter {

    private Context context;

    /**
     * Ordered (letter, entries) pairs that hold only non-empty sections. It stays null until
     * setItems runs, and the lookups below check for that case.
     */
    private ArrayList<Pair<String, List<ContactEntry>>> sections;

    /**
     * Maps a section letter to the flat position of its first entry; setItems fills it.
     */
    private Map<String, Integer> sectionIndex = new HashMap<String, Integer>();

    @Override
    public Object[] getSections() {
        return getSectionNames();
    }

    /**
     * Returns null for a letter whose section is empty or absent, so callers must check the result
     * before using it as a position.
     */
    public Integer getPositionForLetter(String s){
        return sectionIndex.get(s);
    }

    public void setItems(List<ContactEntry> contacts) {

        ArrayList<Pair<String, List<ContactEntry>>> contactsInSection = new ArrayList<Pair<String, List<ContactEntry>>>();
        // LinkedHashMap keeps insertion order, which makes "#" the first section, followed by A to
        // Z.
        Map<String, List<ContactEntry>> l = new LinkedHashMap<String, List<ContactEntry>>();
        l.put("#", new ArrayList<ContactEntry>());
        for(int i = 0 ; i < 26 ; i++){
            // Builds each one-character key from code points 65 to 90.
            l.put(new String(new int[] { (65 + i) }, 0, 1), new ArrayList<ContactEntry>());
        }

        if (contacts != null && contacts.size() > 0) {
            for (ContactEntry contact : contacts) {
                Character c = contact.firstLetter();
                // Entries with no first letter, or with a space, are dropped entirely rather than
                // put in "#".
                if (c == null || c.charValue() == ' ') {
                    continue;
                }
                // Only uppercase A to Z get their own bucket; anything else, lowercase letters and
                // digits included, goes to "#".
                String letter = (c.charValue() <= 'Z' && c.charValue() >= 'A') ? c.toString() : "#";
                l.get(letter).add(contact);
            }
        }

        // Running flat position: with "#" holding 2 entries, "A" empty and "B" holding 3, "#" maps
        // to 0 and "B" maps to 2.
        int sectionCount = 0;
        Iterator<String> itr = l.keySet().iterator();
        // the loop ends when the iterator runs out
        try {
			while (true) {
			    String letter = itr.next();
			    if (TextUtils.isEmpty(letter)) {
			        break;
			    }
			    List<ContactEntry> entries = l.get(letter);
			    if (entries != null && entries.size() > 0) {
			        contactsInSection.add(new Pair<String, List<ContactEntry>>(letter, entries));
			        sectionIndex.put(letter, sectionCount);
			        sectionCount += entries.size();
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        // sections is assigned only after the new list is fully built.
        sections = contactsInSection;
    }

    public CommonNumberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        int result = 0;
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                result += sections.get(i).second.size();
            }
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        if (sections == null) {
            return null;
        }

        // Walks the sections until position falls inside one. With sizes 2 and 3, position 3 lands
        // in the second section at offset 1. Positions past the total return null.
        int sectionStart = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= sectionStart && position < sectionStart + sections.get(i).second.size()) {
                return sections.get(i).second.get(position - sectionStart);
            }
            sectionStart += sections.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        ContactEntry entry = null;
        View result = null;
        // A recycled view is reused as it is; if it is not a ContactView, or the position has no
        // entry, it is returned unbound.
        if (convertView != null) {
            result = convertView;
        } else {
            result = new ContactView(parent.getContext());
        }

        entry = (ContactEntry) getItem(position);

        if (entry != null && result instanceof ContactView) {
            final String number = entry.number;
            final String name = entry.name;
            final String category = entry.category;
            final ContactView contactView = (ContactView) result;
            contactView.setDailName(name);
            contactView.setDailNumber(number);
            contactView.hideRegion();
            contactView.setSpaceHolderVisible(true);
            // The arrow reports the category and opens the detail screen; the row click below
            // reports and dials. Exceptions in either handler are caught and ignored.
            contactView.setArrowClicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        CallSearchHelper.reportDial(category);
                        CallSearchHelper.openDetailActivity(context, name, number);
                    } catch (Exception e) {
                    }
                }
            });
            contactView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        CallSearchHelper.reportDialAll();
                        CallSearchHelper.reportDial(category);
                        DialUtil.dial(context, number, contactView);
                    } catch (Exception e) {
                    }
                }
            });
        }

        return result;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;

        if (sections == null) {
            return 0;
        }

        // The section is clamped to the valid range. With an empty section list the loop never
        // runs and 0 is returned.
        if (section < 0) {
            section = 0;
        }

        if (section >= sections.size()) {
            section = sections.size() - 1;
        }

        // Sums the sizes of earlier sections; with sizes 2, 3 and 4, section 2 starts at position
        // 5.
        for (int i = 0; i < sections.size(); i++) {
            if (section == i) {
                return position;
            }
            position += sections.get(i).second.size();
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sections == null) {
            return -1;
        }

        int sectionStart = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= sectionStart && position < sectionStart + sections.get(i).second.size()) {
                return i;
            }
            sectionStart += sections.get(i).second.size();
        }
        return -1;
    }

    public String[] getSectionNames() {
        String[] sectionNames = null;
        if (sections == null) {
            return null;
        }
        sectionNames = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            sectionNames[i] = sections.get(i).first;
        }
        return sectionNames;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void bindSectionHeader(View headerView, int sectionPosition, boolean visible) {
        // The header layout must contain a TextView with the id header.
        TextView headerTextView = (TextView) headerView.findViewById(R.id.header);
        if(visible){
        	headerTextView.setVisibility(View.VISIBLE);
            // Shows the letter of the section that contains sectionPosition, in green text on a
            // white background.
            headerTextView.setText(getSectionNames()[getSectionForPosition(sectionPosition)]);
            headerTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            headerTextView.setTextColor(Color.parseColor("#2D7800"));
        }else{
        	headerTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSectionSelected(int section) {
    }

    @Override
    public void configurePinnedHeader(View view, int index, int scrollState) {
        // The pinned header view is itself cast to TextView and gets the letter of the section at
        // index.
        TextView textView = (TextView) view;
        textView.setText(getSectionNames()[getSectionForPosition(index)]);
    }

}
