package com.sg.quaririo.ui.adapter.factory;

import android.view.ViewGroup;

import com.sg.quaririo.R;
import com.sg.quaririo.model.CallRecord;
import com.sg.quaririo.ui.adapter.holder.QuariRioRecordViewHolder;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

/** The call list: one row per call record. */
public class QuariRioListAdapterTypeFactory extends AdapterTypeFactory {
    @Override
    public BaseViewHolder<?> createViewHolder(ListAdapter adapter, int type, ViewGroup parent) {
        if (type == R.layout.item_phone_assistant_record) {
            return new QuariRioRecordViewHolder(adapter, parent, type);
        }
        return new EmptyViewHolder(adapter, parent, type);
    }

    @Override
    public <T> int getType(T bean, int position) {
        return bean instanceof CallRecord ? R.layout.item_phone_assistant_record : TYPE_EMPTY;
    }
}
