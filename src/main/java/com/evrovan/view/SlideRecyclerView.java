package com.evrovan.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list whose rows slide left to show a menu that the row keeps beyond its right edge (its last
 * child, laid out past the row's width). One row is open at a time; a tap anywhere closes it
 * after the tap has been handled.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int touchSlop;
    private View touchedView;
    private View openView;
    private float downX;
    private float downY;
    private int startScroll;
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMenuOpen() {
        return openView != null;
    }

    public void closeMenu() {
        if (openView != null) {
            openView.scrollTo(0, 0);
            openView = null;
        }
    }

    private static int menuWidth(View row) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        return Math.max(0, group.getChildAt(group.getChildCount() - 1).getRight() - group.getWidth());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean slid = sliding;
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !slid && openView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    closeMenu();
                }
            });
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                sliding = false;
                touchedView = findChildViewUnder(downX, downY);
                startScroll = touchedView == null ? 0 : touchedView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)
                        && menuWidth(touchedView) > 0) {
                    sliding = true;
                    if (openView != touchedView) {
                        closeMenu();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding || touchedView == null) {
            return super.onTouchEvent(e);
        }
        int max = menuWidth(touchedView);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int x = startScroll - (int) (e.getX() - downX);
                touchedView.scrollTo(Math.max(0, Math.min(max, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedView.getScrollX() > max / 2) {
                    touchedView.scrollTo(max, 0);
                    openView = touchedView;
                } else {
                    touchedView.scrollTo(0, 0);
                    openView = null;
                }
                sliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            closeMenu();
        }
    }
}
