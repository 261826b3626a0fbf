/*
 * Clickable text span that draws in a fixed color with an optional underline and forwards clicks
 * to a plain View.OnClickListener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ExpressLinkSpan extends ClickableSpan {

    private View.OnClickListener listener;
    private int color;
    private boolean underlined;

    public ExpressLinkSpan(int color, boolean underlined, View.OnClickListener listener) {
        this.color = color;
        this.underlined = underlined;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underlined);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

}
