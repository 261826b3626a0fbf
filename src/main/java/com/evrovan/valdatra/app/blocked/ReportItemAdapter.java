/*
 * Base list adapter for BlockedItemBase rows. getView is left to subclasses, which can use
 * buildLabel to get each row's display text. buildLabel takes a name from the blacklist mark, then
 * the carrier name, then the contact name, and may append a grey region suffix. It also writes
 * back into the item, setting phoneNumber or regionCode, so later calls reuse those values.
 */
package com.evrovan.valdatra.app.blocked;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ReportItemAdapter extends BaseAdapter {

	protected static int VIEW_TYPE_ITEM = 1;

	protected static int VIEW_TYPE_HEADER = 2;

	protected static int VIEW_TYPE_TITLE = 2;
	
	protected static int VIEW_TYPE_FOOTER = 3;
	
	protected static int VIEW_TYPE_AD = 4;
	
    public static String REPORT_ITEM_TAG = "report_item";

    /**
     * setItems replaces this reference with the caller's list instead of copying its contents.
     */
    public ArrayList<BlockedItemBase> items = new ArrayList<BlockedItemBase>();

    /**
     * The view is not notified here; it keeps the old rows until notifyDataSetChanged is called.
     */
    public void clearItems() {
        items.clear();
    }

    public void setItems(ArrayList<BlockedItemBase> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * True for positions below the list size; negative values are not rejected.
     */
    public boolean isValidPosition(int position) {
        return position < items.size();
    }

    /**
     * Counts the items whose newFlag equals 1. For an empty list the result is 0.
     */
    public int countType1Items() {
        Iterator iterator = items.iterator();
        int num = 0;
        for (; iterator.hasNext();) {
            BlockedItemBase item = (BlockedItemBase) iterator.next();
            if (item.newFlag == 1) {
                num++;
            }
        }

        return num;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for a position at or past the end instead of throwing.
        return pos < items.size() ? items.get(pos) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected boolean hasLocationInfo(String number) {
        CallStatus localInfo = ServiceLocator.getInstance().getService(
                CallInfoCache.class).getLocalInfo(number, 0L);

        // True only when the cache returns a status whose second field is non-empty.
        return localInfo == null || TextUtils.isEmpty(localInfo.getSecond()) ? false
                : true;
    }

    protected CharSequence buildLabel(BlockedItemBase item) {
        CharSequence charSequence = null;

        if (item != null) {
            String number = item.phoneNumber;
            // An empty number is replaced by fixed text, which is written back into the item and
            // returned without styling.
            if (TextUtils.isEmpty(number)) {
                number = "未知号码";
                item.phoneNumber = number;
                charSequence = number;
            } else {

                PhoneNumberInfo phoneNumberInfo = PhoneCallHelper2.getTelephonyService().lookupByNumber(
                        item.phoneNumber);
                // The region is filled in only when the item has none and the number has one.
                // Empty display text and two fixed placeholder texts are not stored.
                if (TextUtils.isEmpty(item.regionCode)
                        && !TextUtils.isEmpty(phoneNumberInfo.getRegion())) {
                    String location = ContactNameUtil.getInstance().getDisplayText(number, false);
                    if (!TextUtils.isEmpty(location)
                            && !"未知地区".equalsIgnoreCase(location)
                            && !"本地号码".equalsIgnoreCase(location)) {
                        item.regionCode = location;
                    }
                }

                StringBuffer labelBuilder = new StringBuffer();
                // The name comes from the blacklist mark first, then the carrier name, then the
                // contact name.
                String localName = getCachedLabel(number);

                if (!TextUtils.isEmpty(localName))
                    labelBuilder.append(localName);
                else {
                    String carrierName = getCarrierName(number);
                    if (carrierName != null && !carrierName.equals(""))
                        labelBuilder.append(carrierName);
                    else {

                        String contactName = ServiceLocator.getInstance()
                                .getService(ContactService.class).getDisplayName(phoneNumberInfo);
                        if (!TextUtils.isEmpty(contactName)) {
                            labelBuilder.append(contactName);
                        } else {
                            // With no name from any source, this returns null, even when a region
                            // is known.
                            return charSequence;
                        }
                    }
                }

                if (!TextUtils.isEmpty(item.regionCode)) {
                    // The suffix is appended only when the cache has no location. Otherwise the
                    // region text alone replaces the label.
                    if (!hasLocationInfo(number)) {

                        labelBuilder.append(" (" + item.regionCode + ")");
                        // For example, label "Foo" with region "Bar" gives "Foo (Bar)", of length
                        // 9. Both spans start at 9 - 3 - 2 = 4 and cover "(Bar)" in grey at 14 dp.
                        charSequence = new SpannableString(labelBuilder);

                        ((Spannable) charSequence).setSpan(
                                new ForegroundColorSpan(Color
                                        .parseColor("#b9b9b9")),
                                labelBuilder.length() - item.regionCode.length() - 2,
                                labelBuilder.length(),
                                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((Spannable) charSequence).setSpan(
                                new AbsoluteSizeSpan(DensityUtil.dpToPx(14.0F)),
                                labelBuilder.length() - item.regionCode.length() - 2,
                                labelBuilder.length(),
                                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        charSequence = item.regionCode;
                    }
                } else {
                    charSequence = labelBuilder;
                }
            }
        }
        return charSequence;
    }

    protected String getCarrierName(String number) {
        // Returns null for an empty number, without asking PhoneCallHelper2.
        return TextUtils.isEmpty(number) ? null : PhoneCallHelper2.getNumberCarrier(number);
    }

    protected String getCachedLabel(String number) {
        BlacklistEntry entry = ServiceLocator.getInstance().getService(
                PhoneFilterApi.class).find(number);

        // Returns the blacklist entry's phoneMark, or null when the number has no entry.
        return entry != null ? entry.phoneMark : null;
    }
}
