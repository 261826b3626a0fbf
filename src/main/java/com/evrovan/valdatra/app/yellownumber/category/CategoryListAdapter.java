/*
 * Adapter that turns a category's entries into letter sections for an indexed list. groupByLetter
 * sorts entries into buckets "#" then A–Z, keeps the non-empty buckets in that order as sections,
 * and records the flat start position of each one. getCount, getItem, getPositionForSection and
 * getSectionForPosition all walk the sections, adding up their sizes, to map between flat
 * positions and sections. getItemView fills a CategoryListItemView; tapping a row opens the detail
 * activity and records statistics. Section and pinned headers take their text from the section
 * names.
 */
package com.evrovan.valdatra.app.yellownumber.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.ui.widget.indexlist.IndexListAdapter;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.DrawableCache;
import com.evrovan.valdatra.framework.telephony.YellowPageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends IndexListAdapter {
    /**
     * Null until groupByLetter runs; every method treats null as an empty list.
     */
    private ArrayList<Pair<String,List<YellowPageEntry>>> sections;
    /**
     * Maps a section key to the flat position of its first entry. groupByLetter writes it for each
     * non-empty bucket.
     */
    private Map<String,Integer> letterPositions=new HashMap<String,Integer>();
    private Context context;
    
    @Override
    public Object[] getSections() {
        // Null before the first grouping.
        return getSectionNames();
    }

    public CategoryListAdapter(Context context){
        this.context = context;
    }
    
    /**
     * Null when no section has this key.
     */
    public Integer getPositionForLetter(String key){
        return letterPositions.get(key);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = new CategoryListItemView(parent.getContext());
        }
        final YellowPageEntry entry = (YellowPageEntry) getItem(position);
        // getItem returns null for a position past the end.
        if (null==entry) {
            return view;
        }
        // Only a CategoryListItemView is filled; any other recycled view is returned as it is.
        if (view instanceof CategoryListItemView) {
            // Only the first number is shown, so each entry's numbers array needs at least one
            // element.
            final String number = entry.numbers[0];
            final String name = entry.label;
            final String areaCode = entry.areaCode;
            CategoryListItemView itemLayout = (CategoryListItemView) view;
            itemLayout.setName(name);
            itemLayout.setNumber(number);
            // With no type the default icon is shown. If DrawableCache already holds a drawable
            // for the type, it is set directly. Otherwise the row loads it asynchronously, using
            // the type string as the image URL.
            if (TextUtils.isEmpty(entry.type)) {
                itemLayout.resetImage();
            } else {
                Drawable drawable = getYellowNumberService()
                        .getDrawable(entry.type);
                if (drawable != null) {
                    itemLayout.setImage(entry.type, drawable);
                } else {
                    itemLayout.loadImage(entry.type);
                }
            }
            // A new listener is set on each bind and captures the current entry, so a recycled row
            // opens the entry it shows now.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(entry);

                    // The event carries the entry's area code and name, and a separate pingback
                    // counter is incremented.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("来源", areaCode);
                    param.put("名称", name);
                    
                    getStatisticsService().recordEvent("打开电话大全_详情",
                            param);
                    PingbackService.getInst().increamentPingBackCount(
                            "DHDQ_CKXQ");
                }
            });
        }

        return view;
    }
    
    /**
     * Builds the sections from scratch and assigns them at the end. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void groupByLetter(final List<YellowPageEntry> entries){
        ArrayList<Pair<String,List<YellowPageEntry>>> sects=new ArrayList<Pair<String, List<YellowPageEntry>>>();
        Map<String, List<YellowPageEntry>> pairs = new LinkedHashMap<String, List<YellowPageEntry>>();
        // Inserting "#" first and relying on LinkedHashMap's insertion order makes the sections
        // run "#", A, B … Z.
        pairs.put("#", new ArrayList<YellowPageEntry>());
        int start = ((int)'A');
        int end = ((int)'Z');
        for (int i = start; i <= end; i++) {
            char[] chars = new char[1];
            chars[0] = (char) i;
            pairs.put(new String(chars, 0, 1), new ArrayList<YellowPageEntry>());
        }

        if (null != entries && entries.size() > 0) {
            for (YellowPageEntry entry : entries) {
                Character letter = entry.firstLetter();
                // Entries with no first letter or a space are left out of every section. Any other
                // character outside 'A'–'Z' goes to "#": 'b' is 98, which is above 'Z' (90), so it
                // lands in "#".
                if(null != letter && letter != ' '){
                    List<YellowPageEntry> group = pairs.get((int)letter > end || (int)letter < start ? "#" : letter.toString());
                    group.add(entry);
                }
            }
        }
        
        // The loop ends when next() throws NoSuchElementException after the 27th key, which is
        // caught below; no key is empty, so the isEmpty break is never taken.
        Iterator<String> iterator = pairs.keySet().iterator();
        int index = 0;
        try {
            while (true) {
                String key = iterator.next();
                if(TextUtils.isEmpty(key)){
                    break;
                }
                List<YellowPageEntry> list = pairs.get(key);
                if (null != list && list.size() > 0) {
                    Pair<String, List<YellowPageEntry>> data = new Pair<String, List<YellowPageEntry>>(
                            key, list);
                    sects.add(data);
                    // With "#" holding 2 entries, A none and B 3, "#" maps to 0, B maps to 2, and
                    // the next non-empty section starts at 5.
                    letterPositions.put(key, index);
                    index += list.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        sections=sects;
    }

    @Override
    public int getCount() {
        int count=0;
        if(sections!=null){
            for(int i=0;i<sections.size();i++){
                count+=sections.get(i).second.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // A linear walk over the sections. A position past the end returns null, and getItemView
        // then returns the view unfilled.
        if(sections!=null){
            int start=0;
            for(int i=0;i<sections.size();i++){
                // Position 3 with section sizes 2 and 3: the first section covers 0–1, then start
                // becomes 2, and 3 falls in 2–4, so the result is the second section's entry at
                // index 1.
                if(position>=start && position<start+sections.get(i).second.size()){
                    return sections.get(i).second.get(position-start);
                }else{
                    start+=sections.get(i).second.size();
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so it changes whenever the grouping changes.
        return position;
    }
    
    private DrawableCache getYellowNumberService(){
        return ServiceLocator.getInstance()
                .get(DrawableCache.class);
    }
    
    /**
     * The entry travels as a Serializable extra. context is used to start the activity.
     */
    protected void openDetail(YellowPageEntry entry) {
        Intent intent = new Intent(context,
                YellowNumberItemDetailActivity.class);
        intent.putExtra(YellowNumberItemDetailActivity.EXTRA_DATA, entry);
        context.startActivity(intent);
    }
    
    protected FlurryReporter2 getStatisticsService(){
        return ServiceLocator.getInstance()
                .get(FlurryReporter2.class);
    }
    
    @Override
    public int getPositionForSection(int section) {
        int result=0;
        if(sections!=null){
            // Out-of-range sections are clamped; with 3 sections, section 5 becomes 2. With no
            // sections the index becomes -1, the loop does not run, and 0 is returned.
            if(section<0){
                section=0;
            }
            if(section>=sections.size()){
                section=sections.size()-1;
            }
            
            int start=0;
            for(int i=0;i<sections.size();i++){
                if(section==i){
                    return start;
                }else{
                    start+=sections.get(i).second.size();
                }
            }
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        if(sections!=null){
            int start=0;
            for(int i=0;i<sections.size();i++){
                if(position>=start && position<start+sections.get(i).second.size()){
                    return i;
                }else{
                    start+=sections.get(i).second.size();
                }
            }
        }
        // -1 when the position lies outside every section.
        return -1;
    }

    public String[] getSectionNames() {
        if (null == sections) {
            return null;
        }
        String[] names = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            names[i] = sections.get(i).first;
        }
        return names;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean visible) {
        TextView headerView = (TextView) view.findViewById(R.id.header);
        if (visible) {
            headerView.setVisibility(View.VISIBLE);
            // The position must be below getCount; otherwise the section index is -1 and the array
            // lookup throws.
            headerView.setText(getSectionNames()[getSectionForPosition(position)]);
            headerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            headerView.setTextColor(Color.parseColor("#2D7800"));
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSectionSelected(int section) {

    }

    /**
     * sectionView must be a TextView. The section argument is ignored and the section is worked
     * out again from the position.
     */
    @Override
    public void configurePinnedHeader(View sectionView, int position,
            int section) {
        ((TextView) sectionView).setText(getSectionNames()[getSectionForPosition(position)]);
    }
}
