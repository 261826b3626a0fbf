/*
 * Binds a ChatMessage shown as a left-side bubble by setting its content text.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.ChatMessage;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

public class QuariRioChatLeftViewHolder extends BaseViewHolder<ChatMessage>
{

    private static final String TAG = "QuariRioChatLeftViewHolder";
    private TextView  msgTextLeft;

    /**
     * 电话助手通话详情多条信息bean ViewHolder
     */
    public QuariRioChatLeftViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId)
    {
        super(adapter, parent, layoutId);
        
        mBaseViewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The message view is looked up through parent rather than mBaseViewGroup.
        msgTextLeft = (TextView) parent.findViewById(R.id.left_msg);
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId)
    {
        super.initItemView(parent, R.layout.item_phone_assistant_call_details_left);
    }

    @Override
    public void onBindView(ChatMessage item, int position)
    {
        // Null or empty content leaves the text from the previous bind in place.
        if (item != null && !TextUtils.isEmpty(item.getContent()))
        {
            msgTextLeft.setText(item.getContent());
        }
    }

}
