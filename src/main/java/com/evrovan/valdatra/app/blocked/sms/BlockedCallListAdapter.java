/*
 * Shows blocked records of one category as list rows and lets callers reload, clear or delete them
 * in the blocked-call store reached through BlockedCallServices.getCallInfo(). The rows come from
 * the inherited items list, which reload fills from the store. getView casts each entry to
 * BlockedCallRecord and builds its title, time tag, message text, unread dot, avatar and
 * per-number count. Counting and listing queries take the category given at construction. Deleting
 * through this adapter leaves items as they are until reload runs again.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.blocked.ReportItemAdapter;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ReverseTLListItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;

import java.util.ArrayList;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.util.AvatarLoader;

public class BlockedCallListAdapter extends ReportItemAdapter {

    /**
     * Filter passed to the store's counting and listing queries; it is kept as given, null
     * included.
     */
    private String category = null;

    public BlockedCallListAdapter(String category) {
        this.category = category;
    }

    @Override
    public boolean isValidPosition(int position) {
        return position <= items.size() ? true : false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position past the end, and getView then binds
        // nothing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReverseTLListItem view = null;

        // A reused convertView keeps the styling it got when it was created; only a freshly built
        // item gets the fixed sizes, colors, paddings and background below.
        if (convertView != null) {
            view = (ReverseTLListItem) convertView;
        } else {
            view = new ReverseTLListItem(parent.getContext());

            view.setTagTextSize(14);
            view.setDetailTextSize(14);

            view.setDetailTextColor(Color.parseColor("#828282"));
            view.setPaddingValues(6, 10, 16, 10);
            view.setLRdistance(0);
            view.setDetailContentMaxLines(1);
            view.setBackground(R.drawable.conversation_list_selector);
            view.setTitleColor(Color.parseColor("#353535"));
            view.setTagTextColor(Color.parseColor("#828282"));
            view.getAccessImageView();
            view.setExtraInfoVisable(View.VISIBLE);
        }
        final ReverseTLListItem item = view;
        // Night-mode handling runs on every bind, reused rows too, and uses child index 0 as a
        // full-size mask. An ImageView already there has its alpha reset to 0 unless it carries a
        // tag. Otherwise a new transparent ImageView is inserted at index 0, so the next bind
        // takes the first branch.
        if (ServiceLocator.getInstance().getSettings().isNightMode()) {
            item.setBackground(R.color.transparent_valdatra);
            View mask = item.getChildAt(0);
            if (mask != null && mask instanceof ImageView) {
                if (mask.getTag() == null) {
                    ((ImageView) mask).setAlpha(0);
                }
            } else {
                ImageView masker = new ImageView(item.getContext());
                masker.setImageResource(R.color.slg_list_select_backcolor);
                masker.setAlpha(0);
                item.addView(masker, 0, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        final Object itemObject = getItem(position);
        if (itemObject != null) {
            BlockedCallRecord record = (BlockedCallRecord) itemObject;

            CharSequence number = null;
            // Only records whose remark is "black_number" can get a region suffix; all others show
            // buildLabel's text and fall back to the raw phone number when that text is empty.
            if (record.remark.equals("black_number")) {

                ContactNameService contactService = ServiceLocator.getInstance()
                        .getService(ContactNameService.class);
                String locationText = contactService.lookupRegion(record.phoneNumber);

                // Without a region the label comes from buildLabel alone; unlike the other branch
                // there is no fallback to phoneNumber here.
                if (TextUtils.isEmpty(locationText)) {
                    number = buildLabel(record);
                } else {
                    // A missing phone number is replaced by a fixed placeholder text before the
                    // bracketed region is appended.
                    String labelText = String.format("%s (%s)",
                            TextUtils.isEmpty(record.phoneNumber) ? "未知号码" : record.phoneNumber,
                            locationText);
                    Spannable span = new SpannableString(labelText);
                    // The span starts at the full length minus the region length minus 2, so it
                    // covers both brackets and the region but not the space. For "123 (AB)" that
                    // is 8 - 2 - 2 = 4, the opening bracket, through the end.
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#b9b9b9")),
                            labelText.length() - locationText.length() - 2,
                            labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The same range also gets an absolute 14sp size, converted to pixels with the
                    // application context.
                    span.setSpan(
                            new AbsoluteSizeSpan(DensityUtil.spToPx(ServiceLocator.getInstance()
                                    .getAppContext(), 14.0f)),
                            labelText.length() - locationText.length() - 2,
                            labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    number = span;
                }
            } else {
                number = buildLabel(record);
                if (TextUtils.isEmpty(number)) {
                    number = record.phoneNumber;
                }
            }


            // number must be non-null here; a null record.phoneNumber with an empty label would throw.
            String pub = PubNumRecognizer.getInstance().pubRecognize(number.toString());
            // A non-empty name from PubNumRecognizer replaces the number as the title.
            if (!TextUtils.isEmpty(pub))
                item.setTitle(pub);
            else
                item.setTitle(number);

            Context context = parent.getContext();

            item.setTagText(formatTime(record.date));

            // A new 15 by 15 dp dot, vertically centered with 5 dp on its right, is built and
            // handed to setTipView on every bind; only its visibility depends on the record.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 15), DensityUtil.dpToPx(context, 15));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = DensityUtil.dpToPx(context, 0);
            lp.rightMargin = DensityUtil.dpToPx(context, 5);

            View badge = new View(context);
            badge.setBackgroundResource(R.drawable.conversation_list_new_dot);

            item.setTipView(badge, lp, 0);

            // newFlag 1 marks an unread record, whose message text is tinted green in full and
            // whose dot is shown. Any other value shows the plain text and hides the dot.
            if (record.newFlag == 1) {
                Spannable span = new SpannableString(record.smsContent);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#5ad705")), 0, record.smsContent.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTipVisibility(View.VISIBLE);
                item.setDetailText(span);

            } else {
                item.setTipVisibility(View.GONE);
                item.setDetailText(record.smsContent);
            }
            // The avatar is looked up from the text in number, so whichever label was built above
            // decides the lookup.
            AvatarLoader.getInstance().loadAvatar(TelNode.fromAddress(number.toString()), item.getAccessImageView());
            if (position == 0 || position == 3 || position == 6)
                record.isShown = true;
            item.setExtraInfoVisable(View.VISIBLE);
            // The bracketed figure counts every listed entry with the same phone number, so it is
            // recomputed from the current items on each bind.
            item.setExtraInfoText("(" + countSmsFrom(record.phoneNumber) + ")");
            // The title is capped to leave room for the avatar, the button area and, for unread
            // rows, the dot.
            int maxWidth = calculateTextMaxWidth(record.newFlag == 1 ? true : false);
            item.getTitleCtrl().setMaxWidth(maxWidth);
        }
        return view;
    }

    /**
     * Takes the screen width and subtracts fixed widths: a 40 dp margin, a 36 dp avatar, a 164 dp
     * button area, and 20 dp more when unread. On a 1080 px screen at 3 px per dp that gives 1080
     * - 120 - 108 - 492 - 60 = 300 px unread, or 360 px read.
     */
    private int calculateTextMaxWidth(boolean isUnread) {
        int listItemWidth = DensityUtil.getScreenWidth(ServiceLocator.getInstance().getAppContext())
                - DensityUtil.dpToPx(40);
        int avatarWidth = DensityUtil.dpToPx(36);
        int buttonLayoutWidth = DensityUtil.dpToPx(164);
        int unreadLabelWidth = 0;
        if (isUnread) {
            unreadLabelWidth = DensityUtil.dpToPx(20);
        } else {
            unreadLabelWidth = DensityUtil.dpToPx(0);
        }
        return listItemWidth - avatarWidth - buttonLayoutWidth - unreadLabelWidth;
    }

    /** How many of the listed SMS came from the number. */
    private int countSmsFrom(String number) {
        int count = 0;
        // Walks the whole items list on each call. TextUtils.equals treats two null numbers as
        // equal, so records without a number are counted together.
        for (BlockedItemBase item : items) {
            if (TextUtils.equals(number, item.phoneNumber)) {
                count++;
            }
        }
        return count;
    }

    private String formatTime(long millTime) {
        // The formatter is given the current time on each call, so the text is relative to the
        // moment the row is bound.
        TimeFormatter format = new TimeFormatter(System.currentTimeMillis());
        return format.format(millTime);
    }

    /** Records of the category in the store. */
    public int getRecordCount() {
        return BlockedCallServices.getCallInfo().countSmsWhere(category);
    }

    /** Unread records of the category in the store. */
    public int getPhoneBlockCount() {
        return BlockedCallServices.getCallInfo().countNewSmsWhere(category);
    }

    /** Whether the store holds other records, or other unread ones, than the list shows. */
    public boolean hasBlockCountChanged() {
        // Two store queries plus countType1Items run on every call, and either difference counts
        // as a change.
        return getRecordCount() != items.size() || getPhoneBlockCount() != countType1Items();
    }

    /** Loads the list again from the store. */
    public void reload() {
        // The store's result is copied into a fresh ArrayList before setItems, so the adapter
        // works on its own list.
        setItems(new ArrayList<BlockedItemBase>(BlockedCallServices.getCallInfo().listSms(category)));
    }

    public void clearRecords() {
        // Unlike the counting and listing queries, this call is not given the category.
        BlockedCallServices.getCallInfo().clearSms(null);
    }

    public void removeRecord(BlockedCallRecord record) {
        // Deletes by phone number and date together. items is not changed here, so the row stays
        // until the list is reloaded.
        BlockedCallServices.getCallInfo().deleteSms(record.phoneNumber, record.date);
    }

}
