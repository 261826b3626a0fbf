/*
 * Backs the missed-call list with DownloadRecords and builds each row with a view holder. Record
 * fields are reused: url holds the number, size a timestamp, tag a label and path the display
 * name. resolveDisplayName looks the name up once and caches it in the record. displayMode chooses
 * between two layouts of the same item view. Every row view is cached by position so the activity
 * can find and animate a row after it is marked.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarkPhoneListAdapter extends BaseAdapter {

    /**
     * setItems replaces this by reference; removeItem, clear, updateTag and addItem edit the
     * current list in place.
     */
    private ArrayList<DownloadRecord> items;
    private CallLogManager contactService;
    /**
     * Source of locally cached call info, tried first when resolving a name.
     */
    private CallInfoCache contactQueryService;    
    // Row views by position, so a marked row can be animated away
    private Map<Integer, View> viewCache;
    /**
     * Mode 1 shows number, name and date; any other value shows tag, name, number and relative
     * time.
     */
    private int displayMode;

    /**
     * Same as passing mode 1.
     */
    public MarkPhoneListAdapter() {
        displayMode = 1;
        items = new ArrayList<DownloadRecord>();
        contactService = ServiceLocator.getInstance().getService(CallLogManager.class);
        contactQueryService = ServiceLocator.getInstance().getService(CallInfoCache.class);
    }

    public MarkPhoneListAdapter(int mode) {
        displayMode = 1;
        items = new ArrayList<DownloadRecord>();
        contactService = ServiceLocator.getInstance().getService(CallLogManager.class);
        contactQueryService = ServiceLocator.getInstance().getService(CallInfoCache.class);
        displayMode = mode;
    }

    /**
     * Stores the caller's list itself, not a copy. The view cache is reset because old positions
     * no longer match the new items.
     */
    public void setItems(ArrayList<DownloadRecord> downloadrecord) {
        items = downloadrecord;
        // The cache is created lazily here or in addItem. getView runs only once items exist, and
        // items come only through those two methods.
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        viewCache.clear();
    }

    /**
     * Resolves the name in this order: cached path, name from local call info, contact display
     * name, country name for lookup types 3 and 4, then a fixed placeholder. The result is written
     * to record.path so later calls skip every lookup, even when the placeholder was used.
     */
    public String resolveDisplayName(DownloadRecord record) {
        String name;
        if ((record.path == null) || (record.path.equals(""))) {
            name = "";
            if (!TextUtils.isEmpty(record.url)) {
                CallStatus call = contactQueryService.getLocalInfo(record.url, 0L);
                if (call != null) {
                    name = call.getName();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                record.path = name;
            } else  {
                NumberLookup numberLookup = ServiceLocator.getInstance().getService(NumberLookup.class);
                PhoneNumberInfo lookup = numberLookup.lookupByNumber(record.url);
                String contactName = ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(lookup);
                if (!TextUtils.isEmpty(contactName)) {
                    record.path = contactName;
                } else  {      
                    int mobileType = lookup.getType();
                    if (mobileType == 3 || mobileType == 4) {
                        String alias = lookup.getCountryName();
                        if (!TextUtils.isEmpty(alias))
                            record.path = alias;
                    }
                }
            }
        }
        if (record.path == null || record.path.equals(""))  {
            record.path = "未知";
        }
        return record.path;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneItemViewHolder holder;
        DownloadRecord item = (DownloadRecord)getItem(position);
        if (item != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mark_phone_list_item, parent, false);
                holder = new PhoneItemViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.mark_phone_item_title);
                holder.subtitleView1 = (TextView)convertView.findViewById(R.id.mark_phone_item_subtitle1);
                holder.subtitleView2 = (TextView)convertView.findViewById(R.id.mark_phone_item_subtitle2);
                holder.rightTitleView = (TextView)convertView.findViewById(R.id.mark_phone_item_right_title);
                holder.rightArrowView = convertView.findViewById(R.id.mark_phone_item_right_arrow);
                convertView.setTag(holder);
            } else {
                holder = (PhoneItemViewHolder)convertView.getTag();
            }
            // Views are only ever hidden here, never shown again. displayMode is set only in the
            // constructors, so every recycled row belongs to the same mode.
            if (displayMode == 1) {
                holder.titleView.setText(ContactNameUtil.normalizeNumber(item.url));
                holder.subtitleView1.setText(resolveDisplayName(item));
                holder.rightTitleView.setText(formatDate(item.size));
                if (holder.subtitleView2.getVisibility() != View.GONE) {
                    holder.subtitleView2.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setText(item.tag);
                holder.subtitleView1.setText(resolveDisplayName(item));
                holder.subtitleView2.setText(item.url);
                holder.rightTitleView.setText(formatRelativeTime(item.size));
                if (holder.rightArrowView.getVisibility() != View.GONE) {
                    holder.rightArrowView.setVisibility(View.GONE);
                }
            }
        }
        // A recycled view is stored again under each new position. The activity reads this map
        // through getCachedView.
        viewCache.put(Integer.valueOf(position), convertView);
        return convertView;
    }

    /**
     * Returns null when that position has not been drawn since the last setItems.
     */
    public View getCachedView(int position) {
        return viewCache.get(Integer.valueOf(position));
    }

    private String formatDate(long date) {
        // Builds a new formatter anchored at the current time on every call, so dates are shown
        // relative to now.
        return new TimeFormatter(System.currentTimeMillis()).format(date, false);
    }

    private String formatRelativeTime(long lastTime) {
        return new TimeFormatter(System.currentTimeMillis()).formatRelative(lastTime);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null outside the list range instead of throwing; openMarkActivity checks for null.
     */
    public Object getItem(int position) {
        Object item;
        if (position < 0 || position >= items.size())
            item = null;
        else
        item = items.get(position);
        return item;
    }

    public long getItemId(int position) {
        return (long)position;
    }

    /**
     * Out-of-range positions are ignored. Later items shift down by one.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size())
            items.remove(position);
    }

    public void clear() {
        items.clear();        
    }      

    /** The tag the number at this position is now marked with. */
    public void updateTag(int position, String tag) {
        if (position >= 0 && position < items.size())
            items.get(position).tag = tag;
    }

    /** Puts a row at the top of the list. */
    public void addItem(DownloadRecord record) {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        // Inserting at index 0 moves every existing item up by one position.
        items.add(0, record);
    }

    private static class PhoneItemViewHolder {

        private TextView titleView;
        private TextView subtitleView1;
        private TextView subtitleView2;
        private TextView rightTitleView;
        private View rightArrowView;

        private PhoneItemViewHolder() {
        }

    }
}
