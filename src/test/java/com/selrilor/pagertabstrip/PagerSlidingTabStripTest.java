package com.selrilor.pagertabstrip;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The contacts tab's page strip: one tab per page, a tap selects the page, the pager's page selects the tab. */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    private static PagerAdapter pages(final String... titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(titles[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }

    @Test
    public void tabsFollowThePagerBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabTextColor, "#FF666666")
                .addAttribute(R.attr.tabTextSelectedColor, "#FF00AA00")
                .build();
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, attrs);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(pages("联系人", "黄页"));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip, new LinearLayout.LayoutParams(480, 60));
        root.addView(pager, new LinearLayout.LayoutParams(480, 600));
        activity.setContentView(root);
        strip.setViewPager(pager);

        assertEquals("联系人", ((TextView) strip.getTabAt(0)).getText().toString());
        assertEquals("黄页", ((TextView) strip.getTabAt(1)).getText().toString());
        assertEquals(0xFF00AA00, ((TextView) strip.getTabAt(0)).getCurrentTextColor());

        strip.getTabAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, strip.getSelectedPosition());
        assertEquals(0xFF00AA00, ((TextView) strip.getTabAt(1)).getCurrentTextColor());
        assertEquals(0xFF666666, ((TextView) strip.getTabAt(0)).getCurrentTextColor());

        pager.setCurrentItem(0, false);
        assertEquals(0, strip.getSelectedPosition());
    }

    @Test
    public void aPagerWithoutPagesIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new PagerSlidingTabStrip(activity).setViewPager(new ViewPager(activity));
            fail("a pager without an adapter was taken");
        } catch (IllegalStateException expected) {
        }
    }
}
