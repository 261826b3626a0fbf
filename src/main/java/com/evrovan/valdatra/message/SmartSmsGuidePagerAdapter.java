package com.evrovan.valdatra.message;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SmartSmsGuidePagerAdapter extends PagerAdapter
{

    @Override
    public int getCount()
    {
        return pages.size();
    }

    private static int pageWidth;
    private int nextIndex;

    public SmartSmsGuidePagerAdapter(Context context)
    {
        pageWidth = DensityUtil.dpToPx(context, 360);
        nextIndex = 0;
        pages = new ArrayList<View>();
        View firstPage = LayoutInflater.from(context).inflate(R.layout.smart_sms_guide_page1, null);
        View secondPage = LayoutInflater.from(context).inflate(R.layout.smart_sms_guide_page1, null);
        ((ImageView) secondPage.findViewById(R.id.sms_image)).setImageResource(R.drawable.smart_sms_guide_page2);
        pages.add(firstPage);
        pages.add(secondPage);
    }

    private List<View> pages;

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        if (nextIndex < getCount() && container instanceof ViewPager)
        {
            View v = pages.get(nextIndex);
            ((ViewPager) container).addView(v, -2);
            ++nextIndex;
        }
        return pages.get(position);
    }

}
