/*
 * Overlay frame that pops up a menu built from a list of arbitrary items. Each show rebuilds the
 * rows from a row layout given as an attribute, lets MenuItemListener fill them through bindItem,
 * and appends a final clear row. The menu view is inflated once and is attached as a child on show
 * and detached on hide. The showing flag keeps repeated show calls from re-attaching it,
 * re-animating it or firing onShow again. MenuSwitchListener hears each show and hide.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;
import com.evrovan.util.ViewUtil;

import java.util.List;

public class SlgMenuContainer extends FrameLayout
{
    private MenuItemListener itemListener;
    private MenuSwitchListener switchListener;
    private LayoutInflater inflater;

    private LinearLayout itemContainer;
    private RelativeLayout menuView;
    private boolean showing = false;
    /**
     * Row layout resource read from styleable index 0; every row of every show is inflated from
     * it.
     */
    private final int itemLayoutId;

    public SlgMenuContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added and removed on each show and hide;
        // itemContainer lives inside it across cycles.
        menuView = (RelativeLayout) inflater.inflate(
                R.layout.valdatra_menu_layout, null);
        itemContainer = (LinearLayout) menuView
                .findViewById(R.id.valdatra_menu_item_container);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValdatraMenuContainer);
        itemLayoutId = a.getResourceId(0, 0);
        a.recycle();
    }

    private void addMenuItems(List<?> items)
    {
        // A null or empty list leaves the previous rows in place.
        if (items == null || items.size() < 1)
            return;

        // Rows are rebuilt on every call, so a show while already showing still refreshes the
        // content.
        itemContainer.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            final Object item = items.get(i);
            LinearLayout itemView = (LinearLayout) inflater.inflate(itemLayoutId, itemContainer, false);
            if (itemListener != null) itemListener.bindItem(item, itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no item listener set, a click neither reports nor hides the menu.
                    if (itemListener != null)
                    {
                        // The item goes into the clicked row's tag just before onItemClick, so the
                        // listener reads it with getTag.
                        view.setTag(item);
                        itemListener.onItemClick(view);
                        hide();
                    }
                }
            });
            itemContainer.addView(itemView);
        }

        // The clear row always comes last, after all item rows.
        LinearLayout clearView = (LinearLayout) inflater.inflate(R.layout.valdatra_menu_clear_item, itemContainer, false);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null)
                {
                    itemListener.onClearClick(view);
                    hide();
                }
            }
        });
        itemContainer.addView(clearView);
    }

    public void show(List<?> items)
    {
        // no items: hide the menu
        if (items.size() == 0) {
            hide();
        } else {
            addMenuItems(items);
            if (!showing) {
                showing = true;
                setVisibility(VISIBLE);
                // removeView first because addView rejects a view that already has a parent.
                removeView(menuView);
                addView(menuView);

                // The container starts invisible. After 10 ms it is shown and scaled from 90% to
                // full size around its top-right corner over 150 ms.
                itemContainer.setVisibility(INVISIBLE);
                itemContainer.clearAnimation();
                ViewUtil.postDelayed(itemContainer, 10L, new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = new ScaleAnimation(0.9f, 1.0f,
                                0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(150);

                        itemContainer.setVisibility(VISIBLE);
                        itemContainer.startAnimation(animation);
                    }
                });
                if (switchListener != null)
                    switchListener.onShow();
            }
        }
    }

    public void hide()
    {
        // Runs in full even when already hidden, so onHide can fire more than once.
        showing = false;
        removeView(menuView);
        setVisibility(GONE);
        if (switchListener != null)
            switchListener.onHide();
    }

    public void toggle(List<?> items)
    {
        // Decides from the showing flag, not from the view's visibility.
        if (isShowing())
            hide();
        else
            show(items);
    }

    public static interface MenuItemListener
    {
        void bindItem(Object item, View view);
        void onItemClick(View item);
        void onClearClick(View item);
    }

    public static interface MenuSwitchListener
    {
        public void onShow();

        public void onHide();
    }

    public void setItemListener(MenuItemListener itemListener)
    {
        this.itemListener = itemListener;
    }

    public void setMenuSwitchListener(MenuSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    public boolean isShowing()
    {
        return showing;
    }

}
