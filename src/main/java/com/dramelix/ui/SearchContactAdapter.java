/*
 * Backs the search result list of CreatMsgActivity. setFilter upper-cases the query and rebuilds
 * items from the activity's TelNode list, keeping nodes whose name or number contains it or whose
 * pinyin or pinyin initials match. getView draws each hit with avatar, name, number, area and an
 * optional phone-type label, highlights the matched text and shows whichever of the last message
 * or last call is newer. A non-empty filter with no hits yields one placeholder row of a second
 * view type. setFilter does not notify the list, so the caller must refresh it afterwards.
 */
package com.dramelix.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.sms.AreaLookup;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.dramelix.bean.TelNode;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.PhoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter {

    private Context context;
    private CreatMsgActivity activity;
    /**
     * Rebuilt by setFilter; an empty list together with a non-empty filter is what produces the
     * placeholder row.
     */
    public ArrayList<TelNode> items = new ArrayList<TelNode>();
    /**
     * Kept upper-cased, and names are tested with a plain contains, so letters in a name match
     * only where the name has them in upper case.
     */
    private String filter = "";
    public final int contactViewType = 1;
    private String datePattern = "MM-dd";
    private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
    public final int emptyViewType = 0;

    /**
     * Affects only the placeholder row's fill space; hidden by default.
     */
    private boolean hideFillSpace = true;

    public SearchContactAdapter(CreatMsgActivity act) {
        this.context = act;
        this.activity = act;
    }

    /**
     * Results are cleared before anything else, so an empty query leaves items empty and getCount
     * returns 0; a null filter throws on toUpperCase.
     */
    public void setFilter(String filter) {
        items.clear();
        this.filter = filter.toUpperCase();
        if (this.filter.length() > 0) {
            collectMatches();
        }
    }

    /**
     * Tests each searchable node for a name match, then number, pinyin and pinyin initials, and
     * adds it at the first test that passes, so no node is added twice. Returns with no results
     * while the activity has no node list.
     */
    private void collectMatches() {
        List<TelNode> allItems = activity.getTelNodes();
        if (filter.length() == 0 || allItems == null) {
            return;
        }

        for (TelNode node : allItems) {
            if (!node.isSearchable()) {
                continue;
            }
            if (node.name != null && node.name.contains(filter)) {
                items.add(node);
                continue;
            }
            if (node.number != null && node.number.contains(filter)) {
                items.add(node);
                continue;
            }

            if (node.matchesPinyin(filter)) {
                items.add(node);
                continue;
            }
            if (node.matchesPinyinInitials(filter)) {
                items.add(node);
                continue;
            }
        }
    }

    /**
     * The view's text is cast to Spannable, so the TextView must hold spannable text or the cast
     * throws. Only the first occurrence is marked: filter "13" in "13813" gets a span from 0 to 2,
     * the first two characters. The bounds check skips setSpan when indexOf returns -1.
     */
    private void highlightText(TextView view, int highStyle) {
        Spannable text = (Spannable) view.getText();
        TextAppearanceSpan span = new TextAppearanceSpan(context, highStyle);
        text.removeSpan(span);
        int startIdx = view.getText().toString().indexOf(filter);
        int searchLen = filter.length();
        int strLen = view.getText().length();

        if (startIdx >= 0 && 1 <= searchLen && startIdx + searchLen <= strLen) {
            text.setSpan(span, startIdx, startIdx + searchLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void onNameMatched() {

    }

    /**
     * Uses the same name and number tests as collectMatches, so a node found only by pinyin or
     * initials gets no highlight in either view.
     */
    private void highlightMatches(TelNode node, TextView tvName, TextView tvTel) {
        if (filter.length() == 0) {
            return;
        }

        if (node.name != null && node.name.contains(filter)) {
            highlightText(tvName,
                    R.style.cre_msg_search_name_hightlight_style);
        }
        if (node.number != null && node.number.contains(filter)) {
            highlightText(tvTel,
                    R.style.cre_msg_search_tel_hightlight_style);
        }

        if (node.matchesPinyin(filter)) {
            onNameMatched();
        }

    }

    @Override
    public int getCount() {
        return items.size() > 0 ? items.size() : TextUtils.isEmpty(filter) ? 0
                : 1; // 由于EMpty显示条目本身不存在数据源中，为了让它显示，需要把getCount返回为1
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no backing item, so it returns null.
        return items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, decided only by whether items is empty.
        return items.size() == 0 ? emptyViewType : contactViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        View v;
        ContactItemHolder holder = null;
        NoContactHolder noContactHolder = null;

        if (convertView == null) {
            v = createView(context, viewType, parent);
            switch (viewType) {
                case contactViewType:
                    holder = (ContactItemHolder) v.getTag();
                    break;

                case emptyViewType:
                    noContactHolder = (NoContactHolder) v.getTag();
                    break;
            }
        } else {
            v = convertView;
            switch (viewType) {
                case contactViewType:
                    // BaseAdapter's default getViewTypeCount is 1, so the list may hand back a
                    // recycled view of the other type; the tag check replaces it with a freshly
                    // inflated one.
                    if (!(v.getTag() instanceof ContactItemHolder)) {
                        v = createView(context, viewType, parent);
                    }
                    holder = (ContactItemHolder) v.getTag();
                    break;
                case emptyViewType:
                    if (!(v.getTag() instanceof NoContactHolder)) {
                        v = createView(context, viewType, parent);
                    }
                    noContactHolder = (NoContactHolder) v.getTag();
                    break;
            }
        }
        
        switch (viewType) {
            case contactViewType:
                // A row is bound only when the node has a number; otherwise its views keep
                // whatever they already show.
                TelNode node = items.get(position);
                if (node.number != null) {
                    TelNode realNode = node;
                    holder.normalImage.setVisibility(View.GONE);
                    holder.selectImage.setVisibility(View.GONE);
                    // Contacts get their photo from AvatarLoader; any other node gets the fixed
                    // stranger image.
                    if (realNode.isContact() && holder.contactPhoto != null) {
                        holder.contactPhoto.setVisibility(View.VISIBLE);
                        AvatarLoader.getInstance().loadAvatar(realNode,
                                holder.contactPhoto);
                    } else {
                        holder.contactPhoto
                                .setImageResource(R.drawable.main_stranger_btn);
                    }

                    if (holder.nameText != null) {
                        holder.nameText.setText(node.name);
                        holder.nameText.getPaint().setFakeBoldText(false);
                    }
                    
                    // 如果有电话归属地，就显示
                    String address = AreaLookup.getInstance().getArea(node.number);
                    // Builds the secondary line: area first, then " | " and the phone-type label
                    // when both apply, so area A and label L give "A | L"; with no area the label
                    // stands alone.
                    StringBuilder sBuilder = new StringBuilder();
                    if(address != null) {
                        sBuilder.append(address);
                    }
                    // The phone-type label is added only when a neighbouring row has the same
                    // name, to tell apart several numbers of one contact. A null name in realNode
                    // adds no label.
                    if (((position + 1 < items.size()) && items.get(position + 1) != null)
                            || ((position > 0) && items.get(position - 1) != null)) {
                        // Only the rows directly above and below are compared, so two numbers of
                        // one name with another row between them get no label.
                        if (realNode.name != null && ((position + 1 < items.size())
                                && realNode.name.equals(items.get(position + 1).name)
                                || ((position > 0) && realNode.name.equals(items
                                        .get(position - 1).name)))) {
                            if(address != null) {
                                sBuilder.append(" | ");
                            }
                            sBuilder.append(PhoneUtils.getCallTypeLabel(realNode.phoneType, realNode.typeLabel));
                        }
                    }
                    // An empty builder still sets "", which clears text left on a recycled row.
                    if (holder.telTypeText != null && sBuilder != null) {
                        holder.telTypeText.setText(sBuilder.toString());
                    }
                    
                    if (holder.telText != null) {
                        holder.telText.setText(node.number);
                    }
                    
                    // Must follow the setText calls, since highlightText reads and spans the text
                    // now in each view.
                    highlightMatches(node, holder.nameText, holder.telText);
                    // Cleared first so a recycled row keeps no previous time or icon when this
                    // node has neither date.
                    holder.recentTimeText.setText("");
                    holder.recentIcon.setVisibility(View.GONE);
                    long time = 0;
                    // Shows the newer of message date and last call date; a tie goes to the call,
                    // e.g. date 5 and lastCallDate 5 shows the call icon. A zero result leaves
                    // time and icon hidden.
                    if (!(realNode.date > realNode.lastCallDate)) {
                        time = realNode.lastCallDate;
                        if (time != 0 && holder.recentIcon != null) {
                            holder.recentIcon.setVisibility(View.VISIBLE);
                            holder.recentIcon
                                    .setImageResource(R.drawable.tel);
                        }

                    } else {
                        time = realNode.date;
                        if (time != 0 && holder.recentIcon != null) {
                            holder.recentIcon.setVisibility(View.VISIBLE);
                            holder.recentIcon
                                    .setImageResource(R.drawable.msg);
                            
                        }
                    }

                    if (time != 0 && holder.recentTimeText != null) {
                        // A new TimeFormatter is made with the current time on every bind.
                        String s2 = new TimeFormatter(System.currentTimeMillis())
                                .format(time);
                        holder.recentTimeText.setText(s2);

                    }
                }
                break;
            case emptyViewType:
                // Read at bind time, so a change through setHideFillSpace shows the next time the
                // placeholder row is drawn.
                noContactHolder.fillSpace.setVisibility(hideFillSpace ? View.GONE
                        : View.VISIBLE);
                
                break;
        }

        return v;
    }

    /**
     * Inflates the layout for the view type and stores its holder as the view tag, which getView
     * uses to recognise recycled views; any other type returns null.
     */
    private View createView(Context context, final int viewType, ViewGroup parent) {
        View v = null;
        switch (viewType) {
            case emptyViewType:
                v = LayoutInflater.from(context).inflate(
                        R.layout.sms_no_contact, parent, false);
                NoContactHolder noContactHolder = new NoContactHolder();
                noContactHolder.hintText = (TextView) v
                        .findViewById(R.id.sms_no_contact_hint);
                noContactHolder.fillSpace = v
                        .findViewById(R.id.sms_no_contact_fillspace);
                v.setTag(noContactHolder);
                break;

            case contactViewType:
                v = LayoutInflater.from(context).inflate(
                        R.layout.create_contact_item, parent, false);
                ContactItemHolder holder = new ContactItemHolder();
                holder.contactPhoto = (ImageView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_contact_photo_image);
                holder.nameText = (TextView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_name);
                holder.telTypeText = (TextView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_tel_type);
                holder.telText = (TextView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_tel);
                holder.recentTimeText = (TextView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_recent_time);
                holder.recentIcon = (ImageView) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_recent_photo_image);
                holder.lay1 = (LinearLayout) v.findViewById(R.id.lay_1);
                holder.mainLayout = (RelativeLayout) v
                        .findViewById(R.id.cre_msg_sel_per_contact_item_contact_main_layout);
                holder.normalImage = (ImageView) v
                        .findViewById(R.id.contact_item_normalI_image);
                holder.selectImage = (ImageView) v
                        .findViewById(R.id.contact_item_select_image);
                v.setTag(holder);
                break;

        }
        return v;

    }

    /**
     * Caches the child views of a contact row; a field stays null when the layout lacks its id,
     * which is why getView tests several of them before use.
     */
    public static class ContactItemHolder {
        public ImageView contactPhoto;
        public TextView nameText;
        public TextView telTypeText;
        public ImageView normalImage;
        public ImageView selectImage;
        public TextView telText;
        public RelativeLayout mainLayout;
        public TextView recentTimeText;
        public ImageView recentIcon;
        public LinearLayout lay1;
    }

    public static class NoContactHolder {
        public View fillSpace;
        public TextView hintText;
    }

    public void setHideFillSpace(boolean hide) {
        hideFillSpace = hide;
    }

}
