/*
 * Builds one collapsible guide step from an inflated layout. It has a summary line, shown when
 * collapsed, and a detail panel with a title, an indicator image and an action button, shown when
 * expanded. Callers configure it once, with setupDetail for a step that has an action or
 * setupFloat for an image-only step, and then toggle expandDetail and collapseDetail. The two
 * toggles always show exactly one of the summary and the panel.
 */
package com.evrovan.valdatra.app.guid;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class GuidItemView extends LinearLayout {

    private TextView guidInfo;
    private LinearLayout guidDetail;
    private TextView guidDetailTitle;
    private ImageView guidDetailImage;
    private Button guidDetailActionBtn;
    private ImageView guidBigImage;

    public GuidItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.basic_guid_item, this);
        guidInfo = (TextView) findViewById(R.id.guid_info_sum);
        guidDetail = (LinearLayout) findViewById(R.id.guid_info_detail);
        guidDetailTitle = (TextView) findViewById(R.id.guid_info_detail_title);
        guidDetailImage = (ImageView) findViewById(R.id.guid_info_detail_indicator);
        guidDetailActionBtn = (Button) findViewById(R.id.guid_info_detail_action_btn);
        guidBigImage = (ImageView) findViewById(R.id.guid_info_detail_indicator_big);
    }

    /**
     * strId fills both the summary and the detail title, so either state shows the same text; the
     * listener goes only on the action button, not on the whole item.
     */
    public void setupDetail(int strId, int indicatorResId, int actionName, OnClickListener itemClickListener,
            boolean expand) {
        guidInfo.setText(strId);
        guidDetailTitle.setText(strId);
        guidDetailImage.setBackgroundResource(indicatorResId);
        guidDetailActionBtn.setText(actionName);
        guidDetailActionBtn.setOnClickListener(itemClickListener);
        if (expand) {
            expandDetail();
        } else {
            collapseDetail();
        }
    }

    /**
     * Image-only variant: it hides the small indicator and the action button and shows the large
     * image instead, so this step offers nothing to click.
     */
    public void setupFloat(int strId, int indicatorResId, boolean expand) {

        guidInfo.setText(strId);
        guidDetailTitle.setText(strId);
        guidBigImage.setBackgroundResource(indicatorResId);
        guidDetailImage.setVisibility(GONE);
        guidBigImage.setVisibility(VISIBLE);
        guidDetailActionBtn.setVisibility(GONE);
        if (expand) {
            expandDetail();
        } else {
            collapseDetail();
        }
    }

    public void expandDetail() {
        guidInfo.setVisibility(GONE);
        guidDetail.setVisibility(VISIBLE);
    }

    public void collapseDetail() {
        guidInfo.setVisibility(VISIBLE);
        guidDetail.setVisibility(GONE);
    }

}
