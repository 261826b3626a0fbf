/*
 * List view that measures its height against an unreachable at-most bound, so it sizes to all of
 * its rows at once rather than to the height its parent offers.
 */
package com.dramelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView
{
    public ScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size is shifted right by two because a MeasureSpec stores its mode in the top two
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
