/*
 * Builds a dropdown menu of icon-and-label rows pinned to the top right of the screen. The row
 * container is inflated once in the constructor, filled through addItems(), addView() or
 * createItem(), and emptied by clearItems(). Each showAtOffset() wraps that same content in a new
 * PopupWindow and plays a short scale-in. Rows dismiss the popup before running their own
 * listener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.List;

public final class TitleBarPopup {

    private LayoutInflater inflater;
    private LinearLayout container;
    private View contentView;
    private PopupWindow popupWindow;
    private Context context;

    private View anchor;

    /**
     * anchor must be non-null; the inflater and content are created here, so items can be added
     * before the first show.
     */
    public TitleBarPopup(View anchor) {
        this.context = anchor.getContext();
        this.anchor = anchor;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.valdatra_pop_right_menu, null);
        container = (LinearLayout) contentView
                .findViewById(R.id.valdatra_pop_right_menu_container);
    }

    public void showBelowAnchor() {
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);
        // y sits just under the anchor, overlapping it by 4 dp. An anchor at screen y 48 with
        // height 96, where dpToPx gives 8 px, yields 48 + 96 - 8 = 136.
        int y = location[1] + anchor.getHeight()
                - DensityUtil.dpToPx(ServiceLocator.getInstance().getAppContext(), 4f);
        showAtOffset(y);
    }

    public void showAtOffset(int y) {
        // The container stays hidden until the posted runnable makes it visible and starts the
        // scale.
        container.setVisibility(View.INVISIBLE);
        container.clearAnimation();
        ViewUtil.postDelayed(container, 10, new Runnable() {

            @Override
            public void run() {
                // Scales from 90% to 100% on both axes in 150 ms around the container's top-right
                // corner (pivot 1, 0 relative to itself).
                ScaleAnimation sa = new ScaleAnimation(0.9f, 1, 0.9f, 1,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                        0f);
                sa.setDuration(150);
                container.setVisibility(View.VISIBLE);
                container.startAnimation(sa);
            }
        });

        // The anchor passed here as content is replaced by setContentView before showing; a new
        // window is made on every call while contentView is reused.
        popupWindow = new PopupWindow(anchor, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);

        // With right and top gravity, x 0 places the menu against the right edge and y is measured
        // from the top.
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, y);
    }

    public void addItems(List<String> labelsList, List<Integer> drawables,
                         List<View.OnClickListener> clicklisteners) {
        // Nothing is added unless all three lists are non-null, non-empty and of equal size; rows
        // are appended, so call clearItems() first to rebuild.
        if (labelsList != null && labelsList.size() > 0 && drawables != null
                && drawables.size() > 0 && clicklisteners != null
                && clicklisteners.size() > 0
                && labelsList.size() == drawables.size()
                && labelsList.size() == clicklisteners.size()) {
            for (int i = 0; i < labelsList.size(); i++) {
                addView(createItem(labelsList.get(i), drawables.get(i),
                        clicklisteners.get(i),
                        i == labelsList.size() - 1 ? true : false));
            }
        }
    }

    public void addView(View v) {
        if (v != null) {
            container.addView(v);
        }
    }

    public View createItem(String label, int drawable,
                           final View.OnClickListener clickListener, boolean lastOne) {
        final LinearLayout item = (LinearLayout) inflater.inflate(
                R.layout.action_bar_menu_item, null);
        item.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        item.setBackgroundColor(Color.parseColor("#F2F2F2"));
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        item.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires; this listener only swaps the pressed and normal backgrounds.
                return false;
            }
        });
        final TextView tv = (TextView) item
                .findViewById(R.id.action_bar_menu_title);
        ImageView icon = (ImageView) item
                .findViewById(R.id.action_bar_menu_icon);
        // The resource is set as the ImageView's background, not its image.
        icon.setBackgroundResource(drawable);
        tv.setText(label);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        if (lastOne) {
            item.findViewById(R.id.action_bar_spliterline).setVisibility(View.GONE);
        }
        return item;
    }

    public void clearItems() {
        container.removeAllViews();
    }

    public int getItemCount() {
        return container.getChildCount();
    }

    /**
     * Needs showAtOffset() to have run first, since popupWindow is created there.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

}
