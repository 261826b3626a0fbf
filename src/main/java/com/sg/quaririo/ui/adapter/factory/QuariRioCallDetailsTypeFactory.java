package com.sg.quaririo.ui.adapter.factory;

import android.view.ViewGroup;

import com.sg.quaririo.R;
import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.ui.adapter.holder.QuariRioChatHeadViewHolder;
import com.sg.quaririo.ui.adapter.holder.QuariRioChatLeftViewHolder;
import com.sg.quaririo.ui.adapter.holder.QuariRioChatRightViewHolder;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

/**
 * A call's transcript: the call itself heads the list, then the caller's lines on the left and the
 * assistant's (bot) lines on the right, as the owner's side.
 */
public class QuariRioCallDetailsTypeFactory extends AdapterTypeFactory {
    @Override
    public BaseViewHolder<?> createViewHolder(ListAdapter adapter, int type, ViewGroup parent) {
        if (type == R.layout.item_phone_assistant_call_details_head) {
            return new QuariRioChatHeadViewHolder(adapter, parent, type);
        } else if (type == R.layout.item_phone_assistant_call_details_right) {
            return new QuariRioChatRightViewHolder(adapter, parent, type);
        } else if (type == R.layout.item_phone_assistant_call_details_left) {
            return new QuariRioChatLeftViewHolder(adapter, parent, type);
        }
        return new EmptyViewHolder(adapter, parent, type);
    }

    @Override
    public <T> int getType(T bean, int position) {
        if (!(bean instanceof ChatMessage)) {
            return TYPE_EMPTY;
        }
        if (position == 0) {
            return R.layout.item_phone_assistant_call_details_head;
        }
        return ((ChatMessage) bean).isBot() ? R.layout.item_phone_assistant_call_details_right
                : R.layout.item_phone_assistant_call_details_left;
    }
}
