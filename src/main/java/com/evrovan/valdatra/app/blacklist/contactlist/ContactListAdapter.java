/*
 * Groups contact entries into letter sections for an indexed list with pinned headers. setContacts
 * puts each entry under an uppercase first letter, with anything outside A–Z under "#". It then
 * sorts sections by plain string order and the entries inside each by the default-locale collator,
 * flagging the last entry of each section. Every position lookup walks the sections in order and
 * adds up their sizes, so a flat list position maps to a section and an entry without a stored
 * index. Selection state lives in each entry's checked flag, which getSelectedEntries collects.
 */
package com.evrovan.valdatra.app.blacklist.contactlist;

import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.indexlist.IndexListAdapter;
import com.evrovan.valdatra.core.util.Native;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is used to display the contacts list in contact list
 * view. The contacts are grouped by the first letter of their names. There
 * are also headers that display individual group names.
 */
public class ContactListAdapter extends IndexListAdapter {
    /**
     * Section name paired with its entries, kept in display order once setContacts has sorted it.
     * Flat list positions count through these sections in this order.
     */
    private ArrayList<Pair<String, List<ContactEntry>>> groups = new ArrayList<Pair<String, List<ContactEntry>>>();
    private ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();

    /** Sort sections alphabetically */
    private static class SectionComparator implements
            Comparator<Pair<String, List<ContactEntry>>> {
        @Override
        public int compare(Pair<String, List<ContactEntry>> object1, Pair<String, List<ContactEntry>> object2) {
            return compareSections(object1, object2);
        }

        public int compareSections(Pair<String, List<ContactEntry>> object1,
                Pair<String, List<ContactEntry>> object2) {
            String section1 = object1.first;
            String section2 = object2.first;
            // Plain String order puts "#" before "A" through "Z", because its code point is lower,
            // so the "#" section shows first.
            return section1.compareTo(section2);
        }
    };

    /** Sort contact names alphabetically */
    private static class NameComparator implements Comparator<ContactEntry> {
        RuleBasedCollator collator;
        
        /** Initialize a new instance */
        public NameComparator() {
            // Uses the collator for the device's default locale, so the name order inside a
            // section follows that language's rules rather than raw code points.
            collator = (RuleBasedCollator) Collator.getInstance(Locale
                    .getDefault());
        }

        /** {@inheritDoc} */
        @Override
        public int compare(ContactEntry object1, ContactEntry object2) {
            return compareNames(object1, object2);
        }

        /** Compare the names, which should be strings */
        public int compareNames(ContactEntry entry1, ContactEntry entry2) {
            String name1 = entry1.name;
            String name2 =  entry2.name;
            return collator.compare(name1, name2);
        }
    };

    /** Returns a sorted array of section names */
    @Override
    public Object[] getSections() {
        return getSectionNames();
    }

    /**
     * Overridden to display the pinned headers
     */
    @Override
    protected void bindSectionHeader(View v, int position, boolean visible) {
        // A visible header shows the name of the section that contains the position; otherwise the
        // header view is hidden.
        if (visible) {
            final TextView headerText = (TextView) v.findViewById(R.id.header);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getSectionNames()[getSectionForPosition(position)]);
            headerText.setBackgroundColor(Color.parseColor("#ffffff"));
            headerText.setTextColor(Color.parseColor("#2d7800"));
        } else {
            v.findViewById(R.id.header).setVisibility(View.GONE);
        } 
    }
    
    @Override
    protected void onSectionSelected(int position) {
    }

    /**
     * A getItem method that returns a ContactEntry to be used in other methods of
     * the Adapter
     */
    @Override
    public Object getItem(int position) {
        // Walks the sections, keeping the flat index of each section's first entry. With section
        // sizes 2 and 3, position 3 fails the first range [0,2), lands in [2,5) and returns entry
        // 1 of the second section. An out-of-range position returns null.
        if (groups != null) {
            int listPos = 0;
            for (int groupPos = 0; groupPos < groups.size(); groupPos++) {
                if (position >= listPos
                        && position < listPos + groups.get(groupPos).second.size()) {
                    return groups.get(groupPos).second.get(position - listPos);
                }
                listPos += groups.get(groupPos).second.size();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        // Inflate a new item view when there is none to reuse
         
        if ( convertView == null ) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            resultView = inflater.inflate(R.layout.black_contact_item, parent, false);
        }
        // A null entry, from a position past the end, leaves the row unbound but still returns the
        // view.
        ContactEntry entry = (ContactEntry) getItem(position);
        if ( entry != null  ) {
            // getItem is implemented to return a ContactEntry
            TextView tv = (TextView) resultView.findViewById(R.id.black_contact_name);
            ImageView checkbox = (ImageView) resultView.findViewById(R.id.img_check);
            tv.setText(entry.name);
            if ( entry.checked ) {//选中
                checkbox.setBackgroundResource(R.drawable.blacklist_icon_select);
            } else {
                checkbox.setBackgroundResource(R.drawable.blacklist_icon_unselect);
            }
            View view = resultView.findViewById(R.id.bottom_line);
            // The last entry of a section hides its bottom line, so no divider is drawn just
            // before the next section.
            if ( entry.lastInGroup ) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return resultView;
    }

    public void setContacts(ArrayList<ContactEntry> contacts) {
        // A null list is ignored and the previous sections stay. Otherwise all sections are
        // rebuilt from the new list.
        if ( contacts == null ) return; 
        groups.clear();
        this.contacts = contacts;
        for ( ContactEntry contact : this.contacts ) {
            // An empty name goes to "#". Otherwise the first character is passed to Native.b, and
            // the first character of its result, upper-cased, becomes the section key.
            String firstLetter = contact.name.isEmpty() ? "#"
                    : Native.b(contact.name.substring(0, 1)).substring(0, 1).toUpperCase();
            addToGroup(firstLetter, contact);
        }

        // Sort the sections
        Collections.sort(groups, new SectionComparator());

        // Sort the contacts in each section
        for (Pair<String, List<ContactEntry>> section :groups) {
            Collections.sort(section.second, new NameComparator());
            if ( section.second.size() > 0 ) {
                // Set only after sorting, so the flag lands on the entry that is actually shown
                // last.
                section.second.get(section.second.size() - 1).lastInGroup = true;
            }
        }
    }

    private void addToGroup(String groupName, ContactEntry contact) {
        // Any key outside the range A to Z, such as "1", falls into "#". That caps the sections at
        // 27.
        if ( groupName.compareTo("A") < 0 || groupName.compareTo("Z") > 0 ) {
            groupName = "#";
        }
        // A linear search is enough because there are at most 27 sections, and it keeps each
        // section's first-seen position until the sort.
        for ( Pair<String, List<ContactEntry>> group : groups ) {
            if ( group.first.equals(groupName) ) {
                group.second.add(contact);
                return;
            }
        }
        Pair<String, List<ContactEntry>> group = new Pair<String, List<ContactEntry>>(groupName, new ArrayList<ContactEntry>());
        group.second.add(contact);
        groups.add(group);
    }

    @Override
    public int getCount() {
        // The total is the sum of all section sizes, matching the positions that getItem can
        // resolve.
        int count = 0;

        if (groups != null) {
            for (int index = 0; index < groups.size(); index++) {
                count += groups.get(index).second.size();
            }
        }

        return count;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getSectionForPosition(int position) {
        if (groups != null) {
            int listPos = 0;
            // Uses the same walk as getItem and returns -1 when the position lies past the last
            // entry.
            for (int groupPos = 0; groupPos < groups.size(); groupPos++) {
                if (position >= listPos
                        && position < listPos + groups.get(groupPos).second.size()) {
                    return groupPos;
                }
                listPos += groups.get(groupPos).second.size();
            }
        }

        return -1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = 0;
        if (groups != null) {
            // Out-of-range indexes are clamped. With 3 sections, an index of 5 becomes 2 and
            // returns the start of the last section. With no sections the loop never runs and the
            // result is 0.
            if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            if (sectionIndex >= groups.size()) {
                sectionIndex = groups.size() - 1;
            }

            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                if (sectionIndex == groupIndex) {
                    return count;
                }
                count += groups.get(groupIndex).second.size();
            }
            return 0;
        }

        return 0;
    }
    
    public String[] getSectionNames() {
        String[] sectionList = null;
        if (groups != null) {
            sectionList = new String[groups.size()];
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                sectionList[groupIndex] = groups.get(groupIndex).first;
            }
        }
        return sectionList;
    }

    /**
     * The pinned header shows the name of the section that holds the top visible position.
     */
    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        ((TextView) v).setText(getSectionNames()[getSectionForPosition(position)]);
    }

    /** Returns the position for the contact begin with specific letter */
    public int getPositionForLetter(String letter) {
        // Adds up the sizes of sections sorted before the letter. With sections # (2), A (3) and C
        // (4), the letter B gives 2 + 3 = 5, the first position of C. A letter whose section is
        // missing therefore lands on the next section.
        int pos =  0;
        for ( Pair<String, List<ContactEntry>> section : groups ) {
            if ( letter.compareTo(section.first) > 0 ) {
                pos += section.second.size();
            }
        }
        return pos;
    }

    /** Returns all checked entry in a array */
    public ArrayList<ContactEntry> getSelectedEntries() {
        // Collects entries in display order, section by section, so contacts are saved in the
        // order they appear on screen.
        ArrayList<ContactEntry> selectedEntries = new ArrayList<ContactEntry>();
        for ( Pair<String, List<ContactEntry>> section : groups ) {
            for ( ContactEntry entry : section.second ) {
                if ( entry.checked == true )
                    selectedEntries.add(entry);
            }
        }
        return selectedEntries;
    }
}
