package com.selrilor.pagertabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, with an indicator under the selected tab that
 * follows the pager's scrolling. A tab shows the page's title, its icon (when the adapter is an
 * {@link IconTabProvider}) or both, as tabStyle says; a tab tap selects its page. Styled by the
 * tab* attributes of {@link R.styleable#PagerSlidingTabStrip}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter whose pages have icons. */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public static final int STYLE_TEXT = 0;
    public static final int STYLE_ICON = 1;
    public static final int STYLE_ICON_LEFT_OF_TEXT = 2;
    public static final int STYLE_ICON_ABOVE_TEXT = 3;

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private int tabCount;
    private int currentPosition;
    private int selectedPosition;
    private float currentPositionOffset;
    private int lastScrollX;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand = true;
    private boolean textAllCaps = false;
    private boolean boldText = false;
    private int tabStyle = STYLE_TEXT;
    private int scrollOffset;
    private int indicatorHeight;
    private int indicatorPadding;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textPaddingBottom;
    private int iconWidth;
    private int iconHeight;
    private int iconToTextPadding;
    private int textSize;
    private int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        scrollOffset = dp(52);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabDividerColor, dividerColor);
        textColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextColor, textColor);
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextSelectedColor, textColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIndicatorHeight, indicatorHeight);
        indicatorPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIndicatorPadding, 0);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabDividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabItemPaddingLeftRight, tabPadding);
        textPaddingBottom = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextPaddingButtom, 0);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIndicatorScrollOffset, scrollOffset);
        iconWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIconWidth, 0);
        iconHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIconHeight, 0);
        iconToTextPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabIconToTextPadding, 0);
        textSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize, textSize);
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabItemBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_tabShouldExpand, shouldExpand);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_tabTextAllCaps, textAllCaps);
        tabStyle = a.getInt(R.styleable.PagerSlidingTabStrip_tabStyle, STYLE_TEXT);
        boldText = a.getInt(R.styleable.PagerSlidingTabStrip_tabTextStyle, 0) == 1;
        a.recycle();

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows the pager's pages as tabs and follows it; the pager must have its adapter. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Told of the pager's page changes after the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            int icon = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIconResId(i) : 0;
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, createTab(title == null ? "" : title.toString(), icon));
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private View createTab(String title, int icon) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        if (tabStyle != STYLE_ICON) {
            tab.setText(textAllCaps ? title.toUpperCase() : title);
        }
        if (tabStyle != STYLE_TEXT && icon != 0) {
            Drawable drawable = getResources().getDrawable(icon);
            int w = iconWidth > 0 ? iconWidth : drawable.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, w, h);
            if (tabStyle == STYLE_ICON_ABOVE_TEXT) {
                tab.setCompoundDrawables(null, drawable, null, null);
            } else {
                tab.setCompoundDrawables(drawable, null, null, null);
            }
            tab.setCompoundDrawablePadding(iconToTextPadding);
        }
        return tab;
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, textPaddingBottom);
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(null, boldText ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            tab.setSelected(i == selectedPosition);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Between two tabs the indicator slides and stretches from one to the other.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left + indicatorPadding, height - indicatorHeight, right - indicatorPadding, height, rectPaint);
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /** The tab of a page (a TextView), or null. */
    public View getTabAt(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
