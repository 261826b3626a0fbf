/*
 * Binds a call record to a fixed-height list row and passes clicks to the adapter's complex-item
 * listener, if one is set. The constructor sizes the row and adds a delete view. It registers
 * click handlers that report the row's position with code 4098 for delete and 4097 for the content
 * area. It also caches the child views used by binding. onBindView fills in the name, an optional
 * label, a status or summary text chosen by call state and network availability, the formatted
 * creation time and the unread marker.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.CallRecord;
import com.sg.quaririo.util.TimeFormatUtil;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.util.ViewUtil;
import com.lormetec.util.Logger2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.NetworkUtil2;

public class QuariRioRecordViewHolder extends BaseViewHolder<CallRecord> {
    private static final String TAG = "QuariRioRecordViewHolder";
    private FrameLayout mContent;
    private TextView mTVName;
    private TextView mTVTag;
    private TextView mTVContent;
    private TextView mTVTime;
    private View mRead;
    private View mIVDelete;

    public QuariRioRecordViewHolder(final ListAdapter adpater, ViewGroup parent, int viewType) {
        super(adpater, parent, viewType);
        // The 70 dp height is converted to pixels with the screen density, so a density of 2.0
        // gives a 140 px row.
        mBaseViewGroup.getLayoutParams().height = (int) (70 * ScreenUtils.screenDensity);

        // delete button placed just beyond the right edge of the screen
        mIVDelete = new View(adpater.getContext());
        // The view is 55 dp wide (165 px at density 3.0) and as tall as the row.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (55 * ScreenUtils.screenDensity), FrameLayout.LayoutParams.MATCH_PARENT);
        // On a 1080 px wide screen its left edge sits at x = 1080.
        lps.leftMargin = ScreenUtils.screenWidth;
        mIVDelete.setBackgroundResource(R.drawable.phone_assistant_record_delete_bg);
        mIVDelete.setLayoutParams(lps);
        mBaseViewGroup.addView(mIVDelete);
        mIVDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the row was built
                // still gets the click; with none set, the click is ignored.
                if (mAdapter.getOnComplexItemClickListener() != null) {
                    // 4098: delete click
                    mAdapter.getOnComplexItemClickListener().onItemClick(
                            getAdapterPosition(), 4098, -1);
                }
            }
        });

        mContent = (FrameLayout) mBaseViewGroup.findViewById(R.id.fl_item);

        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getOnComplexItemClickListener() != null) {
                    // 4097: item content click
                    mAdapter.getOnComplexItemClickListener().onItemClick(
                            getAdapterPosition(), 4097, -1);
                }
            }
        });

        mTVName = (TextView) mBaseViewGroup.findViewById(R.id.tv_user_name);
        mTVTag = (TextView) mBaseViewGroup.findViewById(R.id.tv_tag);
        mTVContent = (TextView) mBaseViewGroup.findViewById(R.id.tv_content);
        mTVTime = (TextView) mBaseViewGroup.findViewById(R.id.tv_time);
        mRead = mBaseViewGroup.findViewById(R.id.view_read);
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId) {
        // The passed layoutId is ignored and this layout is always inflated, so every id looked up
        // in the constructor must exist in it.
        super.initItemView(parent, R.layout.item_phone_assistant_record);
    }

    @Override
    public void onBindView(CallRecord item, int position) {
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (item != null) {
            mTVName.setText(item.getContactName());
            // Both branches set visibility because recycled rows may carry the other state.
            if (TextUtils.isEmpty(item.getLabel())) {
                mTVTag.setVisibility(View.GONE);
            } else {
                mTVTag.setText(item.getLabel());
                mTVTag.setVisibility(View.VISIBLE);
            }
            boolean ad = item.isCallEnded();
            // The selected state marks a call still in progress.
            mTVContent.setSelected(!ad);
            if (ad) {
                // A null summary becomes an empty string so the previous row's text is replaced.
                String mark = TextUtils.isEmpty(item.getSummary()) ? "" : item.getSummary();
                mTVContent.setText(mark);
            } else {
                // Network state is sampled only at bind time and is not refreshed until the row is
                // bound again.
                boolean isNetAvailable = NetworkUtil2.isNetworkAvailable(mAdapter.getContext());
                if (!isNetAvailable) {
                    // Without a network the in-progress row is unselected, so it takes the same
                    // state as an ended call.
                    mTVContent.setSelected(false);
                    mTVContent.setText(mAdapter.getContext().getText(R.string.phone_assistant_calling_nonetwork));
                } else {
                    mTVContent.setText(mAdapter.getContext().getText(R.string.phone_assistant_calling));
                }
            }
            mTVTime.setText(TimeFormatUtil.formatTime(item.getCreateTime()));
            // The message is built only when debug logging is on; otherwise an empty string is
            // logged.
            Logger2.log(TAG, Logger2.DEBUG ? "end = " + item.getModifyTime() + ", time = " + item.getCreateTime() + ", aftertime = " + mTVTime.getText() : "");
            if (item.isRead()) {
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout doesn't
                // shift between read and unread.
                ViewUtil.setVisibility(mRead, View.INVISIBLE);
            } else {
                ViewUtil.setVisibility(mRead, View.VISIBLE);
            }
        }
    }
}
