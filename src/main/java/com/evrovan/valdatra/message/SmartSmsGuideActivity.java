package com.evrovan.valdatra.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SmartSmsGuideActivity extends Activity
{
    private int dotSize;
    private int spacerSize;
    private View startButton;
    private View checkBox;
    private View commitLayout;
    private boolean agreed = true;
    private List<View> dots = new ArrayList<View>();
    private LinearLayout dotLayout;
    private int currentPage;
    private ViewPager pager;

    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        private int page = 0;

        public void onPageScrollStateChanged(int state)
        {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        public void onPageSelected(int position)
        {
            selectPage(position);
        }
    }

    private void selectPage(int page)
    {
        if (this.currentPage != page)
        {
            dots.get(currentPage).setBackgroundResource(R.drawable.smart_sms_guide_dot_not_cur);
            View dot = dots.get(page);
            dot.setBackgroundResource(R.drawable.smart_sms_guide_dot_cur);
            if (page == 1)
            {
                commitLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
            }
            else
            {
                commitLayout.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
            }
            currentPage = page;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_sms_guide_layout);
        dotLayout = (LinearLayout) findViewById(R.id.smart_sms_guide_dot_layout);
        commitLayout = (LinearLayout) findViewById(R.id.smart_sms_guide_commit_layout);
        startButton = findViewById(R.id.smart_sms_guide_start);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPrefs.getInstance().putBoolean("sms_user_plan",agreed);
                finish();
            }
        });
        commitLayout.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        checkBox = findViewById(R.id.smart_sms_guide_check_box);
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                agreed = !agreed;
                checkBox.setBackgroundResource(agreed ? R.drawable.smart_sms_guide_selected : R.drawable.smart_sms_guide_unselected);
            }
        });
        dotSize = DensityUtil.dpToPx(this, 6);
        spacerSize = DensityUtil.dpToPx(SmartSmsGuideActivity.this, 8);
        pager = (ViewPager) findViewById(R.id.smart_sms_guide_pager);
        pager.setScrollContainer(true);
        SmartSmsGuidePagerAdapter adapter = new SmartSmsGuidePagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener());
        for (int i = 0; i < 2; i++)
        {
            View dot = new View(SmartSmsGuideActivity.this);
            dot.setBackgroundResource(i == 0 ? R.drawable.smart_sms_guide_dot_cur : R.drawable.smart_sms_guide_dot_not_cur);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dotSize, dotSize);
            dotLayout.addView(dot, params);
            dots.add(dot);
            if (i != 1)
            {
                params = new FrameLayout.LayoutParams(spacerSize, spacerSize);
                dot = new View(SmartSmsGuideActivity.this);
                dot.setVisibility(View.INVISIBLE);
                dotLayout.addView(dot, params);
            }
        }

    }

}
