/*
 * Lists the MarkItems of a MissCallGroup. Each row shows the number, a contact or country label,
 * the tag, a relative time and a fixed state text. When the group's timestamp is not -1, getCount
 * adds one row past the records. getItem returns a string for that row, which getView draws in the
 * number field with the other fields blank. sortItems orders records newest first, and both
 * clearItems and sortItems change the group's own list.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.ContactService;

import java.util.Collections;
import java.util.Comparator;

public class MyMarkAdapter extends BaseAdapter {

    /**
     * Orders records newest first by createdAt. For example, lhs 200 and rhs 100 give -1, so lhs
     * comes first.
     */
    private static class CallTimeComparator implements Comparator {

        public int compare(Object lhs, Object rhs) {
            return compareByTime((MarkItem)lhs, (MarkItem)rhs);
        }

        public int compareByTime(MarkItem lhs, MarkItem rhs) {
            int order;
            if (lhs.getCreatedAt() > rhs.getCreatedAt())
                order = -1;
            else
            if (lhs.getCreatedAt() == rhs.getCreatedAt())
                order = 0;
            else
                order = 1;
            return order;
        }

        private CallTimeComparator() {
        }

    }

    private static class MyMarkViewHolder {

        private TextView numberView;
        private TextView tagView;
        private TextView timeView;
        private TextView regionView;

        private MyMarkViewHolder() {
        }

    }

    public MyMarkAdapter() {
        phoneNumberService = ServiceLocator.getInstance().getService(NumberLookup.class);
        // Fixes the reference time for every relative time this adapter formats.
        createdAt = System.currentTimeMillis();
    }

    /**
     * Keeps the group by reference and does not notify observers.
     */
    public void setData(MissCallGroup group) {
        data = group;
    }

    public void clearItems() {
        // Does nothing when there is no group or list, since getDataCount is 0 then.
        if (getDataCount() > 0)
            data.getRecords().clear();
    }

    public void updateItemRemark(int position, String tag) {
        if (position >= 0 && position < getDataCount()) {
            MarkItem markitem = data.getRecords().get(position);
            if (markitem != null)
                markitem.setTag(tag);
        }
    }

    /**
     * Prefers the contact display name, then the country name for lookup types 3 and 4. Any
     * exception is printed, and the label found so far, possibly empty, is returned.
     */
    private String resolveNumberLabel(String number) {
        String label;
        PhoneNumberInfo lookup;
        label = "";
        try {
            lookup = phoneNumberService.lookupByNumber(number);
            label = ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(lookup);
            if (TextUtils.isEmpty(label))  {
                int mobileType = lookup.getType();
                if ((mobileType == 3) || (mobileType == 4)) {
                    String alias = lookup.getCountryName();
                    if (!TextUtils.isEmpty(alias))
                        label = alias;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = getItem(position);
        MyMarkViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_mark_item, parent, false);
            holder = new MyMarkViewHolder();
            holder.numberView = (TextView)convertView.findViewById(R.id.my_mark_number);
            holder.tagView = (TextView)convertView.findViewById(R.id.my_mark_tag);
            holder.timeView = (TextView)convertView.findViewById(R.id.my_mark_time);
            holder.regionView = (TextView)convertView.findViewById(R.id.my_mark_region);
            TextView stateView = (TextView)convertView.findViewById(R.id.my_mark_state);
            // The state text is set only when the view is inflated, because it is the same for
            // every row.
            stateView.setText("待提交");
            stateView.setTextColor(Color.parseColor("#828282"));
            convertView.setTag(holder);
        } else {
            holder = (MyMarkViewHolder)convertView.getTag();
        }        
        if (row instanceof MarkItem) {
            MarkItem item = (MarkItem)row;
            String number = item.getNumber();
            if (!TextUtils.isEmpty(number)) {
                holder.numberView.setText(number);
                holder.regionView.setText(resolveNumberLabel(number));
            }
            String tag = item.getTag();
            holder.tagView.setText(tag!=null?tag:"");
            String time = formatTime(item.getCreatedAt());
            holder.timeView.setText(time!=null?time:"");
        } else if (row instanceof String) {
            holder.numberView.setText((String)row);
            holder.regionView.setText("");
            holder.tagView.setText("");
            holder.timeView.setText("");
        }
        return convertView;
    }

    private String formatTime(long lastTime) {
        // Times are relative to the adapter's creation time, not the current time, so labels do
        // not advance while the adapter is alive.
        return new TimeFormatter(createdAt).formatRelative(lastTime);
    }

    public int getCount() {        
        // For example, 3 records with timestamp 5 give 4 rows, and with timestamp -1 they give 3.
        return hasMoreItem() ? getDataCount() + 1 : getDataCount();
    }

    private int getDataCount() {
        // Counts 0 when there is no group or the group has no list.
        return (data == null || data.getRecords() == null) ? 0 : data.getRecords().size();
    }

    // A timestamp other than -1 adds a trailing "more" row
    private boolean hasMoreItem() {
        return (data != null) && (data.getTimestamp() != -1L);
    }

    public Object getItem(int position) {
        Object item;
        if (position < 0 || position >= getCount())
            item = null;
        else
    if (position == getDataCount())
        item = "更多";
    else
        item = data.getRecords().get(position);
        return item;   
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public void sortItems() {
        if (getDataCount() > 1) {
            // Sorts the group's list in place; a list with 0 or 1 items needs no sort.
            Collections.sort(data.getRecords(), new CallTimeComparator());
        }
    }

    private long createdAt;
    private MissCallGroup data;
    private NumberLookup phoneNumberService;
}
