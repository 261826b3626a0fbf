/*
 * Binds an AddressCityInfo suggestion row showing its name and detail, and passes a click on the
 * row to a DetialAddressPresenter together with the row position, the code 4101 and the item.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.AddressCityInfo;
import com.sg.quaririo.ui.presenter.address.DetialAddressPresenter;
import com.sg.quaririo.ui.presenter.address.IAddressPresenter;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;
import com.lormetec.util.ScreenUtils;

/**
 * 电话助手地址本 联想列表 ViewHolder 
 */
public class PhoneAddressTipsViewHolder extends BaseViewHolder<AddressCityInfo> {

    private static final String TAG = "PhoneAddressTipsViewHolder";
    private TextView            mTVName;
    private TextView            mTVDetial;
    private FrameLayout         fl_item;
    private IAddressPresenter   mPresenter;

    public PhoneAddressTipsViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId) {
        super(adapter, parent, layoutId);
        // Fixed row height of 50 dp in pixels.
        mBaseViewGroup.getLayoutParams().height = (int) (ScreenUtils.screenDensity * 50.0F);
        mTVName = (TextView) mBaseViewGroup.findViewById(R.id.tv_name);
        mTVDetial = (TextView) mBaseViewGroup.findViewById(R.id.tv_detial);
        fl_item = (FrameLayout) mBaseViewGroup.findViewById(R.id.fl_item);
        // Each holder creates its own presenter instance rather than sharing one through the
        // adapter.
        mPresenter =new DetialAddressPresenter();
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId) {
        super.initItemView(parent, R.layout.item_phone_address_tips);
    }

    @Override
    public void onBindView(final AddressCityInfo item, final int position) {
        if (item == null) {
            return;
        }
        
        mTVName.setText(item.getName());
        mTVDetial.setText(item.getDetail());
        
        fl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and item are the ones captured at bind time, so the click reports
                // the row as it was last bound.
                mPresenter.clickItem(position, 4101, item);

            }
        });
    }

}
