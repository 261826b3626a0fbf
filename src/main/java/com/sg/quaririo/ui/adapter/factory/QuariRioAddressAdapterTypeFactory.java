package com.sg.quaririo.ui.adapter.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.AddressCityInfo;
import com.sg.quaririo.model.CityItem;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.ui.adapter.holder.PhoneAddressEditHeadViewHolder;
import com.sg.quaririo.ui.adapter.holder.PhoneAddressPositionViewHolder;
import com.sg.quaririo.ui.adapter.holder.PhoneAddressTipsViewHolder;
import com.sg.quaririo.ui.adapter.holder.QuariRioAddressViewHolder;
import com.sg.quaririo.ui.presenter.address.CityAddressPresenter;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;
import com.lormetec.util.ScreenUtils;

/**
 * The address screens: saved addresses, the address being edited (selected) with its places, the
 * map tips and the cities of the city picker.
 */
public class QuariRioAddressAdapterTypeFactory extends AdapterTypeFactory {
    /** Any number that is no layout id: city rows use the tips layout with their own holder. */
    private static final int TYPE_CITY = 1;

    @Override
    public BaseViewHolder<?> createViewHolder(ListAdapter adapter, int type, ViewGroup parent) {
        if (type == R.layout.item_phone_assistant_address) {
            return new QuariRioAddressViewHolder(adapter, parent, type);
        } else if (type == R.layout.item_phone_address_edit_head) {
            return new PhoneAddressEditHeadViewHolder(adapter, parent, type);
        } else if (type == R.layout.item_phone_address_position) {
            return new PhoneAddressPositionViewHolder(adapter, parent, type);
        } else if (type == R.layout.item_phone_address_tips) {
            return new PhoneAddressTipsViewHolder(adapter, parent, type);
        } else if (type == TYPE_CITY) {
            return new CityViewHolder(adapter, parent, type);
        }
        return new EmptyViewHolder(adapter, parent, type);
    }

    @Override
    public <T> int getType(T bean, int position) {
        if (bean instanceof PhoneAddressInfo) {
            return ((PhoneAddressInfo) bean).isSelected() ? R.layout.item_phone_address_edit_head : R.layout.item_phone_assistant_address;
        } else if (bean instanceof PhoneAddressPosition) {
            return R.layout.item_phone_address_position;
        } else if (bean instanceof AddressCityInfo) {
            return R.layout.item_phone_address_tips;
        } else if (bean instanceof CityItem) {
            return TYPE_CITY;
        }
        return TYPE_EMPTY;
    }

    /** A city of the picker; a tap hands it to the editor (4100). */
    static class CityViewHolder extends BaseViewHolder<CityItem> {
        private final TextView mTVName;
        private final TextView mTVCode;

        CityViewHolder(ListAdapter adapter, ViewGroup parent, int type) {
            super(adapter, parent, type);
            mBaseViewGroup.getLayoutParams().height = (int) (ScreenUtils.screenDensity * 50.0F);
            mTVName = (TextView) mBaseViewGroup.findViewById(R.id.tv_name);
            mTVCode = (TextView) mBaseViewGroup.findViewById(R.id.tv_detial);
        }

        @Override
        protected void initItemView(ViewGroup parent, int layoutId) {
            super.initItemView(parent, R.layout.item_phone_address_tips);
        }

        @Override
        public void onBindView(final CityItem item, final int position) {
            mTVName.setText(item.getName());
            mTVCode.setText(item.getCode());
            mBaseViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CityAddressPresenter().clickItem(position, 4100, item);
                }
            });
        }
    }
}
