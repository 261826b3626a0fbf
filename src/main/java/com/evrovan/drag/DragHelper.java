/*
 * Connects a DragCallback to a RecyclerView and applies a single move to a ListAdapter's backing
 * list.
 */
package com.evrovan.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evrovan.adapter.ListAdapter;
import com.lormetec.util.Logger2;

import java.util.List;

public class DragHelper {
    public static void attachDragHelper(RecyclerView rv, DragCallback.DragListener dragListener) {
        DragCallback callback = new DragCallback(dragListener);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);
    }

    /**
     * Clamps toPosition to the last index, then removes the item at fromPosition, inserts it at
     * toPosition and notifies the adapter. With 5 items, a move from 1 to 7 becomes 1 to 4; a null
     * adapter is ignored.
     */
    public static void onItemMove(ListAdapter adapter, int fromPosition, int toPosition) {
        Logger2.log("HelpUtils", Logger2.DEBUG ? "onMove:fromPosition=" + fromPosition + ",toPosition=" + toPosition : "");
        if (adapter == null) {
            return;
        }
        int dataSize = adapter.getItemCount();
        if (toPosition > dataSize - 1) {
            toPosition = dataSize - 1;
        }
        List<Object> data = adapter.getDataList();
        data.add(toPosition, data.remove(fromPosition));
        adapter.notifyItemMoved(fromPosition, toPosition);
    }
}
