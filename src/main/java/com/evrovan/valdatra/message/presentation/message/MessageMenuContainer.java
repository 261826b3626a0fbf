/*
 * Builds a vertical menu: the constructor inflates message_menu_layout into this view and keeps
 * its inner container, and each addMenuItem call appends an inflated row with a label, a click
 * handler and a divider. Rows appear in call order, and the caller passes isLast for the final row
 * so its divider is hidden.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class MessageMenuContainer extends LinearLayout{
    private LinearLayout mMenuContainer;
    private LayoutInflater inflater;

    public MessageMenuContainer(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(
                R.layout.message_menu_layout, this);
        mMenuContainer = (LinearLayout) this
                .findViewById(R.id.message_menu_container);
    }
    
    /**
     * The row is inflated with a null parent and then added to mMenuContainer; the listener is
     * attached to the label text, not to the whole row.
     */
    public void addMenuItem(String menuName, OnClickListener click,
            boolean isLast) {
        View menuItem = inflater.inflate(R.layout.message_menu_item, null);
        TextView menuText = (TextView) menuItem
                .findViewById(R.id.message_item_menu_name);
        menuText.setText(menuName);
        View splitor = menuItem.findViewById(R.id.message_item_menu_spliter);
        if (isLast) {
            splitor.setVisibility(View.GONE);
        }
        menuText.setOnClickListener(click);
        mMenuContainer.addView(menuItem);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
