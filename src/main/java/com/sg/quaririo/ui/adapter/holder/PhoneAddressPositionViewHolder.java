/*
 * Binds one PhoneAddressPosition row in a draggable list, showing either a saved address with its
 * 快递 and 外卖 tags or an empty entry row for adding a new address. Saved rows are read-only; when
 * the adapter is in edit mode they show delete and manage views and only the tags that are set.
 * The entry row lets the user toggle both tags and type an address, and the Add button sends the
 * new item to PhoneAddressPositionPresenter through EventBus. Drag is allowed only in edit mode,
 * and the end of a drag posts an AddressEditEvent that says whether the list content changed.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.ui.presenter.PhoneAddressPositionPresenter;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.drag.Draggable;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * ListView item 本地位置bean ViewHolder
 */
public class PhoneAddressPositionViewHolder extends BaseViewHolder<PhoneAddressPosition> implements Draggable {

    private static final String TAG                     = "QuariRioRecordViewHolder";

    private EditText            mETPosition;
    private TextView            mTVKuaidi;
    private TextView            mTVWaimai;
    private TextView            mTVAdd;
    private TextView            mTVTag;
    private View                mVDelete;
    private View                mVManager;

    private FrameLayout         fl;
    /**
     * Concatenated toString() of every list item, filled in the constructor and compared against a
     * fresh concatenation in onItemFinish to detect a change.
     */
    private StringBuilder       builder_before = new StringBuilder();

    public PhoneAddressPositionViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId) {
        super(adapter, parent, layoutId);

        // Fixed row height of 50 dp converted to pixels, e.g. a screen density of 3.0 gives 150
        // px.
        mBaseViewGroup.getLayoutParams().height = (int) (50.0F * ScreenUtils.screenDensity);
        mTVKuaidi = (TextView) mBaseViewGroup.findViewById(R.id.tv_kuaidi);
        mTVWaimai = (TextView) mBaseViewGroup.findViewById(R.id.tv_waimai);
        mTVAdd = (TextView) mBaseViewGroup.findViewById(R.id.tv_add);
        mTVTag = (TextView) mBaseViewGroup.findViewById(R.id.tv_position_tag);
        mETPosition = (EditText) mBaseViewGroup.findViewById(R.id.et_position);
        mVManager = mBaseViewGroup.findViewById(R.id.view_manager);
        mVDelete = mBaseViewGroup.findViewById(R.id.view_delete);
        fl = (FrameLayout) mBaseViewGroup.findViewById(R.id.fl_item);

        //记录拖动前数据
        for (Object item : adapter.getDataList()) {
            // The snapshot is taken when this holder is constructed, so it reflects the list at
            // that moment rather than at the start of a later drag.
            builder_before.append(item.toString());
        }
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId) {
        // The layoutId argument is ignored and this layout is always inflated.
        super.initItemView(parent, R.layout.item_phone_address_position);
    }

    @Override
    public void onBindView(final PhoneAddressPosition item, final int position) {
        // A null item returns early, so the views keep whatever an earlier bind put in them.
        if (item == null) {
            return;
        }

        mTVKuaidi.setText("快递");
        mTVWaimai.setText("外卖");

        // Reset first because a holder reused from an edit-mode entry row may still have the
        // container hidden.
        fl.setVisibility(View.VISIBLE);
        // Items with an address are shown as saved rows; items without one become the input row.
        if (item.hasAddress()) {
            mETPosition.setText(item.getAddress());
            // The label uses the adapter position directly, e.g. position 2 shows "地址2".
            mTVTag.setText("地址" + position);

            if (item.isKuaidi()) {
                mTVKuaidi.setSelected(true);
                mTVKuaidi.setBackgroundResource(R.drawable.phone_address_position_tag_selected);
                mTVKuaidi.setTextColor(Color.WHITE);
            } else {
                mTVKuaidi.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
                mTVKuaidi.setTextColor(Color.parseColor("#353535"));
                mTVKuaidi.setSelected(false);
            }
            if (item.isWaimai()) {
                mTVWaimai.setSelected(true);
                mTVWaimai.setBackgroundResource(R.drawable.phone_address_position_tag_selected);
                mTVWaimai.setTextColor(Color.WHITE);
            } else {
                mTVWaimai.setSelected(false);
                mTVWaimai.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
                mTVWaimai.setTextColor(Color.parseColor("#353535"));
                mTVWaimai.setSelected(false);
            }

            // Listeners are cleared because this holder may previously have been bound as the
            // entry row, which installs toggle listeners.
            mTVWaimai.setOnClickListener(null);
            mTVKuaidi.setOnClickListener(null);
            mTVAdd.setVisibility(View.GONE);
            //设置不可编辑
            mETPosition.setFocusable(false);
            // Focus and enabled state are both turned off so the text cannot be edited by touch or
            // by keyboard.
            mETPosition.setFocusableInTouchMode(false);
            mETPosition.setEnabled(false);

            if (mAdapter.isEdit()) {
                mTVTag.setVisibility(View.GONE);
                mVDelete.setVisibility(View.VISIBLE);
                mVManager.setVisibility(View.VISIBLE);
                // This reads the selection state set just above, so it follows item.isWaimai().
                if (!mTVWaimai.isSelected()) {
                    mTVWaimai.setVisibility(View.GONE);
                } else {
                    mTVWaimai.setVisibility(View.VISIBLE);
                    mTVWaimai.setBackgroundResource(R.drawable.phone_address_edit_tag_bg);
                }
                // When 快递 is not set, the 外卖 view is hidden and the 快递 view is relabelled "外卖" and
                // shown in the edit style.
                if (!mTVKuaidi.isSelected()) {
                    mTVWaimai.setVisibility(View.GONE);
                    mTVKuaidi.setText("外卖");
                    mTVKuaidi.setVisibility(View.VISIBLE);
                    mTVKuaidi.setBackgroundResource(R.drawable.phone_address_edit_tag_bg);
                    mTVKuaidi.setTextColor(Color.WHITE);
                } else {
                    mTVKuaidi.setVisibility(View.VISIBLE);
                    mTVKuaidi.setBackgroundResource(R.drawable.phone_address_edit_tag_bg);
                }

                mVDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position was captured at bind time; notifyDataSetChanged then
                        // rebinds every row so later clicks see the new positions.
                        mAdapter.removeAtPosition(position);
                        mAdapter.notifyDataSetChanged();
                        mVDelete.setOnClickListener(null);
                        // Tells the presenter subscriber that the address list was changed by this
                        // delete.
                        EventBus.getDefault().post(new PhoneAddressPositionPresenter.AddressEditEvent(true));
                    }
                });
            } else {
                mTVTag.setVisibility(View.VISIBLE);
                mVDelete.setVisibility(View.GONE);
                mVManager.setVisibility(View.GONE);
                mTVWaimai.setVisibility(View.VISIBLE);
                mTVKuaidi.setVisibility(View.VISIBLE);
            }

        } else {
            // In edit mode the entry row's container is hidden, so no address can be added while
            // editing.
            if (mAdapter.isEdit()) {
                fl.setVisibility(View.GONE);
            }
            // Selection is reset because a recycled holder may carry a selected tag from a saved
            // row.
            mTVKuaidi.setSelected(false);
            mTVWaimai.setSelected(false);

            mTVWaimai.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
            mTVWaimai.setTextColor(Color.parseColor("#353535"));
            mTVKuaidi.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
            mTVKuaidi.setTextColor(Color.parseColor("#353535"));

            mTVAdd.setVisibility(View.VISIBLE);
            mTVTag.setVisibility(View.GONE);
            mVDelete.setVisibility(View.GONE);
            mVManager.setVisibility(View.GONE);
            mTVWaimai.setVisibility(View.VISIBLE);
            mTVKuaidi.setVisibility(View.VISIBLE);

            mETPosition.setText("");

            mETPosition.setFocusable(true);
            mETPosition.setFocusableInTouchMode(true);
            mETPosition.setEnabled(true);
            // Toggling changes only the view's selected state and style; the Add handler reads
            // isSelected() later to build the item.
            mTVKuaidi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTVKuaidi.isSelected()) {
                        mTVKuaidi.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
                        mTVKuaidi.setTextColor(Color.parseColor("#353535"));
                        mTVKuaidi.setSelected(false);
                    } else {
                        mTVKuaidi.setSelected(true);
                        mTVKuaidi.setBackgroundResource(R.drawable.phone_address_position_tag_selected);
                        mTVKuaidi.setTextColor(Color.WHITE);
                    }
                }
            });
            mTVWaimai.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTVWaimai.isSelected()) {
                        mTVWaimai.setBackgroundResource(R.drawable.phone_address_position_tag_normal);
                        mTVWaimai.setTextColor(Color.parseColor("#353535"));
                        mTVWaimai.setSelected(false);
                    } else {
                        mTVWaimai.setSelected(true);
                        mTVWaimai.setBackgroundResource(R.drawable.phone_address_position_tag_selected);
                        mTVWaimai.setTextColor(Color.WHITE);
                    }

                }
            });

            mTVAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: position limit, empty text, then no tag chosen.
                    // Positions 0 to 5 pass the first check, while an entry row at position 6 is
                    // refused.
                    if (position > 5) {
                        ToastUtils.showToast(mAdapter.getContext(), "地点不能超过五个");
                    } else if (TextUtils.isEmpty(mETPosition.getText().toString())) {
                        ToastUtils.showToast(mAdapter.getContext(), "不可添加空地点");
                    } else if ((!mTVWaimai.isSelected()) && (!mTVKuaidi.isSelected())) {
                        ToastUtils.showToast(mAdapter.getContext(), "请选择地点类型");
                    } else {//添加item
                        // The new item is built from the current text and tag states and marked as
                        // edited.
                        PhoneAddressPosition datas = new PhoneAddressPosition();
                        datas.setEdited(true);
                        datas.setAddress(mETPosition.getText().toString());
                        datas.setWaimai(mTVWaimai.isSelected());
                        datas.setKuaidi(mTVKuaidi.isSelected());
                        // Tag listeners are removed so the row stops toggling until it is rebound.
                        mTVKuaidi.setOnClickListener(null);
                        mTVWaimai.setOnClickListener(null);
                        mTVTag.setOnClickListener(null);
                        // The event carries the new item together with this entry row's position
                        // for the presenter subscriber.
                        PhoneAddressPositionPresenter.AddressAddViewEvent addViewEvent =
                                new PhoneAddressPositionPresenter.AddressAddViewEvent(datas, position);
                        EventBus.getDefault().post(addViewEvent);
                        EventBus.getDefault().post(new PhoneAddressPositionPresenter.AddressEditEvent(true));
                    }
                }
            });
        }

    }

    @Override
    public boolean isSupportDrag() {
        // Drag availability follows the adapter's edit mode instead of any per-row setting.
        return mAdapter.isEdit();
    }

    @Override
    public void onItemSelected() {
        //拖动背景变色
        itemView.setBackgroundColor(Color.parseColor("#2e4c4c4c"));
    }

    @Override
    public void onItemFinish() {
        // Restores the background set in onItemSelected, then rebuilds the content string in the
        // same way as the constructor.
        itemView.setBackgroundColor(Color.TRANSPARENT);
        boolean isDataChange = false;
        StringBuilder builder = new StringBuilder();
        for (Object phoneAddressPosition : mAdapter.getDataList()) {
            builder.append(phoneAddressPosition.toString());
        }
        // Equal strings mean no change, so dragging an item away and back to its old place reports
        // false.
        if (!builder_before.toString().equals(builder.toString())) {
            isDataChange = true;
        }
        // An event is posted after every drag, carrying whether the content differs from the
        // snapshot.
        EventBus.getDefault().post(new PhoneAddressPositionPresenter.AddressEditEvent(isDataChange));
    }

    // 是否可拖动由编辑状态决定，此处不做处理
    public void setSupportDrag(boolean isSupportDrag) {
    }

}
