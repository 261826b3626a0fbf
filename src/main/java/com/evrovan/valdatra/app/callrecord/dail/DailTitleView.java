/*
 * Section header that inflates the dail_title layout and holds its text and divider line. hideLine
 * makes the line invisible while keeping its space, and showTitle makes both parts visible again.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class DailTitleView extends LinearLayout {

    private TextView titleView;
    private View titleLine;

    public DailTitleView(Context context) {
        super(context);
        inflate(context, R.layout.dail_title, this);
        titleView = (TextView) findViewById(R.id.dail_title);
        titleLine =  findViewById(R.id.dail_title_line);
    }

    public void setDailTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Shows the title and its line again, for a recycled header whose line was hidden.
     */
    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
    }

    public void hideLine() {
        titleLine.setVisibility(View.INVISIBLE);
    }
}
