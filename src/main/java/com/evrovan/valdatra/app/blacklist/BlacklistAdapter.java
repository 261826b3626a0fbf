/*
 * Feeds a list view with blacklist entries. Each entry becomes a one-line title whose format
 * depends on its remark, and the first newItemCount rows carry a "new" badge. Entries are swapped
 * in as a whole through setEntries. Removal goes through the confirm callback: onOk reads the
 * entry from the view's tag, deletes it by number from the PhoneFilterApi store and refreshes.
 * Contact names and display text come from services fetched from the ServiceLocator on each call.
 */
package com.evrovan.valdatra.app.blacklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.widget.SlgArrowListItem;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;

public class BlacklistAdapter extends BaseAdapter implements ConfirmListener {
    /**
     * Static, so it is shared across adapters; removeItem clears it once a deletion has finished.
     */
    public static boolean deleting = false;

    /**
     * Static count of leading rows that get the "new" badge; with 3, positions 0, 1 and 2 are
     * badged and the rest are not.
     */
    public static int newItemCount;
    private ArrayList<BlacklistEntry> entries = null;
    private PhoneFilterApi dataStore;

    public BlacklistAdapter(PhoneFilterApi storage) {
        dataStore = storage;
    }

    @Override
    public int getCount() {
        // A null list, before setEntries is first called, reads as an empty list.
        return (this.entries == null) ? 0 : this.entries.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    public BlacklistEntry getEntry(int i) {
        // Out-of-range positions, or any position before loading, give null instead of throwing,
        // and getEntryText turns null into a placeholder title.
        return (this.entries == null) || (i < 0) || (i >= this.entries.size()) ? null : this.entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an entry when setEntries replaces
        // the list.
        return i;
    }

    private String getEntryText(BlacklistEntry entry, Context context) {
        String text;
        if (entry == null)
            return "数据加载异常";

        // The remark picks the format: "region" goes through formatRegion, "contact" shows the
        // name and normalized number, "regex" shows its name or falls back to the pattern,
        // "regionmain" shows the number as is, and anything else uses the looked-up label.
        if (entry.remark.equals("region")) {
            text = formatRegion(entry.phoneName);
        } else if (entry.remark.equals("contact")) {
            // A contact entry with no stored name uses the looked-up label, so the title never
            // shows an empty name before the brackets.
            if (TextUtils.isEmpty(entry.phoneName))
                return buildEntryLabel(entry, context);
            text = entry.phoneName + " ( " + ContactNameUtil.normalizeNumber(entry.phoneNumber) + " )";
        } else if (entry.remark.equals("regex")) {
            text = TextUtils.isEmpty(entry.phoneName) ? entry.phoneNumber : entry.phoneName;
        } else if (entry.remark.equals("regionmain")) {
            text = entry.phoneNumber;
        } else {
            text = buildEntryLabel(entry, context);
        }

        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlgArrowListItem item = null;
        // Reuses the recycled row when one is given; the cast assumes every row this adapter hands
        // out is a SlgArrowListItem.
        if (convertView == null) {
            item = new SlgArrowListItem(parent.getContext());
        } else {
            item = (SlgArrowListItem) convertView;
        }

        item.setTitle(getEntryText(getEntry(position), parent.getContext()));
        item.setRightImg(R.drawable.call_record_list_item_arrow);
        // Rows past the badge range get null, so a recycled row does not keep a badge from its
        // earlier position.
        item.setNewTag(((newItemCount > 0) && (position < newItemCount)) ? parent.getResources().getDrawable(R.drawable.new_sign) : null);
        return item;
    }

    private String buildEntryLabel(BlacklistEntry entry, Context context) {
        PhoneNumberInfo phonenumberinfo = getContactService().lookupByNumber(entry.phoneNumber);
        // The display text for the looked-up number is shown in brackets after the name; when it
        // is empty, the unknown-number string is used.
        String display = ContactNameUtil.getInstance().getDisplayText(phonenumberinfo.getNumber(), BlockList.isContactBlacklisted(phonenumberinfo));
        if ((display == null) || (display.equals("")))
            display = context.getResources().getString(R.string.unkown_number);

        String label;
        // Name precedence: the entry's stored name first, then the caller name from the contact
        // service, then the normalized raw number, each followed by the bracketed display text.
        if ((entry.phoneName != null) && (!entry.phoneName.equals(""))) {
            label = entry.phoneName + "(" + display + ")";
        } else {
            String callerName = getCallerName(phonenumberinfo);
            if ((callerName == null) || (callerName.equals(""))) {
                label = ContactNameUtil.normalizeNumber(entry.phoneNumber) + "(" + display + ")";
            } else {
                label = callerName + "(" + display + ")";
            }
        }
        return label;
    }

    private ContactService getCallerNameService() {
        ServiceLocator service = ServiceLocator.getInstance();
        return service.getService(ContactService.class);
    }

    private NumberLookup getContactService() {
        return ServiceLocator.getInstance().getService(NumberLookup.class);
    }

    private String getCallerName(PhoneNumberInfo phonenumberinfo) {
        return getCallerNameService().getDisplayName(phonenumberinfo);
    }

    // Puts a space after the province prefix; a leading "重庆" is dropped.
    public static String formatRegion(String region) {

        // Only names longer than three characters are split, so short names come back unchanged,
        // and region must not be null. For an ordinary name, "ABCDE" becomes "AB CDE", while the
        // two listed three-character prefixes keep all three characters before the space.
        if (region.length() > 3) {
            if (region.substring(0, 3).equals("黑龙江")) {
                region = region.substring(0, 3) + " " + region.substring(3);
            } else if (region.substring(0, 3).equals("内蒙古")) {
                region = region.substring(0, 3) + " " + region.substring(3);
            } else if (region.substring(0, 2).equals("重庆")) {
                region = region.substring(2, region.length());
            } else {
                region = region.substring(0, 2) + " " + region.substring(2);
            }
        }

        return region;
    }

    private void removeItem(View view) {
        // The view's tag must hold the BlacklistEntry, and the removal is keyed by its phone
        // number alone.
        BlacklistEntry entry = (BlacklistEntry) view.getTag();
        dataStore.remove(entry.phoneNumber);
        notifyDataSetChanged();
        deleting = false;
    }

    @Override
    public void onOk(Object obj) {
        View v = (View) obj;
        removeItem(v);
    }

    @Override
    public void onCancel(Object obj) {

    }

    public int getBlacklistSize() {
        return dataStore.count();
    }

    public void setEntries(ArrayList<BlacklistEntry> entries) {
        if (this.entries == null) {
            this.entries = new ArrayList<BlacklistEntry>();
        }

        // The caller's list is kept by reference, so later changes the caller makes to it show up
        // here after the next refresh.
        this.entries = entries;
        notifyDataSetChanged();
    }
}
