package com.dramelix.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;

/**
 * 联系人智能排序组合界面
 */
public class TssView extends RelativeLayout {
    private int highlightIndex = 0;
    private Context context;

    private float density;

    /**
     * The `ViewPager' to contain multi-page information.
     */
    private ViewPager pager;

    /**
     * The `LinearLayout' to contain walker dots.
     */
    private LinearLayout walker;

    public TssView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TssView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Converts dp to pixels: 10 dp is 20 px at density 2.
        density = this.context.getResources().getDisplayMetrics().density;

        /* Page view */
        LayoutParams pagesParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        pager = new ViewPager(this.context);
        // Fragment pager adapters place pages by the container's id, so the pager needs one.
        pager.setId(R.id.tss_layout_viewpager);
        pager.setLayoutParams(pagesParams);
        // Page selection moves the highlighted dot; there must be at least as many dots as pages,
        // or setHighlightWalker throws.
        pager.setOnPageChangeListener(new TssPageChangeMonitor() {
            @Override
            public void onPageSelected(int index) {
                setHighlightWalker(index);
            }
        });

        addView(pager);

        /* Indicator view */
        LayoutParams walkerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Dots sit centred at the bottom, 10 dp up, on top of the full-size pager.
        walkerParams.addRule(ALIGN_PARENT_BOTTOM);
        walkerParams.addRule(CENTER_HORIZONTAL);
        walkerParams.bottomMargin = (int) (density * 10);

        walker = new LinearLayout(this.context);
        walker.setId(R.id.tss_layout_walker);
        walker.setLayoutParams(walkerParams);
        walker.setOrientation(LinearLayout.HORIZONTAL);
        addView(walker);
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Adds or removes dots at the end until count exist; 5 dots and count 3 remove the last two.
     * New dots are drawn normal.
     */
    public void setWalkerDotCount(int count) {
        int i, delta = count - walker.getChildCount();

        if (delta > 0) {
            for (i = 0; i < delta; i ++) {
                /* Instance a ImageView and add it into [walker]. */
                walker.addView(createDotView());
            }
        } else {
            for (i = delta; i < 0; i ++) {
                walker.removeViewAt(walker.getChildCount() - 1);
            }
        }
    }

    private ImageView createDotView() {
        final LinearLayout.LayoutParams walkerDotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2 dp on each side, 4 dp between adjacent dots.
        walkerDotParams.leftMargin = walkerDotParams.rightMargin =
                (int) (density * 2);

        ImageView walkerDot = new ImageView(context);
        walkerDot.setLayoutParams(walkerDotParams);
        walkerDot.setScaleType(ImageView.ScaleType.MATRIX);
        walkerDot.setImageResource(R.drawable.tss_walker_dot_normal);

        return walkerDot;
    }

    /**
     * Resets the old dot before setting the new one, so passing the current index keeps it
     * highlighted. With no dots every index throws.
     */
    public void setHighlightWalker(int newly) {
        int count = walker.getChildCount();

        if (newly < 0 || newly >= count) {
            throw new IndexOutOfBoundsException("setHighlightPage, index:" + newly + ", count: " + count);
        }

        ImageView view;
        view = (ImageView) walker.getChildAt(highlightIndex);
        view.setImageResource(R.drawable.tss_walker_dot_normal);

        view = (ImageView) walker.getChildAt(newly);
        view.setImageResource(R.drawable.tss_walker_dot_highlight);

        highlightIndex = newly;
    }
}
