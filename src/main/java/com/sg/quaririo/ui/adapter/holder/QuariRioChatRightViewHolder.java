/*
 * Binds a ChatMessage shown as a right-side bubble by setting its content text, in the same way as
 * the left-side holder.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.ChatMessage;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

public class QuariRioChatRightViewHolder extends BaseViewHolder<ChatMessage>
{

    private TextView msgText;

    public QuariRioChatRightViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId)
    {
        super(adapter, parent, layoutId);
        mBaseViewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The message view is looked up through parent rather than mBaseViewGroup.
        msgText = (TextView) parent.findViewById(R.id.right_msg);
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId)
    {
        super.initItemView(parent, R.layout.item_phone_assistant_call_details_right);
    }

    @Override
    public void onBindView(ChatMessage item, int position)
    {
        // Null or empty content skips the update, leaving any earlier text.
        if (item != null && !TextUtils.isEmpty(item.getContent()))
        {
            msgText.setText(item.getContent());
        }
    }

}
