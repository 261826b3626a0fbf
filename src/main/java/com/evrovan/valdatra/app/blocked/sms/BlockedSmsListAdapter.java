/*
 * Lists CallItemExtra entries as selectable rows, each showing a name or number, an optional
 * region suffix, a time, the message text and a marked or unmarked icon. Selection lives in each
 * entry's isMarked flag. getView draws it, getSelectedItems collects the marked entries and
 * removeSelectedItems drops them from the adapter's list. The list changes through setItems or
 * removeSelectedItems, and neither notifies the views, so callers call notifyDataSetChanged
 * afterwards.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ReverseTLListItem;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.util.AvatarLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlockedSmsListAdapter extends BaseAdapter {

    /**
     * Starts as an empty LinkedList so counting works before setItems. setItems stores the
     * caller's list itself, not a copy, so the caller's later changes show here until
     * removeSelectedItems swaps in a new list.
     */
    private List<CallItemExtra> items;

    public BlockedSmsListAdapter() {
        items = new LinkedList<CallItemExtra>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position past the end yields null, which getView treats as nothing to
        // bind.
        return items == null || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever entries are removed.
        return position;
    }

    protected String formatTime(long millTime) {
        TimeFormatter format = new TimeFormatter(System.currentTimeMillis());
        return format.format(millTime);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReverseTLListItem view = null;
        // Styling and the night-mode mask are applied only when a new row is created; reused rows
        // keep what they got then.
        if (convertView != null) {
            view = (ReverseTLListItem) convertView;
        } else {

            view = new ReverseTLListItem(parent.getContext());

            view.setDetailTextSize(14);
            view.setTagTextSize(14);
            view.setLRdistance(12);
            view.setPaddingValues(16, 10, 16, 10);
            view.setDetailContentMaxLines(1);
            view.setDetailTextColor(Color.parseColor("#828282"));
            view.setBackground(R.drawable.conversation_list_selector);
            view.setTitleColor(Color.parseColor("#353535"));
            view.setTagTextColor(Color.parseColor("#828282"));
            // In night mode, child 0 serves as a transparent full-size mask. An existing untagged
            // ImageView is reset to alpha 0; otherwise a new one is inserted at index 0.
            if (ServiceLocator.getInstance().getSettings().isNightMode()) {
                view.setBackground(R.color.transparent_valdatra);
                View mask = view.getChildAt(0);
                if (mask != null && mask instanceof ImageView) {
                    if (mask.getTag() == null) {
                        ((ImageView) mask).setAlpha(0);
                    }
                } else {
                    ImageView masker = new ImageView(view.getContext());
                    masker.setImageResource(R.color.slg_list_select_backcolor);
                    masker.setAlpha(0);
                    view.addView(masker, 0, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
        CallItemExtra item = (CallItemExtra) getItem(position);
        if (item != null) {

            String label = null;
            // The display text from ContactNameUtil is fetched only when the telephony lookup
            // finds a city. It becomes the suffix only if it is non-empty and is neither of two
            // fixed placeholder texts, compared ignoring case.
            String locationText = PhoneCallHelper2.getTelephonyService().lookupByNumber(item.number).getCity();
            if (!TextUtils.isEmpty(locationText)) {
                locationText = ContactNameUtil.getInstance().getDisplayText(item.number, false);
                if (!TextUtils.isEmpty(locationText) && !"未知地区".equalsIgnoreCase(locationText)
                        && !"本地号码".equalsIgnoreCase(locationText))
                    label = locationText;
            }

            // Uses the name when it is set and non-empty, else the number.
            CharSequence finalLabel = item.name != null && !item.name.equals("") ? item.name : item.number;
            if (!TextUtils.isEmpty(label)) {
                String labelText = finalLabel + " (" + label + ")";
                Spannable span = new SpannableString(labelText);
                // The range starts at the full length minus the label length minus 2, covering
                // both brackets and the label. For "Ann (X)" that is 7 - 1 - 2 = 4, the opening
                // bracket.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
                        labelText.length() - label.length() - 2, labelText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(parent.getContext(), 14.0f)),
                        labelText.length() - label.length() - 2, labelText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalLabel = span;
            }

            // Public-number recognition uses the raw number, not the label, and a non-empty result
            // wins as the title.
            String pub = PubNumRecognizer.getInstance().pubRecognize(item.number);
            if (!TextUtils.isEmpty(pub))
                view.setTitle(pub);
            else
                view.setTitle(finalLabel);
            view.setTagText(formatTime(item.timestamp));
            view.setDetailText(item.sourceText);
            View v = view.findViewById(R.id.white);
            if (v != null) {
                // The view with id white, when present, is hidden only on the first row.
                if (position != 0) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }

            }

            if (item.isMarked) {
                view.setImgResource(R.drawable.blacklist_icon_select);
            } else {
                view.setImgResource(R.drawable.blacklist_icon_unselect);
            }

            // The avatar lookup uses the text of the final label, which may be a name with a
            // region suffix rather than the number.
            AvatarLoader.getInstance().loadAvatar(TelNode.fromAddress(finalLabel.toString()), view.getLogoImageView());
        }
        return view;
    }

    public List<CallItemExtra> getSelectedItems() {
        // Returns a new list of marked entries in list order; changing it leaves the adapter's
        // list alone.
        List<CallItemExtra> selectedItems = new ArrayList<CallItemExtra>();
        for (CallItemExtra item : items) {
            if (item.isMarked) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public void setItems(List<CallItemExtra> items) {
        this.items = items;
    }

    public void removeSelectedItems() {

        // Builds a new ArrayList of unmarked entries instead of removing in place, so a list given
        // earlier to setItems keeps all its entries.
        List<CallItemExtra> remainItems = new ArrayList<CallItemExtra>();

        for (CallItemExtra item : items) {
            if (!item.isMarked) {
                remainItems.add(item);
            }
        }

        items = remainItems;
    }
}
