/*
 * Lays out clickable items as pages of ten cells in a five-column grid inside a horizontal pager,
 * with a row of dots marking the current page. setItems splits the list into pages, builds each
 * grid with an ItemAdapter and hands the pages to a PagerViewAdapter; a PageChangeListener then
 * moves the current-dot highlight. Every touch first passes through a GestureDetector whose
 * callbacks toggle the pager's parent-intercept flag, so mostly vertical drags can go to the
 * enclosing view while taps, flings and horizontal swipes stay with the pager. initViews, run from
 * the BlockView constructor, finds the pager and indicator, so it must complete before setItems.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BlockPagerView extends BlockView {
	
	/**
	 * Static, so every instance shares it; each constructor recomputes it as 6 dp in its own
	 * context's density.
	 */
	private static int dotSize;
	private int dotSpacing;
	
	private List<GridView> pages = new ArrayList<GridView>();
	private List<View> dots = new ArrayList<View>();
	private MyViewPager pager;
	private LinearLayout indicatorLayout;
	/**
	 * Created in the constructor, after the super constructor has already run initViews.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Index of the dot currently drawn as current; starts at 0 to match the first dot marked in
	 * setItems.
	 */
	private int currentIndex;
	
	
	public BlockPagerView(Context context) {
		super(context);
		dotSize = DensityUtil.dpToPx(this.context, 6.0F);
		dotSpacing = DensityUtil.dpToPx(this.context, 5.0F);
		
		initGestureDetector(); 
	}

	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				pager.setParentIntercept(true);
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
				float x = Math.abs(distanceX);
				float y = Math.abs(distanceY);
				if (x * 2 < y && y > 50) {
					pager.setParentIntercept(false);
				} else {
					pager.setParentIntercept(true);
				}
				// The result only reaches gestureDetector.onTouchEvent, whose return value
				// dispatchTouchEvent discards.
				if (distanceY < 50)
					return true;
				else
					return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				pager.setParentIntercept(true);
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	public void setItems(List<YPClickableItem> items) {
		//控件初始化
		setTitle("");
		int size = items.size();
		// Ceiling division by ten cells per page: 23 items give 2 + 1 = 3 pages, 20 give exactly
		// 2, and 0 give none.
		int pageCount = size%10 > 0 ? size/10 + 1 : size/10;
		// With no pages the indicator is hidden; a single page hides it again inside the loop.
		indicatorLayout.setVisibility(pageCount > 0 ? VISIBLE : GONE); 
		for (int i = 0; i < pageCount; i ++) {
			ItemAdapter adapter = new ItemAdapter();
			// Page i takes items from 10i up to min(10i + 10, size), e.g. indices 20 to 22 for
			// page 2 of 23 items. subList returns a view backed by items, so the caller's list
			// must not change structurally afterwards.
			adapter.setItems( items.subList(i * 10, (i * 10 + 10) > size ? size : i * 10 + 10 ));
			
			GridView view = new GridView(context);
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setEnabled(false);
			view.setBackgroundColor(Color.WHITE);
			// Five columns give two rows for the ten cells of a full page.
			view.setNumColumns(5);
			view.setHorizontalSpacing(0);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setAdapter(adapter);
			
			pages.add(view);
			
			// One dot per page, the first marked current, only when there is more than one page;
			// updateIndicator indexes these dots by page number.
			if (pageCount != 1) {
				//仅多个页面时显示指示器
				View dot = new View(context);
				dot.setBackgroundResource(i == 0 ? R.drawable.yp_dot_current : R.drawable.yp_dot_not_current);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dotSize, dotSize);
				indicatorLayout.addView(dot, lp);
				dots.add(dot);
			} else {
				indicatorLayout.setVisibility(GONE);
			}
			// An invisible spacer of dotSpacing sits between consecutive dots, so indicatorLayout
			// holds dots and spacers interleaved while dots keeps only the dots.
			if (i != pageCount - 1) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dotSpacing, dotSpacing);
				View v = new View(context);
				v.setVisibility(INVISIBLE);
				indicatorLayout.addView(v, lp);
			}
		}
		pager.setClipChildren(false);
		pager.setPadding(0, 0, 0, 0);
		// The adapter itself adds each page view to the pager as pages are instantiated.
		pager.setAdapter(new PagerViewAdapter(context, pages));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new PageChangeListener());
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector == null) {
			initGestureDetector();	
		}
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Moves the current drawable from the old dot to the new one and does nothing when the same
	 * page is reselected. With a single page, dots is empty, but the only position, 0, equals
	 * currentIndex, so the list is never read.
	 */
	private void updateIndicator(int currentPage) {
		if (currentIndex != currentPage) {
			dots.get(currentIndex).setBackgroundResource(R.drawable.yp_dot_not_current);
			dots.get(currentPage).setBackgroundResource(R.drawable.yp_dot_current);
			currentIndex = currentPage;
		}
	}
	
	
	@Override
	protected void initViews() {
		super.initViews();
		
		// pager and indicatorLayout have no field initializers, so the values set here during the
		// super constructor survive; adding an initializer to either would reset it to null.
		pager = (MyViewPager)findViewById(R.id.yp_block_view_pager);
		pager.setScrollContainer(true);
		pager.setParentIntercept(true);
		indicatorLayout = (LinearLayout) findViewById(R.id.yp_block_view_pager_indicate);
		topSeparator.setVisibility(GONE);
	}


	@Override
	public int getLayoutResID() {
		return R.layout.yp_block_view_pager_layout;
	}
	
	/**
	 * Reclaims the touch stream when a drag starts and keeps the dots in step with the selected
	 * page.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int lastScrollState = ViewPager.SCROLL_STATE_IDLE;
		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the idle-to-dragging transition, the start of a user drag, sets the flag;
			// settling and later states leave it unchanged.
			if (lastScrollState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_DRAGGING) { 
				//页面拖动开始
				pager.setParentIntercept(true);
			}
			lastScrollState = state;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			updateIndicator(position);
		}
	}
}
