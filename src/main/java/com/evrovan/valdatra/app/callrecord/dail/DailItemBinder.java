/*
 * Turns search hits into list row views. bindView stores the current keyword, then picks a row
 * kind from the hit's query position, reusing convertView only when it already has the right view
 * class. Contact and plain rows highlight either the name spans carried by the hit or the keyword
 * inside a resolved display number. Call-log rows add the last-call time, a mark or info text from
 * a tag lookup, and a call-type icon. The keyword field is shared state read by the highlighting
 * helpers, so bindView must set it before each row is built.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.CallRecordFormatter;
import com.evrovan.valdatra.app.callrecord.NumberTagInfo;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.evrovan.valdatra.message.presentation.message.MessageUtil;

public class DailItemBinder {

    private Context context;

    /**
     * Set on each bindView call and read by findKeywordRange and highlightNumber; it must be
     * non-null before any number is highlighted.
     */
    private String keyword;

    /**
     * Fixed foreground color for every highlighted span, parsed once in the constructor.
     */
    private int highlightColor;

    private ContactInfoProvider contactProvider;

    /**
     * Supplies tag information for a raw call-log number; returning null makes bindCallLogItem ask
     * CallRecordFormatter instead.
     */
    public interface ContactInfoProvider {
        public NumberTagInfo findContact(String number);
    }

    public DailItemBinder(Context context, ContactInfoProvider contactProvider) {
        this.context = context;
        this.contactProvider = contactProvider;
        highlightColor = Color.parseColor("#2d7800");
    }

    public View bindView(SearchHit hit, View convertView, String keyword) {
        // Stored before the null check so the helper calls below see this row's keyword.
        this.keyword = keyword;

        if (hit == null)
            return null;

        int queryPosition = hit.getQueryPosition();
        View inflatedView = null;
        // Position 1 gives a contact row with region, 2 a call-log row, and 3 a contact row with
        // the region hidden; any other position yields null.
        switch (queryPosition) {
        case 1:
            inflatedView = bindContactItem(hit, convertView);
            break;
        case 2:
            inflatedView = bindCallLogItem(hit, convertView);
            break;
        case 3:
            inflatedView = bindPlainItem(hit, convertView);
            break;
        default:
            break;
        }

        return inflatedView;
    }

    private View bindContactItem(SearchHit hit, View convertView) {
        // A convertView of another class is ignored and a fresh ContactView is built, so the casts
        // below always see a ContactView.
        View barView = convertView instanceof ContactView ? convertView : new ContactView(context);
        switch (hit.getMatchType()) {
        // Match type 1 means the name matched: the name gets the hit's spans and the number is
        // shown unhighlighted. Type 2 means a number matched, and that number is highlighted
        // instead. Any other type leaves the view's previous contents as they were.
        case 1:
            ((ContactView) barView).setDailName(highlightName(hit));

            // A name match shows the number at getNumberIndex, while a number match uses
            // getHitNumberIndex.
            String num = hit.getContact().getNumbers()[hit.getNumberIndex()];
            String numResolved = resolveDisplayNumber(num);
            ((ContactView) barView).setDailNumber(numResolved);
            ((ContactView) barView).setRegion(MessageUtil.getRegion(hit.getContact().getNumbers()[hit.getNumberIndex()]));
            break;
        case 2:
            ((ContactView) barView).setDailName(hit.getContact().getName());

            num = hit.getContact().getNumbers()[hit.getHitNumberIndex()];
            ((ContactView) barView).setDailNumber(highlightNumber(num));
            ((ContactView) barView).setRegion(MessageUtil.getRegion(hit.getContact().getNumbers()[hit
                    .getHitNumberIndex()]));
            break;
        }

        return barView;
    }

    private View bindCallLogItem(SearchHit hit, View convertView) {
        View barView = convertView instanceof CallLogView ? convertView : new CallLogView(context);
        ContactInfo contactInfo = hit.getContact();
        // The matched number is both the highlighted text and the raw key for the tag lookup
        // below; the lookup does not use the resolved display form.
        String number = contactInfo.getNumbers()[hit.getHitNumberIndex()];
        ((CallLogView) barView).setNumber(highlightNumber(number));
        ((CallLogView) barView).setLastDailTime(CallRecordFormatter.getInstance().formatTime(
                System.currentTimeMillis(), hit.getContact().getLastCallTime()));
        // The provider's result takes precedence, and the formatter query runs only when it
        // returns null.
        NumberTagInfo numberTagInfo = contactProvider.findContact(number);
        if (numberTagInfo == null) {
            numberTagInfo = CallRecordFormatter.getInstance().queryCallInfo(number, false);
        }
        // Sales numbers show a mark with tag name and number. Spam shows a mark only when it has
        // number text. Everything else shows that number text as plain info.
        if (numberTagInfo.isSales) {
            ((CallLogView) barView).showMark();
            ((CallLogView) barView).setMarkPre(numberTagInfo.tagName);
            ((CallLogView) barView).setMarkSuff(numberTagInfo.number);
        } else if (numberTagInfo.isSpam && !TextUtils.isEmpty(numberTagInfo.number)) {
            ((CallLogView) barView).showMark();
            ((CallLogView) barView).setMarkSuff(numberTagInfo.number);
        } else {
            ((CallLogView) barView).showInfo();
            ((CallLogView) barView).setNumberInfo(numberTagInfo.number);
        }
        ((CallLogView) barView).setDailStatus(getCallTypeIcon(contactInfo.callType));
        return barView;
    }

    private View bindPlainItem(SearchHit hit, View convertView) {
        // Same row class as contact items, but the region is hidden for both match types.
        View barView = convertView instanceof ContactView ? convertView : new ContactView(context);
        switch (hit.getMatchType()) {
        case 1:
            ((ContactView) barView).setDailName(highlightName(hit));

            String num = hit.getContact().getNumbers()[hit.getNumberIndex()];
            String numResolved = resolveDisplayNumber(num);
            ((ContactView) barView).setDailNumber(numResolved);

            ((ContactView) barView).hideRegion();
            break;
        case 2:
            ((ContactView) barView).setDailName(hit.getContact().getName());

            num = hit.getContact().getNumbers()[hit.getHitNumberIndex()];
            ((ContactView) barView).setDailNumber(highlightNumber(num));
            ((ContactView) barView).hideRegion();
            break;
        default:
            break;
        }
        return barView;
    }

    /**
     * Looks the number up through the telephony service and normalizes the returned number. When
     * normalization yields empty text, the caller's number is returned unchanged.
     */
    private String resolveDisplayNumber(String num) {
        String carrier = PhoneCallHelper2.getTelephonyService().lookupByNumber(num).getNumber();
        String commonNum = ContactNameUtil.normalizeNumber(carrier);
        return TextUtils.isEmpty(commonNum) ? num : commonNum;
    }

    /**
     * Returns {start, dashes}: the first start index where the keyword matches the text with any
     * '-' in the text skipped, and how many dashes lie inside that match. For example, text
     * "138-1234" with keyword "81" fails at starts 0 and 1. At start 2 it matches '8', skips '-'
     * (dashes 1), then matches '1', returning {2, 1}.
     */
    private int[] findKeywordRange(String text) {
        int rangeLen = 0;

        int lastPoi = 0;
        for (int index = 0; index < text.length(); index++) {
            String curStr = text.substring(index);
            rangeLen = 0;
            int keywordPoi = 0;
            int textPoi = 0;
            while (keywordPoi < keyword.length() && textPoi < curStr.length()) {
                try {
                    //认定分分割的时候
                    if (curStr.charAt(textPoi) == '-') {
                        // A dash consumes a text character but no keyword character: keywordPoi is
                        // decremented here and incremented below, so it stays put.
                        rangeLen++;
                        keywordPoi--;
                    } else if (curStr.charAt(textPoi) != keyword.charAt(keywordPoi)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                keywordPoi++;
                textPoi++;
            }
            // Only full consumption of the keyword counts as a match; an empty keyword matches at
            // index 0.
            if (keywordPoi == keyword.length()) {
                return new int[] { index, rangeLen };
            }
            // There is no -1 sentinel: with no match the result is the last start tried and that
            // attempt's dash count, and empty text gives {0, 0}.
            lastPoi = index;
        }
        return new int[] { lastPoi, rangeLen };
    }

    /**
     * Maps CallLog.Calls types to drawables; any other type, such as rejected or voicemail, gets
     * the incoming icon.
     */
    private int getCallTypeIcon(int originalIcon) {
        int convertedIcon = R.drawable.call_record_call_in;
        switch (originalIcon) {
        case CallLog.Calls.INCOMING_TYPE:
            convertedIcon = R.drawable.call_record_call_in;
            break;
        case CallLog.Calls.OUTGOING_TYPE:
            convertedIcon = R.drawable.call_record_call_out;
            break;
        case CallLog.Calls.MISSED_TYPE:
            convertedIcon = R.drawable.call_record_call_in_miss;
            break;
        }
        return convertedIcon;
    }

    /**
     * 多变索引的时候，文字高亮提醒
     */
    private SpannableString highlightNumber(String source) {
        // The keyword is searched in the resolved display number, so the returned text can differ
        // from the source.
        String num = resolveDisplayNumber(source);
        if (num == null) {
            System.currentTimeMillis();
        }
        int[] range = findKeywordRange(num);
        int index = range[0];
        int length = range[1];
        SpannableString spannable = new SpannableString(num);
        int keywordLength = keyword.length();
        // The span covers the keyword plus the dashes inside the match, and it is set only if it
        // ends within the string, since setSpan rejects out-of-range ends. With num "138-1234",
        // keyword "81" and range {2, 1}, the span runs from 2 to 5, covering "8-1".
        if (index != -1 && num.length() >= index + keywordLength + length) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), index, index + length + keyword.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private SpannableString highlightName(SearchHit hit) {
        // Each indexes[i] pairs with lengths[i] to form one span. lengths must have at least as
        // many entries as indexes, and every span must lie inside the name.
        final int[] indexes = hit.getHitIndexes();
        final int[] lengths = hit.getHitLengths();
        String name = hit.getContact().getName();
        SpannableString spannable = new SpannableString(name);
        for (int i = 0; i < indexes.length; i++) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), indexes[i], indexes[i]
                    + lengths[i], SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
