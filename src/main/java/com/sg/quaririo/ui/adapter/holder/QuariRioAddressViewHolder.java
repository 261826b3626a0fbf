/*
 * Binds a PhoneAddressInfo contact row showing the user name, a combined address and an optional
 * location label. The row also lists the contact's positions in two sections, 快递 and 外卖. A click
 * on the row goes to the adapter's complex item listener. Each section stays hidden unless at
 * least one address falls into it.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.util.CommonUtils;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

/**
 * 通讯录地址信息bean ViewHolder
 */
public class QuariRioAddressViewHolder extends BaseViewHolder<PhoneAddressInfo> {
    private static final String TAG = "QuariRioRecordViewHolder";
    private LinearLayout mLLItem;
    private TextView mTvName;
    private TextView mTvCompany;
    private TextView mTvKd;//快递
    private TextView mTvWm;//外卖
    private TextView   mTvAddress;
    private TextView   mTvKdAdress;
    private TextView   mTvWmAdress;
    private LinearLayout  mLLItemKD;
    private LinearLayout  mLLItemWM;
    
    public QuariRioAddressViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId) {
        super(adapter, parent, layoutId);
        // WRAP_CONTENT lets the row grow to fit the optional sections.
        mBaseViewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Child views are looked up through parent rather than mBaseViewGroup.
        mLLItem = (LinearLayout) parent.findViewById(R.id.ll_item);
        mTvName = (TextView) parent.findViewById(R.id.user_name);
        mTvCompany = (TextView) parent.findViewById(R.id.company);
        mTvAddress = (TextView) parent.findViewById(R.id.address);
        mTvKd = (TextView) parent.findViewById(R.id.kd);
        mTvKdAdress = (TextView) parent.findViewById(R.id.kd_address);
        mTvWm = (TextView ) parent.findViewById(R.id.wm);
        mTvWmAdress= (TextView) parent.findViewById(R.id.wm_address);
        mLLItemKD =(LinearLayout) parent.findViewById(R.id.lv_kd);
        mLLItemWM=(LinearLayout) parent.findViewById(R.id.lv_wm);
        mLLItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdapter.getOnComplexItemClickListener() != null) {
                    // The position is read at click time via getAdapterPosition, and the call is
                    // passed 4097 and -1. Nothing is called when no listener is set.
                    mAdapter.getOnComplexItemClickListener().onItemClick(getAdapterPosition(), 4097, -1);
                }
            }
        });
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId) {
        super.initItemView(parent, R.layout.item_phone_assistant_address);
    }

    @Override
    public void onBindView(PhoneAddressInfo item, int position) {
        if (item == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // City, street address, building and room are joined with no separator, e.g. "杭州市" +
        // "XX路1号" + "XX大厦" + "101".
        builder.append(item.getCity()).append(item.getLocation()).append(item.getAddress()).append(item.getRoomNumber());
        mTvName.setText(item.getUserName());
        
        mTvAddress.setText(builder.toString());
        
        // The label comes from the address type; an empty label hides the company view.
        String location = CommonUtils.getLocationLabel(item.getAddressType());
        if(TextUtils.isEmpty(location)){
            mTvCompany.setVisibility(View.GONE);
         }else{
            mTvCompany.setText(location);
            mTvCompany.setVisibility(View.VISIBLE);
        }        
        // Both sections are hidden first so a recycled row does not keep sections from its
        // previous contact.
        mLLItemKD.setVisibility(View.GONE);
        mLLItemWM.setVisibility(View.GONE);

        String addressKdList = null;
        String addressWmList = null;
        // Positions with isKuaidi true go to the 快递 list and all others go to the 外卖 list, joined
        // by commas. For example, A (快递), B (外卖) and C (快递) give "A,C" and "B".
        for(PhoneAddressPosition addressPosition : item.getPositions()){
            if(addressPosition.isKuaidi()){
                // isEmpty covers the initial null value, so the first address starts the list
                // without a leading comma.
                if (TextUtils.isEmpty(addressKdList)) {
                    addressKdList = addressPosition.getAddress();
                } else {
                    addressKdList += ("," + addressPosition.getAddress());
                }
            } else {
                if (TextUtils.isEmpty(addressWmList)) {
                    addressWmList = addressPosition.getAddress();
                } else {
                    addressWmList += ("," + addressPosition.getAddress());
                }
            }
        }
        // A section is shown only when its joined string is non-empty.
        if(!TextUtils.isEmpty(addressKdList)){
            mTvKdAdress.setText(addressKdList);
            mTvKd.setVisibility(View.VISIBLE);
            mTvKd.setText("快递");
            mLLItemKD.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(addressWmList)){
            mTvWmAdress.setText(addressWmList);
            mTvWm.setVisibility(View.VISIBLE);
            mLLItemWM.setVisibility(View.VISIBLE);
            mTvWm.setText("外卖");
        }
        
    }

    
}
