package com.sg.quaririo.ui.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

/**
 * The form heading the address editor: contact, city (4353 opens the city picker), address (4354
 * opens the map tips), room and one address type of home, company and school.
 */
public class PhoneAddressEditHeadViewHolder extends BaseViewHolder<PhoneAddressInfo> {
    private final EditText mETName;
    private final TextView mTVCity;
    private final TextView mTVAddress;
    private final EditText mETRoom;
    private final TextView[] mTypes;
    private static final String[] TYPES = {"home", "company", "school"};

    public PhoneAddressEditHeadViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId) {
        super(adapter, parent, layoutId);
        mBaseViewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mETName = (EditText) mBaseViewGroup.findViewById(R.id.user_name);
        mTVCity = (TextView) mBaseViewGroup.findViewById(R.id.et_city);
        mTVAddress = (TextView) mBaseViewGroup.findViewById(R.id.et_address);
        mETRoom = (EditText) mBaseViewGroup.findViewById(R.id.et_room_number);
        mTypes = new TextView[]{(TextView) mBaseViewGroup.findViewById(R.id.tv_home),
                (TextView) mBaseViewGroup.findViewById(R.id.tv_canm), (TextView) mBaseViewGroup.findViewById(R.id.tv_school)};
        mTVCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(4353);
            }
        });
        mTVAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(4354);
            }
        });
        for (final TextView type : mTypes) {
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = !type.isSelected();
                    for (TextView other : mTypes) {
                        other.setSelected(false);
                    }
                    type.setSelected(select);
                }
            });
        }
    }

    private void click(int id) {
        if (mAdapter.getOnComplexItemClickListener() != null) {
            mAdapter.getOnComplexItemClickListener().onItemClick(getAdapterPosition(), id, -1);
        }
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId) {
        super.initItemView(parent, R.layout.item_phone_address_edit_head);
    }

    @Override
    public void onBindView(PhoneAddressInfo item, int position) {
        if (item == null) {
            return;
        }
        if (mETName.getText().length() == 0) {
            mETName.setText(item.getUserName());
        }
        if (mETRoom.getText().length() == 0) {
            mETRoom.setText(item.getRoomNumber());
        }
        mTVCity.setText(item.getCity());
        mTVAddress.setText(item.getAddress());
        for (int i = 0; i < mTypes.length; i++) {
            if (TYPES[i].equals(item.getAddressType())) {
                mTypes[i].setSelected(true);
            }
        }
    }
}
