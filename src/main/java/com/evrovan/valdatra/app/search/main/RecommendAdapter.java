/*
 * Shows suggestion strings in a list and tints the first occurrence of the current keyword inside
 * each one. The caller swaps in a new list with setItems and sets the keyword with setHeader.
 * Neither setter notifies the list, so the caller must trigger a refresh.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<String>();
    private String keyword;

    public RecommendAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null past the end of the list, so getItem and getView treat out-of-range positions
     * as having no text.
     */
    public String getItemText(int position) {
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.search_recommend_item, parent, false);
        }
        final String text = getItemText(position);
        // An empty suggestion skips the setText call, so a recycled row keeps its old text.
        if (!TextUtils.isEmpty(text)) {
            SpannableString tmpText = new SpannableString(text);
            // setHeader must have been called before rows are drawn, since keyword's length is
            // read here. A suggestion shorter than the keyword cannot contain it and is shown
            // untinted.
            int len = keyword.length(), top = text.length();
            if(top >= len) {
                // Only the first match is tinted and the search is case-sensitive. For example,
                // text "coffee shop" with keyword "shop" gives index 7, and the span covers 7 to
                // 11.
                int index = text.indexOf(keyword);
                if(index >= 0) {
                tmpText.setSpan(new ForegroundColorSpan(
                        Color.rgb(0x2d, 0x78, 0x00)), index, index + len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            }
            
            ((TextView) view.findViewById(R.id.hint)).setText(tmpText);
        }
        return view;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to it show up in this
     * adapter.
     */
    public void setItems(ArrayList<String> recommends) {
        items = recommends;
    }
    
    public void setHeader(String keyword) {
        this.keyword = keyword;
    }
    
    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

}
