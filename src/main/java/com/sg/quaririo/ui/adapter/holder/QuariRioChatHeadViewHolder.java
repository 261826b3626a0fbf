/*
 * Binds the header row of a chat detail list from a ChatMessage, showing its type as a label and
 * its time formatted by CommonUtils.
 */
package com.sg.quaririo.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.util.CommonUtils;
import com.evrovan.adapter.BaseViewHolder;
import com.evrovan.adapter.ListAdapter;

public class QuariRioChatHeadViewHolder extends BaseViewHolder<ChatMessage> 
{

    private static final String TAG = "QuariRioChatHeadViewHolder";
    private TextView  timeText;
    private TextView  msgTextlabel;

    public QuariRioChatHeadViewHolder(ListAdapter adapter, ViewGroup parent, int layoutId)
    {
        super(adapter, parent, layoutId);
        // WRAP_CONTENT lets the header size itself to its text.
        mBaseViewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        msgTextlabel = (TextView) parent.findViewById(R.id.label);
        //time
        timeText = (TextView) parent.findViewById(R.id.time);
    }

    @Override
    protected void initItemView(ViewGroup parent, int layoutId)
    {
        super.initItemView(parent, R.layout.item_phone_assistant_call_details_head);
    }

    @Override
    public void onBindView(ChatMessage item, int position)
    {
        if (item != null)
        {
            // An empty type hides the label, so a recycled header does not show an old type.
            if (TextUtils.isEmpty(item.getType()))
            {
                msgTextlabel.setVisibility(View.GONE);
            } else
            {
                msgTextlabel.setText(item.getType());
                msgTextlabel.setVisibility(View.VISIBLE);
            }
            // The time is set on every non-null bind, so no stale value remains.
            timeText.setText(CommonUtils.formatMessageTime(item.getTime()));
        }
    }

}
